/*
 * Turns a ten-byte body into four hex strings and back. toBean copies one byte, two four-byte runs
 * and a final byte from the payload content, each offset shifted by tl. valueOfTLV2Bytes
 * concatenates the same fields in the same sequence, so the two methods must be changed together.
 * FreqProfileInfoBuilder creates an instance with preset fields and attached raw bytes, without
 * decoding them.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

@Deprecated
public class FreqProfileInfo extends AbsPayload {

    // 出参：Profile（1字节）+ 最小频率（4字节）+ 最大频率（4字节）+ 频率个数（1字节）
    String profile;
    String minFrequency;
    String maxFrequency;
    String numFrequencies;

    @Override
    public String valueOfTLV2Bytes() {
        // Concatenation order is profile, minFrequency, maxFrequency, numFrequencies, mirroring
        // the read offsets 0, 1, 5 and 9. An unset field contributes the text "null".
        return profile + minFrequency + maxFrequency + numFrequencies ;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(String minFrequency) {
        this.minFrequency = minFrequency;
    }

    public String getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(String maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public String getNumFrequencies() {
        return numFrequencies;
    }

    public void setNumFrequencies(String numFrequencies) {
        this.numFrequencies = numFrequencies;
    }

    @Override
    public void toBean() {
        // Skipped entirely when getTLVs() is null. Offsets chain as 0+1=1, 1+4=5 and 5+4=9. With
        // tl = 4, profile is byte [4], minFrequency bytes 5-8, maxFrequency bytes 9-12 and
        // numFrequencies byte [13]. Content shorter than tl + 10 bytes makes the read at 9 + tl
        // throw ArrayIndexOutOfBoundsException.
        if(null != getTLVs()){
            profile = HexUtil.byte2HexString(payLoadContent[0+tl]);
            minFrequency = HexUtil.bytes2HexString(subOfOriginByte(1 +tl,4));
            maxFrequency = HexUtil.bytes2HexString(subOfOriginByte(5 +tl,4));
            numFrequencies = HexUtil.byte2HexString(payLoadContent[9 +tl]);
        }
    }

    public static final class FreqProfileInfoBuilder {
        private String profile;
        private String minFrequency;
        private String maxFrequency;
        private String numFrequencies;
        private byte[] originByte;
        private int tl;

        private FreqProfileInfoBuilder() {
        }

        public static FreqProfileInfoBuilder aFreqProfileInfo() {
            return new FreqProfileInfoBuilder();
        }

        public FreqProfileInfoBuilder withProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public FreqProfileInfoBuilder withMinFrequency(String minFrequency) {
            this.minFrequency = minFrequency;
            return this;
        }

        public FreqProfileInfoBuilder withMaxFrequency(String maxFrequency) {
            this.maxFrequency = maxFrequency;
            return this;
        }

        public FreqProfileInfoBuilder withNumFrequencies(String numFrequencies) {
            this.numFrequencies = numFrequencies;
            return this;
        }

        public FreqProfileInfoBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileInfoBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * The new instance receives only what the with-methods supplied, plus originByte as
         * content. Fields the caller did not set are null until toBean runs.
         */
        public FreqProfileInfo build() {
            FreqProfileInfo freqProfileInfo = new FreqProfileInfo();
            freqProfileInfo.setProfile(profile);
            freqProfileInfo.setMinFrequency(minFrequency);
            freqProfileInfo.setMaxFrequency(maxFrequency);
            freqProfileInfo.setNumFrequencies(numFrequencies);
            freqProfileInfo.setPayLoadContent(originByte);
            return freqProfileInfo;
        }
    }
}
