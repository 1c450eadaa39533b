/*
 * Holds an id and a value taken from a response payload and joins them back into one string with
 * valueOfTLV2Bytes. toBean fills both fields from the inherited payLoadContent bytes, but only
 * when getTLVs() is non-null. The nested builder stores the raw bytes and sets both fields
 * directly, without decoding.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class RWDConfigPayload extends AbsPayload {
    String id;
    String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String valueOfTLV2Bytes() {
        return id + value;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            // The positions here are fixed at 2 and 3 and do not shift with tl. payLoadContent
            // therefore needs at least four bytes, or the indexing throws
            // ArrayIndexOutOfBoundsException.
            this.id = HexUtil.byte2HexString(payLoadContent[2]);
            this.value = HexUtil.byte2HexString(payLoadContent[3]);
        }

    }

    public static final class RWDConfigBuilder {
        private byte[] originByte;
        private int tl;
        private String id;
        private String value;

        private RWDConfigBuilder() {
        }

        public static RWDConfigBuilder aRWDConfig() {
            return new RWDConfigBuilder();
        }

        public RWDConfigBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public RWDConfigBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public RWDConfigBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public RWDConfigBuilder withValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * build never calls toBean, so id and value come only from withId and withValue, even when
         * originByte is supplied.
         */
        public RWDConfigPayload build() {
            RWDConfigPayload RWDConfig = new RWDConfigPayload();
            RWDConfig.setPayLoadContent(originByte);
            RWDConfig.setId(id);
            RWDConfig.setValue(value);
            return RWDConfig;
        }
    }
}
