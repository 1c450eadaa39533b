/*
 * Base rule for FREQ2 and RSSI2: analysis does nothing, getTag returns 0, and getAnalysedValue
 * returns the shared result tag.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class URM300ValueOfTLVAnalyticRules extends ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {

    }

    @Override
    protected byte getTag() {
        return 0;
    }

    public Tag getAnalysedValue() {
        return tagRst;
    }
}
