// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a simulated reader module with tags in its field.
package aidc.uhf.pda.args_comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import uhf.sim.TagField;

/**
 * The reader modules of a run come from the system property {@value #PROPERTY}: entries
 * separated by ';', each "PATH=MODEL" with MODEL one of URM500, URF520, URF100 (serial, PATH a
 * device path such as /dev/ttyS1) or URM300 (BLE, PATH the device's MAC address). A module keeps
 * its parameters while the property keeps its value, but a serial module's power is cut when its
 * link is closed, so the next open finds its power-on values; the tags in its field are those of
 * {@link TagField}.
 */
final class SimModule {
    static final String PROPERTY = "uhf.sim.newland";

    static final int OK = 0;
    static final int ERR_NOT_OPEN = -1;
    static final int ERR_NO_MODULE = -2;
    static final int ERR_PARAM = -3;
    static final int ERR_BUSY = -4;
    /** Tag operation failures are TagField's codes plus this. */
    static final int ERR_TAG = 0x100;

    enum Model {
        URM500(0, 921600, 1, 33, "V2.3.1"),
        URF520(2, 115200, 4, 33, "V1.8.0"),
        URF100(3, 115200, 1, 30, "V1.2.5"),
        URM300(-1, 0, 1, 30, "V3.0.2");

        final int uartId;
        final int baud;
        final int ants;
        final int maxPower;
        final String firmware;

        Model(int uartId, int baud, int ants, int maxPower, String firmware) {
            this.uartId = uartId;
            this.baud = baud;
            this.ants = ants;
            this.maxPower = maxPower;
            this.firmware = firmware;
        }
    }

    /** Link modes the modules support (Miller/FM0 and data rate combinations). */
    private static final Set<Integer> RF_MODES = new HashSet<>(Arrays.asList(103, 120, 222, 223, 241, 244, 285, 302, 323, 344, 345));

    private static Map<String, SimModule> sModules = new HashMap<>();
    private static String sLoadedFrom;

    final Model model;
    private final String path;
    private volatile NLApisModule owner;

    private NLUrmAntsParamT ants;
    private NLUrmProtoT proto;
    private NLUrmFreqsT freqs;
    private NLUrmTagAddtionalDataT additional;
    private NLUfcExtCmdsT extCmds;
    private NLUfcExtReadT extRead;
    private NLUfcFilterT filter;
    private NLUfcMultiSelectT selects;
    private NLRegularTimeT regularTime;
    private byte scene;
    private int idleMs;

    private volatile Thread worker;
    private volatile boolean running;

    private SimModule(String path, Model model) {
        this.path = path;
        this.model = model;
        powerOn();
    }

    /** Sets every parameter to its power-on value. */
    private synchronized void powerOn() {
        ants = new NLUrmAntsParamT();
        proto = new NLUrmProtoT();
        freqs = new NLUrmFreqsT();
        additional = new NLUrmTagAddtionalDataT();
        extCmds = new NLUfcExtCmdsT();
        extRead = new NLUfcExtReadT();
        filter = new NLUfcFilterT();
        selects = new NLUfcMultiSelectT();
        regularTime = new NLRegularTimeT((byte) 0);
        scene = 0;
        idleMs = 0;
        ants.validAnts = (byte) model.ants;
        for (int i = 0; i < model.ants; i++) {
            ants.antsCfg[i].antNo = (byte) (i + 1);
            ants.antsCfg[i].txPowerInv = (short) (model.maxPower - 3);
            ants.antsCfg[i].txPowerTag = (short) (model.maxPower - 3);
            ants.antsCfg[i].enable = true;
        }
        proto.session = 1;
        proto.initialQ = 4;
        proto.rfMode = 285;
        freqs.cntFreqs = (byte) NLArgUrmDefines.DEF_FREQS_FCC.length;
        freqs.freqs = NLArgUrmDefines.DEF_FREQS_FCC.clone();
    }

