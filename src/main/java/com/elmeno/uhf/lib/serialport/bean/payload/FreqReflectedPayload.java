/*
 * Holds a seven-byte body, a four-byte frequency and three single bytes, as hex strings. toBean
 * reads them from the payload content starting at tl. valueOfTLV2Bytes returns them concatenated
 * in the identical order, so the field order in both methods must stay aligned.
 * FreqReflectedBuilder creates an instance with preset fields and raw content; it does not decode
 * the bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * 出参：Frequency（4字节）+ applyTunerSetting（1字节）+ reflectedI（1字节）+ reflectedQ（1字节）
 */
public class FreqReflectedPayload extends AbsPayload {
    String frequency;
    String applyTunerSetting;
    String reflectedI;
    String reflectedQ;

    @Override
    public String valueOfTLV2Bytes() {
        // The order frequency, applyTunerSetting, reflectedI, reflectedQ tracks the read offsets
        // 0, 4, 5 and 6. A field that was never set appears as "null".
        return frequency+
                applyTunerSetting+
                reflectedI+
                reflectedQ
                ;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getApplyTunerSetting() {
        return applyTunerSetting;
    }

    public void setApplyTunerSetting(String applyTunerSetting) {
        this.applyTunerSetting = applyTunerSetting;
    }

    public String getReflectedI() {
        return reflectedI;
    }

    public void setReflectedI(String reflectedI) {
        this.reflectedI = reflectedI;
    }

    public String getReflectedQ() {
        return reflectedQ;
    }

    public void setReflectedQ(String reflectedQ) {
        this.reflectedQ = reflectedQ;
    }

    @Override
    public void toBean() {
        // Nothing is read when getTLVs() returns null. Offsets chain as 0+4=4, then 5 and 6 one
        // byte apart. With tl = 2, frequency covers bytes 2-5, applyTunerSetting is [6],
        // reflectedI is [7] and reflectedQ is [8]. The content needs at least tl + 7 bytes, or the
        // read at 6 + tl throws ArrayIndexOutOfBoundsException.
        if(null != getTLVs()){
            frequency = HexUtil.bytes2HexString(subOfOriginByte(0 + tl,4));
            applyTunerSetting = HexUtil.byte2HexString(payLoadContent[4+tl]);
            reflectedI = HexUtil.byte2HexString(payLoadContent[5+tl]);
            reflectedQ = HexUtil.byte2HexString(payLoadContent[6+tl]);
        }
    }

    public static final class FreqReflectedBuilder {
        private String frequency;
        private String applyTunerSetting;
        private String reflectedI;
        private String reflectedQ;
        private byte[] originByte;
        private int tl;

        private FreqReflectedBuilder() {
        }

        public static FreqReflectedBuilder aFreqReflected() {
            return new FreqReflectedBuilder();
        }

        public FreqReflectedBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqReflectedBuilder withApplyTunerSetting(String applyTunerSetting) {
            this.applyTunerSetting = applyTunerSetting;
            return this;
        }

        public FreqReflectedBuilder withReflectedI(String reflectedI) {
            this.reflectedI = reflectedI;
            return this;
        }

        public FreqReflectedBuilder withReflectedQ(String reflectedQ) {
            this.reflectedQ = reflectedQ;
            return this;
        }

        public FreqReflectedBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqReflectedBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * originByte becomes the payload content, but the fields come only from the with-methods.
         * Anything unset stays null until toBean parses the content.
         */
        public FreqReflectedPayload build() {
            FreqReflectedPayload freqReflectedPayload = new FreqReflectedPayload();
            freqReflectedPayload.setFrequency(frequency);
            freqReflectedPayload.setApplyTunerSetting(applyTunerSetting);
            freqReflectedPayload.setReflectedI(reflectedI);
            freqReflectedPayload.setReflectedQ(reflectedQ);
            freqReflectedPayload.setPayLoadContent(originByte);
            return freqReflectedPayload;
        }
    }
}
