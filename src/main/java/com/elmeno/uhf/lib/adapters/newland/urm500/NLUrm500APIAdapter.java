/*
 * Adapts a serial UHF RFID module to the library's reader interface by translating each call into
 * a request on a shared NLApisModule and mapping the native return code through Mapper.ResultCode.
 * connect opens the port and then has the settings service push saved parameters back through
 * setParam, while disconnect stops inventory and closes the port. Inventory tags, module state
 * changes and VSWR readings arrive asynchronously as messages on a background Handler and are
 * passed to the ResultSender. Most parameter writes are read-modify-write: a reflective helper
 * finds the module's matching Get method, fills a fresh struct with the current device values,
 * changes only the named fields and sends the struct back. Single-tag read, write, lock and kill
 * all share one filter object that the TAG_FILTER parameter sets.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
import aidc.uhf.pda.args_comm.NLUfcTagOpCommonT;
import aidc.uhf.pda.args_comm.NLUrfTagKillT;
import aidc.uhf.pda.args_comm.NLUrfTagLockT;
import aidc.uhf.pda.args_comm.NLUrfTagReadT;
import aidc.uhf.pda.args_comm.NLUrfTagWriteT;
import aidc.uhf.pda.args_comm.NLUrmAntsParamT;
import aidc.uhf.pda.args_comm.NLUrmFactoryInfoT;
import aidc.uhf.pda.args_comm.NLUrmFreqsT;
import aidc.uhf.pda.args_comm.NLUrmProtoT;
import aidc.uhf.pda.args_comm.NLUrmTagAddtionalDataT;
import aidc.uhf.pda.args_comm.NLVswrResultT;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static module handle, message looper and method cache, so the static
 * reflection helpers always act on the module created by the most recent constructor.
 */
