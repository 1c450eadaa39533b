/*
 * Parses a frequency from one TLV value and stores it on the shared result tag as a decimal
 * string.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

class FREQ2 extends URM300ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        byte[] freqRst = new byte[4];
        // Needs at least 16 bytes; otherwise freq is still set, from four zero bytes.
        if (vOfTlv != null && vOfTlv.length > 15) {
            System.arraycopy(vOfTlv, 12, freqRst, 0, freqRst.length);
        }
        int rst = HexUtil.littleEndian4BytesToInt(freqRst);
        tagRst.setFreq(rst + "");
    }

    @Override
    protected byte getTag() {
        return 0x02;
    }
}
