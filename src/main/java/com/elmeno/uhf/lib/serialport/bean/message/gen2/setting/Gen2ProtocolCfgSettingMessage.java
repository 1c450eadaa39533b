/*
 * Carries the Gen2 protocol configuration setting under TLV tag 14. The no-argument form leaves
 * valueTLV unset for a get. The four-argument form packs tari, BLF, coding and TRExt through
 * Gen2ProtocolCfgPayload for a set.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2ProtocolCfgPayload;

public class Gen2ProtocolCfgSettingMessage extends BaseSetting {
    private static final String TLV_TAG = "14";

    /**
     * For get: the TLV goes out with an empty value.
     */
    public Gen2ProtocolCfgSettingMessage() {
        tagTLV = TLV_TAG;
    }

    public Gen2ProtocolCfgSettingMessage(String tari, String blf, String coding, String trext) {
        tagTLV = TLV_TAG;
        valueTLV = Gen2ProtocolCfgPayload.Gen2ProtocolCfgBuilder.aGen2ProtocolCfg()
                .withTari(tari)
                .withBlf(blf)
                .withCoding(coding)
                .withTrext(trext)
                .build().valueOfTLV2Bytes();
    }
}
