package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.InvGen2CfgPayload;

/**
 * Inventory configuration. The caller gives anti-collision (37 bytes), query parameters (5 bytes)
 * and adaptive sensitivity (95 bytes); this class adds the 3-byte inventory option, whose first
 * byte is 01 when the TID is to be read with each tag, and zeroed auto-tuning (5 bytes) and
 * adaptive output power (4 bytes).
 */
public class InvGen2CfgSettingMessage extends BaseSetting {
    private static final String TLV_TAG = "13";

    /**
     * For get: the TLV goes out with an empty value.
     */
    public InvGen2CfgSettingMessage() {
        tagTLV = TLV_TAG;
    }

    public InvGen2CfgSettingMessage(boolean openTid, String antiCollision, String queryParams,
                                    String adaptiveSensitivity) {
        tagTLV = TLV_TAG;
        valueTLV = InvGen2CfgPayload.InvGen2CfgBuilder.anInvGen2Cfg()
                .withInventoryOption((openTid ? "01" : "00") + "0000")
                .withAntiCollision(antiCollision)
                .withAutoTuning("0000000000")
                .withQueryParams(queryParams)
                .withAdaptiveSensitivity(adaptiveSensitivity)
                .withAdaptiveOutputPower("00000000")
                .build().valueOfTLV2Bytes();
    }
}
