/*
 * Keeps four one-byte Gen2 protocol settings as strings: tari, Blf, Coding and trext. toBean reads
 * them, converted with HexUtil, from four bytes in a row of payLoadContent starting at tl.
 * valueOfTLV2Bytes writes them out in the same order. The nested builder sets the strings and the
 * raw byte array, which toBean later indexes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2ProtocolCfgPayload extends AbsPayload {

    // Tari
    String tari;
    // BLF
    String Blf;
    // 编码
    String Coding;
    // TRext
    String trext;

    public String getTari() {
        return tari;
    }public void setTari(String tari) {
        this.tari = tari;
    }
    public String getBlf() {
        return Blf;
    }public void setBlf(String blf) {
        // The parameter blf differs in case from the field Blf, so the assignment without this
        // still reaches the field.
        Blf = blf;
    }
    public String getCoding() {
        return Coding;
    }public void setCoding(String coding) {
        Coding = coding;
    }

    public String getTrext() {
        return trext;
    }

    public void setTrext(String trext) {
        this.trext = trext;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Order tari, Blf, Coding, trext matches the byte order in toBean; a null field is added
        // as "null".
        return tari + Blf + Coding + trext;
    }

    @Override
    public void toBean() {
        // Decoding happens only when getTLVs() is non-null.
        if (null != this.getTLVs()){
            // With tl = 1, bytes 1, 2, 3 and 4 become tari, Blf, Coding and trext; payLoadContent
            // needs at least tl + 4 bytes.
            this.tari = HexUtil.byte2HexString(payLoadContent[0 + this.tl]);
            this.Blf = HexUtil.byte2HexString(payLoadContent[1 + this.tl]);
            this.Coding = HexUtil.byte2HexString(payLoadContent[2 + this.tl]);
            this.trext = HexUtil.byte2HexString(payLoadContent[3 + this.tl]);
        }
    }

    public static final class Gen2ProtocolCfgBuilder {
        private String Tari;
        private String Blf;
        private String Coding;
        private String Trext;
        private byte[] originByte;
        private int tl;

        private Gen2ProtocolCfgBuilder() {
        }

        public static Gen2ProtocolCfgBuilder aGen2ProtocolCfg() {
            return new Gen2ProtocolCfgBuilder();
        }

        public Gen2ProtocolCfgBuilder withTari(String Tari) {
            this.Tari = Tari;
            return this;
        }

        public Gen2ProtocolCfgBuilder withBlf(String Blf) {
            this.Blf = Blf;
            return this;
        }

        public Gen2ProtocolCfgBuilder withCoding(String Coding) {
            this.Coding = Coding;
            return this;
        }

        public Gen2ProtocolCfgBuilder withTrext(String Trext) {
            this.Trext = Trext;
            return this;
        }

        public Gen2ProtocolCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public Gen2ProtocolCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Builds the payload from the four strings plus the raw array given to setPayLoadContent;
         * unset strings stay null.
         */
        public Gen2ProtocolCfgPayload build() {
            Gen2ProtocolCfgPayload gen2ProtocolCfgPayload = new Gen2ProtocolCfgPayload();
            gen2ProtocolCfgPayload.setTari(Tari);
            gen2ProtocolCfgPayload.setBlf(Blf);
            gen2ProtocolCfgPayload.setCoding(Coding);
            gen2ProtocolCfgPayload.setTrext(Trext);
            gen2ProtocolCfgPayload.setPayLoadContent(originByte);
            return gen2ProtocolCfgPayload;
        }
    }
}
