/*
 * Models an inventory data report as six nested records: statistics, a tag header, EPC, XPC and
 * TID blocks, and a finish marker. Each record renders its string fields by concatenation in
 * toString. valueOfTLV2Bytes joins the six renderings in a fixed order, so each record must be
 * non-null before it is called. When getTLVs is non-null, toBean replaces all six with fresh
 * instances whose string fields start at null, and values reach them only through the nested
 * setters.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public class InventoryTransDataPayload extends AbsPayload{

    /**
     * Non-static inner class: an instance needs an enclosing payload, as in payload.new
     * Statistics(), and is visible only inside this package. toString concatenates the nineteen
     * fields in declaration order with no separator, so a null field renders as the text null.
     */
    class Statistics {
        /**
         * The order of this declaration matches the order toString emits. A new field must go into
         * both places at the same position, or the output layout shifts.
         */
        String timestamp,roundCnt,tuningStatus,rssiLogMean,sensitivity,Q,frequency,
                adc,tagCnt,emptySlotCnt,slotCnt,collisionCnt,preambleErrCnt,crcErrCnt,
                headerErrCnt,rxCountErrCnt,resendAckCnt,noiseSuspicionCnt,temperature;

        @Override
        public String toString() {
            return  timestamp +  roundCnt +  tuningStatus +  rssiLogMean +  sensitivity +  Q +
                    frequency +  adc +  tagCnt +  emptySlotCnt +  slotCnt +  collisionCnt +
                    preambleErrCnt +  crcErrCnt +  headerErrCnt +  rxCountErrCnt +  resendAckCnt +
                    noiseSuspicionCnt +  temperature;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getRoundCnt() {
            return roundCnt;
        }

        public void setRoundCnt(String roundCnt) {
            this.roundCnt = roundCnt;
        }

        public String getTuningStatus() {
            return tuningStatus;
        }

        public void setTuningStatus(String tuningStatus) {
            this.tuningStatus = tuningStatus;
        }

        public String getRssiLogMean() {
            return rssiLogMean;
        }

        public void setRssiLogMean(String rssiLogMean) {
            this.rssiLogMean = rssiLogMean;
        }

        public String getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(String sensitivity) {
            this.sensitivity = sensitivity;
        }

        public String getQ() {
            return Q;
        }

        /**
         * The parameter is lower-case q, so the plain assignment reaches the upper-case field
         * without this.
         */
        public void setQ(String q) {
            Q = q;
        }

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public String getAdc() {
            return adc;
        }

        public void setAdc(String adc) {
            this.adc = adc;
        }

        public String getTagCnt() {
            return tagCnt;
        }

        public void setTagCnt(String tagCnt) {
            this.tagCnt = tagCnt;
        }

        public String getEmptySlotCnt() {
            return emptySlotCnt;
        }

        public void setEmptySlotCnt(String emptySlotCnt) {
            this.emptySlotCnt = emptySlotCnt;
        }

        public String getSlotCnt() {
            return slotCnt;
        }

        public void setSlotCnt(String slotCnt) {
            this.slotCnt = slotCnt;
        }

        public String getCollisionCnt() {
            return collisionCnt;
        }

        public void setCollisionCnt(String collisionCnt) {
            this.collisionCnt = collisionCnt;
        }

        public String getPreambleErrCnt() {
            return preambleErrCnt;
        }

        public void setPreambleErrCnt(String preambleErrCnt) {
            this.preambleErrCnt = preambleErrCnt;
        }

        public String getCrcErrCnt() {
            return crcErrCnt;
        }

        public void setCrcErrCnt(String crcErrCnt) {
            this.crcErrCnt = crcErrCnt;
        }

        public String getHeaderErrCnt() {
            return headerErrCnt;
        }

        public void setHeaderErrCnt(String headerErrCnt) {
            this.headerErrCnt = headerErrCnt;
        }

        public String getRxCountErrCnt() {
            return rxCountErrCnt;
        }

        public void setRxCountErrCnt(String rxCountErrCnt) {
            this.rxCountErrCnt = rxCountErrCnt;
        }

        public String getResendAckCnt() {
            return resendAckCnt;
        }

        public void setResendAckCnt(String resendAckCnt) {
            this.resendAckCnt = resendAckCnt;
        }

        public String getNoiseSuspicionCnt() {
            return noiseSuspicionCnt;
        }

        public void setNoiseSuspicionCnt(String noiseSuspicionCnt) {
            this.noiseSuspicionCnt = noiseSuspicionCnt;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }

    /**
     * Per-tag header record. toString emits its nine fields in this order: slotId, timestamp,
     * antenna, Agc, the four RSSI values, then pc, with no separator. Like the other nested
     * records, it is a non-static inner class tied to an enclosing payload.
     */
    class InvTagHead {
        String slotId, timestamp,antenna,Agc,rssiLogI,rssiLogQ,rssiLinI,rssiLinQ,pc;

        @Override
        public String toString() {
            return  slotId +  timestamp + antenna +  Agc +  rssiLogI +  rssiLogQ +  rssiLinI +  rssiLinQ + pc;
        }

        public String getSlotId() {
            return slotId;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getAntenna() {
            return antenna;
        }

        public void setAntenna(String antenna) {
            this.antenna = antenna;
        }

        public String getAgc() {
            return Agc;
        }

        /**
         * The parameter is lower-case agc, so the assignment reaches the upper-case field Agc
         * without this.
         */
        public void setAgc(String agc) {
            Agc = agc;
        }

        public String getRssiLogI() {
            return rssiLogI;
        }

        public void setRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
        }

        public String getRssiLogQ() {
            return rssiLogQ;
        }

        public void setRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
        }

        public String getRssiLinI() {
            return rssiLinI;
        }

        public void setRssiLinI(String rssiLinI) {
            this.rssiLinI = rssiLinI;
        }

        public String getRssiLinQ() {
            return rssiLinQ;
        }

        public void setRssiLinQ(String rssiLinQ) {
            this.rssiLinQ = rssiLinQ;
        }

        public String getPc() {
            return pc;
        }

        public void setPc(String pc) {
            this.pc = pc;
        }
    }

    /**
     * Length-and-data pair. toString puts length before data, so length "02" with data "AABB"
     * yields "02AABB".
     */
    class TagEPC {
        String length, data;

        @Override
        public String toString() {
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Same length-then-data layout and toString as TagEPC.
     */
    class TagXPC {
        String length, data;
        @Override
        public String toString() {
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Same length-then-data layout and toString as TagEPC and TagXPC.
     */
    class TagTID {
        String length, data;

        @Override
        public String toString() {
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Has no fields, and its toString returns an empty string, so it adds nothing to
     * valueOfTLV2Bytes. It must still be non-null there, because toString is called on it.
     */
    class InvFinished {
        @Override
        public String toString() {
            return "";
        }
    }


    /**
     * Each record starts null and stays null until a setter assigns it or toBean creates it.
     */
    Statistics    statistics;
    InvTagHead   invTagHead;
    TagEPC       tagEPC;
    TagXPC       tagXPC;
    TagTID       tagTID;
    InvFinished   invFinished;

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public InvTagHead getInvTagHead() {
        return invTagHead;
    }

    public void setInvTagHead(InvTagHead invTagHead) {
        this.invTagHead = invTagHead;
    }

    public TagEPC getTagEPC() {
        return tagEPC;
    }

    public void setTagEPC(TagEPC tagEPC) {
        this.tagEPC = tagEPC;
    }

    public TagXPC getTagXPC() {
        return tagXPC;
    }

    public void setTagXPC(TagXPC tagXPC) {
        this.tagXPC = tagXPC;
    }

    public TagTID getTagTID() {
        return tagTID;
    }

    public void setTagTID(TagTID tagTID) {
        this.tagTID = tagTID;
    }

    public InvFinished getInvFinished() {
        return invFinished;
    }

    public void setInvFinished(InvFinished invFinished) {
        this.invFinished = invFinished;
    }

    /**
     * The output order is statistics, invTagHead, tagEPC, tagXPC, tagTID, invFinished. Calling
     * toString on a null record throws NullPointerException, so all six must be set or created by
     * toBean first.
     */
    @Override
    public String valueOfTLV2Bytes() {
        return statistics.toString() + invTagHead.toString() + tagEPC.toString()
                +tagXPC.toString() + tagTID.toString() + invFinished.toString();
    }

    /**
     * Acts only when getTLVs is non-null. Each call then discards the previous records and any
     * values set in them, replacing them with new instances whose fields are null.
     */
    @Override
    public void toBean() {
        if (null != getTLVs()) {

            this.statistics = new Statistics();
            this.invTagHead = new InvTagHead();
            this.tagEPC = new TagEPC();
            this.tagXPC = new TagXPC();
            this.tagTID = new TagTID();
            this.invFinished = new InvFinished();

        }
    }

}
