package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

/**
 * All seven fields are plain strings; nothing in this class checks their length or content.
 */
public class Gen2MeasureRSSIPayload extends AbsPayload {
    String frequency;
    String measureCnt;
    String Agc;
    String rssiLogI;
    String rssiLogQ;
    String rssiLinI;
    String rssiLinQ;

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMeasureCnt() {
        return measureCnt;
    }

    public void setMeasureCnt(String measureCnt) {
        this.measureCnt = measureCnt;
    }

    public String getAgc() {
        return Agc;
    }

    /**
     * The parameter agc differs in case from the field Agc, so the bare assignment targets the
     * field without needing this.
     */
    public void setAgc(String agc) {
        Agc = agc;
    }

    public String getRssiLogI() {
        return rssiLogI;
    }

    public void setRssiLogI(String rssiLogI) {
        this.rssiLogI = rssiLogI;
    }

    public String getRssiLogQ() {
        return rssiLogQ;
    }

    public void setRssiLogQ(String rssiLogQ) {
        this.rssiLogQ = rssiLogQ;
    }

    public String getRssiLinI() {
        return rssiLinI;
    }

    public void setRssiLinI(String rssiLinI) {
        this.rssiLinI = rssiLinI;
    }

    public String getRssiLinQ() {
        return rssiLinQ;
    }

    public void setRssiLinQ(String rssiLinQ) {
        this.rssiLinQ = rssiLinQ;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Joined in the order frequency, measureCnt, Agc, rssiLogI, rssiLogQ, rssiLinI, rssiLinQ,
        // with no separator. A null field adds the text "null": a payload built with only
        // frequency "0A" yields "0A" followed by "null" six times.
        return frequency + measureCnt + Agc + rssiLogI + rssiLogQ + rssiLinI + rssiLinQ;
    }

    @Override
    public void toBean() {
        if (this.getTLVs() != null) {

        }
    }

    /**
     * Collects the same seven values; each with-method returns the builder, so the calls can be
     * chained before build().
     */
    public static final class Gen2MeasureRSSISendPayloadBuilder {
        private String frequency;
        private String measureCnt;
        private String Agc;
        private String rssiLogI;
        private String rssiLogQ;
        private String rssiLinI;
        private String rssiLinQ;

        private Gen2MeasureRSSISendPayloadBuilder() {
        }

        public static Gen2MeasureRSSISendPayloadBuilder aGen2MeasureRSSISendPayload() {
            return new Gen2MeasureRSSISendPayloadBuilder();
        }

        public Gen2MeasureRSSISendPayloadBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withMeasureCnt(String measureCnt) {
            this.measureCnt = measureCnt;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withAgc(String Agc) {
            this.Agc = Agc;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLinI(String rssiLinI) {
            this.rssiLinI = rssiLinI;
            return this;
        }

        public Gen2MeasureRSSISendPayloadBuilder withRssiLinQ(String rssiLinQ) {
            this.rssiLinQ = rssiLinQ;
            return this;
        }

        /**
         * Moves all seven collected strings onto a new payload; no raw bytes or tl offset are set.
         */
        public Gen2MeasureRSSIPayload build() {
            Gen2MeasureRSSIPayload gen2MeasureRSSIPayload = new Gen2MeasureRSSIPayload();
            gen2MeasureRSSIPayload.setFrequency(frequency);
            gen2MeasureRSSIPayload.setMeasureCnt(measureCnt);
            gen2MeasureRSSIPayload.setAgc(Agc);
            gen2MeasureRSSIPayload.setRssiLogI(rssiLogI);
            gen2MeasureRSSIPayload.setRssiLogQ(rssiLogQ);
            gen2MeasureRSSIPayload.setRssiLinI(rssiLinI);
            gen2MeasureRSSIPayload.setRssiLinQ(rssiLinQ);
            return gen2MeasureRSSIPayload;
        }
    }
}
