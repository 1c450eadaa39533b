/*
 * Builds the Gen2 tag read request: the constructor fixes the inherited command type and TLV tag,
 * and encodes the six read fields into the TLV value through the read payload builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagReadPayload;

public class Gen2TagReadMessage extends BaseMessage {
    public Gen2TagReadMessage(String wordPtr, String memoryBank, String numBytesToRead, String pwd,
                              String numReadBytes, String data) {
        cmdTp = "0201";
        tagTLV = "22";
        // All six strings reach the builder unchanged; this constructor checks none of their
        // lengths or formats.
        valueTLV = Gen2TagReadPayload.TagReadPayloadBuilder.aTagReadPayload()
                .withWordPtr(wordPtr)
                .withMemoryBank(memoryBank)
                .withNumBytesToRead(numBytesToRead)
                .withPwd(pwd)
                .withNumReadBytes(numReadBytes)
                .withData(data)
                .build().valueOfTLV2Bytes();
    }
}
