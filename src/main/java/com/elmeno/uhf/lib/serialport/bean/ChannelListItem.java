/*
 * Holds one 12-byte channel-list entry as hex-string fields: a 4-byte frequency, two Caps groups
 * made from the 6 parameter bytes, and two reserved bytes. ChannelListPayload.toBean builds each
 * entry through ChannelListItemBuilder while parsing. ChannelListPayload.valueOfTLV2Bytes turns
 * entries back into payload text through toString, so the field order in toString must match the
 * byte order of the entry.
 */
package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/***Channel List
 * 12 bytes
 * Channel Frequency: 4 bytes
 * Channel Parameters: 6 bytes
 * RFU: 2bytes
 */
public class ChannelListItem {

    /**
     * Eight hex characters when filled by ChannelListPayload.toBean, one pair per frequency byte.
     */
    String freq;

    /**
     * Filled from the first three parameter bytes; caps2 takes the next three.
     */
    Caps caps1;

    Caps caps2;

    String rfu1;

    String rfu2;

    public ChannelListItem(String freq, Caps caps1, Caps caps2, String rfu1, String rfu2) {
        this.freq = freq;
        this.caps1 = caps1;
        this.caps2 = caps2;
        this.rfu1 = rfu1;
        this.rfu2 = rfu2;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the fields in wire order with no separators; both Caps must be non-null or this
        // throws NullPointerException.
        return freq + caps1.toString() + caps2.toString() + rfu1 + rfu2;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public Caps getCaps1() {
        return caps1;
    }

    public void setCaps1(Caps caps1) {
        this.caps1 = caps1;
    }

    public Caps getCaps2() {
        return caps2;
    }

    public void setCaps2(Caps caps2) {
        this.caps2 = caps2;
    }

    public String getRfu1() {
        return rfu1;
    }

    public void setRfu1(String rfu1) {
        this.rfu1 = rfu1;
    }

    public String getRfu2() {
        return rfu2;
    }

    public void setRfu2(String rfu2) {
        this.rfu2 = rfu2;
    }

    public static final class ChannelListItemBuilder {
        private String freq;
        private Caps caps1;
        private Caps caps2;
        private String rfu1;
        private String rfu2;

        private ChannelListItemBuilder() {
        }

        public static ChannelListItemBuilder aChannelListItem() {
            return new ChannelListItemBuilder();
        }

        public ChannelListItemBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public ChannelListItemBuilder withCaps1(Caps caps1) {
            this.caps1 = caps1;
            return this;
        }

        public ChannelListItemBuilder withCaps2(Caps caps2) {
            this.caps2 = caps2;
            return this;
        }

        public ChannelListItemBuilder withRfu1(String rfu1) {
            this.rfu1 = rfu1;
            return this;
        }

        public ChannelListItemBuilder withRfu2(String rfu2) {
            this.rfu2 = rfu2;
            return this;
        }

        /**
         * Passes every collected field to the constructor; any field never set stays null.
         */
        public ChannelListItem build() {
            return new ChannelListItem(freq, caps1, caps2, rfu1, rfu2);
        }
    }
}
