// Stand-in for the UHF module API's reader: a simulated module working on the shared tag field.
package com.uhf.api.cls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import uhf.sim.SilionModules;
import uhf.sim.TagField;

/**
 * A reader module opened by its address (see {@link SilionModules}) that inventories and
 * operates on the tags of the shared {@link TagField}. The stored TAG_FILTER (bank 1..3, start
 * and length in bits from the bank's start) picks the tags for inventory and tag operations.
 */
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
        Object val;

        public SpecObject(Reader r) {
        }

        public Object Val() {
            return val;
        }
    }


    /** Antenna ports of every module. */
    private static final int PORTS = 1;
    /** Time of one inventory round in asynchronous reading, ms. */
    private static final int ROUND_MS = 50;
    private static final int META_RSSI = 0x02, META_FREQ = 0x08, META_PROTOCOL = 0x40, META_EMBEDDED = 0x80;

    /** Channel plans in kHz: first channel, step, count. */
    private static final Map<Region_Conf, int[]> PLANS = new EnumMap<>(Region_Conf.class);

    static {
        PLANS.put(Region_Conf.RG_NA, new int[]{902750, 500, 50});
        PLANS.put(Region_Conf.RG_EU, new int[]{865700, 200, 11});
        PLANS.put(Region_Conf.RG_KR, new int[]{917300, 600, 6});
        PLANS.put(Region_Conf.RG_PRC, new int[]{920625, 250, 16});
        PLANS.put(Region_Conf.RG_EU2, new int[]{869850, 0, 1});
        PLANS.put(Region_Conf.RG_EU3, new int[]{865700, 600, 4});
        PLANS.put(Region_Conf.RG_IN, new int[]{865100, 600, 4});
        PLANS.put(Region_Conf.RG_PRC2, new int[]{840625, 250, 16});
        PLANS.put(Region_Conf.RG_OPEN, new int[]{840000, 500, 241});
    }

    /** Int parameters: default, lowest, highest; a read-only one has lowest above highest. */
    private static final Map<Mtr_Param, int[]> INT_PARAMS = new EnumMap<>(Mtr_Param.class);

    static {
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, new int[]{0, 0, 3});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_Q, new int[]{-1, -1, 15});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, new int[]{2, 0, 255});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, new int[]{496, 96, 496});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_RF_MINPOWER, new int[]{500, 1, 0});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS, new int[]{PORTS, 1, 0});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_BLF, new int[]{250, 40, 640});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, new int[]{0, 0, 3});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_RF_HOPTIME, new int[]{200, 1, 65535});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_RF_LBT_ENABLE, new int[]{0, 0, 1});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF, new int[]{40, 40, 160});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_POTL_GEN2_TARI, new int[]{0, 0, 2});
        INT_PARAMS.put(Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, new int[]{0, 0, 2});
    }

    private static final String CUSTOM_FASTID = "tagcustomcmd/fastid";
    private static final String CUSTOM_FASTMODE = "Reader/Ex10fastmode";
    private static final String CUSTOM_MODULEINFO = "reader/moduleinfo";

    private SilionModules.Module module;
    private Module_Type moduleType = Module_Type.MODOULE_NONE;
    private String lastError = "";
    private int lastCode;
    private final Map<Mtr_Param, Integer> ints = new EnumMap<>(Mtr_Param.class);
    private final Map<String, byte[]> customs = new HashMap<>();
    private final Map<IT_MODE, Object[]> itParams = new EnumMap<>(IT_MODE.class);
    private AntPower[] antPowers;
    private TagFilter_ST filter;
    private EmbededData_ST embedded;
    private SL_TagProtocol[] protocols;
    private Region_Conf region;
    private int[] hoptable;
    private int hop;

    private final List<TAGINFO> syncTags = new ArrayList<>();
    private boolean asyncReading;
    private int asyncOption;
    private final Map<String, TAGINFO> asyncTags = new LinkedHashMap<>();
    private long readStart;

    private ItReading itReading;
    private final Set<String> itReported = new HashSet<>();
    private final List<ReadListener> readListeners = new CopyOnWriteArrayList<>();
    private final List<ReadExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();

    public Reader() {
    }

    /**
     * Opens the module at "device:baud" (a serial module at its baud rate) or at a Bluetooth MAC
     * address; rtype is the antenna count, at least 1.
     */
    public synchronized READER_ERR InitReader_Notype(String src, int rtype) {
        if (src == null || rtype < 1) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad address or reader type");
        }
        String addr = src.trim();
        int baud = -1;
        if (!SilionModules.isBluetoothAddress(addr)) {
            int colon = addr.lastIndexOf(':');
            try {
                baud = Integer.parseInt(addr.substring(colon + 1).trim());
            } catch (RuntimeException e) {
                return fail(READER_ERR.MT_INVALID_PARA, "no baud rate in " + src);
            }
            addr = addr.substring(0, colon);
        }
        SilionModules.Module m = SilionModules.find(addr);
        if (m == null || m.isBluetooth() != (baud < 0) || (baud >= 0 && baud != m.baud)) {
            return fail(READER_ERR.MT_IO_ERR, "no module answers on " + src);
        }
        Module_Type type;
        try {
            type = Module_Type.valueOf(m.type);
        } catch (IllegalArgumentException e) {
            return fail(READER_ERR.MT_UNKNOWN_READER_TYPE, "unknown module " + m.type);
        }
        CloseReader();
        if (!m.open(this)) {
            return fail(READER_ERR.MT_IO_ERR, "port in use: " + src);
        }
        module = m;
        moduleType = type;
        powerOnDefaults();
        return READER_ERR.MT_OK_ERR;
    }

    private void powerOnDefaults() {
        ints.clear();
        for (Map.Entry<Mtr_Param, int[]> e : INT_PARAMS.entrySet()) {
            ints.put(e.getKey(), e.getValue()[0]);
        }
        ints.put(Mtr_Param.MTR_PARAM_RF_MAXPOWER, maxPower());
        customs.clear();
        customs.put(CUSTOM_FASTID, new byte[1]);
        customs.put(CUSTOM_FASTMODE, new byte[22]);
        itParams.clear();
        AntPower p = new AntPower(this);
        p.antid = 1;
        p.readPower = (short) maxPower();
        p.writePower = 2000;
        antPowers = new AntPower[]{p};
        filter = null;
        embedded = null;
        protocols = new SL_TagProtocol[]{SL_TagProtocol.SL_TAG_PROTOCOL_GEN2};
        setRegion(moduleType == Module_Type.MODOULE_SIM7100 ? Region_Conf.RG_PRC : Region_Conf.RG_NA);
    }

    private int maxPower() {
        return moduleType == Module_Type.MODOULE_SIM7100 ? 3300 : 3000;
    }

    private void setRegion(Region_Conf r) {
        region = r;
        int[] plan = PLANS.get(r);
        hoptable = new int[plan[2]];
        for (int i = 0; i < hoptable.length; i++) {
            hoptable[i] = plan[0] + i * plan[1];
        }
        hop = 0;
    }

    public void CloseReader() {
        AsyncStopReading_IT();
        synchronized (this) {
            if (module != null) {
                module.close(this);
            }
            module = null;
            asyncReading = false;
            asyncTags.clear();
            syncTags.clear();
        }
    }

    public synchronized READER_ERR GetHardwareDetails(HardwareDetails val) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        val.module = moduleType;
        val.board = module.isBluetooth() ? MaindBoard_Type.MAINBOARD_BLE : MaindBoard_Type.MAINBOARD_SERIAL;
        val.logictype = Reader_Type.MODULE_ONE_ANT;
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR GetLastDetailError(ErrInfo ei) {
        ei.derrcode = lastCode;
        ei.errstr = lastError;
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR fail(READER_ERR er, String why) {
        lastError = why;
        lastCode = er.value();
        return er;
    }

    private static READER_ERR map(int tagFieldResult) {
        switch (tagFieldResult) {
            case TagField.OK: return READER_ERR.MT_OK_ERR;
            case TagField.NO_TAG: return READER_ERR.MT_CMD_NO_TAG_ERR;
            case TagField.MEM_OVERRUN: return READER_ERR.MT_TAG_MEMORY_OVERRUN;
            case TagField.MEM_LOCKED: return READER_ERR.MT_TAG_MEMORY_LOCKED;
            case TagField.BAD_PASSWORD: return READER_ERR.MT_TAG_PASSWORD_ERR;
            default: return READER_ERR.MT_CMD_FAILED_ERR;
        }
    }

    // ---------------------------------------------------------------- parameters

    /**
     * Sets one parameter from the caller's object: int[] (first value) for the int parameters,
     * AntPowerConf, TagFilter_ST/EmbededData_ST (null clears), Inv_Potls_ST, Region_Conf (resets
     * the hop table to the region's channels), HoptableData_ST, CustomParam_ST.
     */
    public synchronized READER_ERR ParamSet(Mtr_Param key, Object val) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        try {
            switch (key) {
                case MTR_PARAM_RF_ANTPOWER:
                    return setAntPower((AntPowerConf) val);
                case MTR_PARAM_TAG_FILTER:
                    return setFilter((TagFilter_ST) val);
                case MTR_PARAM_TAG_EMBEDEDDATA:
                    return setEmbedded((EmbededData_ST) val);
                case MTR_PARAM_TAG_INVPOTL:
                    return setProtocols((Inv_Potls_ST) val);
                case MTR_PARAM_FREQUENCY_REGION: {
                    Region_Conf r = (Region_Conf) val;
                    if (r == null || !PLANS.containsKey(r)) {
                        return fail(READER_ERR.MT_INVALID_PARA, "region not supported: " + r);
                    }
                    setRegion(r);
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_FREQUENCY_HOPTABLE:
                    return setHoptable((HoptableData_ST) val);
                case MTR_PARAM_CUSTOM:
                    return setCustom((CustomParam_ST) val);
                default:
                    int[] range = INT_PARAMS.get(key);
                    int[] v = (int[]) val;
                    if (range == null || range[1] > range[2]) {
                        return fail(READER_ERR.MT_OP_NOT_SUPPORTED, key + " cannot be set");
                    }
                    if (v == null || v.length == 0 || v[0] < range[1] || v[0] > range[2]) {
                        return fail(READER_ERR.MT_INVALID_PARA, key + " out of range");
                    }
                    ints.put(key, v[0]);
                    return READER_ERR.MT_OK_ERR;
            }
        } catch (ClassCastException e) {
            return fail(READER_ERR.MT_INVALID_PARA, key + " takes another type");
        }
    }

    private READER_ERR setAntPower(AntPowerConf conf) {
        if (conf == null || conf.antcnt < 1 || conf.antcnt > PORTS || conf.Powers == null || conf.Powers.length < conf.antcnt) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad antenna count");
        }
        AntPower[] copy = new AntPower[conf.antcnt];
        for (int i = 0; i < conf.antcnt; i++) {
            AntPower p = conf.Powers[i];
            if (p == null || p.antid < 1 || p.antid > PORTS || !inPowerRange(p.readPower) || !inPowerRange(p.writePower)) {
                return fail(READER_ERR.MT_INVALID_PARA, "antenna or power out of range");
            }
            copy[i] = copyOf(p);
        }
        antPowers = copy;
        return READER_ERR.MT_OK_ERR;
    }

    private boolean inPowerRange(int power) {
        return power >= ints.get(Mtr_Param.MTR_PARAM_RF_MINPOWER) && power <= ints.get(Mtr_Param.MTR_PARAM_RF_MAXPOWER);
    }

    private AntPower copyOf(AntPower p) {
        AntPower c = new AntPower(this);
        c.antid = p.antid;
        c.readPower = p.readPower;
        c.writePower = p.writePower;
        return c;
    }

    private READER_ERR setFilter(TagFilter_ST f) {
        if (f == null) {
            filter = null;
            return READER_ERR.MT_OK_ERR;
        }
        if (f.bank < 1 || f.bank > 3 || f.startaddr < 0 || f.fdata == null || f.flen < 1
                || f.flen > f.fdata.length * 8 || (f.isInvert != 0 && f.isInvert != 1)) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad tag filter");
        }
        TagFilter_ST c = new TagFilter_ST(this);
        c.bank = f.bank;
        c.startaddr = f.startaddr;
        c.flen = f.flen;
        c.fdata = f.fdata.clone();
        c.isInvert = f.isInvert;
        filter = c;
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR setEmbedded(EmbededData_ST e) {
        if (e == null || e.bytecnt == 0) {
            embedded = null;
            return READER_ERR.MT_OK_ERR;
        }
        if (e.bank < 0 || e.bank > 3 || e.startaddr < 0 || e.bytecnt < 0 || e.bytecnt > 32) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad embedded data");
        }
        EmbededData_ST c = new EmbededData_ST(this);
        c.bank = e.bank;
        c.startaddr = e.startaddr;
        c.bytecnt = e.bytecnt;
        c.accesspwd = e.accesspwd == null ? null : e.accesspwd.clone();
        embedded = c;
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR setProtocols(Inv_Potls_ST st) {
        if (st == null || st.potls == null || st.potlcnt < 1 || st.potlcnt > st.potls.length) {
            return fail(READER_ERR.MT_INVALID_PARA, "no protocol");
        }
        SL_TagProtocol[] p = new SL_TagProtocol[st.potlcnt];
        for (int i = 0; i < p.length; i++) {
            if (st.potls[i] == null || st.potls[i].potl == null || st.potls[i].potl == SL_TagProtocol.SL_TAG_PROTOCOL_NONE) {
                return fail(READER_ERR.MT_INVALID_PARA, "bad protocol");
            }
            p[i] = st.potls[i].potl;
        }
        protocols = p;
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR setHoptable(HoptableData_ST h) {
        if (h == null || h.htb == null || h.lenhtb < 1 || h.lenhtb > h.htb.length) {
            return fail(READER_ERR.MT_INVALID_PARA, "empty hop table");
        }
        int[] plan = PLANS.get(region);
        int low = plan[0], high = plan[0] + plan[1] * (plan[2] - 1);
        for (int i = 0; i < h.lenhtb; i++) {
            if (h.htb[i] < low || h.htb[i] > high) {
                return fail(READER_ERR.MT_INVALID_PARA, h.htb[i] + " kHz outside region " + region);
            }
        }
        hoptable = Arrays.copyOf(h.htb, h.lenhtb);
        hop = 0;
        return READER_ERR.MT_OK_ERR;
    }

    private READER_ERR setCustom(CustomParam_ST c) {
        byte[] now = c == null ? null : customs.get(c.ParamName);
        if (now == null || c.ParamVal == null || c.ParamVal.length != now.length || (c.ParamVal[0] != 0 && c.ParamVal[0] != 1)) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad custom parameter");
        }
        customs.put(c.ParamName, c.ParamVal.clone());
        return READER_ERR.MT_OK_ERR;
    }

    /** Copies the parameter's value into the caller's object (the kinds ParamSet takes). */
    public synchronized READER_ERR ParamGet(Mtr_Param key, Object val) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        try {
            switch (key) {
                case MTR_PARAM_RF_ANTPOWER: {
                    AntPowerConf c = (AntPowerConf) val;
                    c.antcnt = antPowers.length;
                    c.Powers = new AntPower[antPowers.length];
                    for (int i = 0; i < antPowers.length; i++) {
                        c.Powers[i] = copyOf(antPowers[i]);
                    }
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_TAG_FILTER: {
                    TagFilter_ST f = (TagFilter_ST) val;
                    f.bank = filter == null ? 0 : filter.bank;
                    f.startaddr = filter == null ? 0 : filter.startaddr;
                    f.flen = filter == null ? 0 : filter.flen;
                    f.fdata = filter == null ? null : filter.fdata.clone();
                    f.isInvert = filter == null ? 0 : filter.isInvert;
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_TAG_EMBEDEDDATA: {
                    EmbededData_ST e = (EmbededData_ST) val;
                    e.bank = embedded == null ? 0 : embedded.bank;
                    e.startaddr = embedded == null ? 0 : embedded.startaddr;
                    e.bytecnt = embedded == null ? 0 : embedded.bytecnt;
                    e.accesspwd = embedded == null || embedded.accesspwd == null ? null : embedded.accesspwd.clone();
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_TAG_INVPOTL: {
                    Inv_Potls_ST st = (Inv_Potls_ST) val;
                    st.potlcnt = protocols.length;
                    st.potls = new Inv_Potl[protocols.length];
                    for (int i = 0; i < protocols.length; i++) {
                        st.potls[i] = new Inv_Potl(this);
                        st.potls[i].potl = protocols[i];
                        st.potls[i].weight = 100 / protocols.length;
                    }
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_READER_CONN_ANTS: {
                    ConnAnts_ST c = (ConnAnts_ST) val;
                    c.antcnt = PORTS;
                    c.connectedants = new int[PORTS];
                    for (int i = 0; i < PORTS; i++) {
                        c.connectedants[i] = i + 1;
                    }
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_FREQUENCY_REGION:
                    ((Region_Conf[]) val)[0] = region;
                    return READER_ERR.MT_OK_ERR;
                case MTR_PARAM_FREQUENCY_HOPTABLE: {
                    HoptableData_ST h = (HoptableData_ST) val;
                    h.htb = hoptable.clone();
                    h.lenhtb = hoptable.length;
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_READER_VERSION: {
                    ReaderVersion v = (ReaderVersion) val;
                    v.softwareVer = dotted(module.firmware(), 0);
                    v.hardwareVer = dotted(hardwareVersion(), 0);
                    return READER_ERR.MT_OK_ERR;
                }
                case MTR_PARAM_RF_TEMPERATURE:
                    // The module warms with the read power and while it reads.
                    ((int[]) val)[0] = 25 + antPowers[0].readPower / 400
                            + (asyncReading || itReading != null ? 3 : 0);
                    return READER_ERR.MT_OK_ERR;
                case MTR_PARAM_CUSTOM:
                    return getCustom((CustomParam_ST) val);
                case MTR_PARAM_READER_IP:
                    return fail(READER_ERR.MT_OP_NOT_SUPPORTED, "no network port");
                default:
                    Integer v = ints.get(key);
                    if (v == null) {
                        return fail(READER_ERR.MT_OP_NOT_SUPPORTED, key + " unknown");
                    }
                    ((int[]) val)[0] = v;
                    return READER_ERR.MT_OK_ERR;
            }
        } catch (ClassCastException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            return fail(READER_ERR.MT_INVALID_PARA, key + " takes another type");
        }
    }

    private READER_ERR getCustom(CustomParam_ST c) {
        if (CUSTOM_MODULEINFO.equals(c.ParamName)) {
            // Type name, serial number at 16, then boot, hardware, firmware date and version.
            byte[] info = new byte[44];
            byte[] name = moduleType.name().getBytes();
            System.arraycopy(name, 0, info, 0, Math.min(16, name.length));
            System.arraycopy(module.serialNumber(), 0, info, 16, 12);
            System.arraycopy(new byte[]{1, 0, 0, 2}, 0, info, 28, 4);
            System.arraycopy(hardwareVersion(), 0, info, 32, 4);
            byte[] fw = module.firmware();
            System.arraycopy(fw, 4, info, 36, 4);
            System.arraycopy(fw, 0, info, 40, 4);
            c.ParamVal = info;
            return READER_ERR.MT_OK_ERR;
        }
        byte[] v = customs.get(c.ParamName);
        if (v == null) {
            return fail(READER_ERR.MT_INVALID_PARA, "unknown custom parameter " + c.ParamName);
        }
        c.ParamVal = v.clone();
        return READER_ERR.MT_OK_ERR;
    }

    private byte[] hardwareVersion() {
        return moduleType == Module_Type.MODOULE_SIM7100 ? new byte[]{0x71, 0, 1, 0} : new byte[]{0x12, 0, 1, 0};
    }

    private static String dotted(byte[] b, int off) {
        return String.format("%02X.%02X.%02X.%02X", b[off], b[off + 1], b[off + 2], b[off + 3]);
    }

    /** Type 0 reads the region the module is certified for. */
    public synchronized READER_ERR SpecParamsForReader(int type, boolean isSet, SpecObject val) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (type != 0 || isSet) {
            return fail(READER_ERR.MT_OP_NOT_SUPPORTED, "special parameter " + type);
        }
        val.val = moduleType == Module_Type.MODOULE_SIM7100 ? Region_Conf.RG_PRC : Region_Conf.RG_NA;
        return READER_ERR.MT_OK_ERR;
    }

    // ---------------------------------------------------------------- inventory

    private boolean antennasOk(int[] ants, int antcnt) {
        if (ants == null || antcnt < 1 || antcnt > ants.length) {
            return false;
        }
        for (int i = 0; i < antcnt; i++) {
            if (ants[i] < 1 || ants[i] > PORTS) {
                return false;
            }
        }
        return true;
    }

    private TagField.Filter tagFilter() {
        return filter == null ? null
                : new TagField.Filter(filter.bank, filter.startaddr, filter.flen, filter.fdata, filter.isInvert == 1);
    }

    /** One inventory round on the field; meta picks the metadata filled in. */
    private List<TAGINFO> round(int meta) {
        List<TAGINFO> seen = new ArrayList<>();
        if (!Arrays.asList(protocols).contains(SL_TagProtocol.SL_TAG_PROTOCOL_GEN2)) {
            return seen;
        }
        int frequency = hoptable[hop];
        hop = (hop + 1) % hoptable.length;
        int rssiAtTag = antPowers[0].readPower / 100 - 95;
        TagField field = TagField.get();
        for (TagField.Tag tag : field.inventory(tagFilter())) {
            TAGINFO t = new TAGINFO(this);
            byte[] epc = tag.epc();
            t.AntennaID = (byte) antPowers[0].antid;
            t.ReadCnt = 1;
            t.EpcId = epc;
            t.Epclen = (short) epc.length;
            t.PC = tag.pc();
            t.CRC = tag.crc();
            t.TimeStamp = (int) (System.currentTimeMillis() - readStart);
            if ((meta & META_RSSI) != 0) {
                t.RSSI = rssiAtTag - 2 * seen.size();
            }
            if ((meta & META_FREQ) != 0) {
                t.Frequency = frequency;
            }
            if ((meta & META_PROTOCOL) != 0) {
                t.protocol = SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
            }
            if ((meta & META_EMBEDDED) != 0 && embedded != null) {
                byte[] data = new byte[(embedded.bytecnt + 1) / 2 * 2];
                TagField.Filter self = new TagField.Filter(TagField.BANK_EPC, 32, epc.length * 8, epc, false);
                if (field.read(self, embedded.bank, embedded.startaddr, data.length / 2, embedded.accesspwd, data) == TagField.OK) {
                    t.EmbededData = Arrays.copyOf(data, embedded.bytecnt);
                    t.EmbededDatalen = (short) embedded.bytecnt;
                }
            }
            seen.add(t);
        }
        return seen;
    }

    private static void copy(TAGINFO from, TAGINFO to) {
        to.AntennaID = from.AntennaID;
        to.Frequency = from.Frequency;
        to.TimeStamp = from.TimeStamp;
        to.EmbededDatalen = from.EmbededDatalen;
        to.EmbededData = from.EmbededData;
        to.Res = from.Res;
        to.Epclen = from.Epclen;
        to.PC = from.PC;
        to.CRC = from.CRC;
        to.EpcId = from.EpcId;
        to.Phase = from.Phase;
        to.protocol = from.protocol;
        to.ReadCnt = from.ReadCnt;
        to.RSSI = from.RSSI;
    }

    /** Reads for timeout ms; tagcnt gets the tags found, taken with GetNextTag. */
    public READER_ERR TagInventory_Raw(int[] ants, int antcnt, short timeout, int[] tagcnt) {
        synchronized (this) {
            if (module == null) {
                return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
            }
            if (!antennasOk(ants, antcnt) || timeout < 0) {
                return fail(READER_ERR.MT_INVALID_PARA, "bad antennas or timeout");
            }
            if (asyncReading || itReading != null) {
                return fail(READER_ERR.MT_CMD_FAILED_ERR, "asynchronous reading runs");
            }
            readStart = System.currentTimeMillis();
            syncTags.clear();
            syncTags.addAll(round(META_RSSI | META_FREQ | META_PROTOCOL | META_EMBEDDED));
            tagcnt[0] = syncTags.size();
        }
        try {
            // In this stub an inventory is one round of the tag field, taken at once before this
            // wait, and the wait is cut to at most 100 ms. The library's module keeps inventorying
            // for the whole timeout instead.
            Thread.sleep(Math.min(timeout, 100));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR GetNextTag(TAGINFO tag) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (syncTags.isEmpty()) {
            return fail(READER_ERR.MT_CMD_NO_TAG_ERR, "no more tags");
        }
        copy(syncTags.remove(0), tag);
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR StopReading() {
        syncTags.clear();
        return module == null ? fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open") : READER_ERR.MT_OK_ERR;
    }

    /** Starts reading on its own; option's high byte holds the metadata flags. */
    public synchronized READER_ERR AsyncStartReading(int[] ants, int antcnt, int option) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (!antennasOk(ants, antcnt)) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad antennas");
        }
        if (asyncReading || itReading != null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR, "already reading");
        }
        asyncReading = true;
        asyncOption = option;
        asyncTags.clear();
        readStart = System.currentTimeMillis();
        return READER_ERR.MT_OK_ERR;
    }

    /**
     * The count of the tags read since the last poll (each once, with its read count); they are
     * taken with AsyncGetNextTag.
     */
    public synchronized READER_ERR AsyncGetTagCount(int[] tagcnt) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (!asyncReading) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR, "not reading");
        }
        for (TAGINFO t : round((asyncOption >> 8) & 0xFF)) {
            String key = bytes_Hexstr(t.EpcId);
            TAGINFO had = asyncTags.get(key);
            if (had != null) {
                t.ReadCnt += had.ReadCnt;
                t.RSSI = Math.max(t.RSSI, had.RSSI);
            }
            asyncTags.put(key, t);
        }
        tagcnt[0] = asyncTags.size();
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR AsyncGetNextTag(TAGINFO tag) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (asyncTags.isEmpty()) {
            return fail(READER_ERR.MT_CMD_NO_TAG_ERR, "no more tags");
        }
        String key = asyncTags.keySet().iterator().next();
        copy(asyncTags.remove(key), tag);
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR AsyncStopReading() {
        asyncReading = false;
        asyncTags.clear();
        return module == null ? fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open") : READER_ERR.MT_OK_ERR;
    }

    /**
     * Smart reading: a thread of the module reads every round and gives the ReadListeners the
     * tags not given since the start or the last Reset_IT (IT_MODE_CT: every tag of the round).
     */
    public synchronized READER_ERR AsyncStartReading_IT(IT_MODE mode, int[] ants, int antcnt, int option) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (moduleType != Module_Type.MODOULE_SIM7100) {
            return fail(READER_ERR.MT_OP_NOT_SUPPORTED, "no smart reading on " + moduleType);
        }
        if (mode == null || !antennasOk(ants, antcnt)) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad mode or antennas");
        }
        if (asyncReading || itReading != null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR, "already reading");
        }
        readStart = System.currentTimeMillis();
        itReading = new ItReading(mode, (option >> 8) & 0xFF);
        itReading.start();
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStopReading_IT() {
        ItReading running;
        synchronized (this) {
            running = itReading;
            itReading = null;
        }
        if (running != null) {
            running.finish();
        }
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR Reset_IT() {
        itReported.clear();
        return READER_ERR.MT_OK_ERR;
    }

    /** Keeps the smart mode's parameters: whole numbers, none negative. */
    public synchronized boolean Set_IT_Params(IT_MODE mode, Object[] params) {
        if (module == null || moduleType != Module_Type.MODOULE_SIM7100 || mode == null || params == null) {
            return false;
        }
        for (Object p : params) {
            if (!(p instanceof Integer) || (Integer) p < 0) {
                return false;
            }
        }
        itParams.put(mode, params.clone());
        return true;
    }

    public void addReadListener(ReadListener l) {
        readListeners.add(l);
    }

    public void removeReadListener(ReadListener l) {
        readListeners.remove(l);
    }

    public void addReadExceptionListener(ReadExceptionListener l) {
        exceptionListeners.add(l);
    }

    public void removeReadExceptionListener(ReadExceptionListener l) {
        exceptionListeners.remove(l);
    }

    private final class ItReading extends Thread {
        private final IT_MODE mode;
        private final int meta;
        private boolean running = true;

        ItReading(IT_MODE mode, int meta) {
            super("sim-smart-reading");
            this.mode = mode;
            this.meta = meta;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (isRunning()) {
                List<TAGINFO> fresh = new ArrayList<>();
                boolean open;
                synchronized (Reader.this) {
                    open = module != null;
                    if (open) {
                        for (TAGINFO t : round(meta)) {
                            if (mode == IT_MODE.IT_MODE_CT || itReported.add(bytes_Hexstr(t.EpcId))) {
                                fresh.add(t);
                            }
                        }
                    }
                }
                if (!open) {
                    for (ReadExceptionListener l : exceptionListeners) {
                        l.tagReadException(Reader.this, READER_ERR.MT_INVALID_READER_HANDLE);
                    }
                    return;
                }
                if (!fresh.isEmpty() && isRunning()) {
                    TAGINFO[] batch = fresh.toArray(new TAGINFO[0]);
                    for (ReadListener l : readListeners) {
                        l.tagRead(Reader.this, batch);
                    }
                }
                synchronized (this) {
                    if (running) {
                        try {
                            wait(ROUND_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }

        private synchronized boolean isRunning() {
            return running;
        }

        void finish() {
            synchronized (this) {
                running = false;
                notifyAll();
            }
            if (Thread.currentThread() != this) {
                try {
                    join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // ---------------------------------------------------------------- tag operations
    // Addresses and read lengths in 16-bit words, write lengths in bytes; a null password is
    // four zero bytes. The stored TAG_FILTER picks the tag.

    private READER_ERR opCheck(int ant) {
        if (module == null) {
            return fail(READER_ERR.MT_INVALID_READER_HANDLE, "reader not open");
        }
        if (ant < 1 || ant > PORTS) {
            return fail(READER_ERR.MT_INVALID_PARA, "no antenna " + ant);
        }
        if (asyncReading || itReading != null) {
            return fail(READER_ERR.MT_CMD_FAILED_ERR, "asynchronous reading runs");
        }
        return null;
    }

    /**
     * The timeout argument is ignored in this stub, here and in each tag operation below. The
     * library passes it to the module as the time allowed for the operation.
     */
    public synchronized READER_ERR GetTagData(int ant, char bank, int address, int blkcnt, byte[] data, byte[] accesspwd, short timeout) {
        READER_ERR er = opCheck(ant);
        if (er != null) {
            return er;
        }
        if (data == null || blkcnt < 1 || data.length < blkcnt * 2) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad read length");
        }
        return map(TagField.get().read(tagFilter(), bank, address, blkcnt, accesspwd, data));
    }

    public synchronized READER_ERR WriteTagData(int ant, char bank, int address, byte[] data, int datalen, byte[] accesspwd, short timeout) {
        READER_ERR er = opCheck(ant);
        if (er != null) {
            return er;
        }
        if (data == null || datalen < 2 || datalen % 2 != 0 || datalen > data.length) {
            return fail(READER_ERR.MT_INVALID_PARA, "write whole words");
        }
        return map(TagField.get().write(tagFilter(), bank, address, Arrays.copyOf(data, datalen), accesspwd));
    }

    public synchronized READER_ERR WriteTagEpcEx(int ant, byte[] epc, int epclen, byte[] accesspwd, short timeout) {
        READER_ERR er = opCheck(ant);
        if (er != null) {
            return er;
        }
        if (epc == null || epclen < 2 || epclen % 2 != 0 || epclen > epc.length
                || epclen * 8 > ints.get(Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN)) {
            return fail(READER_ERR.MT_INVALID_PARA, "bad EPC length");
        }
        return map(TagField.get().writeEpc(tagFilter(), Arrays.copyOf(epc, epclen), accesspwd));
    }

    /**
     * lockobjects: Lock_Obj bits; locktypes: two Lock_Type bits per object (00 unlock, 10 lock,
     * 11 permanent lock, 01 counts as unlock).
     */
    public synchronized READER_ERR LockTag(int ant, byte lockobjects, short locktypes, byte[] accesspwd, short timeout) {
        READER_ERR er = opCheck(ant);
        if (er != null) {
            return er;
        }
        int objects = lockobjects & 0x1F;
        if (objects == 0) {
            return fail(READER_ERR.MT_INVALID_PARA, "nothing to lock");
        }
        int[] byState = new int[3];
        for (int k = 0; k < 5; k++) {
            if ((objects & (1 << k)) != 0) {
                int action = (locktypes >> (2 * k)) & 3;
                int state = action == 3 ? TagField.PERM_LOCKED : action == 2 ? TagField.LOCKED : TagField.UNLOCKED;
                byState[state] |= 1 << k;
            }
        }
        for (int state = 0; state < byState.length; state++) {
            if (byState[state] != 0) {
                er = map(TagField.get().lock(tagFilter(), byState[state], state, accesspwd));
                if (er != READER_ERR.MT_OK_ERR) {
                    return er;
                }
            }
        }
        return READER_ERR.MT_OK_ERR;
    }

    public synchronized READER_ERR KillTag(int ant, byte[] killpwd, short timeout) {
        READER_ERR er = opCheck(ant);
        if (er != null) {
            return er;
        }
        return map(TagField.get().kill(tagFilter(), killpwd));
    }

    public static String bytes_Hexstr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
