/*
 * Holds an inventory strategy as five string fields. toBean fills them from a 36-byte region that
 * starts at offset tl, and valueOfTLV2Bytes joins them back in the same order. The builder sets
 * the fields through the public setters, so a built instance and a parsed one expose the same
 * getters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class InvStrategyPayload extends AbsPayload {

    /**
     * 是否启用 OTP
     */
    String enableOTP;

    /**
     * 是否启用功率调整
     */
    String enablePWM;

    /**
     * 是否启用循环触发
     */
    String enableCycleTrig;

    /**
     * 策略模式号码
     */
    String idxStrategy;

    /**
     * 保留字段
     */
    String reserve;

    /**
     * Joins the fields in the order toBean reads them, from enableOTP through reserve. A field
     * that was never set or parsed appears as the text null.
     */
    @Override
    public String valueOfTLV2Bytes(){
        return enableOTP + enablePWM + enableCycleTrig + idxStrategy + reserve;
    }

    /**
     * Does nothing when getTLVs returns null, and earlier values stay. Offsets are relative to tl:
     * one byte each at tl, tl+1, tl+2 and tl+3, then 32 bytes at tl+4, so the region ends at
     * tl+36. With tl = 2, reserve covers bytes 6 to 37.
     */
    @Override
    public void toBean() {
        if (null != getTLVs()) {
            // start is 0, so start + tl is simply tl, the offset of the first single-byte field.
            int start = 0;
            this.enableOTP = HexUtil.bytes2HexString(subOfOriginByte(start + tl, 1));
            this.enablePWM = HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 1));

            this.enableCycleTrig = HexUtil.bytes2HexString(subOfOriginByte(2 + tl, 1));
            this.idxStrategy = HexUtil.bytes2HexString(subOfOriginByte(3 + tl, 1));

            // The reserve slice is 32 bytes wide, much wider than the four one-byte flags before
            // it.
            this.reserve = HexUtil.bytes2HexString(subOfOriginByte(4 + tl, 32));
        }
    }


    public String getEnableOTP() {
        return enableOTP;
    }

    public void setEnableOTP(String enableOTP) {
        this.enableOTP = enableOTP;
    }

    public String getEnablePWM() {
        return enablePWM;
    }

    public void setEnablePWM(String enablePWM) {
        this.enablePWM = enablePWM;
    }

    public String getEnableCycleTrig() {
        return enableCycleTrig;
    }

    public void setEnableCycleTrig(String enableCycleTrig) {
        this.enableCycleTrig = enableCycleTrig;
    }

    public String getIdxStrategy() {
        return idxStrategy;
    }

    public void setIdxStrategy(String idxStrategy) {
        this.idxStrategy = idxStrategy;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * Fluent builder: each with method stores one value and returns the same builder. build copies
     * all five values into a fresh payload, so repeated build calls give separate objects holding
     * the same strings.
     */
    public static final class InvStrategyPayloadBuilder {
        private String enableOTP;
        private String enablePWM;
        private String enableCycleTrig;
        private String idxStrategy;
        private String reserve;

        /**
         * Private, so instances come only from anInvStrategyPayload.
         */
        private InvStrategyPayloadBuilder() {
        }

        public static InvStrategyPayloadBuilder anInvStrategyPayload() {
            return new InvStrategyPayloadBuilder();
        }

        public InvStrategyPayloadBuilder withEnableOTP(String enableOTP) {
            this.enableOTP = enableOTP;
            return this;
        }

        public InvStrategyPayloadBuilder withEnablePWM(String enablePWM) {
            this.enablePWM = enablePWM;
            return this;
        }

        public InvStrategyPayloadBuilder withEnableCycleTrig(String enableCycleTrig) {
            this.enableCycleTrig = enableCycleTrig;
            return this;
        }

        public InvStrategyPayloadBuilder withIdxStrategy(String idxStrategy) {
            this.idxStrategy = idxStrategy;
            return this;
        }

        public InvStrategyPayloadBuilder withReserve(String reserve) {
            this.reserve = reserve;
            return this;
        }

        public InvStrategyPayload build() {
            InvStrategyPayload invStrategyPayload = new InvStrategyPayload();
            invStrategyPayload.setEnableOTP(enableOTP);
            invStrategyPayload.setEnablePWM(enablePWM);
            invStrategyPayload.setEnableCycleTrig(enableCycleTrig);
            invStrategyPayload.setIdxStrategy(idxStrategy);
            invStrategyPayload.setReserve(reserve);
            return invStrategyPayload;
        }
    }
}
