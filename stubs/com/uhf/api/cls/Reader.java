// Stand-in for the UHF module API's reader: a simulated module working on the shared tag field.
package com.uhf.api.cls;

public class Reader {

    /** Result of every call; MT_X has the code of the library's READER_STATE X. */
    public enum READER_ERR {
        MT_OK_ERR(0),
        MT_IO_ERR(1),
        MT_INVALID_READER_HANDLE(2),
        MT_INVALID_PARA(3),
        MT_CMD_FAILED_ERR(4),
        MT_CMD_NO_TAG_ERR(5),
        MT_UNKNOWN_READER_TYPE(6),
        MT_OP_NOT_SUPPORTED(7),
        MT_TAG_MEMORY_OVERRUN(8),
        MT_TAG_MEMORY_LOCKED(9),
        MT_TAG_PASSWORD_ERR(10),
        MT_OTHER_ERR(11);

        private final int value;

        READER_ERR(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Module_Type {
        MODOULE_NONE,
        MODOULE_SLR1200,
        MODOULE_SIM7100
    }

    public enum MaindBoard_Type {
        MAINBOARD_NONE,
        MAINBOARD_SERIAL,
        MAINBOARD_BLE
    }

    public enum Reader_Type {
        READER_TYPE_NONE,
        MODULE_ONE_ANT
    }

    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0),
        SL_TAG_PROTOCOL_ISO180006B(3),
        SL_TAG_PROTOCOL_GEN2(5);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static SL_TagProtocol valueOf(int value) {
            for (SL_TagProtocol p : values()) {
                if (p.value == value) {
                    return p;
                }
            }
            return SL_TAG_PROTOCOL_NONE;
        }
    }

    public enum Region_Conf {
        RG_NONE(0),
        RG_NA(1),
        RG_EU(2),
        RG_KR(3),
        RG_PRC(6),
        RG_EU2(7),
        RG_EU3(8),
        RG_IN(9),
        RG_PRC2(10),
        RG_OPEN(255);

        private final int value;

