/*
 * Contract shared by the payload classes: produce a String, and populate fields.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public interface IPayload {
    String valueOfTLV2Bytes();

    void toBean();
}
