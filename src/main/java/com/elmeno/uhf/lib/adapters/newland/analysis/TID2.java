/*
 * Handles the URM300 TLV with tag byte 0x05, storing its value bytes as hex text in tagRst's TID.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class TID2 extends URM300ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        tagRst.setTID(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x05;
    }
}
