/*
 * Represents a six-byte body, a four-byte frequency followed by two single bytes, as hex strings.
 * toBean fills the fields from payload content shifted by tl, and valueOfTLV2Bytes rejoins them in
 * the same order. FreqRSSIBuilder produces an instance from preset strings and the raw array,
 * leaving decoding to a later toBean call.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * 出参：Frequency（4字节）+ rssiLogI（1字节）+ rssiLogQ（1字节）
 */
public class FreqRSSIPayload extends AbsPayload {

    String frequency;
    String rssiLogI;
    String rssiLogQ;

    @Override
    public String valueOfTLV2Bytes() {
        // The sequence frequency, rssiLogI, rssiLogQ must mirror the offsets 0, 4 and 5 used in
        // toBean. Null fields become "null" in the string.
        return frequency+
                rssiLogI+
                rssiLogQ
                ;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getRssiLogI() {
        return rssiLogI;
    }

    public void setRssiLogI(String rssiLogI) {
        this.rssiLogI = rssiLogI;
    }

    public String getRssiLogQ() {
        return rssiLogQ;
    }

    public void setRssiLogQ(String rssiLogQ) {
        this.rssiLogQ = rssiLogQ;
    }

    @Override
    public void toBean() {
        // With a null getTLVs(), the existing values remain. With tl = 1, frequency spans bytes
        // 1-4, rssiLogI is [5] and rssiLogQ is [6], so content shorter than tl + 6 bytes throws on
        // the index reads.
        if(null != getTLVs()){
            frequency = HexUtil.bytes2HexString(subOfOriginByte(0 + tl,4));
            rssiLogI = HexUtil.byte2HexString(payLoadContent[4+tl]);
            rssiLogQ = HexUtil.byte2HexString(payLoadContent[5+tl]);
        }
    }

    public static final class FreqRSSIBuilder {
        private String frequency;
        private String rssiLogI;
        private String rssiLogQ;
        private byte[] originByte;
        private int tl;

        private FreqRSSIBuilder() {
        }

        public static FreqRSSIBuilder aFreqRSSI() {
            return new FreqRSSIBuilder();
        }

        public FreqRSSIBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqRSSIBuilder withRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
            return this;
        }

        public FreqRSSIBuilder withRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
            return this;
        }

        public FreqRSSIBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqRSSIBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Only values given through the with-methods are copied; nothing is derived from
         * originByte at this point.
         */
        public FreqRSSIPayload build() {
            FreqRSSIPayload freqRSSIPayload = new FreqRSSIPayload();
            freqRSSIPayload.setFrequency(frequency);
            freqRSSIPayload.setRssiLogI(rssiLogI);
            freqRSSIPayload.setRssiLogQ(rssiLogQ);
            freqRSSIPayload.setPayLoadContent(originByte);
            return freqRSSIPayload;
        }
    }
}
