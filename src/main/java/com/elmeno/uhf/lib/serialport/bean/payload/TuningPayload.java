/*
 * A deprecated payload holding four one-byte values: antenna, cin, clen and cout. When getTLVs()
 * is non-null, toBean reads them as consecutive bytes of the inherited payLoadContent, starting at
 * offset tl. valueOfTLV2Bytes concatenates their strings. TuningBuilder creates an instance with
 * the raw bytes and all four strings set directly, and does not call toBean.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

@Deprecated
public class TuningPayload extends AbsPayload {
    /**
     * Each field holds the HexUtil string of a single byte, filled by toBean in wire order.
     */
    String antenna;
    String cin;
    String clen;
    String cout;

    public TuningPayload() {
    }

    public String getAntenna() {
        return antenna;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna;
    }

    public String getCin() {
        return cin;
    }

    public void setCin(String cin) {
        this.cin = cin;
    }

    public String getClen() {
        return clen;
    }

    public void setClen(String clen) {
        this.clen = clen;
    }

    public String getCout() {
        return cout;
    }

    public void setCout(String cout) {
        this.cout = cout;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The fields are joined in the same order toBean reads them.
        return antenna + cin + clen + cout;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            // Reads four consecutive bytes. With tl = 1, antenna comes from index 1, cin from 2,
            // clen from 3 and cout from 4, so payLoadContent must hold at least tl + 4 entries.
            this.antenna = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            this.cin = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            this.clen = HexUtil.byte2HexString(payLoadContent[2 + tl]);
            this.cout = HexUtil.byte2HexString(payLoadContent[3 + tl]);
        }

    }


    public static final class TuningBuilder {
        private byte[] originByte;
        private int tl;
        private String antenna;
        private String cin;
        private String clen;
        private String cout;

        private TuningBuilder() {
        }

        public static TuningBuilder aTuning() {
            return new TuningBuilder();
        }

        public TuningBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public TuningBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public TuningBuilder withAntenna(String antenna) {
            this.antenna = antenna;
            return this;
        }

        public TuningBuilder withCin(String cin) {
            this.cin = cin;
            return this;
        }

        public TuningBuilder withClen(String clen) {
            this.clen = clen;
            return this;
        }

        public TuningBuilder withCout(String cout) {
            this.cout = cout;
            return this;
        }

        /**
         * Copies the four strings as given and does not read originByte, so the fields reflect the
         * stored bytes only after toBean runs.
         */
        public TuningPayload build() {
            TuningPayload tuning = new TuningPayload();
            tuning.setPayLoadContent(originByte);
            tuning.setAntenna(antenna);
            tuning.setCin(cin);
            tuning.setClen(clen);
            tuning.setCout(cout);
            return tuning;
        }
    }
}
