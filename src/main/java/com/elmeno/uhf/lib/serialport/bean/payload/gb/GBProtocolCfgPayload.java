/*
 * Carries the four one-byte protocol settings Trext, Blf, Coding and Tc as hex strings and joins
 * them in that order for output. toBean reads the same four positions back from received bytes, so
 * the write order and the read order must match. Values can also come from the setters or the
 * nested builder.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Payload after the tag/length header: Trext, Blf, Coding, Tc, one byte each.
 */
public class GBProtocolCfgPayload extends AbsPayload{
    String trext;
    String blf;
    String coding;
    String tc;

    @Override
    public String valueOfTLV2Bytes() {
        // Plain concatenation with no separators: every field must already be the expected hex
        // width, and a null field becomes the text "null".
        return trext+blf+coding+tc;
    }

    @Override
    public void toBean() {
        // The check is on the TLV list, but the bytes are read from payLoadContent at offsets tl
        // to tl + 3; an array shorter than tl + 4 throws ArrayIndexOutOfBoundsException.
        if (null != getTLVs()) {
            trext = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            blf = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            coding = HexUtil.byte2HexString(payLoadContent[2 + tl]);
            tc = HexUtil.byte2HexString(payLoadContent[3 + tl]);
        }
    }

    public String getTrext() {
        return trext;
    }

    public void setTrext(String trext) {
        this.trext = trext;
    }

    public String getBlf() {
        return blf;
    }

    public void setBlf(String blf) {
        this.blf = blf;
    }

    public String getCoding() {
        return coding;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    /**
     * Fluent builder, obtained only from aGBProtocolCfgPayload() since the constructor is private;
     * the with-methods may be called in any order.
     */
    public static final class GBProtocolCfgPayloadBuilder {
        private String trext;
        private String blf;
        private String coding;
        private String tc;

        private GBProtocolCfgPayloadBuilder() {
        }

        public static GBProtocolCfgPayloadBuilder aGBProtocolCfgPayload() {
            return new GBProtocolCfgPayloadBuilder();
        }

        public GBProtocolCfgPayloadBuilder withTrext(String trext) {
            this.trext = trext;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withBlf(String blf) {
            this.blf = blf;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withCoding(String coding) {
            this.coding = coding;
            return this;
        }

        public GBProtocolCfgPayloadBuilder withTc(String tc) {
            this.tc = tc;
            return this;
        }

        /**
         * Copies each collected value through the matching setter, so fields left unset stay null
         * in the built payload.
         */
        public GBProtocolCfgPayload build() {
            GBProtocolCfgPayload gBProtocolCfgPayload = new GBProtocolCfgPayload();
            gBProtocolCfgPayload.setTrext(trext);
            gBProtocolCfgPayload.setBlf(blf);
            gBProtocolCfgPayload.setCoding(coding);
            gBProtocolCfgPayload.setTc(tc);
            return gBProtocolCfgPayload;
        }
    }
}
