/*
 * Holds the four string fields of a lock command (memory bank, configuration, action, password)
 * and joins them in that order for output. Values come only from the setters or the nested
 * builder; toBean leaves the fields untouched.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagLockPayload extends AbsPayload{
    private String memoryBank;						//锁定的区域
    private String configuration;					//锁定的行为
    private String action;
    private String pwd;

    /**
     * Fields are joined without separators, so each must already have its expected hex width; an
     * unset one is written as the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return memoryBank+configuration+action+pwd;
    }

    @Override
    public void toBean() {

    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Fluent builder reached only through aGBTagLockPayload(); its Pwd field, with a capital P, is
     * handed to setPwd in build().
     */
    public static final class GBTagLockPayloadBuilder {
        private String memoryBank;
        private String configuration;
        private String action;
        private String Pwd;

        private GBTagLockPayloadBuilder() {
        }

        public static GBTagLockPayloadBuilder aGBTagLockPayload() {
            return new GBTagLockPayloadBuilder();
        }

        public GBTagLockPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBTagLockPayloadBuilder withConfiguration(String configuration) {
            this.configuration = configuration;
            return this;
        }

        public GBTagLockPayloadBuilder withAction(String action) {
            this.action = action;
            return this;
        }

        public GBTagLockPayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        /**
         * Copies the four collected values through the setters, leaving any that were not supplied
         * as null.
         */
        public GBTagLockPayload build() {
            GBTagLockPayload gBTagLockPayload = new GBTagLockPayload();
            gBTagLockPayload.setMemoryBank(memoryBank);
            gBTagLockPayload.setConfiguration(configuration);
            gBTagLockPayload.setAction(action);
            gBTagLockPayload.setPwd(Pwd);
            return gBTagLockPayload;
        }
    }
}
