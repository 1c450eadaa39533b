/*
 * Pairs a one-byte profile with a four-byte freq. When getTLVs() is non-null, toBean reads both
 * from the inherited payLoadContent starting at offset tl. valueOfTLV2Bytes joins profile and then
 * freq. The builder sets both strings and supplies no raw bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TuningTableDefaultPayload extends AbsPayload {
    String profile;
    String freq;

    @Override
    public String valueOfTLV2Bytes() {
        return profile + freq;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            this.profile = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            // freq spans the four bytes after the profile byte. With tl = 3, profile is index 3
            // and freq covers indices 4 to 7, so at least tl + 5 bytes are needed.
            this.freq = HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 4));
        }

    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }


    public static final class TuningTableDefaultPayloadBuilder {
        private String profile;
        private String freq;

        private TuningTableDefaultPayloadBuilder() {
        }

        public static TuningTableDefaultPayloadBuilder aTuningTableDefaultPayload() {
            return new TuningTableDefaultPayloadBuilder();
        }

        public TuningTableDefaultPayloadBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public TuningTableDefaultPayloadBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        /**
         * This builder takes no raw bytes, so the built payload gets only the profile and freq
         * strings, never payload content.
         */
        public TuningTableDefaultPayload build() {
            TuningTableDefaultPayload tuningTableDefaultPayload = new TuningTableDefaultPayload();
            tuningTableDefaultPayload.setProfile(profile);
            tuningTableDefaultPayload.setFreq(freq);
            return tuningTableDefaultPayload;
        }
    }
}
