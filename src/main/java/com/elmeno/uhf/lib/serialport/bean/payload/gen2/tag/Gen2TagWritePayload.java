/*
 * Holds a Gen2 tag-write payload with a fixed 2-byte data field. toBean slices payLoadContent at
 * offsets shifted by tl and turns each part into a string with HexUtil. valueOfTLV2Bytes
 * concatenates the parts back in that order. The nested builder creates instances through the
 * setters, passing its Pwd field to setPwd.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TagWritePayload extends AbsPayload {
    String wordPtr;
    String memoryBank;
    String pwd;
    String data;
    String tagReply;

    @Override
    public String valueOfTLV2Bytes() {
        // Matches toBean's field order; a null field becomes the text null in the joined string.
        return wordPtr + memoryBank + pwd + data + tagReply;
    }

    @Override
    public void toBean() {
        // Skipped entirely when getTLVs is null, so earlier values survive.
        if (null != getTLVs()) {
            // Layout after tl: wordPtr at 0 to 3, memoryBank at 4, pwd at 5 to 8, data at 9 to 10
            // and tagReply at 11, so 12 bytes must follow tl.
            this.wordPtr = HexUtil.bytes2HexString(subOfOriginByte(0 + this.tl, 4));
            this.memoryBank = HexUtil.byte2HexString(payLoadContent[4 + this.tl]);
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(5 + this.tl, 4));
            // data is fixed at 2 bytes here, unlike the 16 taken by the block-write payload.
            this.data = HexUtil.bytes2HexString(subOfOriginByte(9 + this.tl, 2));
            this.tagReply = HexUtil.byte2HexString(payLoadContent[11 + this.tl]);
        }
    }

    public String getWordPtr() {
        return wordPtr;
    }

    public void setWordPtr(String wordPtr) {
        this.wordPtr = wordPtr;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTagReply() {
        return tagReply;
    }

    public void setTagReply(String tagReply) {
        this.tagReply = tagReply;
    }


    public static final class TagWritePayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String Pwd;
        private String data;
        private String tagReply;

        private TagWritePayloadBuilder() {
        }

        public static TagWritePayloadBuilder aTagWritePayload() {
            return new TagWritePayloadBuilder();
        }

        public TagWritePayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }

        public TagWritePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagWritePayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        public TagWritePayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagWritePayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Creates a new payload on each call and copies the builder's current values, nulls
         * included.
         */
        public Gen2TagWritePayload build() {
            Gen2TagWritePayload tagWritePayload = new Gen2TagWritePayload();
            tagWritePayload.setWordPtr(wordPtr);
            tagWritePayload.setMemoryBank(memoryBank);
            tagWritePayload.setPwd(Pwd);
            tagWritePayload.setData(data);
            tagWritePayload.setTagReply(tagReply);
            return tagWritePayload;
        }
    }
}
