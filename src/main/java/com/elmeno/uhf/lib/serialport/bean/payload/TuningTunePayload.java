/*
 * Carries no data: valueOfTLV2Bytes returns null and toBean does nothing.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public class TuningTunePayload extends AbsPayload {
    @Override
    public String valueOfTLV2Bytes() {
        return null;
    }

    @Override
    public void toBean() {

    }
}
