/*
 * Maps a six-byte body onto four hex-string fields. toBean slices the payload content, starting
 * past tl, into ListeningTime, idleTime, rssiLogThreshold and skipLBTcheck. valueOfTLV2Bytes
 * concatenates them back in that same order. FreqLBTBuilder only copies given values and the raw
 * array into a new instance; parsing waits for an explicit toBean call.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class FreqLBTPayload extends AbsPayload {
    String ListeningTime;
    String idleTime;
    String rssiLogThreshold;
    String skipLBTcheck;

    @Override
    public String valueOfTLV2Bytes() {
        // Field order follows the byte offsets in toBean, so reordering either method breaks their
        // agreement. A null field appears as the text "null" in the result.
        return ListeningTime + idleTime + rssiLogThreshold + skipLBTcheck ;
    }

    public String getListeningTime() {
        return ListeningTime;
    }

    public void setListeningTime(String listeningTime) {
        ListeningTime = listeningTime;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public String getRssiLogThreshold() {
        return rssiLogThreshold;
    }

    public void setRssiLogThreshold(String rssiLogThreshold) {
        this.rssiLogThreshold = rssiLogThreshold;
    }

    public String getSkipLBTcheck() {
        return skipLBTcheck;
    }

    public void setSkipLBTcheck(String skipLBTcheck) {
        this.skipLBTcheck = skipLBTcheck;
    }

    @Override
    public void toBean() {
        // Parsing is guarded by getTLVs(): when it returns null, the current field values are left
        // untouched. Each offset is the previous offset plus the previous width (0+2=2, 2+2=4,
        // 4+1=5). For example, with tl = 0 the two 2-byte values are bytes 0-1 and 2-3, and the
        // single bytes are [4] and [5]. The payload content must hold at least tl + 6 bytes, or
        // the index reads throw.
        if(null != getTLVs()){
            ListeningTime = HexUtil.bytes2HexString(subOfOriginByte(0 + tl,2));
            idleTime = HexUtil.bytes2HexString(subOfOriginByte(2 + tl,2));
            rssiLogThreshold = HexUtil.byte2HexString(payLoadContent[4+tl]);
            skipLBTcheck = HexUtil.byte2HexString(payLoadContent[5+tl]);
        }
    }

    public static final class FreqLBTBuilder {
        private String ListeningTime;
        private String idleTime;
        private String rssiLogThreshold;
        private String skipLBTcheck;
        private byte[] originByte;
        private int tl;

        private FreqLBTBuilder() {
        }

        public static FreqLBTBuilder aFreqLBT() {
            return new FreqLBTBuilder();
        }

        public FreqLBTBuilder withListeningTime(String ListeningTime) {
            this.ListeningTime = ListeningTime;
            return this;
        }

        public FreqLBTBuilder withIdleTime(String idleTime) {
            this.idleTime = idleTime;
            return this;
        }

        public FreqLBTBuilder withRssiLogThreshold(String rssiLogThreshold) {
            this.rssiLogThreshold = rssiLogThreshold;
            return this;
        }

        public FreqLBTBuilder withSkipLBTcheck(String skipLBTcheck) {
            this.skipLBTcheck = skipLBTcheck;
            return this;
        }

        public FreqLBTBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqLBTBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * The result carries exactly the builder's values plus originByte as payload content.
         * Unset fields are null, and no bytes are decoded here.
         */
        public FreqLBTPayload build() {
            FreqLBTPayload freqLBTPayload = new FreqLBTPayload();
            freqLBTPayload.setListeningTime(ListeningTime);
            freqLBTPayload.setIdleTime(idleTime);
            freqLBTPayload.setRssiLogThreshold(rssiLogThreshold);
            freqLBTPayload.setSkipLBTcheck(skipLBTcheck);
            freqLBTPayload.setPayLoadContent(originByte);
            return freqLBTPayload;
        }
    }
}
