/*
 * Builds a Gen2 kill request: command type 0204 with one TLV tagged 25. Its value packs access
 * password, kill password, recommissioning bits and tag-reply flag through Gen2TagKillPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagKillPayload;

public class Gen2TagKillMessage extends BaseMessage {
    public Gen2TagKillMessage(String pwd, String killPwd, String recommissionning, String tagReply) {
        cmdTp = "0204";
        tagTLV = "25";
        valueTLV = Gen2TagKillPayload.TagKillPayloadBuilder.aTagKillPayload()
                .withPwd(pwd)
                .withKillPwd(killPwd)
                .withRecommissionning(recommissionning)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }
}
