/*
 * Carries antenna settings as hex text: a 1-byte mode, a 2-byte timeout and a 4-byte frequency, 7
 * value bytes in that order. valueOfTLV2Bytes joins them for sending, and toBean reads them back
 * from the first TLV of the payload set through the builder's withOriginByte.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class AntennaPowerPayload extends AbsPayload {

     String mode;

     String timeout;

     String frequency;

    public AntennaPowerPayload() {
    }


    @Override
    public String valueOfTLV2Bytes() {
        // Each field must be set, since a null field is concatenated as the text null.
        return mode + timeout +
                frequency;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @Override
    public void toBean() {

        // getTLVs runs first both to validate the payload and because it may change tl, which
        // shifts every offset below.
        if (null != getTLVs()) {
            // With tl at 2, mode is byte 2, timeout is bytes 3 to 4 and frequency is bytes 5 to 8.
            mode = HexUtil.byte2HexString( payLoadContent[0 + tl]);

            timeout = HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 2));

            frequency = HexUtil.bytes2HexString(subOfOriginByte(3 + tl, 4));
        }
    }

    public static final class AntennaPowerBuilder {
        private String mode;
        private String timeout;
        private String frequency;
        private byte[] originByte;

        private AntennaPowerBuilder() {
        }

        public static AntennaPowerBuilder anAntennaPower() {
            return new AntennaPowerBuilder();
        }

        public AntennaPowerBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public AntennaPowerBuilder withTimeout(String timeout) {
            this.timeout = timeout;
            return this;
        }

        public AntennaPowerBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public AntennaPowerBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        /**
         * The builder's originByte becomes the payload content, so a built object can be parsed
         * with toBean directly.
         */
        public AntennaPowerPayload build() {
            AntennaPowerPayload antennaPower = new AntennaPowerPayload();
            antennaPower.setMode(mode);
            antennaPower.setTimeout(timeout);
            antennaPower.setFrequency(frequency);
            antennaPower.setPayLoadContent(originByte);
            return antennaPower;
        }
    }
}
