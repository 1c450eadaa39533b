/*
 * Handles the URF520 TLV with tag byte 0x04, storing its value bytes on tagRst as the antenna
 * number.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class AntNum extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        // Antenna number, kept as hex.
        tagRst.setAntNum(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x04;
    }
}
