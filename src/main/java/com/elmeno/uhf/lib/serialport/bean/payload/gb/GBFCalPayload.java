/*
 * Carries four one-byte calibration values as hex strings and joins them in a fixed order for
 * output. The values come from the setters or the nested builder, or toBean reads them from the
 * received bytes. valueOfTLV2Bytes writes blf, coding, highPass, lowPass, and toBean reads them
 * from those same four positions, so both must keep that order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * Payload after the tag/length header: blf, coding, high pass, low pass, one byte each.
 */
public class GBFCalPayload extends AbsPayload  {

    String blf;
    String coding;
    String highPass;
    String lowPass;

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

    public String getHighPass() {
        return highPass;
    }

    public void setHighPass(String highPass) {
        this.highPass = highPass;
    }

    public String getLowPass() {
        return lowPass;
    }

    public void setLowPass(String lowPass) {
        this.lowPass = lowPass;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Joined with no separators or padding, so each string must already have the width the
        // receiver expects; an unset field is written as the text "null".
        return blf+coding+highPass+lowPass;
    }

    @Override
    public void toBean() {
        // The null check is on getTLVs(), but the bytes are read from payLoadContent at offsets tl
        // through tl + 3; fewer than tl + 4 bytes makes the indexing throw.
        if (null != getTLVs()) {
            blf = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            coding = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            highPass = HexUtil.byte2HexString(payLoadContent[2 + tl]);
            lowPass = HexUtil.byte2HexString(payLoadContent[3 + tl]);
        }
    }

    /**
     * Fluent builder, reached only through aGBFCalPayload() because its constructor is private;
     * each with-method returns the same builder so calls chain.
     */
    public static final class GBFCalPayloadBuilder {
        private String blf;
        private String coding;
        private String highPass;
        private String lowPass;

        private GBFCalPayloadBuilder() {
        }

        public static GBFCalPayloadBuilder aGBFCalPayload() {
            return new GBFCalPayloadBuilder();
        }

        public GBFCalPayloadBuilder withBlf(String blf) {
            this.blf = blf;
            return this;
        }

        public GBFCalPayloadBuilder withCoding(String coding) {
            this.coding = coding;
            return this;
        }

        public GBFCalPayloadBuilder withHighPass(String highPass) {
            this.highPass = highPass;
            return this;
        }

        public GBFCalPayloadBuilder withLowPass(String lowPass) {
            this.lowPass = lowPass;
            return this;
        }

        /**
         * Copies the four collected values through the setters; any value not supplied stays null
         * and later prints as "null" in valueOfTLV2Bytes.
         */
        public GBFCalPayload build() {
            GBFCalPayload gBFCalPayload = new GBFCalPayload();
            gBFCalPayload.setBlf(blf);
            gBFCalPayload.setCoding(coding);
            gBFCalPayload.setHighPass(highPass);
            gBFCalPayload.setLowPass(lowPass);
            return gBFCalPayload;
        }
    }
}
