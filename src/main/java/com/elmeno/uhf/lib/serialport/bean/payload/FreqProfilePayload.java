/*
 * Wraps a single hex-string field that toBean reads from one byte at offset tl and that
 * valueOfTLV2Bytes returns as is. The nested builder sets that field and attaches the raw bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * 出参：Profile（1字节）
 */
@Deprecated
public class FreqProfilePayload extends AbsPayload {

    String profile;

    @Override
    public String valueOfTLV2Bytes() {
        // The single field alone forms the result, so this returns null when profile was never set
        // or parsed.
        return this.profile;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void toBean() {
        // Only byte [tl] is read, for example byte [2] when tl is 2. A null getTLVs() leaves
        // profile unchanged.
        if(null != getTLVs()){
            profile = HexUtil.byte2HexString(payLoadContent[0+tl]);
        }
    }

    public static final class FreqProfileBuilder {
        private String profile;
        private byte[] originByte;
        private int tl;

        private FreqProfileBuilder() {
        }

        public static FreqProfileBuilder aFreqProfile() {
            return new FreqProfileBuilder();
        }

        public FreqProfileBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public FreqProfileBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * No parsing happens here, so profile is whatever withProfile supplied, or null.
         */
        public FreqProfilePayload build() {
            FreqProfilePayload freqProfilePayload = new FreqProfilePayload();
            freqProfilePayload.setProfile(profile);
            freqProfilePayload.setPayLoadContent(originByte);
            return freqProfilePayload;
        }
    }
}
