/*
 * Builds the payload text for tag read, write, lock and kill commands. Each concrete command joins
 * a filter string with a detail string. The filter picks the target tag by password, memory bank,
 * bit range and value. The detail carries the operation's own fields plus timeout and antenna, and
 * the inherited BaseCMD prepends the sub tag and frames and sends the result. The detail classes
 * form a chain: TagOperationDetail gives "T" and "N", TagOperationDetail_RWL adds the bank "X",
 * and TagOperationDetail_RW adds the start word "Y", so each command uses only the getters its
 * level supplies.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public abstract class TagOperation extends URF520CMDs.BaseCMD {
    protected TagOperationFilter filter;
    public TagOperation(TagOperationFilter filter, ICommunication communication) {
        super(communication);
        this.filter = filter;
    }

    /**
     * The payload is the filter text followed directly by the detail text, with no separator. For
     * a default EPC filter and a TagRead of six TID words from word 0, it is hex(pwd) +
     * "W0M32P96L" + hex(value) + "V" + "2X0Y6Z1000T1N".
     */
    @Override
    String data() {
        return
            getFilter() + getDetail();
    }

    /**
     * Calls toString() directly, so a null filter makes data() throw a NullPointerException;
     * subclasses can override this to change the filter part.
     */
    protected String getFilter () {
        return filter.toString();
    }
    protected abstract String getDetail();

    /**
     * The package-private m, startBit and lenBit are read directly by the Inv and Kill copy
     * constructors, which pass the same value and pwd array references along.
     */
    public static class TagOperationFilter {
        URF520CMDs.MemoryAreaFilter m;
        int startBit;
        int lenBit;

        public byte[] v;
        public byte[] pwd;

        public TagOperationFilter(URF520CMDs.MemoryAreaFilter memoryArea, int startBit, int lenBit, byte[] value, byte[] pwd) {
            this.m = memoryArea;
            this.startBit = startBit;
            this.lenBit = lenBit;
            this.v = value;
            this.pwd = pwd;
        }

        public TagOperationFilter(byte[] value) {
            // Default filter on the EPC filter bank (ordinal 0), starting at bit 32 and 96 bits
            // long, with a four-byte zero password array.
            this(URF520CMDs.MemoryAreaFilter.EPC, 32, 96, value, new byte[]{0, 0, 0, 0});
        }

        @Override
        public String toString() {
            // The letter after the password is "K" only when the runtime class's simple name is
            // exactly TagOperationFilterKill, and "W" otherwise, TagOperationFilterInv included.
            // The bank is the MemoryAreaFilter ordinal (EPC 0, TID 1, USER 2) and numbers are
            // written in decimal, so the default filter gives hex(pwd) + "W0M32P96L" + hex(value)
            // + "V".
            return
                HexUtil.bytes2HexString(pwd) +
                    (TagOperationFilterKill.class.getSimpleName().equals(this.getClass().getSimpleName())?"K":"W") +
                    m.ordinal() + "M" +
                    startBit + "P" +
                    lenBit + "L" +
                    HexUtil.bytes2HexString(v) + "V";
        }
    }

    public static class TagOperationFilterInv extends TagOperationFilter {

        boolean isReverse = false;

        public TagOperationFilterInv(URF520CMDs.MemoryAreaFilter memoryArea, int startBit, int lenBit, byte[] value, byte[] pwd, boolean isReverse) {
            super(memoryArea, startBit, lenBit, value, pwd);
            this.isReverse = isReverse;
        }

        public TagOperationFilterInv(TagOperationFilter filter, boolean isReverse) {
            this(filter.m, filter.startBit, filter.lenBit, filter.v, filter.pwd, isReverse);
        }

        @Override
        public String toString() {
            // Appends the reverse flag after the base text's closing "V", giving "...V1R" when
            // isReverse is true and "...V0R" otherwise.
            return super.toString() + (isReverse?1:0) + "R";

        }
    }

    public static class TagOperationFilterKill extends TagOperationFilter {
        public TagOperationFilterKill(URF520CMDs.MemoryAreaFilter memoryArea, int startBit, int lenBit, byte[] value, byte[] pwd) {
            super(memoryArea, startBit, lenBit, value, pwd);
        }

        public TagOperationFilterKill(TagOperationFilter filter) {
            // Copying any filter into this class switches its text from "W" to "K" while keeping
            // bank, range, value and password.
            this(filter.m, filter.startBit, filter.lenBit, filter.v, filter.pwd);
        }
    }

    /**
     * Holds the two fields every operation ends with; the short constructors of the public
     * subclasses default timeout to 1000 and antId to 1, written as "1000T1N".
     */
    static class TagOperationDetail {
        private int timeout;
        private int antId;
        public TagOperationDetail(int timeout, int antId) {
            this.timeout = timeout;
            this.antId = antId;
        }

        protected String getTO() {
            return timeout + "T";
        }

        protected String getAntId() {
            return antId + "N";
        }
    }

    static class TagOperationDetail_RWL extends TagOperationDetail {
        private URF520CMDs.MemoryArea memoryArea;
        public TagOperationDetail_RWL(int timeout, int antId, URF520CMDs.MemoryArea memoryArea) {
            super(timeout, antId);
            this.memoryArea = memoryArea;
        }

        protected String getM () {
            // Uses the MemoryArea ordinal (RFU 0, EPC 1, TID 2, USER 3), which numbers banks
            // differently from the filter's MemoryAreaFilter, so EPC is "1X" here but "0M" in the
            // filter.
            return memoryArea.ordinal() + "X";
        }
    }

    static class TagOperationDetail_RW extends TagOperationDetail_RWL {
        public TagOperationDetail_RW(int timeout, int antId, URF520CMDs.MemoryArea memoryArea, int startWord) {
            super(timeout, antId,memoryArea);
            this.startWord = startWord;
        }

        private int startWord;

        protected String getStartWord () {
            return startWord + "Y";
        }
    }


    public static class ReadOperationDetail extends TagOperationDetail_RW {
        private int lenWord;
        public ReadOperationDetail(int timeout, int antId, URF520CMDs.MemoryArea memoryArea, int startWord, int lenWord) {
            super(timeout, antId,memoryArea,startWord);
            this.lenWord = lenWord;
        }

        public ReadOperationDetail(URF520CMDs.MemoryArea memoryArea, int startWord, int lenWord) {
            this(1000, 1, memoryArea, startWord, lenWord);
        }

        protected String getLenWord() {
            return lenWord + "Z";
        }
    }

    public static class WriteOperationDetail extends TagOperationDetail_RW {
        private byte[] valueWord;

        public WriteOperationDetail(int timeout, int antId, URF520CMDs.MemoryArea memoryArea, int startWord, byte[] valueWord) {
            super(timeout, antId,memoryArea,startWord);
            this.valueWord = valueWord;
        }

        public WriteOperationDetail(URF520CMDs.MemoryArea memoryArea, int startWord, byte[] valueWord) {
            this(1000, 1, memoryArea, startWord, valueWord);
        }

        protected String getValueWord() {
            // The write value goes as hex text of the bytes followed by "Z", the same letter
            // TagRead uses for a word count.
            return HexUtil.bytes2HexString(valueWord) + "Z";
        }
    }

    public enum MemoryAreaLock {
        /**
         * MemoryAreaLock (EPC 0 to KILL_PWD 3) and LockOperator (LOCK 0 to UNLOCK_PEM 3) are both
         * sent by ordinal, so reordering the constants changes what the reader receives.
         */
        EPC,USER,ACCESS_PWD,KILL_PWD
    }

    public enum LockOperator {
        LOCK,UNLOCK,LOCK_PEM,UNLOCK_PEM
    }

    public static class LockOperationDetail extends TagOperationDetail {
        private MemoryAreaLock target;
        private LockOperator operator;

        public LockOperationDetail(int timeout, int antId, MemoryAreaLock target, LockOperator operator) {
            super(timeout, antId);
            this.target = target;
            this.operator = operator;
        }

        public LockOperationDetail(MemoryAreaLock target, LockOperator operator) {
            this(1000, 1, target, operator);
        }

        protected String getMemoryAreaLock() {
            // With defaults, target USER and operator LOCK_PEM give the detail "1X2Y1000T1N".
            return target.ordinal() + "X";
        }

        private String getLockType() {
            return operator.ordinal() + "Y";
        }
    }

    public static class KillOperationDetail extends TagOperationDetail {

        public KillOperationDetail(int timeout, int antId) {
            super(timeout, antId);
        }

        public KillOperationDetail() {
            this(1000, 1);
        }
    }


    public static class TagRead extends TagOperation {

        ReadOperationDetail detail;
        public TagRead(TagOperationFilter filter, ReadOperationDetail detail, ICommunication communication) {
            super(filter, communication);
            this.detail = detail;
        }

        @Override
        protected String getDetail() {
            // Order is bank, start word, word count, timeout, antenna; ReadOperationDetail(TID, 0,
            // 6) yields "2X0Y6Z1000T1N".
            return
                detail.getM() +
                    detail.getStartWord() +
                    detail.getLenWord() +
                    detail.getTO() +
                    detail.getAntId();
        }

        @Override
        String tagSubTag() {
            return "URFTRD";
        }
    }

    public static class TagWrite extends TagOperation {
        WriteOperationDetail detail;

        public TagWrite(TagOperationFilter filter, WriteOperationDetail detail, ICommunication communication) {
            super(filter, communication);
            this.detail = detail;
        }

        @Override
        String tagSubTag() {
            return "URFTWR";
        }

        @Override
        protected String getDetail() {
            // Same order as TagRead, except the hex value replaces the word count: bank USER at
            // word 0 gives "3X0Y" + hex(value) + "Z1000T1N".
            return
                detail.getM() +
                    detail.getStartWord() +
                    detail.getValueWord() +
                    detail.getTO() +
                    detail.getAntId();
        }
    }

    public static class TagLock extends TagOperation {
        LockOperationDetail detail;

        public TagLock(TagOperationFilter filter, LockOperationDetail detail, ICommunication communication) {
            super(filter, communication);
            this.detail = detail;
        }

        @Override
        protected String getDetail() {
            return
                detail.getMemoryAreaLock() +
                    detail.getLockType() +
                    detail.getTO() +
                    detail.getAntId();
        }

        @Override
        String tagSubTag() {
            return "URFTLK";
        }
    }

    public static class TagKill extends TagOperation {

        KillOperationDetail detail;

        /**
         * Taking a TagOperationFilterKill gives the filter text its "K" letter; a plain
         * TagOperationFilter or a TagOperationFilterInv cannot be passed here.
         */
        public TagKill(TagOperationFilterKill filter, KillOperationDetail detail, ICommunication communication) {
            super(filter, communication);
            this.detail = detail;
        }

        @Override
        protected String getDetail() {
            // A kill carries no bank or range of its own, so only timeout and antenna follow the
            // filter, "1000T1N" with defaults.
            return
                detail.getTO() +
                    detail.getAntId();
        }

        @Override
        String tagSubTag() {
            return "URFTKL";
        }
    }
}
