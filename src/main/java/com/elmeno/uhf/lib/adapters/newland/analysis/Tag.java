/*
 * Mutable holder for one reader result: tag identifiers, signal, antenna, frequency, timing and
 * phase strings, embedded data, a VSWR hex string and a read count. Identity rests only on EPC and
 * TID, so list lookups and hash collections treat two reads of the same tag as equal whatever
 * their other fields hold. Fields are package-private, which lets TagParcelable copy them
 * directly.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.Objects;

public class Tag {
    String EPC;
    String TID;
    String RSSI;
    String antNum;
    String freq;
    String timeStamp;
    String phaseValueStart;
    String phaseValueEnd;
    String embedData;
    String swr;// raw VSWR result as hex

    public int getInvTimes() {
        return invTimes;
    }

    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    /**
     * Starts at 1, so a tag seen for the first time counts as one read; TagsPool raises the count
     * on its pooled copy for each repeat.
     */
    int invTimes = 1;

    @Override
    public boolean equals(Object o) {
        // The same instance is equal, and a line is printed to standard output.
        if (this == o) {
            System.out.println("same object instance");
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        // Objects.equals treats two nulls as equal, so tags with matching EPC values and both TIDs
        // null are equal.
        return Objects.equals(EPC, tag.EPC) && Objects.equals(TID, tag.TID);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals. Changing EPC or TID while the tag sits in a hash
        // set or map leaves it under the old hash.
        return Objects.hash(EPC, TID);
    }


    public String getSwr() {
        return swr;
    }

    public void setSwr(String swr) {
        this.swr = swr;
    }

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public String getRSSI() {
        return RSSI;
    }

    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }

    public String getAntNum() {
        return antNum;
    }

    public void setAntNum(String antNum) {
        this.antNum = antNum;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPhaseValueStart() {
        return phaseValueStart;
    }

    public void setPhaseValueStart(String phaseValueStart) {
        this.phaseValueStart = phaseValueStart;
    }

    public String getPhaseValueEnd() {
        return phaseValueEnd;
    }

    public void setPhaseValueEnd(String phaseValueEnd) {
        this.phaseValueEnd = phaseValueEnd;
    }

    public String getEmbedData() {
        return embedData;
    }

    public void setEmbedData(String embedData) {
        this.embedData = embedData;
    }

    public Tag() {

    }

    /**
     * Sets only EPC and TID. Every other field of the built tag stays null, and invTimes stays 1.
     */
    public static final class TagBuilder {
        private String EPC;
        private String TID;


        private TagBuilder() {
        }

        public static TagBuilder aTag() {
            return new TagBuilder();
        }

        public TagBuilder withEPC(String EPC) {
            this.EPC = EPC;
            return this;
        }

        public TagBuilder withTID(String TID) {
            this.TID = TID;
            return this;
        }

        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }
    }

    @Override
    public String toString() {
        // Includes every field, invTimes too.
        return "Tag{" +
                "EPC='" + EPC + '\'' +
                ", TID='" + TID + '\'' +
                ", RSSI='" + RSSI + '\'' +
                ", antNum='" + antNum + '\'' +
                ", freq='" + freq + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", phaseValueStart='" + phaseValueStart + '\'' +
                ", phaseValueEnd='" + phaseValueEnd + '\'' +
                ", embedData='" + embedData + '\'' +
                ", invTimes=" + invTimes +
                ", swr='" + swr + '\'' +
                '}';
    }
}
