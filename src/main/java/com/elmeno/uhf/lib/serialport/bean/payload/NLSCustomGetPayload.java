/*
 * Holds an NLSCfgCustom block together with the string values temperature, listError, foundPA,
 * volt_mv and reserve. toBean slices the received bytes at fixed offsets after tl and stores each
 * slice through HexUtil.bytes2HexString. valueOfTLV2Bytes joins nlsCfgCustom.toString() with the
 * string fields in declaration order. The builder fills a new instance through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class NLSCustomGetPayload extends AbsPayload {

    private NLSCfgCustom nlsCfgCustom;
    private String temperature;
    private String listError;
    private String foundPA;
    private String volt_mv;
    private String reserve;

    /**
     * nlsCfgCustom must be non-null, or its toString call throws NullPointerException. Null string
     * fields appear as the text null.
     */
    @Override
    public String valueOfTLV2Bytes() {
        return nlsCfgCustom.toString() + temperature + listError + foundPA + volt_mv + reserve;
    }

    /**
     * Does nothing when getTLVs is null. Layout relative to tl: 36 bytes at 0 for nlsCfgCustom, 4
     * bytes at 36 for temperature, 7 at 40 for listError, 1 at 47 for foundPA and 32 at 48 for
     * reserve, 80 bytes in all. With tl = 3, reserve spans bytes 51 to 82.
     */
    @Override
    public void toBean() {
        if (null != getTLVs()) {
            // The 36-byte slice is converted to a string and passed to the NLSCfgCustom
            // constructor. This is the same width and offset that NLSCustomSetPayload reads.
            this.nlsCfgCustom = new NLSCfgCustom(HexUtil.bytes2HexString(subOfOriginByte(0 + tl, 36)));
            this.temperature = HexUtil.bytes2HexString(subOfOriginByte(36 + tl, 4));
            this.listError = HexUtil.bytes2HexString(subOfOriginByte(40 + tl, 7));
            this.foundPA = HexUtil.bytes2HexString(subOfOriginByte(47 + tl, 1));
            this.reserve = HexUtil.bytes2HexString(subOfOriginByte(48 + tl, 32));

        }
    }

    /**
     * No-argument constructor used by the builder; every field starts null.
     */
    public NLSCustomGetPayload() {
    }

    public NLSCfgCustom getNlsCfgCustom() {
        return nlsCfgCustom;
    }

    public void setNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
        this.nlsCfgCustom = nlsCfgCustom;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getListError() {
        return listError;
    }

    public void setListError(String listError) {
        this.listError = listError;
    }

    public String getFoundPA() {
        return foundPA;
    }

    public void setFoundPA(String foundPA) {
        this.foundPA = foundPA;
    }

    public String getVolt_mv() {
        return volt_mv;
    }

    public void setVolt_mv(String volt_mv) {
        this.volt_mv = volt_mv;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }


    /**
     * Collects the six values. build copies them into a new payload through the setters, so a
     * value left unset stays null on the result.
     */
    public static final class NLSCustomGetPayloadBuilder {
        private NLSCfgCustom nlsCfgCustom;
        private String temperature;
        private String listError;
        private String foundPA;
        private String volt_mv;
        private String reserve;

        private NLSCustomGetPayloadBuilder() {
        }

        public static NLSCustomGetPayloadBuilder aNLSCustomGetPayload() {
            return new NLSCustomGetPayloadBuilder();
        }

        public NLSCustomGetPayloadBuilder withNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
            this.nlsCfgCustom = nlsCfgCustom;
            return this;
        }

        public NLSCustomGetPayloadBuilder withTemperature(String temperature) {
            this.temperature = temperature;
            return this;
        }

        public NLSCustomGetPayloadBuilder withListError(String listError) {
            this.listError = listError;
            return this;
        }

        public NLSCustomGetPayloadBuilder withFoundPA(String foundPA) {
            this.foundPA = foundPA;
            return this;
        }

        public NLSCustomGetPayloadBuilder withVolt_mv(String volt_mv) {
            this.volt_mv = volt_mv;
            return this;
        }

        public NLSCustomGetPayloadBuilder withReserve(String reserve) {
            this.reserve = reserve;
            return this;
        }

        public NLSCustomGetPayload build() {
            NLSCustomGetPayload nLSCustomGetPayload = new NLSCustomGetPayload();
            nLSCustomGetPayload.setNlsCfgCustom(nlsCfgCustom);
            nLSCustomGetPayload.setTemperature(temperature);
            nLSCustomGetPayload.setListError(listError);
            nLSCustomGetPayload.setFoundPA(foundPA);
            nLSCustomGetPayload.setVolt_mv(volt_mv);
            nLSCustomGetPayload.setReserve(reserve);
            return nLSCustomGetPayload;
        }
    }
}
