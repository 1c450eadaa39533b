/*
 * Wraps a single NLSCfgCustom block. valueOfTLV2Bytes returns its toString(), and toBean rebuilds
 * it from 36 bytes at offset tl. That is the same layout as the first field of
 * NLSCustomGetPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class NLSCustomSetPayload extends AbsPayload {
    private NLSCfgCustom nlsCfgCustom;

    @Override
    public String valueOfTLV2Bytes(){
        // Throws NullPointerException if nlsCfgCustom was never set or parsed.
        return nlsCfgCustom.toString();
    }

    @Override
    public void toBean() {
        // When getTLVs is null, the existing nlsCfgCustom is kept.
        if (null != getTLVs()) {
            this.nlsCfgCustom = new NLSCfgCustom(HexUtil.bytes2HexString(subOfOriginByte(0 + tl, 36)));
        }
    }

    public NLSCustomSetPayload() {
    }


    public NLSCfgCustom getNlsCfgCustom() {
        return nlsCfgCustom;
    }

    public void setNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
        this.nlsCfgCustom = nlsCfgCustom;
    }


    /**
     * Single-value builder: build creates a new payload and assigns nlsCfgCustom through the
     * setter.
     */
    public static final class NLSCustomSetPayloadBuilder {
        private NLSCfgCustom nlsCfgCustom;

        private NLSCustomSetPayloadBuilder() {
        }

        public static NLSCustomSetPayloadBuilder aNLSCustomSetPayload() {
            return new NLSCustomSetPayloadBuilder();
        }

        public NLSCustomSetPayloadBuilder withNlsCfgCustom(NLSCfgCustom nlsCfgCustom) {
            this.nlsCfgCustom = nlsCfgCustom;
            return this;
        }

        public NLSCustomSetPayload build() {
            NLSCustomSetPayload nLSCustomSetPayload = new NLSCustomSetPayload();
            nLSCustomSetPayload.setNlsCfgCustom(nlsCfgCustom);
            return nLSCustomSetPayload;
        }
    }
}
