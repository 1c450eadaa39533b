/*
 * Handles the URF520 TLV with tag byte 0x06, storing its value bytes on tagRst as the RSSI,
 * undecoded.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class RSSI extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        // One byte holding RSSI + 256, kept as hex.
        tagRst.setRSSI(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x06;
    }
}
