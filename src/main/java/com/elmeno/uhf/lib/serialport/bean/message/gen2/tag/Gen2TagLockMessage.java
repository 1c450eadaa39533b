/*
 * Builds the Gen2 tag lock request: the constructor fixes the inherited command type and TLV tag,
 * then encodes mask, password and tag reply through the lock payload builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagLockPayload;

public class Gen2TagLockMessage extends BaseMessage {
    public Gen2TagLockMessage(String mask, String pwd, String tagReply) {
        cmdTp = "0203";
        tagTLV = "24";
        valueTLV = Gen2TagLockPayload.TagLockPayloadBuilder.aTagLockPayload()
                .withMask(mask)
                .withPwd(pwd)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }
}
