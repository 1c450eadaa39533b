/*
 * Holds the seven string fields of a sort command and joins them into one string for output.
 * Nothing is decoded into them, so values come only from the setters or the nested builder.
 * build() copies the builder's seven values through the setters, and valueOfTLV2Bytes then joins
 * them in a fixed order that sets the layout of the output.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gb;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class GBSortPayload extends AbsPayload{
    /**
     * Fluent builder reached only through aGBSortPayload(), because its constructor is private;
     * each with-method returns the same builder.
     */
    public static final class GBSortPayloadBuilder {
        private String mode;
        private String target;
        /**
         * Kept as Rule with a capital R; build() hands it to setRule, so it ends up in the
         * lowercase rule field of the payload.
         */
        private String Rule;
        private String memoryBank;
        private String mask;
        private String maskBitPointer;
        private String maskBitLength;

        private GBSortPayloadBuilder() {
        }

        public static GBSortPayloadBuilder aGBSortPayload() {
            return new GBSortPayloadBuilder();
        }

        public GBSortPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public GBSortPayloadBuilder withTarget(String target) {
            this.target = target;
            return this;
        }

        public GBSortPayloadBuilder withRule(String Rule) {
            this.Rule = Rule;
            return this;
        }

        public GBSortPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public GBSortPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public GBSortPayloadBuilder withMaskBitPointer(String maskBitPointer) {
            this.maskBitPointer = maskBitPointer;
            return this;
        }

        public GBSortPayloadBuilder withMaskBitLength(String maskBitLength) {
            this.maskBitLength = maskBitLength;
            return this;
        }

        /**
         * Every field goes through its setter; values not supplied stay null and show up as "null"
         * in the joined string.
         */
        public GBSortPayload build() {
            GBSortPayload gBSortPayload = new GBSortPayload();
            gBSortPayload.setMode(mode);
            gBSortPayload.setTarget(target);
            gBSortPayload.setRule(Rule);
            gBSortPayload.setMemoryBank(memoryBank);
            gBSortPayload.setMask(mask);
            gBSortPayload.setMaskBitPointer(maskBitPointer);
            gBSortPayload.setMaskBitLength(maskBitLength);
            return gBSortPayload;
        }
    }

    private String mode;
    private String target;
    private String rule;
    private String memoryBank;
    private String mask;
    private String maskBitPointer;
    private String maskBitLength;
    /**
     * Joined with no separators or length prefixes, so mask, maskBitPointer and maskBitLength must
     * each already have the width the receiver expects, and a null field becomes the text "null".
     */
    @Override
    public String valueOfTLV2Bytes() {
        return mode+target+rule+memoryBank+mask+ maskBitPointer+maskBitLength;
    }

    /**
     * Leaves every field as the setters or builder set it; nothing is read from payLoadContent.
     */
    @Override
    public void toBean() {

    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getMaskBitPointer() {
        return maskBitPointer;
    }

    public void setMaskBitPointer(String maskBitPointer) {
        this.maskBitPointer = maskBitPointer;
    }

    public String getMaskBitLength() {
        return maskBitLength;
    }

    public void setMaskBitLength(String maskBitLength) {
        this.maskBitLength = maskBitLength;
    }
}
