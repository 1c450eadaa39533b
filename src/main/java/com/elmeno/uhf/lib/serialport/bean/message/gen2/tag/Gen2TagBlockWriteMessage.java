/*
 * Builds a Gen2 block-write request: command type 0202 with one TLV tagged 23.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagBlockWritePayload;

public class Gen2TagBlockWriteMessage extends BaseMessage {
    public Gen2TagBlockWriteMessage(String wordPtr, String pwd, String memoryBank, String numBytesToWrite,
                                    String data, String tagReply) {
        cmdTp = "0202";
        tagTLV = "23";
        // Word pointer, password, bank, byte count, data and tag-reply flag are all strings,
        // packed by Gen2TagBlockWritePayload into the TLV value.
        valueTLV = Gen2TagBlockWritePayload.TagBlockWritePayloadBuilder.aTagBlockWritePayload()
                .withWordPtr(wordPtr)
                .withPwd(pwd)
                .withMemoryBank(memoryBank)
                .withNumBytesToWrite(numBytesToWrite)
                .withData(data)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }
}
