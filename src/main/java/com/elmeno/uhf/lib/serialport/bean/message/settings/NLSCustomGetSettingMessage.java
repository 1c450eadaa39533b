package com.elmeno.uhf.lib.serialport.bean.message.settings;

/**
 * Reads the custom configuration with the module status (temperature, errors); the reply is read
 * with NLSCustomGetPayload. Same TLV as NLSCustomSetSettingMessage.
 */
public class NLSCustomGetSettingMessage extends BaseSetting {
    public NLSCustomGetSettingMessage() {
        tagTLV = "1F";
    }
}
