/*
 * Two fields, a one-byte clearList and a four-byte frequency, map to and from raw payload bytes.
 * toBean reads them at offsets shifted by tl, and valueOfTLV2Bytes joins them in the same order.
 * The nested builder assembles an instance from given strings plus the raw array.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

/**
 * 入参：clearList（1字节）+ 通道频率（4字节）
 *
 * 出参：
 * 无
 */
@Deprecated
public class FreqProfileAdd extends AbsPayload{

    String clearList;//是否清除原来的列表
    String frequency;//通道频率

    @Override
    public String valueOfTLV2Bytes() {
        // Yields clearList followed by frequency, matching the order toBean reads them. A null
        // field is concatenated as "null".
        return clearList + frequency;
    }

    public String getClearList() {
        return clearList;
    }

    public void setClearList(String clearList) {
        this.clearList = clearList;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @Override
    public void toBean() {
        // When getTLVs() is null, the fields keep their prior values. With tl = 2, clearList is
        // byte [2] and frequency spans bytes 3-6, so the content needs at least tl + 5 bytes.
        if(null != getTLVs()){
            clearList = HexUtil.byte2HexString(payLoadContent[0+tl]);
            frequency = HexUtil.bytes2HexString(subOfOriginByte(1+tl,4));
        }
    }

    public static final class FreqProfileAddBuilder {
        private String clearList;
        private String frequency;
        private byte[] originByte;
        private int tl;

        private FreqProfileAddBuilder() {
        }

        public static FreqProfileAddBuilder aFreqProfileAdd() {
            return new FreqProfileAddBuilder();
        }

        public FreqProfileAddBuilder withClearList(String clearList) {
            this.clearList = clearList;
            return this;
        }

        public FreqProfileAddBuilder withFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public FreqProfileAddBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public FreqProfileAddBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        /**
         * Fields left unset stay null, because build does not run toBean over originByte.
         */
        public FreqProfileAdd build() {
            FreqProfileAdd freqProfileAdd = new FreqProfileAdd();
            freqProfileAdd.setClearList(clearList);
            freqProfileAdd.setFrequency(frequency);
            freqProfileAdd.setPayLoadContent(originByte);
            return freqProfileAdd;
        }
    }
}
