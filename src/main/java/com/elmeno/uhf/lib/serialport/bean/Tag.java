/*
 * Represents an inventoried tag identified by its EPC and TID text, with a read counter that
 * starts at 1.
 */
package com.elmeno.uhf.lib.serialport.bean;

import java.util.Objects;

public class Tag {

    String EPC;

    String TID;

    /**
     * Excluded from equals and hashCode, so hash-based collections treat repeated reads of one tag
     * as the same element while the count changes through setInvTimes.
     */
    int invTimes = 1;

    public int getInvTimes() {
        return invTimes;
    }

    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        // Two tags are equal when both EPC and TID match, with null matching null through
        // Objects.equals.
        return Objects.equals(EPC, tag.EPC) &&
                Objects.equals(TID, tag.TID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(EPC, TID);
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

        /**
         * Sets only EPC and TID, so every built tag keeps invTimes at 1.
         */
        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }
    }
}
