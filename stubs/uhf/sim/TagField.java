// Stand-in: the simulated tags in a reader's field, shared by every reader stand-in under stubs/.
package uhf.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Gen2 tags that a simulated reader sees, read from the system property {@value #PROPERTY}:
 * tags separated by ';', each "EPC[,TID[,USER[,KILLPWD[,ACCESSPWD]]]]" in hex (empty items keep
 * their default). No property, no tags. One field serves every reader stand-in of the run; tag
 * operations act on the first live tag that passes the caller's filter.
 */
public final class TagField {
    public static final String PROPERTY = "uhf.sim.tags";

    public static final int OK = 0;
    public static final int NO_TAG = 1;
    public static final int MEM_OVERRUN = 2;
    public static final int MEM_LOCKED = 3;
    public static final int BAD_PASSWORD = 4;

    /** CRC, PC and the longest EPC (496 bits), in bytes. */
    private static final int MAX_EPC_BANK = 66;

    public static final int BANK_RESERVED = 0, BANK_EPC = 1, BANK_TID = 2, BANK_USER = 3;
    /** Lock objects, as the library's UHFReader.Lock_Obj bits. */
    public static final int OBJ_KILL_PWD = 1, OBJ_ACCESS_PWD = 2, OBJ_EPC = 4, OBJ_TID = 8, OBJ_USER = 16;
    /** Lock states of an object. */
    public static final int UNLOCKED = 0, LOCKED = 1, PERM_LOCKED = 2;

    private static TagField sField;
    private static String sLoadedFrom;

    private final List<Tag> tags = new ArrayList<>();

    /** The field for the property's current value; a new value gives a new field. */
    public static synchronized TagField get() {
        String spec = System.getProperty(PROPERTY, "");
        if (sField == null || !spec.equals(sLoadedFrom)) {
            sField = new TagField(spec);
            sLoadedFrom = spec;
        }
        return sField;
    }

    private TagField(String spec) {
        for (String item : spec.split(";")) {
            if (!item.trim().isEmpty()) {
                tags.add(new Tag(item.trim().split(",", -1)));
            }
        }
    }

    /** Which tags a reader's select or filter lets through: bits of one bank compared with data. */
    public static class Filter {
        public int bank;
        public int bitAddress;
        public int bitLength;
        public byte[] data;
        public boolean invert;

        public Filter(int bank, int bitAddress, int bitLength, byte[] data, boolean invert) {
            this.bank = bank;
            this.bitAddress = bitAddress;
            this.bitLength = bitLength;
            this.data = data;
            this.invert = invert;
        }

        boolean matches(Tag tag) {
            if (data == null || bitLength <= 0) {
                return true;
            }
            byte[] mem = tag.bank(bank);
            boolean same = mem != null && bitAddress >= 0 && bitAddress + bitLength <= mem.length * 8
                    && bitLength <= data.length * 8;
            for (int i = 0; same && i < bitLength; i++) {
                same = bit(mem, bitAddress + i) == bit(data, i);
            }
            return same != invert;
        }

        private static int bit(byte[] b, int i) {
            return (b[i / 8] >> (7 - i % 8)) & 1;
        }
    }

    /** One tag: its four banks, a lock state per object and whether it was killed. */
    public static final class Tag {
        private final byte[] reserved = new byte[8];
        private byte[] epcBank;
        private byte[] tid;
        private byte[] user;
        private final int[] locks = new int[5];
        private boolean killed;

        Tag(String[] parts) {
            byte[] epc = hex(parts[0]);
            tid = parts.length > 1 && !parts[1].isEmpty() ? hex(parts[1])
                    : concat(hex("E2801100"), Arrays.copyOfRange(epc, Math.max(0, epc.length - 4), epc.length));
            user = parts.length > 2 && !parts[2].isEmpty() ? hex(parts[2]) : new byte[16];
            if (parts.length > 3 && !parts[3].isEmpty()) {
                System.arraycopy(hex(parts[3]), 0, reserved, 0, 4);
            }
            if (parts.length > 4 && !parts[4].isEmpty()) {
                System.arraycopy(hex(parts[4]), 0, reserved, 4, 4);
            }
            setEpc(epc);
        }

        public synchronized byte[] epc() {
            int words = (epcBank[2] & 0xFF) >> 3;
            return Arrays.copyOfRange(epcBank, 4, Math.min(epcBank.length, 4 + words * 2));
        }

        public synchronized byte[] pc() {
            return Arrays.copyOfRange(epcBank, 2, 4);
        }

        public synchronized byte[] crc() {
            return Arrays.copyOfRange(epcBank, 0, 2);
        }

        public synchronized byte[] tid() {
            return tid.clone();
        }

        /** A copy of the bank's memory, null for a bank number no tag has. */
        public synchronized byte[] read(int bank) {
            byte[] mem = bank(bank);
            return mem == null ? null : mem.clone();
        }

        public synchronized boolean isKilled() {
            return killed;
        }

        private byte[] bank(int bank) {
            switch (bank) {
                case BANK_RESERVED: return reserved;
                case BANK_EPC: return epcBank;
                case BANK_TID: return tid;
                case BANK_USER: return user;
                default: return null;
            }
        }

        private void setEpc(byte[] epc) {
            int words = (epc.length + 1) / 2;
            byte[] bank = new byte[4 + words * 2];
            System.arraycopy(epc, 0, bank, 4, epc.length);
            bank[2] = (byte) (words << 3);
            epcBank = bank;
            updateCrc();
        }

        private void updateCrc() {
            int words = (epcBank[2] & 0xFF) >> 3;
            int crc = crc16(epcBank, 2, Math.min(epcBank.length - 2, 2 + words * 2));
            epcBank[0] = (byte) (crc >> 8);
            epcBank[1] = (byte) crc;
        }

        private boolean accessGranted(byte[] pwd) {
            return Arrays.equals(Arrays.copyOfRange(reserved, 4, 8), password(pwd));
        }
    }

    /** The live tags that pass the filter (null lets every tag through), in field order. */
    public synchronized List<Tag> inventory(Filter filter) {
        List<Tag> seen = new ArrayList<>();
        for (Tag tag : tags) {
            if (!tag.killed && (filter == null || filter.matches(tag))) {
                seen.add(tag);
            }
        }
        return seen;
    }

    /** Reads words of a bank from the first tag that passes the filter into out. */
    public synchronized int read(Filter filter, int bank, int wordAddress, int wordCount, byte[] accessPwd, byte[] out) {
        Tag tag = first(filter);
        if (tag == null) {
            return NO_TAG;
        }
        byte[] mem = tag.bank(bank);
        if (mem == null || wordAddress < 0 || wordCount < 0 || (wordAddress + wordCount) * 2 > mem.length
                || out.length < wordCount * 2) {
            return MEM_OVERRUN;
        }
        if (bank == BANK_RESERVED && !passwordReadable(tag, wordAddress, wordCount, accessPwd)) {
            return MEM_LOCKED;
        }
        System.arraycopy(mem, wordAddress * 2, out, 0, wordCount * 2);
        return OK;
    }

    /** Writes whole words (data is padded to a word) into a bank of the first tag that passes. */
    public synchronized int write(Filter filter, int bank, int wordAddress, byte[] data, byte[] accessPwd) {
        Tag tag = first(filter);
        if (tag == null) {
            return NO_TAG;
        }
        byte[] words = Arrays.copyOf(data, (data.length + 1) / 2 * 2);
        if (bank == BANK_EPC && wordAddress >= 0 && tag.epcBank.length < wordAddress * 2 + words.length
                && wordAddress * 2 + words.length <= MAX_EPC_BANK) {
            tag.epcBank = Arrays.copyOf(tag.epcBank, wordAddress * 2 + words.length);
        }
        byte[] mem = tag.bank(bank);
        if (mem == null || wordAddress < 0 || wordAddress * 2 + words.length > mem.length) {
            return MEM_OVERRUN;
        }
        if (!writable(tag, bank, wordAddress, words.length / 2, accessPwd)) {
            return MEM_LOCKED;
        }
        System.arraycopy(words, 0, mem, wordAddress * 2, words.length);
        if (bank == BANK_EPC) {
            tag.updateCrc();
        }
        return OK;
    }

    /** Replaces the EPC (PC length and CRC follow) of the first tag that passes the filter. */
    public synchronized int writeEpc(Filter filter, byte[] epc, byte[] accessPwd) {
        Tag tag = first(filter);
        if (tag == null) {
            return NO_TAG;
        }
        if (!writable(tag, BANK_EPC, 1, 1, accessPwd)) {
            return MEM_LOCKED;
        }
        tag.setEpc(epc);
        return OK;
    }

    /**
     * Sets the lock state of every object in the mask (OBJ_* bits) to state, after the access
     * password check; a permanently locked object keeps its state.
     */
    public synchronized int lock(Filter filter, int objects, int state, byte[] accessPwd) {
        Tag tag = first(filter);
        if (tag == null) {
            return NO_TAG;
        }
        if (!tag.accessGranted(accessPwd)) {
            return BAD_PASSWORD;
        }
        for (int i = 0; i < tag.locks.length; i++) {
            if ((objects & (1 << i)) != 0 && tag.locks[i] == PERM_LOCKED && state != PERM_LOCKED) {
                return MEM_LOCKED;
            }
        }
        for (int i = 0; i < tag.locks.length; i++) {
            if ((objects & (1 << i)) != 0) {
                tag.locks[i] = state;
            }
        }
        return OK;
    }

    /** Kills the first tag that passes the filter when the (non-zero) kill password matches. */
    public synchronized int kill(Filter filter, byte[] killPwd) {
        Tag tag = first(filter);
        if (tag == null) {
            return NO_TAG;
        }
        byte[] own = Arrays.copyOfRange(tag.reserved, 0, 4);
        if (Arrays.equals(own, new byte[4]) || !Arrays.equals(own, password(killPwd))) {
            return BAD_PASSWORD;
        }
        tag.killed = true;
        return OK;
    }

    private Tag first(Filter filter) {
        List<Tag> seen = inventory(filter);
        return seen.isEmpty() ? null : seen.get(0);
    }

    private static int lockIndex(int bank, int wordAddress) {
        switch (bank) {
            case BANK_RESERVED: return wordAddress < 2 ? 0 : 1;
            case BANK_EPC: return 2;
            case BANK_TID: return 3;
            default: return 4;
        }
    }

    private static boolean passwordReadable(Tag tag, int wordAddress, int wordCount, byte[] accessPwd) {
        for (int w = wordAddress; w < wordAddress + wordCount; w++) {
            int state = tag.locks[lockIndex(BANK_RESERVED, w)];
            if (state != UNLOCKED && (state == PERM_LOCKED || !tag.accessGranted(accessPwd))) {
                return false;
            }
        }
        return true;
    }

    private static boolean writable(Tag tag, int bank, int wordAddress, int wordCount, byte[] accessPwd) {
        for (int w = wordAddress; w < wordAddress + Math.max(1, wordCount); w++) {
            int state = tag.locks[lockIndex(bank, w)];
            if (state == PERM_LOCKED || (state == LOCKED && !tag.accessGranted(accessPwd))) {
                return false;
            }
        }
        return true;
    }

    /** A password as four bytes; null or short input counts as zeros. */
    private static byte[] password(byte[] pwd) {
        return pwd == null ? new byte[4] : Arrays.copyOf(pwd, 4);
    }

    /** Gen2 CRC-16 (CCITT, preset 0xFFFF, complemented) over b[from..to). */
    static int crc16(byte[] b, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xFFFF;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