public class NLUrm500APIAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NLUrm500APIAdapter.class.getSimpleName();
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    protected static NLApisModule urm500;


    /**
     * Holds the full string given to connect, including any text after a colon, so
     * restoreDefaultSettings can reconnect with the same value.
     */
    private String mDevPath = "";//tty* or address
    /**
     * True only between a successful inventory start and the next stop; startTagInventory reads it
     * to ignore repeated starts.
     */
    protected boolean isInv = false;
    private boolean mTagFilterEnable = false;
    /**
     * Passed by reference as limitArgs to every single-tag operation, so it carries the TAG_FILTER
     * match and the per-operation timeout that read and write store into it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Maps a struct's simple class name to the module Get method that fills it; it is static and
     * emptied on disconnect, so lookups are redone after a reconnect.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    private static Looper looper;

    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    static {
        // The thread is started once when the class loads so its looper exists before any instance
        // builds mUIHandler on it.
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Each new adapter replaces the static module and wires this instance's handler into it, so
     * native events from then on reach this instance's ResultSender.
     */
    public NLUrm500APIAdapter(Context ctx, UHFSettingService settingSvc, ResultSender resltSender) {
        mCtx = ctx;
        mSettingsService = settingSvc;
        mResultSender = resltSender;
        isInv = false;
        urm500 = new NLApisModule();
        urm500.mUIHandler = mUIHandler;
    }

    @Override
    public UHFReader.READER_STATE connect(String devPath) {
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devPath)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Only the part before the first colon is used as the port; for example
        // "/dev/ttyS1:115200" opens "/dev/ttyS1", and the baud rate is fixed at 921600 below.
        String[] strArr = devPath.split(":");
        if (strArr == null || strArr.length < 1) return UHFReader.READER_STATE.IO_ERR;
        this.mDevPath = devPath;
        // A non-zero id from the port probe is treated as a failure, and the adapter is closed
        // before returning IO_ERR.
        int idModule = NLApisModule.nlUrmFetchUartModuleID(strArr[0]);
        Log.d(TAG, "connect: " + idModule +" "+strArr[0]);
        if (idModule != 0) {
            disconnect();
            return UHFReader.READER_STATE.IO_ERR;
        }
        long startTmp = System.currentTimeMillis();
        int eurm_errno = urm500.urm500Open(strArr[0], 921600);
        Log.d(TAG, "eurm_errno: " + eurm_errno);
        UHFReader.READER_STATE r = Mapper.ResultCode.map(eurm_errno);
        long startConn = System.currentTimeMillis();
        // Saved settings are applied only after a successful open; on any failure the port is
        // closed so no half-open state remains.
        if (r == UHFReader.READER_STATE.OK_ERR) {
            this.effectParams();
        } else {
            this.disconnect();
        }
        Log.d(TAG, "effectParams end ");
        return r;
    }

    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        // Inventory is stopped before closing, which also halts the tag cache timer; clearing the
        // cached model makes the next isConnected query the module again.
        stopTagInventory();
        mUhfDeviceModel = null;
        int i = urm500.urm500Close();
        mBeanMethodMap.clear();
        return Mapper.ResultCode.map(i);
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // The model is fetched from the module once and then reused until disconnect clears it, so
        // after the first success this check does no I/O.
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        Log.d(TAG, "isConnected: " + String.format("mUhfDeviceModel=%s", mUhfDeviceModel));
        // getUHFDeviceModel returns an empty string when the factory-info request fails, so a
        // failed query reads as not connected.
        if (TextUtils.isEmpty(mUhfDeviceModel)) return false;
        return true;
    }

    @Override
    public void ready() {

    }

    @Override
    public byte[] GetTagData(int bank, int wordPtr, int nCount, String password) {
        // bank, wordPtr and nCount count in 16-bit words; an empty password is replaced by eight
        // zero digits before conversion.
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", bank, wordPtr, nCount, password));
        NLUrfTagReadT meta = new NLUrfTagReadT();
        meta.limitArgs = this.mTagFilterDetails;
        meta.readArgs.enable = true;
        meta.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(password) ? "00000000" : password);
        meta.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        meta.readArgs.wordPointer = wordPtr;
        meta.readArgs.wordCount = (byte) nCount;
        Log.d(TAG, "GetTagData: " +
                        String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s",
                                meta.readArgs.memoryBank,
                                meta.readArgs.wordPointer,
                                meta.readArgs.wordCount,
                                HexUtil.bytesToHexString(meta.readArgs.accessPwd)
                        )
        );
        // This writes the 500 ms limit into the shared filter object, so it also applies to later
        // lock and kill calls that reuse it.
        meta.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int ret = urm500.nlUFCTagOpRead(meta);
        // The result is judged by the readback length alone: zero bytes read back gives null,
        // otherwise a copy of exactly readbackLen bytes is returned.
        byte[] readbacks = subArray(meta.readback, 0, meta.readbackLen);
        String hexStr = HexUtil.bytesToHexString(readbacks);
        Log.d(TAG, "GetTagData: " + hexStr);
        if (readbacks == null || readbacks.length == 0) {
            return null;
        }
        return readbacks;
    }

    @Override
    public byte[] GetTagDataByAnt(int nAntId, int bank, int wordPtr, int nCount, String password) {
        // The antenna id is ignored; every single-tag call goes through the module's current
        // antenna setup.
        return GetTagData(bank, wordPtr, nCount, password);
    }

    /**
     * Copies the half-open range from start up to end, so subArray(buf, 0, 4) returns the first
     * four bytes and end equal to start returns an empty array.
     */
    private byte[] subArray(byte[] list, int start, int end) {
        byte[] bs = new byte[end - start];
        System.arraycopy(list, start, bs, 0, end - start);
        return bs;
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObject, int lockMode, String password) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", lockObject, lockMode, password));
        NLUrfTagLockT meta = new NLUrfTagLockT();
        meta.limitArgs = this.mTagFilterDetails;
        meta.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(password) ? "00000000" : password);
        // The library's lock target and lock mode codes are both converted to the module's codes
        // by Mapper before the call.
        meta.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObject);
        meta.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockMode);
        int ret = urm500.nlUFCTagOpLock(meta);
        return Mapper.ResultCode.map(ret);
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int nAntId, int lockObjects, int lockTypes, String hexAccesspasswd) {

        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String password) {
        NLUrfTagKillT meta = new NLUrfTagKillT();
        meta.limitArgs = this.mTagFilterDetails;
        // Unlike the other tag operations, an empty kill password is not replaced by zeros; the
        // string goes to the converter as given.
        meta.killPwd = NLApisModule.hexStrToBytes(password);
        int ret = urm500.nlUFCTagOpKill(meta);
        return Mapper.ResultCode.map(ret);
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int nAntId, String password) {

        return destroyTag(password);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override

    public boolean isInInventory() {
        return this.isInv;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        // A second start while inventory is running is a no-op. The flag is set only when the
        // start command succeeds.
        if (this.isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int ret = urm500.nlUFCInvStart();
        UHFReader.READER_STATE r = Mapper.ResultCode.map(ret);
        this.isInv = r == UHFReader.READER_STATE.OK_ERR;
        return r;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        // The flag and the cache timer are reset whatever the module returns, so the adapter
        // counts itself stopped even if the stop command fails.
        int ret = urm500.nlUFCInvStop();
        this.isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        return Mapper.ResultCode.map(ret);
    }

    /**
     * Milliseconds, written into the shared filter's maxOpTimeoutMs by read, write and EPC write.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 500;

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int wordPtr, byte[] wData, String password) {
        NLUrfTagWriteT meta = new NLUrfTagWriteT();
        meta.limitArgs = this.mTagFilterDetails;
        meta.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        meta.writeArgs.wordPointer = wordPtr;
        // The word count is half the byte length, so a 6-byte array writes 3 words and a 5-byte
        // array writes only 2 of its words.
        meta.writeArgs.wordCount = (byte) (wData.length / 2);
        meta.writeArgs.data = wData;
        meta.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(password)
                ? "00000000"
                : password);
        meta.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(meta.writeArgs);
        int ret = urm500.nlUFCTagOpWrite(meta);

        return Mapper.ResultCode.map(ret);
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int wordPtr, byte[] wData, String password) {
        return writeTagData(bank, wordPtr, wData, password);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String password) {

        NLUrfTagWriteT meta = new NLUrfTagWriteT();
        meta.limitArgs = this.mTagFilterDetails;
        meta.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);//EPC bank
        // Gen2 EPC memory keeps CRC in word 0 and PC in word 1, so the EPC itself starts at word
        // 2; for example an 8-byte EPC writes 4 words from there.
        meta.writeArgs.wordPointer = 2;
        meta.writeArgs.wordCount = (byte) (epc.length / 2);
        meta.writeArgs.data = epc;
        meta.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(password) ? "00000000" : password);
        meta.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int ret = urm500.nlUFCTagOpWriteEx((byte) 12, meta);
        return Mapper.ResultCode.map(ret);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] epc, String password) {

        return writeTagEpcEx(epc, password);
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    private String mUhfDeviceModel;

    @Override
    public String getUHFDeviceModel() {
        Log.d(TAG, "getUHFDeviceModel: --");
        // The model string is the sku field of the module's factory information.
        NLUrmFactoryInfoT metaInfo = new NLUrmFactoryInfoT();
        Log.d(TAG, "getUHFDeviceModel: -- before");
        int ret = urm500.nlUFCGetFactoryInfo(metaInfo);
        if (ret != 0) return "";
        Log.d(TAG, "getUHFDeviceModel: -- "+ret);
        Wrapper.toString(metaInfo);
        return metaInfo.sku;
    }

    @Override
    public String getParam(String groupName, String fieldName, String defValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", groupName, fieldName, defValue));
        // Reports "true" only when both the read and write power of the first antenna are above
        // 33; for example readPower 30 and writePower 30 gives "false".
        if ("IS_PLAID_MODE".equals(groupName)) {
            String jsStr = getParam("RF_ANTPOWER", "", "");
            JSONArray jobj = null;

            try {
                jobj = new JSONArray(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //only the first antenna is checked
            for (int i = 0; i < 1; i++) {
                JSONObject jo = jobj.optJSONObject(i);
                int antId = jo.optInt("antid");
                short readPower = (short) jo.optInt("readPower");
                short writePower = (short) jo.optInt("writePower");
                if (i == 0) {
                    if (readPower > 33 && writePower > 33)
                        return "true";
                    else
                        return "false";
                }
            }

        }
        // fieldName is read as "antenna|region|txPower", for example "1|10|30"; fewer than three
        // parts skip this branch, and the measured values come back later as event 17 on
        // mUIHandler.
        if ("GET_YJY_BEAN".equals(groupName)) {
            String[] vA = fieldName.split("\\|");
            if (vA != null && vA.length > 2) {
                int antenna = Integer.parseInt(vA[0]);
                int regionId = Integer.parseInt(vA[1]);
                int txPower = Integer.parseInt(vA[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antenna;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                int ret = urm500.nlUFCVswr(swrParamT);
                return Mapper.ResultCode.map(ret) + "";
            }
        }
        if ("RF_MAXPOWER".equals(groupName)) {
            // The maximum is a fixed pair, not read from the module.
            int[] values = {3300, 3300};
            String st = UHFConstants.converToString(values);
            return st == null ? defValue : st;
        }
        if (groupName.equals("RF_ANTPOWER")) {
            NLUrmAntsParamT ptm = new NLUrmAntsParamT();
            // Only the first antenna's settings are reported, always under antid "1", as a
            // one-element JSON array holding read and write power.
            int rc = urm500.nlUFCGetAntsPower(ptm);

            JSONArray jobj = null;

            jobj = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("antid", "1");
                jo.put("readPower", ptm.antsCfg[0].txPowerInv);
                jo.put("writePower", ptm.antsCfg[0].txPowerTag);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            jobj.put(jo);

            String st = jobj.toString();
            Log.i(TAG, "getAntPower: " + "json:" + st);
            return st;
        }


        if (groupName.equals("POTL_GEN2_SESSION")) {
            byte session = getBeanFieldValueFromDevice(new NLUrmProtoT(), "session");
            return session + "";
        }
        // A fixed-Q module reports its initial Q; otherwise "-1" is returned, the same value
        // setParam takes to turn fixed-Q mode off.
        if (groupName.equals("POTL_GEN2_Q")) {
            boolean isFixedQ = getBeanFieldValueFromDevice(new NLUrmProtoT(), "fixedQMode");
            if (isFixedQ) {
                byte qValue = getBeanFieldValueFromDevice(new NLUrmProtoT(), "initialQ");
                return qValue + "";
            }
            return "-1";
        }
        if (groupName.equals("POTL_GEN2_TAGENCODING")) {
            short tagEncoding = getBeanFieldValueFromDevice(new NLUrmProtoT(), "rfMode");
            return Mapper.Mode.yJy2It(tagEncoding) + "";
        }
        // Maps the start target and dual-target flag to the codes 0 to 3 used by setParam; any
        // other start target leaves this branch and ends at defValue.
        if (groupName.equals("POTL_GEN2_TARGET")) {

            byte stT = getBeanFieldValueFromDevice(new NLUrmProtoT(), "startTarget");
            boolean bDualTarget = getBeanFieldValueFromDevice(new NLUrmProtoT(), "dualTarget");
            if (bDualTarget) {
                if (stT == 0) {
                    return "2";
                } else if (stT == 1) {
                    return "3";
                }
            } else {
                if (stT == 0) {
                    return "0";
                } else if (stT == 1) {
                    return "1";
                }
            }
        }
        if ("FREQUENCY_HOPTABLE".equals(groupName)) {

            // Only the first cntFreqs entries of the returned table are valid, so they are copied
            // out before being joined into a string.
            NLUrmFreqsT nlUrmFreqsT = getBeanValueFromDevice(new NLUrmFreqsT());
            int[] freqs = nlUrmFreqsT.freqs;
            int cnt = nlUrmFreqsT.cntFreqs;
            int[] vA = new int[cnt];
            System.arraycopy(freqs, 0, vA, 0, cnt);
            String sfreqs = UHFConstants.converToString(vA);
            Log.d(TAG, "getParam: " + String.format("--FREQUENCY_HOPTABLE:%s", sfreqs));
            return sfreqs;
        }
        if (groupName.equals("FREQUENCY_REGION")) {
            // The module's region id is converted back to the library's region code, the reverse
            // of the mapping setParam uses.
            byte region = getBeanFieldValueFromDevice(new NLUrmFreqsT(), "regionId");
            return Mapper.Region.mapInvert(region) + "";
        }

        if ("COMMON_CMD".equals(groupName)) {
            byte[] cResult = new byte[1024];
            int timeout = 1000;//ms
            // The command text is sent upper-cased and the module is given up to 1000 ms to answer
            // into the 1024-byte buffer.
            int ret = urm500.nlUFCCommonQA(fieldName.toUpperCase(), cResult, timeout);
            // The string ends at the first zero byte of the 1024-byte buffer.
            String st = HexUtil.textBeforeFirstZero(cResult);
            Log.d(TAG, "getParam-: " + st);
            return st;
        }
        if ("COMMON_CMD_INV_Start".equals(groupName)) {

        }
        // Inventory is stopped as a side effect, and the call then falls through to the final
        // defValue.
        if ("COMMON_CMD_INV_STOP".equals(groupName)) {
            stopTagInventory();
        }
        if ("URM_BAUD_SWITCH".equals(groupName)) {

        }
        // Builds a text block with one CRLF-ended line each for SKU, MID, date, serial number,
        // manufacturer and firmware version, starting with a blank line.
        if ("MODULE_INFO".equals(groupName)) {
            NLUrmFactoryInfoT nlUrmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());

            String szInfo = "\r\nSKU:" + nlUrmFactoryInfoT.sku + "\r\n";
            szInfo += "MID:" + nlUrmFactoryInfoT.mid + "\r\n";
            szInfo += "Date:" + nlUrmFactoryInfoT.date + "\r\n";
            szInfo += "SN:" + nlUrmFactoryInfoT.sn + "\r\n";
            szInfo += "manufactory:" + nlUrmFactoryInfoT.name + "\r\n";
            StringBuffer stringBuffer = new StringBuffer();
            // The firmware version is fetched through whichever module Get method takes a
            // StringBuffer.
            stringBuffer = getBeanValueFromDevice(stringBuffer);
            szInfo += "FWV:" + stringBuffer.toString() + "\r\n";
            return szInfo;
        }
        return defValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String paramValue) {
        if (paramKey.equals("TAG_FILTER")) {
            // A null value also clears the filter: every select slot is disabled, the count is set
            // to zero and the single-tag filter is turned off.
            if ("PARAM_CLEAR".equals(paramName) || paramValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;

                NLUfcMultiSelectT selects = new NLUfcMultiSelectT();
                for (byte selIdx = 0; (selects != null) && selIdx < selects.selects.length; selIdx++) {
                    selects.selects[selIdx].enable = false;
                }
                selects.count = 0;
                int ret = urm500.nlUFCSetSelects(selects);
                return Mapper.ResultCode.map(ret);
            } else {
                try {
                    // The JSON needs bank, startaddr, fdata as hex text and isInvert; a missing or
                    // mistyped key is rethrown as a RuntimeException.
                    JSONObject filterJson = new JSONObject(paramValue);
                    NLUfcMultiSelectT selects = new NLUfcMultiSelectT();
                    NLUfcMultiSelectT.NLUfcSelectT sel = selects.selects[0];
                    sel.enable = true;
                    selects.count = 1;
                    sel.action = 0;
                    sel.memoryBank = (byte) Mapper.BankFilter.map(filterJson.getInt("bank"));
                    sel.addrBits = (byte) filterJson.getInt("startaddr");
                    // The length is four bits per hex digit, so fdata "E200" gives 16 bits.
                    sel.lenBits = (byte) (filterJson.getString("fdata").length() * 4);
                    sel.data = NLApisModule.hexStrToBytes(filterJson.getString("fdata"));
                    // The cast binds before the comparison, so any non-zero isInvert sets
                    // inversion and 0 clears it.
                    selects.bInverse = (byte) filterJson.getInt("isInvert")!=0;

                    // The single-tag filter is changed only once every value has been read, so a
                    // bad value leaves it as it was.
                    mTagFilterEnable = true;
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(filterJson.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) filterJson.getInt("startaddr");
                    mTagFilterDetails.lenBits = (byte) (filterJson.getString("fdata").length() * 4);
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(filterJson.getString("fdata"));

                    //clear other selects.
                    for (byte selIdx = 1; (selects != null) && selIdx < selects.selects.length; selIdx++) {
                        selects.selects[selIdx].enable = false;
                    }
                    int ret = urm500.nlUFCSetSelects(selects);
                    return Mapper.ResultCode.map(ret);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        if (paramKey.equals("RF_ANTPOWER")) {
            JSONArray jobj = null;
            try {
                // Invalid JSON is rethrown as a RuntimeException rather than returned as an error
                // state.
                jobj = new JSONArray(paramValue);
                int len = jobj.length();

                for (int i = 0; i < len; i++) {

                    JSONObject jo = jobj.getJSONObject(i);
                    int antId = jo.optInt("antid");
                    int readPower_jk = jo.optInt("readPower");
                    int writePower_jk = jo.optInt("writePower");
                    // Values of 100 or more are taken as hundredths and divided by 100, so 3000
                    // becomes 30 while 30 stays 30.
                    readPower_jk = readPower_jk < 100 ? readPower_jk : readPower_jk / 100;
                    writePower_jk = writePower_jk < 100 ? writePower_jk : writePower_jk / 100;
                    NLUrmAntsParamT ptm = new NLUrmAntsParamT();
                    ptm.validAnts = 1;
                    // The first array entry is always written to antenna 1 whatever its antid, and
                    // the method returns inside the loop, so later entries are not applied.
                    ptm.antsCfg[0].antNo = 1;
                    ptm.antsCfg[0].txPowerInv = (short) readPower_jk;
                    ptm.antsCfg[0].txPowerTag = (short) writePower_jk;
                    int rc = urm500.nlUFCSetAntsPower(ptm);
                    return Mapper.ResultCode.map(rc);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            int[] vA = UHFConstants.convertToIntArray(paramValue, ",");
            if (vA == null || vA.length <= 0) return UHFReader.READER_STATE.IO_ERR;
            byte session = (byte) vA[0];
            // Only the session field changes; the other protocol fields keep the values just read
            // from the module.
            NLUrmProtoT p = modifySpecifiedField("session", session, new NLUrmProtoT());
            int ret = urm500.nlUFCSetTagProtocal(p);
            return Mapper.ResultCode.map(ret);

        }
        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(paramValue, ",");
            if (vA == null || vA.length <= 0) return UHFReader.READER_STATE.IO_ERR;
            int qvalue = vA[0];


            // -1 switches to dynamic Q and leaves initialQ as it was; any other value fixes Q at
            // that value.
            if (qvalue == -1) {
                NLUrmProtoT p = modifySpecifiedField("fixedQMode",
                        false,
                        new NLUrmProtoT());
                int i = urm500.nlUFCSetTagProtocal(p);
                return Mapper.ResultCode.map(i);
            } else {
                Map<String, Object> fields = new HashMap<>();
                fields.put("initialQ", (byte) qvalue);
                fields.put("fixedQMode", true);
                NLUrmProtoT p = modifySpecifiedFields(fields, new NLUrmProtoT());
                int i = urm500.nlUFCSetTagProtocal(p);
                return Mapper.ResultCode.map(i);
            }
        }
        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // A non-numeric value throws NumberFormatException; only 1 enables RSSI in the tag
            // data, any other number disables it.
            int rssiEnable = Integer.parseInt(paramValue);
            NLUrmTagAddtionalDataT p = modifySpecifiedField("enRssi",
                    rssiEnable == 1,
                    new NLUrmTagAddtionalDataT());
            int i = urm500.nlUFCSetTagAdditionCfg(p);
            return Mapper.ResultCode.map(i);
        }
        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int freqEnable = Integer.parseInt(paramValue);
            NLUrmTagAddtionalDataT p = modifySpecifiedField("enAntfreq",
                    freqEnable == 1,
                    new NLUrmTagAddtionalDataT());
            int i = urm500.nlUFCSetTagAdditionCfg(p);
            return Mapper.ResultCode.map(i);
        }
        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(paramValue, ",");
            if (vA == null || vA.length <= 0) return UHFReader.READER_STATE.IO_ERR;
            int tagEncoding = vA[0];
            NLUrmProtoT p = modifySpecifiedField("rfMode",
                    (short) Mapper.Mode.it2Yjy(tagEncoding),
                    new NLUrmProtoT());
            int i = urm500.nlUFCSetTagProtocal(p);
            return Mapper.ResultCode.map(i);

        }
        final String START_T = "startTarget";
        final String DUAL_T = "dualTarget";
        // The first value picks the start target and whether it alternates, as the table below
        // lists; any code outside 0 to 3 returns IO_ERR without sending anything.
        if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(paramValue, ",");
            if (vA == null || vA.length <= 0) return UHFReader.READER_STATE.IO_ERR;

            int stTarget = vA[0];
            NLUrmProtoT nlUrmProtoT = null;
            /**
             * 0: A->B
             * 1: B->A
             * 2: A<->B
             * 3: B<->A
             */
            if (stTarget == 0) {
                nlUrmProtoT = modifySpecifiedFields(new HashMap() {
                    {
                        put(START_T, (byte) 0);
                        put(DUAL_T, false);
                    }
                }, new NLUrmProtoT());

            } else if (stTarget == 1) {
                nlUrmProtoT = modifySpecifiedFields(new HashMap() {
                    {
                        put(START_T, (byte) 1);
                        put(DUAL_T, false);
                    }
                }, new NLUrmProtoT());
            } else if (stTarget == 2) {
                nlUrmProtoT = modifySpecifiedFields(new HashMap() {
                    {
                        put(START_T, (byte) 0);
                        put(DUAL_T, true);
                    }
                }, new NLUrmProtoT());
            } else if (stTarget == 3) {
                nlUrmProtoT = modifySpecifiedFields(new HashMap() {
                    {
                        put(START_T, (byte) 1);
                        put(DUAL_T, true);
                    }
                }, new NLUrmProtoT());
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }

            int i = urm500.nlUFCSetTagProtocal(nlUrmProtoT);
            return Mapper.ResultCode.map(i);

        }

        if (paramKey.equals("INV_POLICY")) {
            // Empty or non-digit input returns CMD_FAILED_ERR before parsing, so parseInt cannot
            // throw here.
            if (TextUtils.isEmpty(paramValue) || !TextUtils.isDigitsOnly(paramValue)) return UHFReader.READER_STATE.CMD_FAILED_ERR;
            int invMode = Integer.parseInt(paramValue);
            return setInvMode(invMode);
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            int region = Integer.parseInt(paramValue);
            // The library's region code is mapped to the module's id, which getFreqs then uses to
            // pick the default hop table.
            region = Mapper.Region.map(region);
            mCurrRegion = (byte) region;
            int[] freqs = getFreqs(region);
            Map<String, Object> fields = new HashMap<>();
            fields.put("regionId", (byte) region);
            // The count and the full default table for the region are written together so the
            // module's frequency list matches the new region.
            fields.put("cntFreqs", (byte) freqs.length);
            fields.put("freqs", freqs);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(fields, new NLUrmFreqsT());
            int rs = urm500.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(rs);
        }
        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // The parsed values replace the table and its count; the region id read from the
            // module stays unchanged.
            int[] freqS = UHFConstants.convertToIntArray(paramValue, ",");
            Map<String, Object> fields = new HashMap<>();
            fields.put("cntFreqs", (byte) freqS.length);
            fields.put("freqs", freqS);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(fields, new NLUrmFreqsT());
            int rs = urm500.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(rs);
        }
        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            NLUfcExtCmdsT cmdsT = new NLUfcExtCmdsT();
            cmdsT.count = 1;
            // A null value sends an empty command list, which turns the embedded read off.
            if (paramValue == null) {
                cmdsT.count = 0;
            } else {
                NLUfcExtCmdReadT nlUfcExtCmdReadT = new NLUfcExtCmdReadT();
                nlUfcExtCmdReadT.enabled = true;
                nlUfcExtCmdReadT.cmd = 1;
                nlUfcExtCmdReadT.bank = 2;//TID
                // Configures one extra read of 6 words from word 0 of bank 2 that the module
                // performs as an extended command.
                nlUfcExtCmdReadT.lenWord = 6;
                nlUfcExtCmdReadT.addrWord = 0;
                ((Object[]) cmdsT.transactions)[0] = nlUfcExtCmdReadT;
            }
            int rc = urm500.nlUFCSetExtCmds(cmdsT);
            return Mapper.ResultCode.map(rc);
        }
        if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted as a no-op so callers see success; nothing is sent to the module.
            return UHFReader.READER_STATE.OK_ERR;
        }
        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        }
        if (paramKey.equals("FAST_ID")) {
            NLUrmProtoT p = modifySpecifiedField("fastIdEnable",
                    "1".equals(paramValue),
                    new NLUrmProtoT());
            int i = urm500.nlUFCSetTagProtocal(p);
            return Mapper.ResultCode.map(i);
        }
        // Any key not handled above returns IO_ERR.
        return UHFReader.READER_STATE.IO_ERR;
    }


    /**
     * Maps the library's inventory policy to the module: mode 2 only changes the inventory scene,
     * while mode 1 and mode 0 (also used for any unknown value) set the scene, session, RF mode
     * and target.
     */
    private UHFReader.READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + invMode);
        byte S = 0, fastId = 0;
        short rfMode = 0x011D;
        int dualTarget = 0;
        switch (invMode) {

            // Mode 1 sets session 1, RF mode 0xF4 and target code 0, a single A-to-B target.
            case 1:
                fastId = 1;
                rfMode = 0xF4;
                dualTarget = 0;
                break;
            case 2:
                S = 1;

                int sceneRc = urm500.nlUFCSetInventoryScene(S);
                return Mapper.ResultCode.map(sceneRc);
            default:
            case 0:
                fastId = 0;
                rfMode = 0x011D;
                // Mode 0 uses target code 2, so the inventory alternates between A and B.
                dualTarget = 2;
                break;

        }


        int sceneRc = urm500.nlUFCSetInventoryScene(S);
        // The session field is set from fastId, giving session 1 in mode 1 and session 0
        // otherwise.
        int rc = urm500.nlUFCSetTagProtocal(modifySpecifiedField("session",
                fastId,new NLUrmProtoT()));
        int rfModeRc = urm500.nlUFCSetTagProtocal(modifySpecifiedField("rfMode",
                rfMode, new NLUrmProtoT()));
        UHFReader.READER_STATE readerState;
        // Each step is its own read-modify-write request, so all four are sent even if an earlier
        // one failed.
        readerState = setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", dualTarget + "");


        // OK is returned only if the scene, session, RF mode and target steps all succeeded; any
        // single failure turns the result into IO_ERR.
        return readerState == UHFReader.READER_STATE.OK_ERR &&
                Mapper.ResultCode.map(sceneRc) == UHFReader.READER_STATE.OK_ERR &&
                Mapper.ResultCode.map(rc) == UHFReader.READER_STATE.OK_ERR &&
                Mapper.ResultCode.map(rfModeRc) == UHFReader.READER_STATE.OK_ERR
                ? UHFReader.READER_STATE.OK_ERR
                : UHFReader.READER_STATE.IO_ERR;

    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            // The connection state and path are captured before disconnecting so the reader can be
            // reconnected after the power cycle. If it was not connected at the start, clearing
            // alone decides the result.
            boolean initConnected = isConnected();
            boolean suc = false;
            String currBauds = mDevPath;
            UHFReader.READER_STATE er = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (er == UHFReader.READER_STATE.OK_ERR) {
                suc = mSettingsService.clearSavedUHFSettings();
                if (suc && initConnected) {
                    // The module is power-cycled with 200 ms pauses before reconnecting with the
                    // saved path; an interrupted sleep lands in the catch and returns false.
                    PowerSwitch.powerOff();
                    Thread.sleep(200L);
                    PowerSwitch.powerOn();
                    Thread.sleep(200L);
                    er = connect(currBauds);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!suc) er = UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            boolean ret = er == UHFReader.READER_STATE.OK_ERR;
            if (mOnUHFDeviceStateChangeListener != null && ret && initConnected) {
                // Listeners are told only about a successful restore with a reconnect.
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, UHFManager.UHF_STATE_CONNECTED);
            }
            return ret;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }


    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwareFile) {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        this.mOnUHFDeviceStateChangeListener = listener;
    }

    /**
     * Starts at 8 and is counted down once for each ready-state event from the module, so a waiter
     * needs 8 such events before it is released.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * Written on the handler thread and declared volatile so other threads see the ready state.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Runs on the static background looper, so result delivery to the ResultSender happens off the
     * caller's thread.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message Msg) {
            // Message type 100 is dropped; all others are decoded from the bundle's "event" int
            // and "Msg" byte array.
            if (Msg.what == 100) {
                return;
            }
            if (Msg.what == 101) {
            }

            super.handleMessage(Msg);
            Bundle Data = Msg.getData();
            int Event = Data.getInt("event");
            byte[] urm500_msg = Data.getByteArray("Msg");
            Log.d(TAG, "handleMessage: " + Event + " " + urm500_msg.length);
            switch (Event) {

                // Each inventory event holds one tag, which is parsed, mapped to TagInfo and sent
                // on its own as a one-element array.
                case 12://inventory tag data
                    NLInvTagT tag = NLInvTagT.parser(urm500_msg);
                    TagInfo tag1 = Mapper.TagInfos.map(tag);
                    TagInfo[] tags = new TagInfo[]{tag1};
                    mResultSender.sendResult(tags, null);
                    break;
                case 30://BLE state changed
                    byte state = urm500_msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    // Only the state byte 101 marks the module as connected and ready.
                    if (101 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                    break;
                case 17://VSWR result
                    NLVswrResultT vswr_result = NLVswrResultT.parser(urm500_msg);

                    SwrInfo swrInfo = new SwrInfo();
                    // A zero frequency marks the end of a VSWR sweep; other readings are formatted
                    // like "SWR: 915250 1.42" with two decimals.
                    if (vswr_result.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat swr_fmt = new DecimalFormat("0.00");
                        String swr_fmt_str = "SWR: " + vswr_result.frequencyKhz + " " + swr_fmt.format(vswr_result.swr);
                        swrInfo.setData(swr_fmt_str);
                    }

                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                    break;
            }
        }
    };

    /**
     * Wraps a single name and value in a map so it follows the same read-modify-write path as
     * modifySpecifiedFields.
     */
    public static <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T bean) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(fieldName, fieldValue);
        return modifySpecifiedFields(fields, bean);
    }

    /**
     * Fills the bean with the module's current values, then sets each named public field by
     * reflection and returns the same bean; an unknown name or an inaccessible field returns null.
     */
    public static <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T bean) {
        try {
            T rst = getBeanValueFromDevice(bean);
            for (String fieldName : fields.keySet()) {
                // getField only finds public fields, so names must match the struct's public field
                // names exactly.
                Field field = rst.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(rst, fields.get(fieldName));
            }
            return rst;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean from the module and returns one public field, cast unchecked to the caller's
     * type; a mismatched type fails with ClassCastException where the value is used.
     */
    public static <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            K dev = getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            // The field is read from the same bean instance that getBeanValueFromDevice filled, so
            // it holds the value just fetched.
            T fv = (T) field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " +
                            String.format("fieldName:%s,fieldValue:%s",
                                    fieldName,
                                    (Wrapper.isArray(fv) ? Wrapper.arrayItem2String(fv) : fv)
                            )
            );
            return fv;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the module method whose name contains "Get" and whose one parameter has the same
     * simple class name as the bean, caches it and invokes it to fill the bean in place.
     */
    public static <T> T getBeanValueFromDevice(T bean) {
        // After the first lookup the cached method is reused, so the scan of declared methods
        // happens once per struct type until disconnect clears the cache.
        if (isInCache(bean.getClass().getSimpleName())) return invokeFromCached(bean);
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get") &&
                    method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(urm500, bean);
                    return bean;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // If no matching Get method exists, the bean is returned with its default values and
        // nothing is cached.
        return bean;
    }

    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    private static <T> T invokeFromCached(T bean) {
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {

            method.invoke(urm500, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }


    private byte mCurrRegion = -1;

    /**
     * Chooses a default hop table by module region id: 10 gives the China table, 7 the lower ETSI
     * table, -1 the full table, and any other id the FCC table.
     */
    private int[] getFreqs(int region) {
        int freqs[] = NLArgUrmDefines.DEF_FREQS_FCC;

        if (region == 10)
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        if (region == 7)
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        if (region == -1)
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        return freqs;
    }
}
