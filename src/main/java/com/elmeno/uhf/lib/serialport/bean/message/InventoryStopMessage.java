package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * Stops inventory. InventoryStopPayload carries no value, so the request has no payload.
 */
public class InventoryStopMessage extends BaseMessage {
    public InventoryStopMessage() {
        cmdTp = "0301";
    }
}
