/*
 * Splits a byte array into consecutive type-length-value records, each with a one-byte type and a
 * one-byte length, and copies each whole record including its two header bytes. A null or one-byte
 * input gives an empty list.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

public class TLVsSplitRuleT1L1 implements ITLVsSplitRule {

    @Override
    public ArrayList<byte[]> splitTLVs(byte[] srcBytes) {
        ArrayList<byte[]> tlvS = new ArrayList<>();
        int i = 0;
        int nextTOfTlvIdx = 0;
        for (; i + 1 < (srcBytes == null ? 0 : srcBytes.length); i = nextTOfTlvIdx) {
            byte t = srcBytes[i];
            int l = HexUtil.byte2int(srcBytes[i + 1]);

            int leftLen = l;
            int restLen = srcBytes.length - nextTOfTlvIdx;

            nextTOfTlvIdx = nextTOfTlvIdx + l + 2;

            // Stops at the first record whose value runs past the end, keeping the records already
            // split: 01 02 AA BB 03 05 CC yields only 01 02 AA BB.
            if (leftLen > restLen || restLen < leftLen + 2) {
                System.out.println("left:" + leftLen + ">" + restLen);
                return tlvS;
            }
            byte[] tlv = new byte[l + 2];
            System.arraycopy(srcBytes, i, tlv, 0, tlv.length);

            tlvS.add(tlv);
        }
        return tlvS;
    }
}
