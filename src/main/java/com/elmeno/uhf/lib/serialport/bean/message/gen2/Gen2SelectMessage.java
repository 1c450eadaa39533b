/*
 * Builds the tag-filter request: command type 0200 with one TLV tagged 21. One constructor sends
 * only a mode. The other adds target, action, bank, mask, mask pointer and length, and truncation,
 * packed by Gen2SelectPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2SelectPayload;

/**
 * Sets or clears the tag filter.
 */
public class Gen2SelectMessage extends BaseMessage {
    /**
     * Both constructors share this command type and the TLV tag below, so a change here applies to
     * both forms.
     */
    private static final String CMD = "0200";
    private static final String TLV_TAG = "21";

    /**
     * Mode only, e.g. "00" to clear the filter.
     */
    public Gen2SelectMessage(String mode) {
        cmdTp = CMD;
        tagTLV = TLV_TAG;
        // The mode string becomes the whole TLV value unchanged, so it must already be in wire
        // form; "00" is an example.
        valueTLV = mode;
    }

    public Gen2SelectMessage(String mode, String target, String action, String memoryBank, String mask,
                             String maskBitPointer, String maskBitLength, String truncation) {
        cmdTp = CMD;
        tagTLV = TLV_TAG;
        // Unlike the mode-only form, this form packs its values through the payload builder in the
        // order of the with calls.
        valueTLV = Gen2SelectPayload.Gen2SelectPayloadBuilder.aGen2SelectPayload()
                .withMode(mode)
                .withTarget(target)
                .withAction(action)
                .withMemoryBank(memoryBank)
                .withMask(mask)
                .withMaskBitPointer(maskBitPointer)
                .withMaskBitLength(maskBitLength)
                .withTruncation(truncation)
                .build().valueOfTLV2Bytes();
    }
}
