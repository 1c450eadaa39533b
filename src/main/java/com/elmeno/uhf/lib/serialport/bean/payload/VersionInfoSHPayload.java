/*
 * Builds a software and a hardware VersionInfo from the entries returned by getTLVs(). toBean
 * walks that list and builds a VersionInfo from each entry's 64-byte content block and the length
 * byte that follows it. The first entry goes to soft and the second to hard; any later entries are
 * parsed and logged, then dropped. valueOfTLV2Bytes joins the strings of both objects, so soft and
 * hard must both be set first.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.VersionInfo;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class VersionInfoSHPayload extends AbsPayload {
    private static final String TAG = VersionInfoSHPayload.class.getSimpleName();

    VersionInfo soft;
    VersionInfo hard;

    public VersionInfo getSoft() {
        return soft;
    }

    public void setSoft(VersionInfo soft) {
        this.soft = soft;
    }

    public VersionInfo getHard() {
        return hard;
    }

    public void setHard(VersionInfo hard) {
        this.hard = hard;
    }

    @Override
    public String valueOfTLV2Bytes() {
        return soft.toString() + hard.toString();
    }


    @Override
    public void toBean() {
        if (null != getTLVs()) {
            Log.i(TAG, String.format("tlv's len is %s", getTLVs().size()));
            for (int i = 0; i < getTLVs().size(); i++) {
                byte[] bytes = getTLVs().get(i);
                String hexStr = HexUtil.bytes2HexString(bytes);
                Log.i(TAG, "toBean loop : " + hexStr);
                // The content is the 64 bytes starting at tl in this entry, and byte 64 + tl holds
                // its length, so each entry needs at least tl + 65 bytes.
                String content = HexUtil.bytes2HexString(subOfOriginByte(0 + tl, 64, getTLVs().get(i)));
                byte contentLenB = getTLVs().get(i)[64 + tl];
                String contentLen = HexUtil.byte2HexString(contentLenB);
                Log.i(TAG, String.format("content:%s,contentLen:%s", content, contentLen));
                VersionInfo tmp = new VersionInfo();
                // Keeps (contentLenB - 1) * 2 characters; for example, a length byte of 5 keeps
                // the first 8. A length byte of 0, or one above 0x7F because Java bytes are
                // signed, gives a negative end index, and substring throws
                // StringIndexOutOfBoundsException.
                tmp.setValidContent(content.substring(0, (contentLenB - 1) * 2));
                tmp.setContentLen(contentLen);
                tmp.setContent(content);
                // Only list positions 0 and 1 are stored, as soft and hard.
                if (0 == i) {
                    soft = tmp;
                } else if (1 == i) {
                    hard = tmp;
                }
            }
        }
    }
}
