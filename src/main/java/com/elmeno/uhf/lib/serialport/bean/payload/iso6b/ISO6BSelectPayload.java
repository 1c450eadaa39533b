/*
 * Holds the five fields of a select payload as hex strings, both for building an outgoing command
 * and for parsing a received one. valueOfTLV2Bytes joins the fields into one hex string in the
 * fixed order mode, group, address, bitMask, filter, and toBean reads them back from
 * payLoadContent in that same order. The nested builder collects values and copies them onto a new
 * instance through the setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload.iso6b;

import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class ISO6BSelectPayload extends AbsPayload {
    private String mode;
    private String group;
    private String address;
    private String bitMask;
    private String filter;

    @Override
    public String valueOfTLV2Bytes() {
        // The fields are joined with no separators, so each one must already hold hex of its
        // expected width; this order must stay in step with the offsets read in toBean.
        return mode + group + address + bitMask + filter;
    }

    @Override
    public void toBean() {
        // Parsing runs only when getTLVs() is non-null, otherwise the fields keep whatever they
        // held before; every offset is shifted by tl, so with tl = 2 mode is read from index 2,
        // group from 3, address from 4 and bitMask from 5.
        if(null != getTLVs()) {
            mode = HexUtil.byte2HexString(payLoadContent[0 + tl]);
            group = HexUtil.byte2HexString(payLoadContent[1 + tl]);
            address = HexUtil.byte2HexString(payLoadContent[2 + tl]);
            bitMask = HexUtil.byte2HexString(payLoadContent[3 + tl]);
            // filter is the hex of whatever subOfOriginByte returns for the arguments 4 + tl and
            // 8, placed directly after bitMask.
            filter = HexUtil.bytes2HexString(subOfOriginByte(4 + tl, 8));
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBitMask() {
        return bitMask;
    }

    public void setBitMask(String bitMask) {
        this.bitMask = bitMask;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public static final class ISO6BSelectPayloadBuilder {
        private String mode;
        private String group;
        private String address;
        private String bitMask;
        private String filter;

        private ISO6BSelectPayloadBuilder() {
        }

        public static ISO6BSelectPayloadBuilder anISO6BSelectPayload() {
            return new ISO6BSelectPayloadBuilder();
        }

        public ISO6BSelectPayloadBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public ISO6BSelectPayloadBuilder withGroup(String group) {
            this.group = group;
            return this;
        }

        public ISO6BSelectPayloadBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public ISO6BSelectPayloadBuilder withBitMask(String bitMask) {
            this.bitMask = bitMask;
            return this;
        }

        public ISO6BSelectPayloadBuilder withFilter(String filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Each builder field is copied through its setter, so any value never set on the builder
         * stays null on the payload.
         */
        public ISO6BSelectPayload build() {
            ISO6BSelectPayload iSO6BSelectPayload = new ISO6BSelectPayload();
            iSO6BSelectPayload.setMode(mode);
            iSO6BSelectPayload.setGroup(group);
            iSO6BSelectPayload.setAddress(address);
            iSO6BSelectPayload.setBitMask(bitMask);
            iSO6BSelectPayload.setFilter(filter);
            return iSO6BSelectPayload;
        }
    }
}
