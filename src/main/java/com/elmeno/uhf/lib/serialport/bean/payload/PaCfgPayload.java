/*
 * Holds one value, external, taken from a single byte of the payload content and returned
 * unchanged by valueOfTLV2Bytes. The builder can also attach the raw bytes that toBean later
 * reads.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class PaCfgPayload extends AbsPayload {

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    String external;

    @Override
    public String valueOfTLV2Bytes(){
        return external;
    }

    /**
     * Does nothing when getTLVs is null. Otherwise it indexes payLoadContent directly and reads
     * exactly one byte at index tl. It throws ArrayIndexOutOfBoundsException if the array is
     * shorter than tl + 1.
     */
    @Override
    public void toBean() {
        if (null != getTLVs()) {
            this.external = HexUtil.byte2HexString(payLoadContent[0 + tl]);
        }
    }


    public static final class PaCfgBuilder {
        private String external;
        private byte[] originByte;
        private int tl;

        private PaCfgBuilder() {
        }

        public static PaCfgBuilder aPaCfg() {
            return new PaCfgBuilder();
        }

        public PaCfgBuilder withExternal(String external) {
            this.external = external;
            return this;
        }

        public PaCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public PaCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Copies external into the new payload and passes originByte to setPayLoadContent, which
         * supplies the array that toBean indexes.
         */
        public PaCfgPayload build() {
            PaCfgPayload paCfgPayload = new PaCfgPayload();
            paCfgPayload.setExternal(external);
            paCfgPayload.setPayLoadContent(originByte);
            return paCfgPayload;
        }
    }
}
