/*
 * Holds the four settings of an inventory start request as strings: rssiMode, roundCnt,
 * inventoryDelay and options. The fields get their values from the setters or from the builder.
 * valueOfTLV2Bytes emits them by plain concatenation in that fixed order.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public class InventoryStartPayload extends AbsPayload {
    String rssiMode;
    String roundCnt;
    String inventoryDelay;
    String options;

    public String getRssiMode() {
        return rssiMode;
    }

    public void setRssiMode(String rssiMode) {
        this.rssiMode = rssiMode;
    }

    public String getRoundCnt() {
        return roundCnt;
    }

    public void setRoundCnt(String roundCnt) {
        this.roundCnt = roundCnt;
    }

    public String getInventoryDelay() {
        return inventoryDelay;
    }

    public void setInventoryDelay(String inventoryDelay) {
        this.inventoryDelay = inventoryDelay;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * The order here fixes the layout of the output, with no separators between fields. An unset
     * field contributes the text null.
     */
    @Override
    public String valueOfTLV2Bytes() {
        return rssiMode + roundCnt + inventoryDelay + options;
    }

    @Override
    public void toBean() {

        if (getTLVs() != null) {
        }
    }

    /**
     * Fluent builder: each with method stores a value and returns the same builder. build copies
     * all four values into a new payload through the setters, so a value left unset stays null.
     */
    public static final class InventoryStartPayloadBuilder {
        private String rssiMode;
        private String roundCnt;
        private String inventoryDelay;
        private String options;

        /**
         * Private, so builders are obtained only through anInventoryStartPayload.
         */
        private InventoryStartPayloadBuilder() {
        }

        public static InventoryStartPayloadBuilder anInventoryStartPayload() {
            return new InventoryStartPayloadBuilder();
        }

        public InventoryStartPayloadBuilder withRssiMode(String rssiMode) {
            this.rssiMode = rssiMode;
            return this;
        }

        public InventoryStartPayloadBuilder withRoundCnt(String roundCnt) {
            this.roundCnt = roundCnt;
            return this;
        }

        public InventoryStartPayloadBuilder withInventoryDelay(String inventoryDelay) {
            this.inventoryDelay = inventoryDelay;
            return this;
        }

        public InventoryStartPayloadBuilder withOptions(String options) {
            this.options = options;
            return this;
        }

        public InventoryStartPayload build() {
            InventoryStartPayload inventoryStartPayload = new InventoryStartPayload();
            inventoryStartPayload.setRssiMode(rssiMode);
            inventoryStartPayload.setRoundCnt(roundCnt);
            inventoryStartPayload.setInventoryDelay(inventoryDelay);
            inventoryStartPayload.setOptions(options);
            return inventoryStartPayload;
        }
    }
}
