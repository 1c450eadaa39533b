/*
 * Holds the four string fields of an erase command (memory bank, byte count, byte pointer,
 * password) and joins them in that order for output. Values come only from the setters or the
 * nested builder; toBean leaves them as they are.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagErasePayload extends AbsPayload{
    private String memoryBank;
    private String numBytesToErase;
    private String bytePtr;
    private String pwd;

    /**
     * No separators or padding are added, so each part must already have its expected hex width;
     * an unset field is written as "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return memoryBank+numBytesToErase+bytePtr+pwd;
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

    public String getNumBytesToErase() {
        return numBytesToErase;
    }

    public void setNumBytesToErase(String numBytesToErase) {
        this.numBytesToErase = numBytesToErase;
    }

    public String getBytePtr() {
        return bytePtr;
    }

    public void setBytePtr(String bytePtr) {
        this.bytePtr = bytePtr;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public static final class GBTagErasePayloadBuilder {
        private String memoryBank;
        private String numBytesToErase;
        /**
         * Named with a capital B; build() passes it to setBytePtr, so it ends up in bytePtr. The
         * same applies to Pwd and setPwd.
         */
        private String BytePtr;
        private String Pwd;

        private GBTagErasePayloadBuilder() {
        }

        public static GBTagErasePayloadBuilder aGBTagErasePayload() {
            return new GBTagErasePayloadBuilder();
        }

        public GBTagErasePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBTagErasePayloadBuilder withNumBytesToErase(String numBytesToErase) {
            this.numBytesToErase = numBytesToErase;
            return this;
        }

        public GBTagErasePayloadBuilder withBytePtr(String BytePtr) {
            this.BytePtr = BytePtr;
            return this;
        }

        public GBTagErasePayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        /**
         * Copies all four collected values through the setters; any value never supplied stays
         * null in the built payload.
         */
        public GBTagErasePayload build() {
            GBTagErasePayload gBTagErasePayload = new GBTagErasePayload();
            gBTagErasePayload.setMemoryBank(memoryBank);
            gBTagErasePayload.setNumBytesToErase(numBytesToErase);
            gBTagErasePayload.setBytePtr(BytePtr);
            gBTagErasePayload.setPwd(Pwd);
            return gBTagErasePayload;
        }
    }
}
