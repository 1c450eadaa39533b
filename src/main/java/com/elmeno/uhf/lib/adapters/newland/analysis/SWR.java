package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class SWR extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        // A VSWR result as hex, decoded later by SWRParcelable.
        tagRst.setSwr(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x0A;
    }
}