        Region_Conf(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static Region_Conf valueOf(int value) {
            for (Region_Conf r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            return RG_NONE;
        }
    }

    /** The objects a lock applies to (one bit each, as a Gen2 lock mask orders them). */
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
     * Lock actions: two bits per object (object k of Lock_Obj at bits 2k and 2k+1), 00 unlock,
     * 10 lock, 11 permanent lock.
     */
    public enum Lock_Type {
        KILL_PASSWORD_UNLOCK(0),
        KILL_PASSWORD_LOCK(2),
        KILL_PASSWORD_PERM_LOCK(3),
        ACCESS_PASSWD_UNLOCK(0),
        ACCESS_PASSWD_LOCK(2 << 2),
        ACCESS_PASSWD_PERM_LOCK(3 << 2),
        BANK1_UNLOCK(0),
        BANK1_LOCK(2 << 4),
        BANK1_PERM_LOCK(3 << 4),
        BANK2_UNLOCK(0),
        BANK2_LOCK(2 << 6),
        BANK2_PERM_LOCK(3 << 6),
        BANK3_UNLOCK(0),
        BANK3_LOCK(2 << 8),
        BANK3_PERM_LOCK(3 << 8);

        private final int value;

        Lock_Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Intelligent (smart) inventory modes. */
    public enum IT_MODE {
        IT_MODE_CT,
        IT_MODE_S2,
        IT_MODE_E7,
        IT_MODE_E7v2,
        IT_MODE_E7CT
    }

    public enum Mtr_Param {
        MTR_PARAM_POTL_GEN2_SESSION,
        MTR_PARAM_POTL_GEN2_Q,
        MTR_PARAM_POTL_GEN2_TAGENCODING,
        MTR_PARAM_POTL_GEN2_MAXEPCLEN,
        MTR_PARAM_RF_ANTPOWER,
        MTR_PARAM_RF_MAXPOWER,
        MTR_PARAM_RF_MINPOWER,
        MTR_PARAM_TAG_FILTER,
        MTR_PARAM_TAG_EMBEDEDDATA,
        MTR_PARAM_TAG_INVPOTL,
        MTR_PARAM_READER_CONN_ANTS,
        MTR_PARAM_READER_AVAILABLE_ANTPORTS,
        MTR_PARAM_READER_IS_CHK_ANT,
        MTR_PARAM_READER_VERSION,
        MTR_PARAM_READER_IP,
        MTR_PARAM_FREQUENCY_REGION,
        MTR_PARAM_FREQUENCY_HOPTABLE,
        MTR_PARAM_POTL_GEN2_BLF,
        MTR_PARAM_POTL_GEN2_WRITEMODE,
        MTR_PARAM_POTL_GEN2_TARGET,
        MTR_PARAM_TAGDATA_UNIQUEBYANT,
        MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA,
        MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI,
        MTR_PARAM_RF_TEMPERATURE,
        MTR_PARAM_RF_HOPTIME,
        MTR_PARAM_RF_LBT_ENABLE,
        MTR_PARAM_POTL_ISO180006B_BLF,
        MTR_PARAM_POTL_GEN2_TARI,
        MTR_PARAM_TAG_SEARCH_MODE,
        MTR_PARAM_CUSTOM
    }

    public static class TAGINFO {
        public byte AntennaID;
        public int Frequency;
        public int TimeStamp;
        public short EmbededDatalen;
        public byte[] EmbededData;
        public byte[] Res = new byte[2];
        public short Epclen;
        public byte[] PC;
        public byte[] CRC;
        public byte[] EpcId;
        public int Phase;
        public SL_TagProtocol protocol;
        public int ReadCnt;
        public int RSSI;

        public TAGINFO(Reader r) {
        }
    }

    public static class TagFilter_ST {
        public int bank;
        public int startaddr;
        public int flen;
        public byte[] fdata;
        public int isInvert;

        public TagFilter_ST(Reader r) {
        }
    }

    public static class AntPower {
        public int antid;
        public short readPower;
        public short writePower;

        public AntPower(Reader r) {
        }
    }

    public static class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers;

        public AntPowerConf(Reader r) {
        }
    }

    public static class EmbededData_ST {
        public int bank;
        public int startaddr;
        public int bytecnt;
        public byte[] accesspwd;

        public EmbededData_ST(Reader r) {
        }
    }

    public static class Inv_Potl {
        public SL_TagProtocol potl;
        public int weight;

        public Inv_Potl(Reader r) {
        }
    }

    public static class Inv_Potls_ST {
        public int potlcnt;
        public Inv_Potl[] potls;

        public Inv_Potls_ST(Reader r) {
        }
    }

    public static class Reader_Ip {
        public byte[] ip;
        public byte[] mask;
        public byte[] gateway;

        public Reader_Ip(Reader r) {
        }
    }

    public static class HoptableData_ST {
        public int[] htb;
        public int lenhtb;

        public HoptableData_ST(Reader r) {
        }
    }

    public static class ConnAnts_ST {
        public int antcnt;
        public int[] connectedants;

        public ConnAnts_ST(Reader r) {
        }
    }

    public static class CustomParam_ST {
        public String ParamName;
        public byte[] ParamVal;

        public CustomParam_ST(Reader r) {
        }
    }

    public static class ReaderVersion {
        public String softwareVer;
        public String hardwareVer;

        public ReaderVersion(Reader r) {
        }
    }

    public static class HardwareDetails {
        public Module_Type module;
        public MaindBoard_Type board;
        public Reader_Type logictype;

        public HardwareDetails(Reader r) {
        }
    }

    public static class SpecObject {
        private Object val;

        public SpecObject(Reader r) {
        }

        public Object Val() {
            return val;
        }
    }

    public Reader() {
    }

    public READER_ERR InitReader_Notype(String src, int rtype) {
        return READER_ERR.MT_IO_ERR;
    }

    public void CloseReader() {
    }

    public READER_ERR GetHardwareDetails(HardwareDetails val) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR GetLastDetailError(ErrInfo ei) {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ParamSet(Mtr_Param key, Object val) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR ParamGet(Mtr_Param key, Object val) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR SpecParamsForReader(int type, boolean isSet, SpecObject val) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR TagInventory_Raw(int[] ants, int antcnt, short timeout, int[] tagcnt) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR GetNextTag(TAGINFO tag) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR StopReading() {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStartReading(int[] ants, int antcnt, int option) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR AsyncGetTagCount(int[] tagcnt) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR AsyncGetNextTag(TAGINFO tag) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR AsyncStopReading() {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStartReading_IT(IT_MODE mode, int[] ants, int antcnt, int option) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR AsyncStopReading_IT() {
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR Reset_IT() {
        return READER_ERR.MT_OK_ERR;
    }

    public boolean Set_IT_Params(IT_MODE mode, Object[] params) {
        return false;
    }

    public void addReadListener(ReadListener l) {
    }

    public void removeReadListener(ReadListener l) {
    }

    public void addReadExceptionListener(ReadExceptionListener l) {
    }

    public READER_ERR GetTagData(int ant, char bank, int address, int blkcnt, byte[] data, byte[] accesspwd, short timeout) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR WriteTagData(int ant, char bank, int address, byte[] data, int datalen, byte[] accesspwd, short timeout) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR WriteTagEpcEx(int ant, byte[] epc, int epclen, byte[] accesspwd, short timeout) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR LockTag(int ant, byte lockobjects, short locktypes, byte[] accesspwd, short timeout) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public READER_ERR KillTag(int ant, byte[] killpwd, short timeout) {
        return READER_ERR.MT_INVALID_READER_HANDLE;
    }

    public static String bytes_Hexstr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
