/*
 * Analytic rule whose analysis only prints its class name. getTag returns 0, and getAnalysedValue
 * returns the shared result tag.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class URF520ValueOfTLVAnalyticRules extends ValueOfTLVAnalyticRules {
    @Override
    protected void analysis() {
        System.out.println("log analysis:" + this.getClass().getSimpleName());
    }

    @Override
    protected byte getTag() {
        return 0;
    }

    public Tag getAnalysedValue() {
        return tagRst;
    }
}
