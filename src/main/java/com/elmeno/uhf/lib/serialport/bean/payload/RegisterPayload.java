/*
 * Carries a register address and its value as one payload. When getTLVs() is non-null, toBean
 * reads the byte at offset tl as the address and the next byte as the value, then logs both with
 * the whole payload in HexUtil form. valueOfTLV2Bytes joins address and then value.
 * RegisterBuilder assigns the raw bytes and both fields directly, without decoding.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class RegisterPayload extends AbsPayload {

    private static final String TAG = RegisterPayload.class.getSimpleName();
    String address;
    String value;

    public RegisterPayload() {
    }

    @Override
    public String valueOfTLV2Bytes() {
        return address + value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            // tl is the inherited offset of the first value byte. For example, with tl = 2 the
            // address comes from payLoadContent[2] and the value from payLoadContent[3], so at
            // least tl + 2 bytes are needed.
            this.address = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            this.value = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            // Logs at info level through android.util.Log on every decode, including the full
            // payload bytes.
            Log.i(TAG, String.format("address:%s,value:%s,originByte:%s", address, value, HexUtil.bytes2HexString(payLoadContent)));
        }

    }


    public static final class RegisterBuilder {
        private byte[] originByte;
        private int tl;
        private String address;
        private String value;

        private RegisterBuilder() {
        }

        public static RegisterBuilder aRegister() {
            return new RegisterBuilder();
        }

        public RegisterBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public RegisterBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public RegisterBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public RegisterBuilder withValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Fields are copied as given and originByte is not decoded, so address and value need not
         * match the stored bytes.
         */
        public RegisterPayload build() {
            RegisterPayload register = new RegisterPayload();
            register.setPayLoadContent(originByte);
            register.setAddress(address);
            register.setValue(value);
            return register;
        }
    }
}
