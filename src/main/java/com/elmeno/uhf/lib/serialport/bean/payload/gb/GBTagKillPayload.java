/*
 * Holds the four string fields of a kill command: password, kill password, recommissioning value
 * and tag reply. valueOfTLV2Bytes joins them in that order for output. The values are set only
 * through the setters or the nested builder; toBean does not change them.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBTagKillPayload extends AbsPayload{
    private String pwd;
    private String killPwd;
    private String recommissionning;
    private String tagReply;

    /**
     * Plain string concatenation: each part must already have its expected hex width, and a null
     * field turns into the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return pwd+killPwd+recommissionning+tagReply;
    }

    @Override
    public void toBean() {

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

    /**
     * Fluent builder available only through aGBTagKillPayload(), since the constructor is private;
     * the with-methods return the same builder so calls chain.
     */
    public static final class GBTagKillPayloadBuilder {
        private String pwd;
        private String killPwd;
        private String recommissionning;
        private String tagReply;

        private GBTagKillPayloadBuilder() {
        }

        public static GBTagKillPayloadBuilder aGBTagKillPayload() {
            return new GBTagKillPayloadBuilder();
        }

        public GBTagKillPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public GBTagKillPayloadBuilder withKillPwd(String killPwd) {
            this.killPwd = killPwd;
            return this;
        }

        public GBTagKillPayloadBuilder withRecommissionning(String recommissionning) {
            this.recommissionning = recommissionning;
            return this;
        }

        public GBTagKillPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Passes each collected value through its setter; fields never given stay null.
         */
        public GBTagKillPayload build() {
            GBTagKillPayload gBTagKillPayload = new GBTagKillPayload();
            gBTagKillPayload.setPwd(pwd);
            gBTagKillPayload.setKillPwd(killPwd);
            gBTagKillPayload.setRecommissionning(recommissionning);
            gBTagKillPayload.setTagReply(tagReply);
            return gBTagKillPayload;
        }
    }
}