    /** The module on the path, or null; the modules are read again when the property changes. */
    static synchronized SimModule find(String path) {
        String spec = System.getProperty(PROPERTY, "");
        if (!spec.equals(sLoadedFrom)) {
            for (SimModule m : sModules.values()) {
                m.stopWorker();
            }
            sModules = new HashMap<>();
            sLoadedFrom = spec;
            for (String entry : spec.split(";")) {
                String[] kv = entry.trim().split("=");
                if (kv.length == 2) {
                    sModules.put(kv[0].trim(), new SimModule(kv[0].trim(), Model.valueOf(kv[1].trim().toUpperCase())));
                }
            }
        }
        return path == null ? null : sModules.get(path);
    }

    static void post(Handler handler, int event, byte[] msg) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(event);
        Bundle data = new Bundle();
        data.putInt("event", event);
        data.putByteArray("Msg", msg);
        message.setData(data);
        handler.sendMessage(message);
    }

    private void post(int event, byte[] msg) {
        NLApisModule o = owner;
        if (o != null) {
            post(o.handler(), event, msg);
        }
    }

    int open(NLApisModule by, int baud) {
        if (baud != model.baud) {
            return ERR_PARAM;
        }
        stopWorker();
        synchronized (this) {
            owner = by;
            if (model == Model.URM300) {
                post(NLArgUrmDefines.EVT_LINK_STATE, new byte[]{NLArgUrmDefines.LINK_READY});
            }
        }
        return OK;
    }

    int close(NLApisModule by) {
        if (owner != by) {
            return ERR_NOT_OPEN;
        }
        stopWorker();
        synchronized (this) {
            if (model == Model.URM300) {
                post(NLArgUrmDefines.EVT_LINK_STATE, new byte[]{NLArgUrmDefines.LINK_DISCONNECTED});
            } else {
                powerOn();
            }
            owner = null;
        }
        return OK;
    }

    // ---- parameters -----------------------------------------------------------------------

    synchronized int getFactoryInfo(NLUrmFactoryInfoT info) {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        info.sku = model.name();
        info.sn = String.format("%08X", crc.getValue());
        info.mid = model.name() + "-" + info.sn.substring(0, 4);
        info.date = "20" + (20 + (int) (crc.getValue() % 5)) + "-0" + (1 + (int) (crc.getValue() % 9));
        info.name = "uhf.sim";
        return OK;
    }

    synchronized int getFwVersion(StringBuffer version) {
        version.setLength(0);
        version.append(model.name()).append(' ').append(model.firmware);
        return OK;
    }

    synchronized int get(Object bean) {
        copy(stored(bean), bean);
        return OK;
    }

    synchronized int get(NLUfcParamsT params) {
        get(params.obj_ants_params);
        get(params.tag_proto);
        get(params.freqs_cfg);
        get(params.tag_addtional_enables);
        get(params.ufc_ext_cmds);
        get(params.ufc_selects);
        get(params.reg_timer);
        params.scene_id = new byte[]{scene};
        params.idle_ms = new int[]{idleMs};
        return OK;
    }

    synchronized int set(NLUfcParamsT params) {
        Object[] parts = {params.obj_ants_params, params.tag_proto, params.freqs_cfg, params.tag_addtional_enables,
                params.ufc_ext_cmds, params.ufc_selects, params.reg_timer};
        for (Object part : parts) {
            if (!valid(part)) {
                return ERR_PARAM;
            }
        }
        for (Object part : parts) {
            set(part);
        }
        if (params.scene_id != null && params.scene_id.length > 0) {
            scene = params.scene_id[0];
        }
        if (params.idle_ms != null && params.idle_ms.length > 0) {
            setIdleTime(params.idle_ms[0]);
        }
        return OK;
    }

    synchronized int set(Object bean) {
        if (!valid(bean)) {
            return ERR_PARAM;
        }
        if (bean instanceof NLUrmAntsParamT) {
            NLUrmAntsParamT in = (NLUrmAntsParamT) bean;
            for (int i = 0; i < in.validAnts; i++) {
                copy(in.antsCfg[i], ants.antsCfg[in.antsCfg[i].antNo - 1]);
            }
        } else if (bean instanceof NLUrmFreqsT) {
            NLUrmFreqsT in = (NLUrmFreqsT) bean;
            freqs.regionId = in.regionId;
            freqs.cntFreqs = in.cntFreqs;
            freqs.freqs = Arrays.copyOf(in.freqs, in.cntFreqs);
        } else {
            copy(bean, stored(bean));
        }
        return OK;
    }

    synchronized int setScene(byte value) {
        if (value < 0 || value > 3) {
            return ERR_PARAM;
        }
        scene = value;
        return OK;
    }

    synchronized int setIdleTime(int ms) {
        if (ms < 0 || ms > 60000) {
            return ERR_PARAM;
        }
        idleMs = ms;
        return OK;
    }

    private Object stored(Object bean) {
        if (bean instanceof NLUrmAntsParamT) return ants;
        if (bean instanceof NLUrmProtoT) return proto;
        if (bean instanceof NLUrmFreqsT) return freqs;
        if (bean instanceof NLUrmTagAddtionalDataT) return additional;
        if (bean instanceof NLUfcExtCmdsT) return extCmds;
        if (bean instanceof NLUfcExtReadT) return extRead;
        if (bean instanceof NLUfcFilterT) return filter;
        if (bean instanceof NLUfcMultiSelectT) return selects;
        if (bean instanceof NLRegularTimeT) return regularTime;
        throw new IllegalArgumentException(bean.getClass().getName());
    }

    /** What the module accepts for each setting. */
    private boolean valid(Object bean) {
        if (bean instanceof NLUrmAntsParamT) {
            NLUrmAntsParamT in = (NLUrmAntsParamT) bean;
            if (in.validAnts < 1 || in.validAnts > model.ants) {
                return false;
            }
            for (int i = 0; i < in.validAnts; i++) {
                NLUrmAntsParamT.NLUrmAntCfgT cfg = in.antsCfg[i];
                if (cfg.antNo < 1 || cfg.antNo > model.ants || cfg.txPowerInv < 0 || cfg.txPowerInv > model.maxPower
                        || cfg.txPowerTag < 0 || cfg.txPowerTag > model.maxPower) {
                    return false;
                }
            }
            return true;
        }
        if (bean instanceof NLUrmProtoT) {
            NLUrmProtoT in = (NLUrmProtoT) bean;
            return in.session >= 0 && in.session <= 3 && in.initialQ >= 0 && in.initialQ <= 15
                    && (in.startTarget == 0 || in.startTarget == 1) && RF_MODES.contains((int) in.rfMode);
        }
        if (bean instanceof NLUrmFreqsT) {
            NLUrmFreqsT in = (NLUrmFreqsT) bean;
            if (regionTable(in.regionId) == null || in.freqs == null || in.cntFreqs < 1 || in.cntFreqs > in.freqs.length) {
                return false;
            }
            for (int i = 0; i < in.cntFreqs; i++) {
                if (in.freqs[i] < 840000 || in.freqs[i] > 960000) {
                    return false;
                }
            }
            return true;
        }
        if (bean instanceof NLUfcExtCmdsT) {
            NLUfcExtCmdsT in = (NLUfcExtCmdsT) bean;
            if (in.count < 0 || in.count > in.transactions.length) {
                return false;
            }
            for (int i = 0; i < in.count; i++) {
                NLUfcExtCmdReadT t = in.transactions[i];
                if (t.enabled && (t.cmd != 1 || !validRead(t.bank, t.addrWord, t.lenWord))) {
                    return false;
                }
            }
            return true;
        }
        if (bean instanceof NLUfcExtReadT) {
            NLUfcExtReadT in = (NLUfcExtReadT) bean;
            return !in.enable || validRead(in.memoryBank, in.wordPointer, in.wordCount);
        }
        if (bean instanceof NLUfcFilterT) {
            NLUfcFilterT in = (NLUfcFilterT) bean;
            return !in.enable || validMask(in.memoryBank, in.addrBits, in.lenBits, in.data);
        }
        if (bean instanceof NLUfcMultiSelectT) {
            for (NLUfcMultiSelectT.NLUfcSelectT s : ((NLUfcMultiSelectT) bean).selects) {
                if (s.enable && !validMask(s.memoryBank, s.addrBits, s.lenBits, s.data)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private static boolean validRead(int bank, int word, int count) {
        return bank >= 0 && bank <= 3 && word >= 0 && count >= 1 && count <= 32;
    }

    private static boolean validMask(int bank, int addrBits, int lenBits, byte[] data) {
        return bank >= 0 && bank <= 3 && addrBits >= 0 && lenBits >= 0 && data != null && lenBits <= data.length * 8;
    }

    /** The region's own hop table: 0 FCC, 10 China, 7 ETSI lower band, -1 all; null for others. */
    private static int[] regionTable(int regionId) {
        switch (regionId) {
            case 0: return NLArgUrmDefines.DEF_FREQS_FCC;
            case 10: return NLArgUrmDefines.DEF_FREQS_CHINA;
            case 7: return NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
            case -1: return NLArgUrmDefines.DEF_FREQS_ALL;
            default: return null;
        }
    }

    synchronized int query(String query, byte[] reply) {
        String q = query == null ? "" : query.trim();
        String answer;
        NLUrmFactoryInfoT info = new NLUrmFactoryInfoT();
        getFactoryInfo(info);
        switch (q) {
            case "SKU": answer = info.sku; break;
            case "SN": answer = info.sn; break;
            case "MID": answer = info.mid; break;
            case "FWV": answer = model.firmware; break;
            case "REGION": answer = String.valueOf(freqs.regionId); break;
            case "POWER": answer = String.valueOf(ants.antsCfg[0].txPowerInv); break;
            default: return ERR_PARAM;
        }
        byte[] b = (q + ":" + answer).getBytes(StandardCharsets.US_ASCII);
        Arrays.fill(reply, (byte) 0);
        System.arraycopy(b, 0, reply, 0, Math.min(b.length, reply.length));
        return OK;
    }

    // ---- tag operations -------------------------------------------------------------------

    private static TagField.Filter filterOf(NLUfcTagOpCommonT limit) {
        return limit != null && limit.enableFilter
                ? new TagField.Filter(limit.memoryBank, limit.addrBits, limit.lenBits, limit.data, false) : null;
    }

    private static int tagResult(int rc) {
        return rc == TagField.OK ? OK : ERR_TAG + rc;
    }

    synchronized int read(NLUrfTagReadT op) {
        op.readbackLen = 0;
        if (running) {
            return ERR_BUSY;
        }
        int words = op.readArgs.wordCount & 0xFF;
        if (words == 0) {
            return ERR_PARAM;
        }
        byte[] out = new byte[words * 2];
        int rc = TagField.get().read(filterOf(op.limitArgs), op.readArgs.memoryBank, op.readArgs.wordPointer, words,
                op.readArgs.accessPwd, out);
        if (rc == TagField.OK) {
            if (op.readback == null || op.readback.length < out.length) {
                op.readback = new byte[out.length];
            }
            System.arraycopy(out, 0, op.readback, 0, out.length);
            op.readbackLen = out.length;
        }
        return tagResult(rc);
    }

    synchronized int write(NLUrfTagWriteT op) {
        int words = op.writeArgs.wordCount & 0xFF;
        if (running) {
            return ERR_BUSY;
        }
        if (words == 0 || op.writeArgs.data == null || op.writeArgs.data.length < words * 2) {
            return ERR_PARAM;
        }
        return tagResult(TagField.get().write(filterOf(op.limitArgs), op.writeArgs.memoryBank, op.writeArgs.wordPointer,
                Arrays.copyOf(op.writeArgs.data, words * 2), op.writeArgs.accessPwd));
    }

    synchronized int writeEx(byte cmd, NLUrfTagWriteT op) {
        int words = op.writeArgs.wordCount & 0xFF;
        if (running) {
            return ERR_BUSY;
        }
        if (cmd != 12 || op.writeArgs.memoryBank != TagField.BANK_EPC || op.writeArgs.wordPointer != 2 || words == 0
                || op.writeArgs.data == null || op.writeArgs.data.length < words * 2) {
            return ERR_PARAM;
        }
        return tagResult(TagField.get().writeEpc(filterOf(op.limitArgs), Arrays.copyOf(op.writeArgs.data, words * 2),
                op.writeArgs.accessPwd));
    }

    synchronized int lock(NLUrfTagLockT op) {
        int area = op.lockArgs.memoryBank;
        int[] states = {TagField.LOCKED, TagField.UNLOCKED, TagField.PERM_LOCKED};
        if (running) {
            return ERR_BUSY;
        }
        if (area < 0 || area > 4 || op.lockArgs.lockMode < 0 || op.lockArgs.lockMode >= states.length) {
            return ERR_PARAM;
        }
        // Area 0 user .. 4 kill password are the lock objects from the top (user) down.
        return tagResult(TagField.get().lock(filterOf(op.limitArgs), 1 << (4 - area), states[op.lockArgs.lockMode],
                op.lockArgs.accessPwd));
    }

    synchronized int kill(NLUrfTagKillT op) {
        if (running) {
            return ERR_BUSY;
        }
        return tagResult(TagField.get().kill(filterOf(op.limitArgs), op.killPwd));
    }

    // ---- inventory and VSWR ---------------------------------------------------------------

    synchronized int invStart() {
        if (worker != null) {
            return ERR_BUSY;
        }
        running = true;
        worker = new Thread(this::inventory, "sim-inventory-" + path);
        worker.setDaemon(true);
        worker.start();
        post(NLArgUrmDefines.EVT_INV_STARTED, new byte[0]);
        return OK;
    }

    int invStop() {
        if (stopWorker()) {
            post(NLArgUrmDefines.EVT_INV_STOPPED, new byte[0]);
        }
        return OK;
    }

    /** Stops the inventory or sweep, if one runs, and waits for it; called without the lock held. */
    private boolean stopWorker() {
        Thread t;
        synchronized (this) {
            t = worker;
            running = false;
            worker = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return t != null;
    }

    /** Whether the tag passes the enabled selects (all of them, then inverted) and the filter. */
    private boolean passes(TagField.Tag tag) {
        boolean all = true;
        boolean any = false;
        for (NLUfcMultiSelectT.NLUfcSelectT s : selects.selects) {
            if (s.enable) {
                any = true;
                all &= matches(tag, s.memoryBank, s.addrBits, s.lenBits, s.data);
            }
        }
        if (any && all == selects.bInverse) {
            return false;
        }
        return !filter.enable || matches(tag, filter.memoryBank, filter.addrBits, filter.lenBits, filter.data) != filter.bInverse;
    }

    private static boolean matches(TagField.Tag tag, int bank, int addrBits, int lenBits, byte[] data) {
        byte[] mem = tag.read(bank);
        if (mem == null || addrBits + lenBits > mem.length * 8) {
            return false;
        }
        for (int i = 0; i < lenBits; i++) {
            int a = addrBits + i;
            if (((mem[a / 8] >> (7 - a % 8)) & 1) != ((data[i / 8] >> (7 - i % 8)) & 1)) {
                return false;
            }
        }
        return true;
    }

    private void inventory() {
        Map<TagField.Tag, Integer> counts = new HashMap<>();
        int round = 0;
        while (running) {
            List<byte[]> reports = new ArrayList<>();
            synchronized (this) {
                if (!running) {
                    return;
                }
                boolean once = !proto.dualTarget && proto.session >= 2;
                int power = ants.antsCfg[0].txPowerInv;
                List<TagField.Tag> seen = TagField.get().inventory(null);
                for (int i = 0; i < seen.size(); i++) {
                    TagField.Tag tag = seen.get(i);
                    if (!passes(tag) || (once && counts.containsKey(tag))) {
                        continue;
                    }
                    int count = counts.merge(tag, 1, Integer::sum);
                    int freq = additional.enAntfreq ? freqs.freqs[round % freqs.cntFreqs] : 0;
                    int rssi = additional.enRssi ? power - 70 - 3 * i : 0;
                    reports.add(NLInvTagT.encode(freq, rssi, count, tag.epc(),
                            proto.fastIdEnable ? tag.tid() : new byte[0], replies(tag)));
                }
            }
            for (byte[] report : reports) {
                post(NLArgUrmDefines.EVT_INV_TAG, report);
            }
            round++;
            try {
                Thread.sleep(Math.max(20, Math.min(idleMs, 1000)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The words each enabled extra read brings back from the tag; empty where the read fails. */
    private byte[][] replies(TagField.Tag tag) {
        List<byte[]> out = new ArrayList<>();
        TagField.Filter only = new TagField.Filter(TagField.BANK_EPC, 32, tag.epc().length * 8, tag.epc(), false);
        for (int i = 0; i < extCmds.count; i++) {
            NLUfcExtCmdReadT t = extCmds.transactions[i];
            if (t.enabled) {
                out.add(readWords(only, t.bank, t.addrWord, t.lenWord, null));
            }
        }
        if (extRead.enable) {
            out.add(readWords(only, extRead.memoryBank, extRead.wordPointer, extRead.wordCount, extRead.accessPwd));
        }
        return out.toArray(new byte[0][]);
    }

    private static byte[] readWords(TagField.Filter only, int bank, int word, int count, byte[] pwd) {
        byte[] b = new byte[count * 2];
        return TagField.get().read(only, bank, word, count, pwd, b) == TagField.OK ? b : new byte[0];
    }

    synchronized int vswr(NLSwrParamT param) {
        int[] table = regionTable(param.regionId);
        if (worker != null) {
            return ERR_BUSY;
        }
        if (table == null || param.antenna < 1 || param.antenna > model.ants || param.txPower < 0
                || param.txPower > model.maxPower) {
            return ERR_PARAM;
        }
        // The antenna is matched best at its own centre; the ratio grows with the distance from it.
        int centre = 915000 - 4000 * (param.antenna - 1);
        running = true;
        worker = new Thread(() -> {
            for (int i = 0; i < table.length && running; i++) {
                double off = (table[i] - centre) / 30000.0;
                post(NLArgUrmDefines.EVT_VSWR_RESULT, NLVswrResultT.encode(table[i], 1.08 + off * off));
            }
            post(NLArgUrmDefines.EVT_VSWR_RESULT, NLVswrResultT.encode(0, 0));
            synchronized (SimModule.this) {
                if (worker == Thread.currentThread()) {
                    running = false;
                    worker = null;
                }
            }
        }, "sim-vswr-" + path);
        worker.setDaemon(true);
        worker.start();
        return OK;
    }

    // ---- copying beans --------------------------------------------------------------------

    /** Copies the public fields of one bean into another of the same class, arrays as copies. */
    static void copy(Object from, Object to) {
        try {
            for (Field f : from.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Object v = f.get(from);
                Object target = f.get(to);
                if (v != null && target != null && !f.getType().isArray() && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    copy(v, target);
                } else {
                    f.set(to, duplicate(v));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object duplicate(Object v) throws ReflectiveOperationException {
        if (v == null || !v.getClass().isArray()) {
            return v;
        }
        Class<?> type = v.getClass().getComponentType();
        int n = Array.getLength(v);
        Object out = Array.newInstance(type, n);
        for (int i = 0; i < n; i++) {
            Object item = Array.get(v, i);
            if (item != null && !type.isPrimitive()) {
                Object copy = type.getConstructor().newInstance();
                copy(item, copy);
                item = copy;
            }
            Array.set(out, i, item);
        }
        return out;
    }
}
