/*
 * Handles the URF520 TLV with tag byte 0x02, storing its value bytes on tagRst as the frequency,
 * with no conversion.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class FREQ extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        // Frequency in kHz, big-endian, kept as hex.
        tagRst.setFreq(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x02;
    }
}
