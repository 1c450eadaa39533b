/*
 * Holds a Gen2 block-write payload as string fields and converts between those fields and the raw
 * payload bytes. toBean slices fixed positions out of payLoadContent, each shifted by tl, and
 * stores every slice as a string made by HexUtil. valueOfTLV2Bytes rebuilds one string by joining
 * the fields in that same order. The nested builder fills a new instance through the setters, so
 * parsed and hand-built objects end up with the same fields. Both directions depend on the field
 * order staying identical.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TagBlockWritePayload extends AbsPayload {
    String wordPtr;
    String pwd;
    String memoryBank;
    String numBytesToWrite;
    String data;
    String tagReply;


    @Override
    public String valueOfTLV2Bytes() {
        // Joins the six fields in exactly the order toBean reads them. Java string concatenation
        // turns an unset field into the text null, so every field should be set before calling
        // this.
        return wordPtr + pwd + memoryBank + numBytesToWrite + data + tagReply;
    }

    @Override
    public void toBean() {
        // When getTLVs returns null nothing is parsed, and the fields keep whatever values they
        // held before.
        if (null != getTLVs()) {
            // The offsets advance by each slice's width, so the second argument acts as a length:
            // 4 bytes at 0, 4 at 4, single bytes at 8 and 9, 16 at 10 and the reply byte at 26.
            // That means at least 27 bytes must follow tl in payLoadContent.
            this.wordPtr = HexUtil.bytes2HexString(subOfOriginByte(0 + this.tl, 4));
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(4 + this.tl, 4));
            this.memoryBank = HexUtil.byte2HexString(payLoadContent[8 + this.tl]);
            this.numBytesToWrite = HexUtil.byte2HexString(payLoadContent[9 + this.tl]);
            // data is always taken as 16 bytes here, whatever value numBytesToWrite holds.
            this.data = HexUtil.bytes2HexString(subOfOriginByte(10 + this.tl, 16));
            this.tagReply = HexUtil.byte2HexString(payLoadContent[26 + this.tl]);
        }
    }

    public String getWordPtr() {
        return wordPtr;
    }

    public void setWordPtr(String wordPtr) {
        this.wordPtr = wordPtr;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getNumBytesToWrite() {
        return numBytesToWrite;
    }

    public void setNumBytesToWrite(String numBytesToWrite) {
        this.numBytesToWrite = numBytesToWrite;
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


    public static final class TagBlockWritePayloadBuilder {
        private String wordPtr;
        private String pwd;
        private String memoryBank;
        private String numBytesToWrite;
        private String data;
        private String tagReply;

        private TagBlockWritePayloadBuilder() {
        }

        public static TagBlockWritePayloadBuilder aTagBlockWritePayload() {
            return new TagBlockWritePayloadBuilder();
        }

        public TagBlockWritePayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }

        public TagBlockWritePayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public TagBlockWritePayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagBlockWritePayloadBuilder withNumBytesToWrite(String numBytesToWrite) {
            this.numBytesToWrite = numBytesToWrite;
            return this;
        }

        public TagBlockWritePayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public TagBlockWritePayloadBuilder withTagReply(String tagReply) {
            this.tagReply = tagReply;
            return this;
        }

        /**
         * Each call makes a new payload, so one builder can produce several copies; no field is
         * checked, and values never supplied stay null.
         */
        public Gen2TagBlockWritePayload build() {
            Gen2TagBlockWritePayload tagBlockWritePayload = new Gen2TagBlockWritePayload();
            tagBlockWritePayload.setWordPtr(wordPtr);
            tagBlockWritePayload.setPwd(pwd);
            tagBlockWritePayload.setMemoryBank(memoryBank);
            tagBlockWritePayload.setNumBytesToWrite(numBytesToWrite);
            tagBlockWritePayload.setData(data);
            tagBlockWritePayload.setTagReply(tagReply);
            return tagBlockWritePayload;
        }
    }
}
