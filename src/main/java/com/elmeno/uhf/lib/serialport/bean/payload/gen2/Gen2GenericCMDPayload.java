/*
 * Carries one generic command exchange as strings: access password, command, no-response time,
 * expected and outgoing bit lengths, an appended RN16, outgoing data, received length and received
 * data. toBean slices a fixed byte layout out of payLoadContent starting at offset tl, converting
 * each slice with HexUtil. valueOfTLV2Bytes joins the fields back in that same order. The nested
 * builder copies only the nine string fields and passes no raw bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Gen2GenericCMDPayload extends AbsPayload {
    // 访问密码
    String pwd;
    // 命令
    String cmd;
    // 天线未接收到数据响应时间
    String noResponseTime;
    // 预期接收数据 bit 长度
    String expectedRcvDataBitLength;
    // 要发送数据 bit 长度
    String sndDataBitLength;
    // 附加 RN16
    String appendRN16;
    // 要发送数据
    String sndData;
    // 接收数据长度
    String rcvDataLength;
    // 接收到的数据
    String rcvData;

    @Override
    public String valueOfTLV2Bytes() {
        // The join order matches the byte layout in toBean, from pwd through rcvData, so changing
        // one order without the other breaks the match. A null field is added as the text "null".
        return pwd +
                cmd +
                noResponseTime +
                expectedRcvDataBitLength +
                sndDataBitLength +
                appendRN16 +
                sndData +
                rcvDataLength +
                rcvData;
    }

    @Override
    public void toBean() {
        // Parsing runs only when getTLVs() is non-null; otherwise every field keeps its previous
        // value.
        if (null != this.getTLVs()){
            // Byte layout relative to tl: pwd 0–3, cmd 4, noResponseTime 5,
            // expectedRcvDataBitLength 6–7, sndDataBitLength 8–9, appendRN16 10, sndData 11–74,
            // rcvDataLength 75–76, rcvData 77–204. Each start is the previous start plus the
            // previous length.
            this.pwd = HexUtil.bytes2HexString(subOfOriginByte(0+this.tl,4));
            this.cmd = HexUtil.byte2HexString(payLoadContent[4+this.tl]);
            this.noResponseTime = HexUtil.byte2HexString(payLoadContent[5+this.tl]);
            this.expectedRcvDataBitLength = HexUtil.bytes2HexString(subOfOriginByte(6+this.tl,2));
            this.sndDataBitLength =  HexUtil.bytes2HexString(subOfOriginByte(6+2+this.tl,2));
            // 11-1 works out to offset 10, the byte right after the two sndDataBitLength bytes at
            // 8–9.
            this.appendRN16 = HexUtil.byte2HexString(payLoadContent[11-1+this.tl]);
            // sndData always takes a fixed 64 bytes, whatever value sndDataBitLength holds.
            this.sndData = HexUtil.bytes2HexString(subOfOriginByte(11-1+1+this.tl,64));
            // Starts at 11 + 64 = 75 past tl and takes 2 bytes, ending at 76.
            this.rcvDataLength = HexUtil.bytes2HexString(subOfOriginByte(11-1+1+64+this.tl,2));
            // rcvData always spans 128 bytes, from tl + 77 to tl + 204, and rcvDataLength does not
            // shorten it. The content must therefore reach tl + 205 bytes; with tl = 3 that is 208
            // bytes.
            this.rcvData = HexUtil.bytes2HexString(subOfOriginByte(11-1+1+64+2+this.tl,128));
        }
    }

    // region getter and setter
    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    public String getCmd() {
        return cmd;
    }
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getNoResponseTime() {
        return noResponseTime;
    }
    public void setNoResponseTime(String noResponseTime) {
        this.noResponseTime = noResponseTime;
    }
    public String getExpectedRcvDataBitLength() {
        return expectedRcvDataBitLength;
    }
    public void setExpectedRcvDataBitLength(String expectedRcvDataBitLength) {
        this.expectedRcvDataBitLength = expectedRcvDataBitLength;
    }
    public String getSndDataBitLength() {
        return sndDataBitLength;
    }
    public void setSndDataBitLength(String sndDataBitLength) {
        this.sndDataBitLength = sndDataBitLength;
    }
    public String getAppendRN16() {
        return appendRN16;
    }
    public void setAppendRN16(String appendRN16) {
        this.appendRN16 = appendRN16;
    }
    public String getSndData() {
        return sndData;
    }
    public void setSndData(String sndData) {
        this.sndData = sndData;
    }
    public String getRcvDataLength() {
        return rcvDataLength;
    }
    public void setRcvDataLength(String rcvDataLength) {
        this.rcvDataLength = rcvDataLength;
    }
    public String getRcvData() {
        return rcvData;
    }
    public void setRcvData(String rcvData) {
        this.rcvData = rcvData;
    }
    // endregion

    public static final class Gen2GenericCMDPayloadBuilder {
        private String pwd;
        private String cmd;
        private String noResponseTime;
        private String expectedRcvDataBitLength;
        private String sndDataBitLength;
        private String appendRN16;
        private String sndData;
        private String rcvDataLength;
        private String rcvData;

        private Gen2GenericCMDPayloadBuilder() {
        }

        public static Gen2GenericCMDPayloadBuilder aGen2GenericCMDPayload() {
            return new Gen2GenericCMDPayloadBuilder();
        }

        public Gen2GenericCMDPayloadBuilder withPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withNoResponseTime(String noResponseTime) {
            this.noResponseTime = noResponseTime;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withExpectedRcvDataBitLength(String expectedRcvDataBitLength) {
            this.expectedRcvDataBitLength = expectedRcvDataBitLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withSndDataBitLength(String sndDataBitLength) {
            this.sndDataBitLength = sndDataBitLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withAppendRN16(String appendRN16) {
            this.appendRN16 = appendRN16;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withSndData(String sndData) {
            this.sndData = sndData;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withRcvDataLength(String rcvDataLength) {
            this.rcvDataLength = rcvDataLength;
            return this;
        }

        public Gen2GenericCMDPayloadBuilder withRcvData(String rcvData) {
            this.rcvData = rcvData;
            return this;
        }

        /**
         * Copies each of the nine strings into a new payload through its setter; values that were
         * never set remain null.
         */
        public Gen2GenericCMDPayload build() {
            Gen2GenericCMDPayload gen2GenericCMDPayload = new Gen2GenericCMDPayload();
            gen2GenericCMDPayload.setPwd(pwd);
            gen2GenericCMDPayload.setCmd(cmd);
            gen2GenericCMDPayload.setNoResponseTime(noResponseTime);
            gen2GenericCMDPayload.setExpectedRcvDataBitLength(expectedRcvDataBitLength);
            gen2GenericCMDPayload.setSndDataBitLength(sndDataBitLength);
            gen2GenericCMDPayload.setAppendRN16(appendRN16);
            gen2GenericCMDPayload.setSndData(sndData);
            gen2GenericCMDPayload.setRcvDataLength(rcvDataLength);
            gen2GenericCMDPayload.setRcvData(rcvData);
            return gen2GenericCMDPayload;
        }
    }
}
