/*
 * Carries a Gen2 tag-kill payload as four string fields and converts it in both directions. toBean
 * reads bytes from payLoadContent at positions shifted by tl and turns them into strings with
 * HexUtil. valueOfTLV2Bytes joins the fields back in the same order, and the nested builder
 * creates instances through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TagKillPayload extends AbsPayload {
    String pwd;
    String killPwd;
    String recommissionning;
    String tagReply;

    @Override
    public String valueOfTLV2Bytes() {
        // The order here mirrors toBean; an unset field appears as the text null in the result.
        return pwd + killPwd + recommissionning + tagReply;
    }

    @Override
    public void toBean() {
        // A null getTLVs skips parsing and leaves the prior field values untouched.
        if (null != getTLVs()) {
            // Layout relative to tl: pwd at 0 to 3, killPwd at 4 to 7, recommissionning at 8 and
            // tagReply at 9, so 10 bytes are needed after tl.
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(0 + this.tl, 4));
            this.killPwd = HexUtil.bytes2HexString(subOfOriginByte(4 + this.tl, 4));
            this.recommissionning = HexUtil.byte2HexString(payLoadContent[8 + this.tl]);
            this.tagReply = HexUtil.byte2HexString(payLoadContent[9 + this.tl]);
        }
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getKillPwd() {
        return killPwd;
    }

    public void setKillPwd(String killPwd) {
        this.killPwd = killPwd;
    }

    public String getRecommissionning() {
        return recommissionning;
    }

    public void setRecommissionning(String recommissionning) {
        this.recommissionning = recommissionning;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }


    public static final class TagKillPayloadBuilder {
        private String pwd;
        private String killPwd;
        private String recommissionning;
        private String tagReply;

        private TagKillPayloadBuilder() {
        }

        public static TagKillPayloadBuilder aTagKillPayload() {
            return new TagKillPayloadBuilder();
        }

        public TagKillPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagKillPayloadBuilder withKillPwd(String killPwd) {
            this.killPwd = killPwd;
            return this;
        }

        public TagKillPayloadBuilder withRecommissionning(String recommissionning) {
            this.recommissionning = recommissionning;
            return this;
        }

        public TagKillPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Returns a fresh instance on every call, copying whatever the builder holds, nulls
         * included.
         */
        public Gen2TagKillPayload build() {
            Gen2TagKillPayload tagKillPayload = new Gen2TagKillPayload();
            tagKillPayload.setPwd(pwd);
            tagKillPayload.setKillPwd(killPwd);
            tagKillPayload.setRecommissionning(recommissionning);
            tagKillPayload.setTagReply(tagReply);
            return tagKillPayload;
        }
    }
}
