/*
 * Keeps three one-byte receive-filter settings as strings: Blf, Coding and the filter Value.
 * toBean reads them from payLoadContent at tl, tl + 1 and tl + 2, and valueOfTLV2Bytes joins them
 * in that order. The nested builder sets the strings and the raw byte array.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2RxFilterPayload extends AbsPayload {

    // BLF
    String Blf;
    // 编码
    String Coding;
    // 接收滤波
    String Value;

    public String getBlf() {
        return Blf;
    }public void setBlf(String blf) {
        Blf = blf;
    }
    public String getCoding() {
        return Coding;
    }public void setCoding(String coding) {
        Coding = coding;
    }
    public String getValue() {
        return Value;
    }public void setValue(String value) {
        Value = value;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Joined without separators in the same order toBean reads them; null fields appear as
        // "null".
        return Blf+Coding+Value;
    }

    @Override
    public void toBean() {
        // Fields are filled only when getTLVs() is non-null.
        if (null != this.getTLVs()){
            // With tl = 0, bytes 0, 1 and 2 become Blf, Coding and Value; the array needs at least
            // tl + 3 bytes.
            this.Blf = HexUtil.byte2HexString(payLoadContent[0 + this.tl]);
            this.Coding = HexUtil.byte2HexString(payLoadContent[1 + this.tl]);
            this.Value = HexUtil.byte2HexString(payLoadContent[2 + this.tl]);
        }
    }

    public static final class Gen2RxFilterBuilder {
        private String Blf;
        private String Coding;
        private String Value;
        private byte[] originByte;

        private Gen2RxFilterBuilder() {
        }

        public static Gen2RxFilterBuilder aGen2RxFilter() {
            return new Gen2RxFilterBuilder();
        }

        public Gen2RxFilterBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2RxFilterBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2RxFilterBuilder withValue(String Value) {
            this.Value = Value;
            return this;
        }

        public Gen2RxFilterBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        /**
         * Copies the three strings and the raw array into a new payload; this builder has no tl
         * setting.
         */
        public Gen2RxFilterPayload build() {
            Gen2RxFilterPayload gen2RxFilterPayload = new Gen2RxFilterPayload();
            gen2RxFilterPayload.setBlf(Blf);
            gen2RxFilterPayload.setCoding(Coding);
            gen2RxFilterPayload.setValue(Value);
            gen2RxFilterPayload.setPayLoadContent(originByte);
            return gen2RxFilterPayload;
        }
    }
}
