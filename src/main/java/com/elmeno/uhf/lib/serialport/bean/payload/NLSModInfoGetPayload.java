/*
 * Holds two values, len and sn. toBean takes one byte at tl and eight bytes at tl+1, and
 * valueOfTLV2Bytes joins them in that same order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class NLSModInfoGetPayload extends AbsPayload {

    private String len;
    private String sn;

    @Override
    public String valueOfTLV2Bytes(){
        return len + sn ;
    }

    @Override
    public void toBean() {
        // Leaves both fields unchanged when getTLVs is null. sn is requested as eight bytes from
        // tl+1 whatever value len holds, so the read covers tl through tl+8.
        if (null != getTLVs()) {
            this.len = HexUtil.bytes2HexString(subOfOriginByte(0 + tl, 1));
            this.sn = HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 8));
        }
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Builder whose with methods return the builder itself. build copies len and sn into a new
     * payload through the setters.
     */
    public static final class NLSModInfoGetPayloadBuilder {
        private String len;
        private String sn;

        private NLSModInfoGetPayloadBuilder() {
        }

        public static NLSModInfoGetPayloadBuilder aNLSModInfoGetPayload() {
            return new NLSModInfoGetPayloadBuilder();
        }

        public NLSModInfoGetPayloadBuilder withLen(String len) {
            this.len = len;
            return this;
        }

        public NLSModInfoGetPayloadBuilder withSn(String sn) {
            this.sn = sn;
            return this;
        }

        public NLSModInfoGetPayload build() {
            NLSModInfoGetPayload nLSModInfoGetPayload = new NLSModInfoGetPayload();
            nLSModInfoGetPayload.setLen(len);
            nLSModInfoGetPayload.setSn(sn);
            return nLSModInfoGetPayload;
        }
    }
}
