/*
 * Collects eight tag-select parameters as strings: mode, target, action, memory bank, mask, mask
 * bit pointer, mask bit length and truncation. Values are set through the nested builder or the
 * setters. valueOfTLV2Bytes concatenates them in that order into one string. No raw byte array is
 * involved in building an instance.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.gen2;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;

public class Gen2SelectPayload extends AbsPayload {
    /**
     * All eight values are plain strings; nothing in this class checks their length or format.
     */
    String mode;
    String target;
    String action;
    String memoryBank;
    String mask;
    String maskBitPointer;
    String maskBitLength;
    String truncation;

    public String getMode() {
        return mode;
    }public void setMode(String mode) {
        this.mode = mode;
    }
    public String getTarget() {
        return target;
    }public void setTarget(String target) {
        this.target = target;
    }
    public String getAction() {
        return action;
    }public void setAction(String action) {
        this.action = action;
    }
    public String getMemoryBank() {
        return memoryBank;
    }public void setMemoryBank(String memoryBank) {
        this.memoryBank = memoryBank;
    }
    public String getMask() {
        return mask;
    }public void setMask(String mask) {
        this.mask = mask;
    }
    public String getMaskBitPointer() {
        return maskBitPointer;
    }public void setMaskBitPointer(String maskBitPointer) {
        this.maskBitPointer = maskBitPointer;
    }
    public String getMaskBitLength() {
        return maskBitLength;
    }public void setMaskBitLength(String maskBitLength) {
        this.maskBitLength = maskBitLength;
    }
    public String getTruncation() {
        return truncation;
    }public void setTruncation(String truncation) {
        this.truncation = truncation;
    }


    @Override
    public String valueOfTLV2Bytes() {
        // The result has no separators, and the mask comes before its pointer and length, so
        // splitting it again needs the width of each field, including the mask. A null field adds
        // the text "null".
        return mode +
                target +
                action +
                memoryBank +
                mask +
                maskBitPointer +
                maskBitLength +
                truncation;
    }

    @Override
    public void toBean() {
        if (this.getTLVs() != null){

        }
    }

    /**
     * Holds the same eight values until build(); each with-method returns this builder, so calls
     * can be chained.
     */
    public static final class Gen2SelectPayloadBuilder {
        private String mode;
        private String target;
        private String action;
        private String memoryBank;
        private String mask;
        private String maskBitPointer;
        private String maskBitLength;
        private String truncation;

        private Gen2SelectPayloadBuilder() {
        }

        public static Gen2SelectPayloadBuilder aGen2SelectPayload() {
            return new Gen2SelectPayloadBuilder();
        }

        public Gen2SelectPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Gen2SelectPayloadBuilder withTarget(String target) {
            this.target = target;
            return this;
        }

        public Gen2SelectPayloadBuilder withAction(String action) {
            this.action = action;
            return this;
        }

        public Gen2SelectPayloadBuilder withMemoryBank(String memoryBank) {
            this.memoryBank = memoryBank;
            return this;
        }

        public Gen2SelectPayloadBuilder withMask(String mask) {
            this.mask = mask;
            return this;
        }

        public Gen2SelectPayloadBuilder withMaskBitPointer(String maskBitPointer) {
            this.maskBitPointer = maskBitPointer;
            return this;
        }

        public Gen2SelectPayloadBuilder withMaskBitLength(String maskBitLength) {
            this.maskBitLength = maskBitLength;
            return this;
        }

        public Gen2SelectPayloadBuilder withTruncation(String truncation) {
            this.truncation = truncation;
            return this;
        }

        /**
         * Sets all eight strings on a new payload through its setters; unset values stay null.
         */
        public Gen2SelectPayload build() {
            Gen2SelectPayload gen2SelectPayload = new Gen2SelectPayload();
            gen2SelectPayload.setMode(mode);
            gen2SelectPayload.setTarget(target);
            gen2SelectPayload.setAction(action);
            gen2SelectPayload.setMemoryBank(memoryBank);
            gen2SelectPayload.setMask(mask);
            gen2SelectPayload.setMaskBitPointer(maskBitPointer);
            gen2SelectPayload.setMaskBitLength(maskBitLength);
            gen2SelectPayload.setTruncation(truncation);
            return gen2SelectPayload;
        }
    }
}
