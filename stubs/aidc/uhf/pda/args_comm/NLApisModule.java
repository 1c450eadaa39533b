// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the calls into a reader module.
package aidc.uhf.pda.args_comm;

import android.content.Context;
import android.os.Handler;

/**
 * One link to a simulated reader module (see SimModule for where the modules sit). Every call
 * returns 0 on success; beans are filled in place. Tags, VSWR points and link states are posted
 * to mUIHandler.
 */
public class NLApisModule {
    public Handler mUIHandler;

    private SimModule module;

    public static int nlUrmSdkInit(Context context) {
        SimModule.find("");
        return SimModule.OK;
    }

    /** 0 URM500, 2 URF520, 3 URF100; no serial module on the path gives ERR_NO_MODULE. */
    public static int nlUrmFetchUartModuleID(String path) {
        SimModule m = SimModule.find(path);
        return m == null || m.model.uartId < 0 ? SimModule.ERR_NO_MODULE : m.model.uartId;
    }

    public static byte[] hexStrToBytes(String hex) {
        String s = hex == null ? "" : hex.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String bytesToHexStr(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; b != null && i < offset + len && i < b.length; i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    public int urm500Open(String path, int baud) {
        return open(path, SimModule.Model.URM500, baud);
    }

    public int urm500Close() {
        return close();
    }

    public int urf520OpenUart(String path) {
        return open(path, SimModule.Model.URF520, SimModule.Model.URF520.baud);
    }

    public int urf520CloseUart() {
        return close();
    }

    public int urf100OpenUart(String path) {
        return open(path, SimModule.Model.URF100, SimModule.Model.URF100.baud);
    }

    public int urf100CloseUart() {
        return close();
    }

    /** Opens the BLE link; the ready state (or, on failure, the disconnected state) is posted. */
    public int urmBleCommonOpen(String mac, Context context) {
        int rc = open(mac, SimModule.Model.URM300, SimModule.Model.URM300.baud);
        if (rc != SimModule.OK) {
            SimModule.post(mUIHandler, NLArgUrmDefines.EVT_LINK_STATE, new byte[]{NLArgUrmDefines.LINK_DISCONNECTED});
        }
        return rc;
    }

    public int urmBleCommonClose() {
        return close();
    }

    public int nlUFCGetFactoryInfo(NLUrmFactoryInfoT info) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.getFactoryInfo(info);
    }

    public int nlUFCGetFwVersion(StringBuffer version) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.getFwVersion(version);
    }

    public int nlUFCGetAntsPower(NLUrmAntsParamT ants) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(ants);
    }

    public int nlUFCSetAntsPower(NLUrmAntsParamT ants) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(ants);
    }

    public int nlUFCGetTagProtocal(NLUrmProtoT proto) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(proto);
    }

    public int nlUFCSetTagProtocal(NLUrmProtoT proto) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(proto);
    }

    public int nlUFCGetFreqList(NLUrmFreqsT freqs) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(freqs);
    }

    public int nlUFCSetFreqList(NLUrmFreqsT freqs) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(freqs);
    }

    public int nlUFCGetTagAdditionCfg(NLUrmTagAddtionalDataT cfg) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(cfg);
    }

    public int nlUFCSetTagAdditionCfg(NLUrmTagAddtionalDataT cfg) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(cfg);
    }

    public int nlUFCGetUfcAdditionalRead(NLUfcExtReadT read) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(read);
    }

    public int nlUFCSetUfcAdditionalRead(NLUfcExtReadT read) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(read);
    }

    public int nlUFCGetUfcFilter(NLUfcFilterT filter) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(filter);
    }

    public int nlUFCSetUfcFilter(NLUfcFilterT filter) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(filter);
    }

    public int nlUFCGetSelects(NLUfcMultiSelectT selects) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(selects);
    }

    public int nlUFCSetSelects(NLUfcMultiSelectT selects) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(selects);
    }

    public int nlUFCGetExtCmds(NLUfcExtCmdsT cmds) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(cmds);
    }

    public int nlUFCSetExtCmds(NLUfcExtCmdsT cmds) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(cmds);
    }

    public int nlUFCGetParams(NLUfcParamsT params) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.get(params);
    }

    public int nlUFCSetParams(NLUfcParamsT params) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(params);
    }

    public int nlUFCSetInventoryScene(byte scene) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.setScene(scene);
    }

    public int nlUFCSetInventoryIdleTime(int idleMs) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.setIdleTime(idleMs);
    }

    public int nlUFCSetInventoryRegularTime(NLRegularTimeT time) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.set(time);
    }

    public int nlUFCInvStart() {
        return module == null ? SimModule.ERR_NOT_OPEN : module.invStart();
    }

    public int nlUFCInvStop() {
        return module == null ? SimModule.ERR_NOT_OPEN : module.invStop();
    }

    public int nlUFCTagOpRead(NLUrfTagReadT op) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.read(op);
    }

    public int nlUFCTagOpWrite(NLUrfTagWriteT op) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.write(op);
    }

    /** cmd 12: the words written from EPC word 2 become the EPC, and the PC length follows. */
    public int nlUFCTagOpWriteEx(byte cmd, NLUrfTagWriteT op) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.writeEx(cmd, op);
    }

    public int nlUFCTagOpLock(NLUrfTagLockT op) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.lock(op);
    }

    public int nlUFCTagOpKill(NLUrfTagKillT op) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.kill(op);
    }

    /** Starts a sweep; each point and then a last one with frequency 0 are posted. */
    public int nlUFCVswr(NLSwrParamT param) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.vswr(param);
    }

    /** A text query ("SKU", "SN", "MID", "FWV", "REGION", "POWER"); the answer goes into reply. */
    public int nlUFCCommonQA(String query, byte[] reply, int timeoutMs) {
        return module == null ? SimModule.ERR_NOT_OPEN : module.query(query, reply);
    }

    Handler handler() {
        return mUIHandler;
    }

    private int open(String path, SimModule.Model model, int baud) {
        close();
        SimModule m = SimModule.find(path);
        if (m == null || m.model != model) {
            return SimModule.ERR_NO_MODULE;
        }
        int rc = m.open(this, baud);
        if (rc == SimModule.OK) {
            module = m;
        }
        return rc;
    }

    private int close() {
        SimModule m = module;
        module = null;
        return m == null ? SimModule.ERR_NOT_OPEN : m.close(this);
    }
}
