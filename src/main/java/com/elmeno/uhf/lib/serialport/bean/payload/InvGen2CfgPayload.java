/*
 * Splits a 149-byte body into six hex-string fields of widths 3, 37, 5, 5, 95 and 4. toBean reads
 * each run from the payload content at offsets shifted by tl. valueOfTLV2Bytes concatenates the
 * six fields back in that order, so any change to a width or offset in toBean has to keep the same
 * field sequence there. InvGen2CfgBuilder creates an instance with preset strings and attached raw
 * bytes; decoding happens only when toBean is called.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * 入参：InventoryOption | AntiCollision | Autotuning | QueryParameters | AdaptiveSensitivity | AdaptiveOutputPower
 *
 * 出参：
 *  无
 */
public class InvGen2CfgPayload extends AbsPayload {
    String inventoryOption;
    String antiCollision;
    String autoTuning;
    String queryParams;
    String adaptiveSensitivity;
    String adaptiveOutputPower;

    public String getInventoryOption() {
        return inventoryOption;
    }

    public void setInventoryOption(String inventoryOption) {
        this.inventoryOption = inventoryOption;
    }

    public String getAntiCollision() {
        return antiCollision;
    }

    public void setAntiCollision(String antiCollision) {
        this.antiCollision = antiCollision;
    }

    public String getAutoTuning() {
        return autoTuning;
    }

    public void setAutoTuning(String autoTuning) {
        this.autoTuning = autoTuning;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }

    public String getAdaptiveSensitivity() {
        return adaptiveSensitivity;
    }

    public void setAdaptiveSensitivity(String adaptiveSensitivity) {
        this.adaptiveSensitivity = adaptiveSensitivity;
    }

    public String getAdaptiveOutputPower() {
        return adaptiveOutputPower;
    }

    public void setAdaptiveOutputPower(String adaptiveOutputPower) {
        this.adaptiveOutputPower = adaptiveOutputPower;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The sequence matches the read offsets 0, 3, 40, 45, 50 and 145, so moving a field here
        // without moving its offset in toBean breaks the correspondence. Any null field is written
        // as "null".
        return inventoryOption+
                antiCollision+
                autoTuning+
                queryParams+
                adaptiveSensitivity+
                adaptiveOutputPower
                ;
    }

    @Override
    public void toBean() {
        // When getTLVs() returns null, parsing is skipped and the fields keep their current
        // values. Each start is the previous start plus the previous width: 0+3=3, 3+37=40,
        // 40+5=45, 45+5=50 and 50+95=145. The last run therefore ends at byte 148 + tl. For
        // example, with tl = 0 adaptiveOutputPower covers bytes 145-148, and content shorter than
        // tl + 149 bytes cannot supply every field.
        if(null != getTLVs()){
            inventoryOption = HexUtil.bytes2HexString(subOfOriginByte(0 + tl,3));
            antiCollision = HexUtil.bytes2HexString(subOfOriginByte(3 + tl,37));
            autoTuning = HexUtil.bytes2HexString(subOfOriginByte(40 + tl,5));
            queryParams = HexUtil.bytes2HexString(subOfOriginByte(45 + tl,5));
            // The 95-byte run is the widest, and adaptiveOutputPower begins right after it at 145
            // + tl, so changing this width shifts that later offset.
            adaptiveSensitivity = HexUtil.bytes2HexString(subOfOriginByte(50 + tl,95));
            adaptiveOutputPower = HexUtil.bytes2HexString(subOfOriginByte(145 + tl,4));
        }
    }

    public static final class InvGen2CfgBuilder {
        private String inventoryOption;
        private String antiCollision;
        private String autoTuning;
        private String queryParams;
        private String adaptiveSensitivity;
        private String adaptiveOutputPower;
        private byte[] originByte;
        private int tl;

        private InvGen2CfgBuilder() {
        }

        public static InvGen2CfgBuilder anInvGen2Cfg() {
            return new InvGen2CfgBuilder();
        }

        public InvGen2CfgBuilder withInventoryOption(String inventoryOption) {
            this.inventoryOption = inventoryOption;
            return this;
        }

        public InvGen2CfgBuilder withAntiCollision(String antiCollision) {
            this.antiCollision = antiCollision;
            return this;
        }

        public InvGen2CfgBuilder withAutoTuning(String autoTuning) {
            this.autoTuning = autoTuning;
            return this;
        }

        public InvGen2CfgBuilder withQueryParams(String queryParams) {
            this.queryParams = queryParams;
            return this;
        }

        public InvGen2CfgBuilder withAdaptiveSensitivity(String adaptiveSensitivity) {
            this.adaptiveSensitivity = adaptiveSensitivity;
            return this;
        }

        public InvGen2CfgBuilder withAdaptiveOutputPower(String adaptiveOutputPower) {
            this.adaptiveOutputPower = adaptiveOutputPower;
            return this;
        }

        public InvGen2CfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public InvGen2CfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * The six strings and originByte are copied as given. No slicing of originByte occurs, so
         * the fields match the builder's values, or are null where none was set.
         */
        public InvGen2CfgPayload build() {
            InvGen2CfgPayload invGen2CfgPayload = new InvGen2CfgPayload();
            invGen2CfgPayload.setInventoryOption(inventoryOption);
            invGen2CfgPayload.setAntiCollision(antiCollision);
            invGen2CfgPayload.setAutoTuning(autoTuning);
            invGen2CfgPayload.setQueryParams(queryParams);
            invGen2CfgPayload.setAdaptiveSensitivity(adaptiveSensitivity);
            invGen2CfgPayload.setAdaptiveOutputPower(adaptiveOutputPower);
            invGen2CfgPayload.setPayLoadContent(originByte);
            return invGen2CfgPayload;
        }
    }
}
