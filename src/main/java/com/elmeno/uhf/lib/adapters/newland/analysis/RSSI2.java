/*
 * Derives an RSSI string from bytes 10 and 11 of a TLV value; shorter values leave RSSI unset.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class RSSI2 extends URM300ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        if (vOfTlv != null && vOfTlv.length > 11) {
            byte rssiLogI = vOfTlv[10];
            byte rssiLogQ = vOfTlv[11];
            // The bytes are signed. If both are 10, this gives 10 × 2.1 − 81 = −60.0.
            double rssiRst = ((rssiLogI + rssiLogQ) / 2.0) * 2.1 - 81;
            tagRst.setRSSI(rssiRst + "");
        }
    }

    @Override
    protected byte getTag() {
        return 9;
    }
}
