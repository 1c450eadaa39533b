/*
 * Keeps four one-byte settings (blf, coding, high-pass and low-pass filter) as strings. They are
 * either set through the nested builder or filled by toBean from payLoadContent. toBean reads four
 * bytes in a row starting at the inherited offset tl, in the same order that valueOfTLV2Bytes
 * joins the fields, so the two orders must stay in step. The builder copies its strings and the
 * raw byte array into a new instance.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2FCalPayload extends AbsPayload {

    // blf
    String blf;
    // 编码
    String coding;
    // 高通滤波
    String highPass;
    // 低通滤波
    String lowPass;

    public String getBlf() {
        return blf;
    }public void setBlf(String blf) { this.blf = blf; }
    public String getCoding() {
        return coding;
    }public void setCoding(String coding) {
        this.coding = coding;
    }
    public String getHighPass() {
        return highPass;
    }public void setHighPass(String highPass) {
        this.highPass = highPass;
    }
    public String getLowPass() {
        return lowPass;
    }public void setLowPass(String lowPass) {
        this.lowPass = lowPass;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Fields are joined with no separator in the order blf, coding, highPass, lowPass, which
        // is the order toBean reads them from the bytes. Any field that is still null is added as
        // the text "null".
        return blf + coding + highPass + lowPass;
    }

    @Override
    public void toBean() {
        // Nothing is decoded unless getTLVs() returns non-null; otherwise the fields keep whatever
        // values they already had.
        if (null != this.getTLVs()){
            // Offsets are counted from tl. With tl = 2, bytes 2, 3, 4 and 5 of payLoadContent
            // become blf, coding, highPass and lowPass, each converted with HexUtil. The array
            // must hold at least tl + 4 bytes or the indexing throws
            // ArrayIndexOutOfBoundsException.
            this.blf = HexUtil.byte2HexString(payLoadContent[0 + this.tl]);
            this.coding = HexUtil.byte2HexString(payLoadContent[1 + this.tl]);
            this.highPass = HexUtil.byte2HexString(payLoadContent[2 + this.tl]);
            this.lowPass = HexUtil.byte2HexString(payLoadContent[3 + this.tl]);
        }
    }

    public static final class Gen2FCalBuilder {
        private String Blf;
        private String Coding;
        private String highPass;
        private String lowPass;
        private byte[] originByte;
        private int tl;

        private Gen2FCalBuilder() {
        }

        public static Gen2FCalBuilder aGen2FCal() {
            return new Gen2FCalBuilder();
        }

        public Gen2FCalBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2FCalBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2FCalBuilder withHighPass(String highPass) {
            this.highPass = highPass;
            return this;
        }

        public Gen2FCalBuilder withLowPass(String lowPass) {
            this.lowPass = lowPass;
            return this;
        }

        public Gen2FCalBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2FCalBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Creates a new payload from the collected strings and hands the raw array to
         * setPayLoadContent; any value that was never set stays null.
         */
        public Gen2FCalPayload build() {
            Gen2FCalPayload gen2FCalPayload = new Gen2FCalPayload();
            gen2FCalPayload.setBlf(Blf);
            gen2FCalPayload.setCoding(Coding);
            gen2FCalPayload.setHighPass(highPass);
            gen2FCalPayload.setLowPass(lowPass);
            gen2FCalPayload.setPayLoadContent(originByte);
            return gen2FCalPayload;
        }
    }
}
