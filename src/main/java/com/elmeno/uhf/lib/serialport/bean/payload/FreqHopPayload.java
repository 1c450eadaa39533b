/*
 * Holds a six-byte body as four hex-string fields and converts in both directions. toBean reads
 * the stored payload content at offsets shifted by tl into the fields, and valueOfTLV2Bytes joins
 * the fields back in the same order. FreqHopBuilder fills the fields and attaches the raw bytes as
 * payload content, but it does not parse them; a later toBean call does that.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class FreqHopPayload extends AbsPayload {

    String maxSendingTime;
    String minSendingTime;
    String mode;
    String rfu;

    @Override
    public String valueOfTLV2Bytes() {
        // The order must stay max, min, mode, rfu to match the offsets read in toBean. Java string
        // concatenation writes any field that is still null as the text "null".
        return maxSendingTime+
                minSendingTime+
                mode+
                rfu
                ;
    }

    public String getMaxSendingTime() {
        return maxSendingTime;
    }

    public void setMaxSendingTime(String maxSendingTime) {
        this.maxSendingTime = maxSendingTime;
    }

    public String getMinSendingTime() {
        return minSendingTime;
    }

    public void setMinSendingTime(String minSendingTime) {
        this.minSendingTime = minSendingTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRfu() {
        return rfu;
    }

    public void setRfu(String rfu) {
        this.rfu = rfu;
    }

    @Override
    public void toBean() {
        // Nothing is parsed when getTLVs() returns null, so the fields keep the values the setters
        // or builder gave them. Past tl the layout is bytes 0-1, 2-3, 4 and 5. With tl = 3,
        // maxSendingTime comes from bytes 3-4, minSendingTime from 5-6, mode from [7] and rfu from
        // [8]. An array shorter than tl + 6 makes the index read at 5 + tl throw
        // ArrayIndexOutOfBoundsException.
        if(null != getTLVs()){
            maxSendingTime = HexUtil.bytes2HexString(subOfOriginByte(0 + tl,2));
            minSendingTime = HexUtil.bytes2HexString(subOfOriginByte(2 + tl,2));
            mode = HexUtil.byte2HexString(payLoadContent[4+tl]);
            rfu = HexUtil.byte2HexString(payLoadContent[5+tl]);
        }
    }


    public static final class FreqHopBuilder {
        private String maxSendingTime;
        private String minSendingTime;
        private String mode;
        private String rfu;
        private byte[] originByte;
        private int tl;

        private FreqHopBuilder() {
        }

        public static FreqHopBuilder aFreqHop() {
            return new FreqHopBuilder();
        }

        public FreqHopBuilder withMaxSendingTime(String maxSendingTime) {
            this.maxSendingTime = maxSendingTime;
            return this;
        }

        public FreqHopBuilder withMinSendingTime(String minSendingTime) {
            this.minSendingTime = minSendingTime;
            return this;
        }

        public FreqHopBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public FreqHopBuilder withRfu(String rfu) {
            this.rfu = rfu;
            return this;
        }

        public FreqHopBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqHopBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * toBean is never called here, so any field not supplied through a with-method stays null
         * until the caller parses the attached bytes.
         */
        public FreqHopPayload build() {
            FreqHopPayload freqHopPayload = new FreqHopPayload();
            freqHopPayload.setMaxSendingTime(maxSendingTime);
            freqHopPayload.setMinSendingTime(minSendingTime);
            freqHopPayload.setMode(mode);
            freqHopPayload.setRfu(rfu);
            freqHopPayload.setPayLoadContent(originByte);
            return freqHopPayload;
        }
    }
}
