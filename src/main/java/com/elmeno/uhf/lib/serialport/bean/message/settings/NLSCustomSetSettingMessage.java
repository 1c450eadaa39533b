/*
 * Builds the write form of the custom configuration setting: the whole NLSCfgCustom object goes
 * through the custom-set payload builder, and the encoded result becomes the TLV value.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.bean.payload.NLSCustomSetPayload;

/**
 * Writes the custom configuration block. Same TLV as NLSCustomGetSettingMessage.
 */
public class NLSCustomSetSettingMessage extends BaseSetting {
    public NLSCustomSetSettingMessage(NLSCfgCustom nlsCfgCustom) {
        tagTLV = "1F";
        valueTLV = NLSCustomSetPayload.NLSCustomSetPayloadBuilder.aNLSCustomSetPayload()
                .withNlsCfgCustom(nlsCfgCustom)
                .build().valueOfTLV2Bytes();
    }
}
