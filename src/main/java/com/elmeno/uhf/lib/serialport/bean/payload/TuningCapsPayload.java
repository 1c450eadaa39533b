/*
 * Holds a channel list index and two Caps values that are decoded from, or joined back into, a
 * payload. When getTLVs() is non-null, toBean reads one index byte at offset tl in the inherited
 * payLoadContent. It then wraps the HexUtil string of each of the next two three-byte slices in a
 * Caps. valueOfTLV2Bytes rebuilds the string in the same order through Caps.toString(). The
 * builder sets every field directly.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TuningCapsPayload extends AbsPayload {
    String channelListIdx;
    Caps caps1;
    Caps caps2;

    public String getChannelListIdx() {
        return channelListIdx;
    }

    public void setChannelListIdx(String channelListIdx) {
        this.channelListIdx = channelListIdx;
    }

    public Caps getCaps1() {
        return caps1;
    }

    public void setCaps1(Caps caps1) {
        this.caps1 = caps1;
    }

    public Caps getCaps2() {
        return caps2;
    }

    public void setCaps2(Caps caps2) {
        this.caps2 = caps2;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // caps1 and caps2 are dereferenced here, so both must be set first, by toBean or the
        // builder, or a NullPointerException is thrown.
        return channelListIdx + caps1.toString() + caps2.toString();
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            this.channelListIdx = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            // After the index byte, caps1 starts at 1 + tl and caps2 at 4 + tl, each three bytes
            // wide. With tl = 2 that is index 2, then bytes 3 to 5, then bytes 6 to 8, so at least
            // tl + 7 bytes are needed.
            this.caps1 = new Caps(HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 3)));
            this.caps2 = new Caps(HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 3, 3)));
        }

    }


    public static final class TuningCapsBuilder {
        private byte[] originByte;
        private String channelListIdx;
        private Caps caps1;
        private Caps caps2;

        private TuningCapsBuilder() {
        }

        public static TuningCapsBuilder aTuningCaps() {
            return new TuningCapsBuilder();
        }

        public TuningCapsBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public TuningCapsBuilder withChannelListIdx(String channelListIdx) {
            this.channelListIdx = channelListIdx;
            return this;
        }

        public TuningCapsBuilder withCaps1(Caps caps1) {
            this.caps1 = caps1;
            return this;
        }

        public TuningCapsBuilder withCaps2(Caps caps2) {
            this.caps2 = caps2;
            return this;
        }

        /**
         * Fields are set from the builder values as given. originByte is stored but not decoded,
         * so the two can disagree.
         */
        public TuningCapsPayload build() {
            TuningCapsPayload tuningCaps = new TuningCapsPayload();
            tuningCaps.setPayLoadContent(originByte);
            tuningCaps.setCaps2(caps2);
            tuningCaps.setChannelListIdx(channelListIdx);
            tuningCaps.setCaps1(caps1);
            return tuningCaps;
        }
    }
}
