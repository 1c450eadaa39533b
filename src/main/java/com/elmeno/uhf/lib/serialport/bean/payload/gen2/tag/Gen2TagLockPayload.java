/*
 * Models a Gen2 tag-lock payload made of a mask, a password and a reply byte. toBean parses them
 * from payLoadContent at offsets shifted by tl and converts each to a string with HexUtil.
 * valueOfTLV2Bytes concatenates them in the same order, and the builder assembles instances
 * through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TagLockPayload extends AbsPayload {
    String mask;
    String pwd;
    String tagReply;

    @Override
    public String valueOfTLV2Bytes() {
        return mask + pwd + tagReply;
    }

    @Override
    public void toBean() {
        // Parsing happens only when getTLVs is non-null; otherwise the fields are left as they
        // were.
        if (null != getTLVs()) {
            // mask is a 3-byte slice, so pwd starts at 3 and the reply byte sits at 7, which needs
            // 8 bytes after tl.
            this.mask = HexUtil.bytes2HexString(subOfOriginByte(0 + this.tl, 3));
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(3 + this.tl, 4));
            this.tagReply = HexUtil.byte2HexString(payLoadContent[7 + this.tl]);
        }
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }


    public static final class TagLockPayloadBuilder {
        private String mask;
        private String pwd;
        private String tagReply;

        private TagLockPayloadBuilder() {
        }

        public static TagLockPayloadBuilder aTagLockPayload() {
            return new TagLockPayloadBuilder();
        }

        public TagLockPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public TagLockPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagLockPayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * There is no validation here: fields never passed to the builder remain null.
         */
        public Gen2TagLockPayload build() {
            Gen2TagLockPayload tagLockPayload = new Gen2TagLockPayload();
            tagLockPayload.setMask(mask);
            tagLockPayload.setPwd(pwd);
            tagLockPayload.setTagReply(tagReply);
            return tagLockPayload;
        }
    }
}
