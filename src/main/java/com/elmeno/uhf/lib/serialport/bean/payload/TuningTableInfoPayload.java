/*
 * Carries a profile byte and an entry count byte. When getTLVs() is non-null, toBean reads them
 * from the inherited payLoadContent at offsets tl and tl + 1. valueOfTLV2Bytes joins them in that
 * order. The builder fills both strings without supplying raw bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TuningTableInfoPayload extends AbsPayload {
    String profile;
    String numEntries;

    @Override
    public String valueOfTLV2Bytes() {
        return profile + numEntries;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            this.profile = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            // numEntries is kept as the HexUtil string of one byte, not as a number, so callers
            // that need a count must parse it. With tl = 0, profile is index 0 and numEntries
            // index 1.
            this.numEntries = HexUtil.byte2HexString(payLoadContent[1 + tl]);
        }

    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getNumEntries() {
        return numEntries;
    }

    public void setNumEntries(String numEntries) {
        this.numEntries = numEntries;
    }

    public static final class TuningTableInfoPayloadBuilder {
        private String profile;
        private String numEntries;

        private TuningTableInfoPayloadBuilder() {
        }

        public static TuningTableInfoPayloadBuilder aTuningTableInfoPayload() {
            return new TuningTableInfoPayloadBuilder();
        }

        public TuningTableInfoPayloadBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public TuningTableInfoPayloadBuilder withNumEntries(String numEntries) {
            this.numEntries = numEntries;
            return this;
        }

        /**
         * Only profile and numEntries are set. No raw bytes are supplied, so a built instance
         * carries just these two strings.
         */
        public TuningTableInfoPayload build() {
            TuningTableInfoPayload tuningTableInfoPayload = new TuningTableInfoPayload();
            tuningTableInfoPayload.setProfile(profile);
            tuningTableInfoPayload.setNumEntries(numEntries);
            return tuningTableInfoPayload;
        }
    }
}
