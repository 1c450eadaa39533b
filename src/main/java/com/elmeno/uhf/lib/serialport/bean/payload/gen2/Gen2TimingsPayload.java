/*
 * Wraps a single two-byte value, the minimum T4 time, as a string. toBean fills it from
 * payLoadContent at tl and tl + 1 through HexUtil, and valueOfTLV2Bytes returns it unchanged. The
 * nested builder supplies the string and the raw byte array.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TimingsPayload extends AbsPayload {
    // T4 最小值
    String t4Min;

    public String getT4Min() {
        return t4Min;
    }

    public void setT4Min(String t4Min) {
        this.t4Min = t4Min;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The only field, so the returned string is t4Min itself, which may be null.
        return t4Min;
    }

    @Override
    public void toBean() {
        if (null != this.getTLVs()){
            // Takes two bytes starting at tl: with tl = 4, bytes 4 and 5. The result is kept only
            // when getTLVs() is non-null.
            this.t4Min = HexUtil.bytes2HexString(subOfOriginByte(0+this.tl,2));
        }
    }

    public static final class Gen2TimingsBuilder {
        // 2个字节
        private String t4Min;
        private byte[] originByte;
        private  int tl;

        private Gen2TimingsBuilder() {
        }

        public static Gen2TimingsBuilder aGen2Timings() {
            return new Gen2TimingsBuilder();
        }

        public Gen2TimingsBuilder withT4Min(String t4Min) {
            this.t4Min = t4Min;
            return this;
        }

        public Gen2TimingsBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2TimingsBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Sets t4Min and the raw array on a new payload; the builder's tl value is not passed on.
         */
        public Gen2TimingsPayload build() {
            Gen2TimingsPayload gen2TimingsPayload = new Gen2TimingsPayload();
            gen2TimingsPayload.setT4Min(t4Min);
            gen2TimingsPayload.setPayLoadContent(originByte);
            return gen2TimingsPayload;
        }
    }
}
