/*
 * Handles the URF520 TLV with tag byte 0x05, storing its value bytes on tagRst as the embedded
 * data.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class EmbedData extends URF520ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        // Embedded read data as hex.
        tagRst.setEmbedData(HexUtil.bytes2HexString(vOfTlv));
    }

    @Override
    protected byte getTag() {
        return 0x05;
    }
}
