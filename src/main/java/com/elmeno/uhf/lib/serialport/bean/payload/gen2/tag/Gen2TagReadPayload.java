/*
 * Represents a Gen2 tag-read payload whose data section has a variable length. toBean parses the
 * fixed fields from payLoadContent at offsets shifted by tl, then reads a count byte and uses it
 * to size the data slice. valueOfTLV2Bytes concatenates the strings in parse order. The nested
 * builder creates instances through the setters, and its field Pwd is passed to setPwd.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2TagReadPayload extends AbsPayload {
    String wordPtr;
    String memoryBank;
    String numBytesToRead;
    String pwd;
    String numReadBytes;
    String data;


    @Override
    public String valueOfTLV2Bytes() {
        // This order must match toBean so the joined string lines up with the parsed layout; unset
        // fields render as null.
        return wordPtr + memoryBank + numBytesToRead + pwd + numReadBytes + data;
    }

    @Override
    public void toBean() {
        // Without TLVs the method returns without touching any field.
        if (null != getTLVs()) {
            // Fixed part relative to tl: wordPtr at 0 to 3, memoryBank at 4, numBytesToRead at 5,
            // pwd at 6 to 9 and the count byte at 10.
            this.wordPtr = HexUtil.bytes2HexString(subOfOriginByte(0 + this.tl, 4));
            this.memoryBank = HexUtil.byte2HexString(payLoadContent[4 + this.tl]);
            this.numBytesToRead = HexUtil.byte2HexString(payLoadContent[5 + this.tl]);
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(6 + this.tl, 4));
            // The count is kept as a raw byte so it can serve twice: as the numReadBytes string
            // and as the length of the data slice.
            byte readCount = payLoadContent[10 + this.tl];
            this.numReadBytes = HexUtil.byte2HexString(readCount);
            // data starts right after the count byte, at 11. Its length is derived from readCount
            // by HexUtil.intToByte, so the slice size changes with each reply.
            this.data = HexUtil.bytes2HexString(subOfOriginByte(11 + this.tl, HexUtil.intToByte(readCount)));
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

    public String getNumBytesToRead() {
        return numBytesToRead;
    }

    public void setNumBytesToRead(String numBytesToRead) {
        this.numBytesToRead = numBytesToRead;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNumReadBytes() {
        return numReadBytes;
    }

    public void setNumReadBytes(String numReadBytes) {
        this.numReadBytes = numReadBytes;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    public static final class TagReadPayloadBuilder {
        private String wordPtr;
        private String memoryBank;
        private String numBytesToRead;
        private String Pwd;
        private String numReadBytes;
        private String data;

        private TagReadPayloadBuilder() {
        }

        public static TagReadPayloadBuilder aTagReadPayload() {
            return new TagReadPayloadBuilder();
        }

        public TagReadPayloadBuilder withWordPtr(String wordPtr) {
            this.wordPtr = wordPtr;
            return this;
        }

        public TagReadPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public TagReadPayloadBuilder withNumBytesToRead(String numBytesToRead) {
            this.numBytesToRead = numBytesToRead;
            return this;
        }

        public TagReadPayloadBuilder withPwd(String Pwd) {
            this.Pwd = Pwd;
            return this;
        }

        public TagReadPayloadBuilder withNumReadBytes(String numReadBytes) {
            this.numReadBytes = numReadBytes;
            return this;
        }

        public TagReadPayloadBuilder withData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Each build yields a new instance; values not supplied stay null.
         */
        public Gen2TagReadPayload build() {
            Gen2TagReadPayload tagReadPayload = new Gen2TagReadPayload();
            tagReadPayload.setWordPtr(wordPtr);
            tagReadPayload.setMemoryBank(memoryBank);
            tagReadPayload.setNumBytesToRead(numBytesToRead);
            tagReadPayload.setPwd(Pwd);
            tagReadPayload.setNumReadBytes(numReadBytes);
            tagReadPayload.setData(data);
            return tagReadPayload;
        }
    }
}
