/*
 * Holds a transmit/receive configuration as HexUtil strings: txOutputLevel, rxSensitivity,
 * usedAntenna, a two-byte alternateAntennaInterval and an rfu byte. When getTLVs() is non-null,
 * toBean decodes them from six bytes of the inherited payLoadContent, starting at offset tl.
 * valueOfTLV2Bytes joins the five fields in that same order. TxRxCfgBuilder stores the raw bytes
 * and sets each field directly, without decoding.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class TxRxCfgPayload extends AbsPayload {
    /**
     * Byte widths in order are txOutputLevel 1, rxSensitivity 1, usedAntenna 1,
     * alternateAntennaInterval 2 and rfu 1, six bytes in all.
     */
    String txOutputLevel;
    String rxSensitivity;
    String usedAntenna;
    String alternateAntennaInterval;
    String rfu;


    public String getTxOutputLevel() {
        return txOutputLevel;
    }

    public void setTxOutputLevel(String txOutputLevel) {
        this.txOutputLevel = txOutputLevel;
    }

    public String getRxSensitivity() {
        return rxSensitivity;
    }

    public void setRxSensitivity(String rxSensitivity) {
        this.rxSensitivity = rxSensitivity;
    }

    public String getUsedAntenna() {
        return usedAntenna;
    }

    public void setUsedAntenna(String usedAntenna) {
        this.usedAntenna = usedAntenna;
    }

    public String getAlternateAntennaInterval() {
        return alternateAntennaInterval;
    }

    public void setAlternateAntennaInterval(String alternateAntennaInterval) {
        this.alternateAntennaInterval = alternateAntennaInterval;
    }

    public String getRfu() {
        return rfu;
    }

    public void setRfu(String rfu) {
        this.rfu = rfu;
    }

    @Override
    public String valueOfTLV2Bytes() {
        // The field order here must match the read order in toBean, so that a decoded payload
        // rejoins into the same sequence it was read from.
        return txOutputLevel + rxSensitivity + usedAntenna + alternateAntennaInterval + rfu;
    }

    @Override
    public void toBean() {
        if (null != getTLVs()) {
            txOutputLevel = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            rxSensitivity = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            usedAntenna = HexUtil.byte2HexString(payLoadContent[2 + tl]);
            // The interval is the only two-byte field, which is why rfu is read at 5 + tl and not
            // 4 + tl. With tl = 2, the interval is indices 5 and 6 and rfu is index 7, so tl + 6
            // bytes are needed.
            alternateAntennaInterval = HexUtil.bytes2HexString(subOfOriginByte(3 + tl, 2));
            rfu = HexUtil.byte2HexString(payLoadContent[5 + tl]);
        }

    }

    public static final class TxRxCfgBuilder {
        private byte[] originByte;
        private int tl;
        private String txOutputLevel;
        private String rxSensitivity;
        private String usedAntenna;
        private String alternateAntennaInterval;
        private String rfu;

        private TxRxCfgBuilder() {
        }

        public static TxRxCfgBuilder aTxRxCfg() {
            return new TxRxCfgBuilder();
        }

        public TxRxCfgBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public TxRxCfgBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public TxRxCfgBuilder withTxOutputLevel(String txOutputLevel) {
            this.txOutputLevel = txOutputLevel;
            return this;
        }

        public TxRxCfgBuilder withRxSensitivity(String rxSensitivity) {
            this.rxSensitivity = rxSensitivity;
            return this;
        }

        public TxRxCfgBuilder withUsedAntenna(String usedAntenna) {
            this.usedAntenna = usedAntenna;
            return this;
        }

        public TxRxCfgBuilder withAlternateAntennaInterval(String alternateAntennaInterval) {
            this.alternateAntennaInterval = alternateAntennaInterval;
            return this;
        }

        public TxRxCfgBuilder withRfu(String rfu) {
            this.rfu = rfu;
            return this;
        }

        /**
         * Sets the fields from the builder values and does not decode originByte.
         */
        public TxRxCfgPayload build() {
            TxRxCfgPayload txRxCfg = new TxRxCfgPayload();
            txRxCfg.setPayLoadContent(originByte);
            txRxCfg.setTxOutputLevel(txOutputLevel);
            txRxCfg.setRxSensitivity(rxSensitivity);
            txRxCfg.setUsedAntenna(usedAntenna);
            txRxCfg.setAlternateAntennaInterval(alternateAntennaInterval);
            txRxCfg.setRfu(rfu);
            return txRxCfg;
        }
    }
}
