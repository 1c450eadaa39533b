package com.elmeno.uhf.lib;

/**
 * Result codes, banks, lock objects and regions of the library's reader calls.
 */
public class UHFReader {

    /**
     * The result of a reader call. The codes are those of the Silion reader's READER_ERR of the
     * same name (without "MT_").
     */
    public enum READER_STATE {
        OK_ERR(0),
        IO_ERR(1),
        INVALID_READER_HANDLE(2),
        INVALID_PARA(3),
        CMD_FAILED_ERR(4),
        CMD_NO_TAG_ERR(5),
        UNKNOWN_READER_TYPE(6);

        private final int value;

        READER_STATE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * A code no state has gives CMD_FAILED_ERR, never null.
         */
        public static READER_STATE valueOf(int value) {
            for (READER_STATE state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return CMD_FAILED_ERR;
        }
    }

    /**
     * Gen2 memory banks; NONE lies below the valid range.
     */
    public enum BANK_TYPE {
        NONE(-1),
        RESERVED(0),
        EPC(1),
        TID(2),
        USER(3);

        private final int value;

        BANK_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static BANK_TYPE valueOf(int value) {
            for (BANK_TYPE bank : values()) {
                if (bank.value == value) {
                    return bank;
                }
            }
            return NONE;
        }
    }

    /**
     * What a lock applies to; bits that can be or-ed together.
     */
    public enum Lock_Obj {
        LOCK_OBJECT_KILL_PASSWORD(1),
        LOCK_OBJECT_ACCESS_PASSWD(2),
        LOCK_OBJECT_BANK1(4),
        LOCK_OBJECT_BANK2(8),
        LOCK_OBJECT_BANK3(16);

        private final int value;

        Lock_Obj(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * How a lock object is locked.
     */
    public enum Lock_Type {
        UNLOCK(1),
        LOCK(2),
        PERM_LOCK(4);

        private final int value;

        Lock_Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Frequency regions, by the codes that the settings store.
     */
    public enum Region_Conf {
        RG_NONE(0),
        RG_NA(1),
        RG_PRC(6),
        RG_EU3(8),
        RG_PRC2(10),
        RG_OPEN(255);

        private final int value;

        Region_Conf(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}; null or "" gives null.
     */
    public static byte[] Str2Hex(String hex) {
        return HexUtil.hex2byte(hex);
    }

    public static String bytes_Hexstr(byte[] bytes) {
        return HexUtil.bytesToHexString(bytes);
    }
}
