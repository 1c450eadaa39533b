/*
 * Handles the URF520 TLV with tag byte 0x07, storing its value bytes as hex text in tagRst's
 * timestamp.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class TIMESTAMP extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        tagRst.setTimeStamp(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x07;
    }
}
