/*
 * Builds the inventory-start request: command type 0300 with a single TLV tagged 31.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import com.elmeno.uhf.lib.serialport.bean.payload.InventoryStartPayload;

/**
 * Starts inventory. Tag reports then arrive as command 0302 frames (see serialport.TagsPool).
 */
public class InventoryStartMessage extends BaseMessage {
    public InventoryStartMessage(String rssiMode, String roundCnt, String inventoryDelay, String options) {
        cmdTp = "0300";
        tagTLV = "31";
        // The four strings go through InventoryStartPayload's builder, and valueOfTLV2Bytes turns
        // them into the TLV value.
        valueTLV = InventoryStartPayload.InventoryStartPayloadBuilder.anInventoryStartPayload()
                .withRssiMode(rssiMode)
                .withRoundCnt(roundCnt)
                .withInventoryDelay(inventoryDelay)
                .withOptions(options)
                .build().valueOfTLV2Bytes();
    }
}
