/*
 * Builds one Tag from an inventory payload. The split rule cuts the payload into TLVs, and each
 * TLV's value goes to the first rule in the given rule set's ins list whose getTagInInvData equals
 * the TLV's type byte. All rules write into the same new Tag.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

public class TagFactory {
    private static final String TAG = TagFactory.class.getSimpleName();
    ITLVsSplitRule splitRule;
    ValueOfTLVAnalyticRules valueOfTLVAnalyticRules;

    public TagFactory(ITLVsSplitRule splitRule, ValueOfTLVAnalyticRules valueOfTLVAnalyticRules) {
        this.splitRule = splitRule;
        this.valueOfTLVAnalyticRules = valueOfTLVAnalyticRules;
    }

    public Tag toTag(byte[] payLoad) {
        ArrayList<byte[]> TLVs = splitRule.splitTLVs(payLoad);
        Tag rst = new Tag();
        for (byte[] tlv : TLVs) {
            byte t = tlv[0];
            // Every rule up to and including the match is given the result tag. A TLV with no
            // matching rule is ignored.
            for (ValueOfTLVAnalyticRules rule : valueOfTLVAnalyticRules.ins) {
                rule.setTagRst(rst);
                if (t == rule.getTagInInvData()) {
                    rule.setVOfTlv(getVofTlv(tlv));
                    break;
                }
            }
        }
        return rst;
    }

    private byte[] getVofTlv(byte[] tlv) {
        if (tlv == null || tlv.length <= 1) return new byte[]{};
        byte t = tlv[0];
        byte l = tlv[1];
        // A length byte of 0x80 or more is negative as a Java byte, so that TLV yields an empty
        // value.
        if (l < 0) return new byte[]{};
        byte[] rst = new byte[l];
        System.arraycopy(tlv, 2, rst, 0, l);
        return rst;
    }
}
