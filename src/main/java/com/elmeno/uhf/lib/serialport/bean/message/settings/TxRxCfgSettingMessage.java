/*
 * Builds the transmit/receive configuration setting: output level, receive sensitivity, used
 * antenna, antenna alternation interval and the rfu field are encoded together by one payload
 * builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TxRxCfgPayload;

public class TxRxCfgSettingMessage extends BaseSetting {
    public TxRxCfgSettingMessage(String txOutputLevel, String rxSensitivity, String usedAntenna,
                                 String alternateAntennaInterval, String rfu) {
        tagTLV = "12";
        // There is no no-argument constructor here, so this class only produces the write form.
        valueTLV = TxRxCfgPayload.TxRxCfgBuilder.aTxRxCfg()
                .withTxOutputLevel(txOutputLevel)
                .withRxSensitivity(rxSensitivity)
                .withUsedAntenna(usedAntenna)
                .withAlternateAntennaInterval(alternateAntennaInterval)
                .withRfu(rfu)
                .build().valueOfTLV2Bytes();
    }
}
