/*
 * Splits a received payload into TLV entries and gives subclasses helpers to read fields from it.
 * A subclass gets the raw payload through setPayLoadContent, calls getTLVs in toBean to validate
 * it, then reads values at offsets after tl, the header size that getTLVs may raise from 2 to 3.
 * valueOfTLV2Bytes, implemented by subclasses, goes the other way and produces value hex for
 * sending.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

public abstract class AbsPayload implements IPayload {

    /**
     * Must be set before getTLVs or toBean; getTLVs returns null while it is null.
     */
    public void setPayLoadContent(byte[] payLoadContent) {
        this.payLoadContent = payLoadContent;
    }

    private String TAG = "MainActivity";

    /***
     * R: real
     * D: decimal
     * H: hex
     */

    protected byte[] payLoadContent;

    /**
     * include type and length , bytes amount
     */
    protected int tl = 2;

    /**
     * Returns the TLVs as copies, or null when the payload is null, no longer than one header, or
     * not exactly covered by whole TLVs.
     */
    protected ArrayList<byte[]> getTLVs() {

        if (payLoadContent != null) {

            Log.i(TAG, "getTLVs: " + String.format("plContent:%s",HexUtil.bytes2HexString(payLoadContent)));

            // with at least one TLV
            if (payLoadContent.length > tl) {
                // The first TLV's length byte decides the header size used for every TLV in this
                // payload.
                boolean isLOfTLVUsed2Bytes = HexUtil.lOfTLVIs2(subOfOriginByte(1, 1)[0]);

                byte[] valueLenB = isLOfTLVUsed2Bytes? subOfOriginByte(1, 2): subOfOriginByte(1,1);

                if(isLOfTLVUsed2Bytes) {
                    // Nothing in getTLVs sets tl back to 2, so subclasses read values at offset 3
                    // from here on.
                    tl = 3;
                    valueLenB[0] = HexUtil.setHighestBit0(valueLenB[0]);
                }

                final int valueLenD = HexUtil.bytes2int( valueLenB);

                Log.i(TAG, String.format("payLoadContent.length:%s,valueLenD + tl : %d,valueLenD:%d,valueLenB:%s", payLoadContent.length, valueLenD + tl, valueLenD,HexUtil.bytes2HexString(valueLenB)));

                // just one TLV
                if (payLoadContent.length == valueLenD + tl) {

                    return new ArrayList<byte[]>() {
                        {
                            add(subOfOriginByte(0, payLoadContent.length));
                        }
                    };

                } else if (payLoadContent.length > valueLenD + tl) {
                    //more than one TLV
                    Log.i(TAG, String.format("payLoadOriginByte\uff1a%s", HexUtil.bytes2HexString(payLoadContent)));
                    int lenCount = 0;
                    int forTimes = 0;
                    int lenOfTL = tl;
                    ArrayList<byte[]> tlvS = new ArrayList<>();
                    // Each TLV reads its length at its second byte (two bytes when tl is 3). E.g. 01 01 AA 02 02 BB
                    // CC gives 3 bytes at 0, then 4 bytes at 3. 1+2 plus two 2-byte headers equals
                    // 7, so both are kept.
                    for (int idx = 0; idx + lenOfTL <= payLoadContent.length;) {
                        int lenOfV = payLoadContent[1 + idx] & 0xff;
                        if (lenOfTL == 3) {
                            lenOfV = HexUtil.bytes2int(new byte[]{HexUtil.setHighestBit0(payLoadContent[1 + idx]), payLoadContent[2 + idx]});
                        }
                        // idx and startIdx mark the same place: startIdx sums earlier values and
                        // headers, while idx has already moved past this TLV.
                        idx += lenOfV + lenOfTL;
                        int startIdx = lenCount + forTimes * lenOfTL;
                        if (startIdx + lenOfV + lenOfTL > payLoadContent.length) {
                            Log.i(TAG, String.format("payload verify failed : %s",getClass().getSimpleName() ));
                            return null;
                        }
                        byte[] rst = new byte[lenOfV + lenOfTL];
                        Log.i(TAG, String.format("start idx:%d,lenCount:%d,forTimes:%d,lenOfV:%d,rst:%d,rstArray:%s",
                                startIdx,
                                lenCount,
                                forTimes,
                                lenOfV,
                                rst.length,
                                HexUtil.bytes2HexString(rst)));

                        System.arraycopy(payLoadContent,startIdx,
                                rst, 0, rst.length);

                        lenCount += lenOfV;
                        forTimes ++;
                        tlvS.add(rst);
                    }

                    // Leftover bytes too short for a header end the loop uncounted, so this check
                    // fails; an 8-byte payload whose TLVs cover 7 bytes returns null.
                    if (lenCount + forTimes * lenOfTL == payLoadContent.length){
                        return tlvS;
                    }
                }
            }
        }

        Log.i(TAG, String.format("payload verify failed : %s",getClass().getSimpleName() ));
        return null;
    }

    public byte[] getPayLoadContent() {
        return payLoadContent;
    }

    protected byte[] subOfOriginByte(int idxS, int len) {
        return subOfOriginByte(idxS, len,payLoadContent);
    }
    /**
     * Returns null for a negative start, a non-positive length or a range past the end, instead of
     * throwing.
     */
    protected byte[] subOfOriginByte(int idxS, int len, byte[] srcBytes) {

        if (idxS < 0 || len <= 0 || (len + idxS) > srcBytes.length) {
            return null;
        }

        byte[] toReturn = new byte[len];

        System.arraycopy(srcBytes, idxS, toReturn, 0, len);

        return toReturn;
    }


}
