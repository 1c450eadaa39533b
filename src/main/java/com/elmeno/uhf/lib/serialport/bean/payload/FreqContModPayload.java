/*
 * Carries a frequency setting as hex text: a 4-byte frequency, a 1-byte enable, a 2-byte maximum
 * sending time and a 1-byte mode, 8 value bytes in that order. valueOfTLV2Bytes joins them for
 * sending, and toBean reads them back from the first TLV once getTLVs accepts the payload.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Not recommended
 */
@Deprecated
public class FreqContModPayload extends AbsPayload{

    String frequency;
    String enable;
    String maxSendingTime;
    String mode;

    public FreqContModPayload() {
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Field order here must match the offsets in toBean; a null field is concatenated as the
        // text null.
        return   frequency +
                enable +
                maxSendingTime +  mode;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getMaxSendingTime() {
        return maxSendingTime;
    }

    public void setMaxSendingTime(String maxSendingTime) {
        this.maxSendingTime = maxSendingTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void toBean() {
        // getTLVs may raise tl to 3, so it must run before the offsets below are used.
        if (null != getTLVs()) {

            // With tl at 2, frequency is bytes 2 to 5, enable is byte 6, maximum sending time is
            // bytes 7 to 8 and mode is byte 9, so the payload needs at least 10 bytes.
            frequency = HexUtil.bytes2HexString(subOfOriginByte( 0 + tl, 4));

            enable = HexUtil.byte2HexString( payLoadContent[ 4 +tl]);

            maxSendingTime = HexUtil.bytes2HexString(subOfOriginByte(5 + tl,2));

            mode =  HexUtil.byte2HexString(payLoadContent[7 + tl]);

        }
    }

    public static final class FreqContModBuilder {
        private String frequency;
        private String enable;
        private String maxSendingTime;
        private String mode;
        private byte[] originByte;

        private FreqContModBuilder() {

        }

        public static FreqContModBuilder aFreqContMod() {
            return new FreqContModBuilder();
        }

        public FreqContModBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqContModBuilder withEnable(String enable) {
            this.enable = enable;
            return this;
        }

        public FreqContModBuilder withMaxSendingTime(String maxSendingTime) {
            this.maxSendingTime = maxSendingTime;
            return this;
        }

        public FreqContModBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public FreqContModBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        /**
         * originByte becomes the payload content that toBean parses; the other fields matter only
         * for valueOfTLV2Bytes.
         */
        public FreqContModPayload build() {
            FreqContModPayload freqContModPayload = new FreqContModPayload();
            freqContModPayload.setFrequency(frequency);
            freqContModPayload.setEnable(enable);
            freqContModPayload.setMaxSendingTime(maxSendingTime);
            freqContModPayload.setMode(mode);
            freqContModPayload.setPayLoadContent(originByte);
            return freqContModPayload;
        }
    }
}
