/*
 * Holds a software and a hardware version, each as four hex-string parts, read from the payload's
 * TLV list and joined back into one string for output. toBean fills soft and hard from the first
 * two TLVs, and valueOfTLV2Bytes joins them with soft first, so both must be set beforehand, by
 * toBean or the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.VersionNumber;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class VersionNumberSHPayload extends AbsPayload {

    private String TAG = VersionNumberSHPayload.class.getSimpleName();

    VersionNumber hard;
    VersionNumber soft;

    public VersionNumber getHard() {
        return hard;
    }

    public void setHard(VersionNumber hard) {
        this.hard = hard;
    }

    public VersionNumber getSoft() {
        return soft;
    }

    public void setSoft(VersionNumber soft) {
        this.soft = soft;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // A null soft throws NullPointerException here, while a null hard is appended as the text
        // "null".
        return  soft.toString() + hard;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            Log.i(TAG,String.format("tlv's len is %s",getTLVs().size()));
            // first TLV holds the software version, second the hardware version
            for (int i = 0; i < getTLVs().size(); i++) {
                // Reads four bytes starting at offset tl inside the TLV, so each TLV must hold at
                // least tl + 4 bytes or the indexing throws.
                byte major = getTLVs().get(i)[0 + tl];
                byte minor = getTLVs().get(i)[1 + tl];
                byte micro = getTLVs().get(i)[2 + tl];
                byte nano = getTLVs().get(i)[3 + tl];

                Log.i(TAG,String.format("major:%s,minor:%s,micro:%s,nano:%s",
                        major,minor,micro,nano));

                VersionNumber tmp = new VersionNumber();
                tmp.setMajor(HexUtil.byte2HexString(major));
                tmp.setMinor(HexUtil.byte2HexString(minor));
                tmp.setMicro(HexUtil.byte2HexString(micro));
                tmp.setNano(HexUtil.byte2HexString(nano));

                // With three TLVs, i = 2 builds a VersionNumber that is then discarded; with only
                // one TLV, hard keeps whatever value it held before.
                if (0 == i) {
                    soft = tmp;
                } else if (1 == i) {
                    hard = tmp;
                }
            }
        }
    }
}
