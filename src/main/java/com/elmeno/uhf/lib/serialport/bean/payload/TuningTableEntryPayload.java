/*
 * Holds one tuning table entry as HexUtil strings: entry, freq, applyCapValues, cIn, cLen, cOut
 * and IQ. When getTLVs() is non-null, toBean cuts them in sequence from the inherited
 * payLoadContent, starting at offset tl. valueOfTLV2Bytes concatenates them in that same sequence.
 * The nested builder sets every field directly and supplies no raw bytes, so a built payload holds
 * only the field strings.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TuningTableEntryPayload extends AbsPayload {
    /**
     * Byte widths in wire order are entry 1, freq 4, applyCapValues 2, cIn 2, cLen 2, cOut 2 and
     * IQ 8, which is 21 bytes in total.
     */
    String entry;
    String freq;
    String applyCapValues;
    String cIn;
    String cLen;
    String cOut;
    String IQ;

    @Override
    public String valueOfTLV2Bytes() {
        // The join order matches the read order in toBean. Changing either one alone would
        // misalign the fields when the string is split again.
        return entry + freq + applyCapValues + cIn + cLen + cOut + IQ;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            this.entry = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            // Each start offset is the previous start plus that field's width. With tl = 2, entry
            // is index 2, freq starts at 3, applyCapValues at 7, cIn at 9, cLen at 11, cOut at 13,
            // and IQ runs from 15 to 22. payLoadContent therefore needs at least tl + 21 bytes.
            this.freq = HexUtil.bytes2HexString(subOfOriginByte(1 + tl, 4));
            this.applyCapValues = HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 4, 2));
            this.cIn = HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 4 + 2, 2));
            this.cLen = HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 4 + 2 + 2, 2));
            this.cOut = HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 4 + 2 + 2 + 2, 2));
            this.IQ = HexUtil.bytes2HexString(subOfOriginByte(1 + tl + 4 + 2 + 2 + 2 + 2, 8));
        }

    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getApplyCapValues() {
        return applyCapValues;
    }

    public void setApplyCapValues(String applyCapValues) {
        this.applyCapValues = applyCapValues;
    }

    public String getcIn() {
        return cIn;
    }

    public void setcIn(String cIn) {
        this.cIn = cIn;
    }

    public String getcLen() {
        return cLen;
    }

    public void setcLen(String cLen) {
        this.cLen = cLen;
    }

    public String getcOut() {
        return cOut;
    }

    public void setcOut(String cOut) {
        this.cOut = cOut;
    }

    public String getIQ() {
        return IQ;
    }

    public void setIQ(String IQ) {
        this.IQ = IQ;
    }


    public static final class TuningTableEntryPayloadBuilder {
        private String entry;
        private String freq;
        private String applyCapValues;
        private String cIn;
        private String cLen;
        private String cOut;
        private String IQ;

        private TuningTableEntryPayloadBuilder() {
        }

        public static TuningTableEntryPayloadBuilder aTuningTableEntryPayload() {
            return new TuningTableEntryPayloadBuilder();
        }

        public TuningTableEntryPayloadBuilder withEntry(String entry) {
            this.entry = entry;
            return this;
        }

        public TuningTableEntryPayloadBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public TuningTableEntryPayloadBuilder withApplyCapValues(String applyCapValues) {
            this.applyCapValues = applyCapValues;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCIn(String cIn) {
            this.cIn = cIn;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCLen(String cLen) {
            this.cLen = cLen;
            return this;
        }

        public TuningTableEntryPayloadBuilder withCOut(String cOut) {
            this.cOut = cOut;
            return this;
        }

        public TuningTableEntryPayloadBuilder withIQ(String IQ) {
            this.IQ = IQ;
            return this;
        }

        /**
         * Each setter writes a separate field, so calling them in a different order from the
         * declarations changes nothing. Payload content is never set here.
         */
        public TuningTableEntryPayload build() {
            TuningTableEntryPayload tuningTableEntryPayload = new TuningTableEntryPayload();
            tuningTableEntryPayload.setEntry(entry);
            tuningTableEntryPayload.setFreq(freq);
            tuningTableEntryPayload.setApplyCapValues(applyCapValues);
            tuningTableEntryPayload.setIQ(IQ);
            tuningTableEntryPayload.setcLen(cLen);
            tuningTableEntryPayload.setcOut(cOut);
            tuningTableEntryPayload.setcIn(cIn);
            return tuningTableEntryPayload;
        }
    }
}
