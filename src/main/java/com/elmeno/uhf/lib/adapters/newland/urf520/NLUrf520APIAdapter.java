/*
 * Drives a UHF RFID reader module through the NLApisModule API and exposes it through the
 * UHFSerialBaseAdapter operations: connect, inventory, single-tag read, write, lock and kill, and
 * string-keyed parameters. connect opens the port named before the first colon of its argument,
 * then hands the adapter to the settings service to apply saved parameters. Single-tag operations
 * all share one filter object, mTagFilterDetails, which setParam("TAG_FILTER") fills. Most
 * parameters go through a reflection path that reads the module's current structure, overwrites
 * chosen public fields and sends it back, so settings that are not named keep their device values.
 * Module events arrive on one background looper shared by every instance, where inventory tag
 * frames are forwarded through mResultSender.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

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
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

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

public class NLUrf520APIAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NLUrf520APIAdapter.class.getSimpleName();
    protected Context mCtx;
    private String mDevPath = "";
    /**
     * Static module handle used by every instance and by the static reflection helpers. The
     * three-argument constructor replaces it, so the adapter built last receives all module
     * events.
     */
    protected static NLApisModule urm500;
    protected UHFSettingService mSettingsService;
    /**
     * Set and cleared by TAG_FILTER together with mTagFilterDetails.enableFilter. The tag
     * operations in this class pass the details object itself as limitArgs.
     */
    private boolean mTagFilterEnable = false;
    /**
     * One object assigned by reference as limitArgs to every read, write, lock and kill request. A
     * timeout written into a request's limitArgs therefore stays here for later requests.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Cache from a structure's simple class name to the module getter found by reflection. It is
     * static and is cleared on disconnect, so the first lookup after a reconnect searches the
     * methods again.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();
    private static Looper looper;
    static HandlerThread handlerThread;
    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    private String mUhfDeviceModel;
    protected boolean isInv = false;
    /**
     * Written into limitArgs.maxOpTimeoutMs by GetTagData, writeTagData and writeTagEpcEx.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 500;
    /**
     * Static, so every instance shares it. It starts at 8 and drops by one for each
     * connection-state event whose first byte is 101.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * Volatile because the handler thread writes it and other threads can read it.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Each message other than what 100 carries a Bundle with an int "event" code and a byte array
     * "Msg" payload. The payload is parsed according to the code.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message nMsg) {
            // Messages with what 100 are dropped before their Bundle is read. what 101 takes the
            // same path as any other value.
            if (nMsg.what == 100) {
                return;
            } else if (nMsg.what == 101) {
            }
            super.handleMessage(nMsg);
            Bundle tBundle = nMsg.getData();
            int eventType = tBundle.getInt("event");
            byte[] msg = tBundle.getByteArray("Msg");
            Log.d(TAG, "handleMessage: " + eventType + " " + msg.length);
            switch (eventType) {
                // Each tag frame becomes a one-element TagInfo array, so the result sender gets
                // one callback per tag reported.
                case 12: {
                    // tag frame reported during inventory
                    NLInvTagT tag = NLInvTagT.parser(msg);
                    TagInfo tagInfo = Mapper.TagInfos.map(tag);
                    TagInfo[] tags = {tagInfo};
                    mResultSender.sendResult(tags, null);
                    break;
                }
                case 17: {
                    // VSWR result
                    NLVswrResultT vswr_result = NLVswrResultT.parser(msg);
                    SwrInfo swrInfo = new SwrInfo();
                    // A frequency of 0 ends the sweep, and only the finish flag is set. Otherwise
                    // the text is built with two decimals, for example frequencyKhz 915250 with
                    // swr 1.234 gives "SWR: 915250 1.23".
                    if (vswr_result.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat swr_fmt = new DecimalFormat("0.00");
                        String swrData = "SWR: " + vswr_result.frequencyKhz + " " + swr_fmt.format(vswr_result.swr);
                        swrInfo.setData(swrData);
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                    break;
                }
                case 30:
                    // BLE connection state
                    byte state = msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (101 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a fresh module and points its event handler at this instance's mUIHandler before any
     * call to connect.
     */
    public NLUrf520APIAdapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        mCtx = ctx;
        mSettingsService = settingService;
        mResultSender = rstSender;
        isInv = false;
        urm500 = new NLApisModule();
        urm500.mUIHandler = mUIHandler;
    }

    /**
     * Leaves the context, settings service, result sender and the static module exactly as they
     * were.
     */
    public NLUrf520APIAdapter() {
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public UHFReader.READER_STATE connect(String devPathOrMac) {
        // Both checks return UNKNOWN_READER_TYPE: a failed module-type detection and a null or
        // empty path.
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (TextUtils.isEmpty(devPathOrMac)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Only the text before the first colon is used as the port. For example "/dev/ttyS1:x"
        // opens "/dev/ttyS1", while mDevPath keeps the whole string for a later reconnect.
        String[] split = devPathOrMac.split(":");
        if (split == null || split.length < 1) {
            return UHFReader.READER_STATE.IO_ERR;
        }
        mDevPath = devPathOrMac;
        // Proceeds only when nlUrmFetchUartModuleID returns 0. Any other value disconnects and
        // reports IO_ERR without opening the port.
        int idModule = NLApisModule.nlUrmFetchUartModuleID(split[0]);
        Log.d(TAG, "connect: " + idModule + " " + split[0]);
        if (idModule != 0) {
            disconnect();
            return UHFReader.READER_STATE.IO_ERR;
        }
        System.currentTimeMillis();
        // The port is opened with the fixed second argument 921600, and the raw result code is
        // mapped through Mapper.ResultCode.
        int eurm_errno = urm500.urm500Open(split[0], 921600);
        Log.d(TAG, "eurm_errno: " + eurm_errno);
        UHFReader.READER_STATE state = Mapper.ResultCode.map(eurm_errno);
        System.currentTimeMillis();
        // Saved settings are applied only after a successful open, because each setParam they
        // trigger talks to the device. A failed open runs disconnect, which also resets inventory
        // and the caches.
        if (state == UHFReader.READER_STATE.OK_ERR) {
            effectParams();
        } else {
            disconnect();
        }
        Log.d(TAG, "effectParams end ");

        return state;
    }

    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * Inventory is stopped before the port closes. The cached model and the reflection cache are
     * cleared so the next session queries the device again. The returned state reflects only the
     * close call.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        stopTagInventory();
        mUhfDeviceModel = null;
        int i = urm500.urm500Close();
        mBeanMethodMap.clear();
        return Mapper.ResultCode.map(i);
    }

    /**
     * The model is fetched only while the cached value is null. An empty SKU is cached too, so
     * later calls keep returning false until disconnect resets the cache to null.
     */
    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        Log.d(TAG, "isConnected: " + String.format("mUhfDeviceModel=%s", mUhfDeviceModel));
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void ready() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public String getUHFDeviceModel() {
        Log.d(TAG, "getUHFDeviceModel: --");
        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        Log.d(TAG, "getUHFDeviceModel: -- before");
        // The return code is ignored, and the result is whatever SKU the structure holds after the
        // call.
        int i = urm500.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        Log.d(TAG, "getUHFDeviceModel: -- " + i);
        Wrapper.toString(nlUrmFactoryInfoT);
        return nlUrmFactoryInfoT.sku;
    }

    /**
     * The read request uses the shared filter. A null or empty password becomes "00000000", and
     * the bank number is translated by Mapper.BankOperationRead.
     */
    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", bank, address, blkcnt, hexAccesspasswd));
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // blkcnt is cut to a byte, so values above 127 wrap. For example, 200 becomes -56.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s", nlUrfTagReadT.readArgs.memoryBank, nlUrfTagReadT.readArgs.wordPointer, nlUrfTagReadT.readArgs.wordCount, HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd)));
        // Writes 500 into the shared filter object, so later lock and kill requests carry the same
        // timeout.
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        urm500.nlUFCTagOpRead(nlUrfTagReadT);
        // Keeps the first readbackLen bytes of the buffer. For example, readbackLen 4 yields 4
        // bytes.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        String s = HexUtil.bytesToHexString(readback);
        Log.d(TAG, "GetTagData: " + s);
        // An empty read is reported as null rather than as a zero-length array.
        return readback==null||readback.length==0?null:readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies the range [begin, end). An end lower than begin makes the array size negative, which
     * throws NegativeArraySizeException.
     */
    private byte[] subArray(byte[] src, int begin, int end) {
        byte[] bs = new byte[end - begin];
        System.arraycopy(src, begin, bs, 0, end - begin);
        return bs;
    }

    /**
     * The lock target and lock mode are translated by Mapper.BankOperationLockMemory and
     * Mapper.BankOperationLockMode. No timeout is set here, so the request uses whatever value the
     * shared filter holds.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", lockObjects, lockTypes, hexAccesspasswd));
        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        int i = urm500.nlUFCTagOpLock(nlUrfTagLockT);
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    /**
     * Unlike read, write and lock, the password string goes to hexStrToBytes unchanged, with no
     * "00000000" substitute.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int i = urm500.nlUFCTagOpKill(nlUrfTagKillT);
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * Calling it again while inventory runs returns OK_ERR without a device call. isInv becomes
     * true only when the start maps to OK_ERR.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int i = urm500.nlUFCInvStart();
        isInv = Mapper.ResultCode.map(i) == UHFReader.READER_STATE.OK_ERR;
        return Mapper.ResultCode.map(i);
    }

    /**
     * isInv is cleared whatever the device returns, and the TagsCache timer for this result sender
     * is stopped.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        int i = urm500.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = address;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int i = urm500.nlUFCTagOpWrite(nlUrfTagWriteT);
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (epcData.length / 2);
        nlUrfTagWriteT.writeArgs.data = epcData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int i = urm500.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
        return writeTagEpcEx(epcData, hexAccesspasswd);
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        // Reads the RF_ANTPOWER JSON through this same method and checks the first entry. The
        // result is "true" only when both read and write power exceed 33, so 30 and 30 give
        // "false".
        if ("IS_PLAID_MODE".equals(paramKey)) {
            String antPower = getParam("RF_ANTPOWER", "", "");
            JSONArray jsArray = null;
            try {
                jsArray = new JSONArray(antPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 1; i++) {
                JSONObject jobj = jsArray.optJSONObject(i);
                jobj.optInt("antid");
                int readPower = jobj.optInt("readPower");
                int writePower = jobj.optInt("writePower");
                short readPowerShort = (short) readPower;
                short writePowerShort = (short) writePower;
                if (i == 0) {
                    if (readPowerShort > 33 && writePowerShort > 33) {
                        return "true";
                    } else {
                        return "false";
                    }
                }
            }
        }
        // paramName holds "antenna|region|power", and fewer than three parts returns the default.
        // For example "1|2|30" starts a VSWR run on antenna 1. The handler's event 17 path parses
        // the VSWR result frames.
        if ("GET_YJY_BEAN".equals(paramKey)) {
            String[] split = paramName.split("\\|");
            if (split == null || split.length <= 2) {
                return sDefValue;
            }
            int antenna = Integer.parseInt(split[0]);
            int regionId = Integer.parseInt(split[1]);
            int txPower = Integer.parseInt(split[2]);
            NLSwrParamT swrParam = new NLSwrParamT();
            swrParam.antenna = (byte) antenna;
            swrParam.regionId = (byte) regionId;
            swrParam.txPower = (byte) txPower;
            Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
            int i = urm500.nlUFCVswr(swrParam);
            // Returns the mapped state's name, such as "OK_ERR", as text. The sweep results
            // themselves are broadcast from the handler.
            return Mapper.ResultCode.map(i) + "";

        }
        // Both values are fixed constants and are not read from the device.
        if ("RF_MAXPOWER".equals(paramKey)) {
            int[] a = new int[]{3300,3300};
            String result = UHFConstants.converToString(a);
            return result == null ? sDefValue : result;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
            urm500.nlUFCGetAntsPower(nlUrmAntsParamT);
            JSONArray ja = new JSONArray();
            for (int i = 0, len =1; i < len; i++) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("antid", (i+1) + "");
                    jo.put("readPower", nlUrmAntsParamT.antsCfg[i].txPowerInv);
                    jo.put("writePower", nlUrmAntsParamT.antsCfg[i].txPowerTag);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ja.put(jo);
            }
            String s = ja.toString();
            Log.i(TAG, "getAntPower: json:" + s);
            return s;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            byte session = (byte) getBeanFieldValueFromDevice(new NLUrmProtoT(), "session");
            return session + "";
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            // Reports -1 for dynamic Q, otherwise the fixed initial Q. This matches the encoding
            // setParam accepts for POTL_GEN2_Q.
            boolean fixedQMode = (boolean) getBeanFieldValueFromDevice(new NLUrmProtoT(), "fixedQMode");
            if (fixedQMode) {
                byte initialQ = (byte) getBeanFieldValueFromDevice(new NLUrmProtoT(), "initialQ");
                return initialQ + "";
            } else {
                return "-1";
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // The device rfMode is translated back through Mapper.Mode.yJy2It, the inverse
            // direction of the setParam mapping.
            short rfMode = (short) getBeanFieldValueFromDevice(new NLUrmProtoT(), "rfMode");
            return Mapper.Mode.yJy2It(rfMode) + "";
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Encodes targets as 0 for single start 0, 1 for single start 1, 2 for dual start 0
            // and 3 for dual start 1. Any other startTarget reaches the final default return.
            byte startTarget = (byte) getBeanFieldValueFromDevice(new NLUrmProtoT(), "startTarget");
            boolean dualTarget = (boolean) getBeanFieldValueFromDevice(new NLUrmProtoT(), "dualTarget");
            if (dualTarget) {
                if (startTarget == 0) {
                    return 2 + "";
                } else if (startTarget == 1) {
                    return 3 + "";
                }
            } else {
                if (startTarget == 0) {
                    return 0 + "";
                } else if (startTarget == 1) {
                    return 1 + "";
                }
            }
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // The module fills a fixed-size array, and only the first cntFreqs entries are valid.
            // With cntFreqs 3, the first three frequencies are joined into the result.
            NLUrmFreqsT beanValueFromDevice = getBeanValueFromDevice(new NLUrmFreqsT());
            int[] allFreqs = beanValueFromDevice.freqs;
            byte cntFreqs = beanValueFromDevice.cntFreqs;
            int[] freqs = new int[cntFreqs];
            System.arraycopy(allFreqs, 0, freqs, 0, cntFreqs);
            String s = UHFConstants.converToString(freqs);
            Log.d(TAG, "getParam: " + String.format("--FREQUENCY_HOPTABLE:%s", s));
            return s;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The device regionId is mapped back with Mapper.Region.mapInvert, so the caller gets
            // the same code it passes to setParam.
            byte regionId = (byte) getBeanFieldValueFromDevice(new NLUrmFreqsT(), "regionId");
            return Mapper.Region.mapInvert(regionId) + "";
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] res = new byte[1024];
            urm500.nlUFCCommonQA(paramName.toUpperCase(), res, 1000);
            String s = HexUtil.textBeforeFirstZero(res);
            Log.d(TAG, "getParam-: " + s);
            return s;
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {

        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory, then still returns sDefValue because this branch has no return of
            // its own.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Builds CRLF-separated lines from the factory info. The firmware line comes from the
            // module getter whose single parameter is a StringBuffer, found by reflection.
            NLUrmFactoryInfoT beanValue = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String szInfo = "\r\nSKU:" + beanValue.sku + "\r\n";
            szInfo += "MID:" + beanValue.mid + "\r\n";
            szInfo += "Date:" + beanValue.date + "\r\n";
            szInfo += "SN:" + beanValue.sn + "\r\n";
            szInfo += "manufactory:" + beanValue.name + "\r\n";
            StringBuffer beanValueFromDevice = getBeanValueFromDevice(new StringBuffer());
            szInfo += "FWV:" + beanValueFromDevice.toString() + "\r\n";
            return szInfo;
        }
        // Unknown keys, and branches that produce no value, return the caller's default.
        return sDefValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        // A null value or PARAM_CLEAR turns the filter off locally. It also sends a select set
        // with every entry disabled, so inventory stops filtering as well.
        if (paramKey.equals("TAG_FILTER")) {
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                for (byte i = 0; nlUfcMultiSelectT != null && i < nlUfcMultiSelectT.selects.length; i++) {
                    nlUfcMultiSelectT.selects[i].enable = false;
                }
                //设置过滤条件
                int err = urm500.nlUFCSetSelects(nlUfcMultiSelectT);
                return Mapper.ResultCode.map(err);
            } else {
                // Expects keys bank, startaddr, fdata and isInvert. For example
                // {"bank":1,"startaddr":32,"fdata":"3000","isInvert":0} gives addrBits 32 and
                // lenBits 16, at 4 bits per hex character. A missing key throws JSONException,
                // which is rethrown unchecked.
                JSONObject jo = null;
                try {
                    jo = new JSONObject(sValue);
                    NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                    NLUfcMultiSelectT.NLUfcSelectT select = nlUfcMultiSelectT.selects[0];
                    select.enable = true;
                    select.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                    select.addrBits = (byte) jo.getInt("startaddr");
                    select.lenBits = (byte) (jo.getString("fdata").length() * 4);
                    select.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    nlUfcMultiSelectT.bInverse = (byte) (jo.getInt("isInvert")) != 0;
                    // The single-tag filter is changed only once every value has been read, so a
                    // bad value leaves it as it was.
                    mTagFilterEnable = true;
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jo.getInt("startaddr");
                    mTagFilterDetails.lenBits = (byte) (jo.getString("fdata").length() * 4);
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    // Only selects[0] carries the filter, and every later select slot is disabled
                    // before sending.
                    for (int i = 1; nlUfcMultiSelectT.selects != null && i < nlUfcMultiSelectT.selects.length; i++) {
                        nlUfcMultiSelectT.selects[i].enable = false;
                    }
                    //设置过滤条件
                    int err = urm500.nlUFCSetSelects(nlUfcMultiSelectT);
                    return Mapper.ResultCode.map(err);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Power values of 100 or more are divided by 100, so 3000 becomes 30 while 30 stays
            // 30. The method returns after applying the first array item, and an empty array falls
            // through to IO_ERR.
            JSONArray antPowerJSArray = null;
            try {
                antPowerJSArray = new JSONArray(sValue);
                for (int i = 0, len = antPowerJSArray.length(); i < len; i++) {
                    JSONObject jsItem = antPowerJSArray.getJSONObject(i);
                    jsItem.optInt("antid");
                    int readPower = jsItem.optInt("readPower");
                    int writePower = jsItem.optInt("writePower");
                    readPower = readPower < 100 ? readPower : readPower / 100;
                    writePower = writePower < 100 ? writePower : writePower / 100;
                    NLUrmAntsParamT power = new NLUrmAntsParamT();
                    // Writes a single antenna entry, numbered 1, holding the inventory and
                    // tag-operation powers.
                    power.validAnts = 1;
                    power.antsCfg[0].antNo = 1;
                    power.antsCfg[0].txPowerInv = (short) readPower;
                    power.antsCfg[0].txPowerTag = (short) writePower;
                    int err = urm500.nlUFCSetAntsPower(power);
                    return Mapper.ResultCode.map(err);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Takes the first comma-separated number as the session. The value is patched into the
            // protocol structure just read from the device, so its other fields are sent back
            // unchanged.
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                byte i = (byte) values[0];
                NLUrmProtoT session = modifySpecifiedField("session", i, new NLUrmProtoT());
                int err = urm500.nlUFCSetTagProtocal(session);
                return Mapper.ResultCode.map(err);
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            //sValue -1 dynamic mode
            //otherwise fixed mode with the given initial Q
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                if (i == -1) {
                    NLUrmProtoT p = modifySpecifiedField("fixedQMode", false, new NLUrmProtoT());
                    int err = urm500.nlUFCSetTagProtocal(p);
                    return Mapper.ResultCode.map(err);
                } else {
                    // Both fields are patched into one structure so that a single protocol write
                    // switches to fixed mode with the new Q.
                    HashMap<String, Object> fieldMap = new HashMap<>();
                    fieldMap.put("initialQ", (byte) i);
                    fieldMap.put("fixedQMode", true);
                    NLUrmProtoT nlUrmProtoT = modifySpecifiedFields(fieldMap, new NLUrmProtoT());
                    int err = urm500.nlUFCSetTagProtocal(nlUrmProtoT);
                    return Mapper.ResultCode.map(err);
                }
            }
            // An empty or unparsable list reaches this branch without any device call.
            return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Only "1" enables RSSI and any other number disables it. A value that is not a number
            // throws NumberFormatException.
            int rssi = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = modifySpecifiedField("enRssi", rssi == 1, new NLUrmTagAddtionalDataT());
            int err = urm500.nlUFCSetTagAdditionCfg(cfg);
            return Mapper.ResultCode.map(err);
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rule as RSSI, applied to the enAntfreq flag of the additional-data
            // configuration.
            int freq = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = modifySpecifiedField("enAntfreq", freq == 1, new NLUrmTagAddtionalDataT());
            int err = urm500.nlUFCSetTagAdditionCfg(cfg);
            return Mapper.ResultCode.map(err);
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                // The caller's code goes through Mapper.Mode.it2Yjy and is stored as a short, the
                // field's type.
                NLUrmProtoT mode = modifySpecifiedField("rfMode", (short) Mapper.Mode.it2Yjy(i), new NLUrmProtoT());
                int err = urm500.nlUFCSetTagProtocal(mode);
                return Mapper.ResultCode.map(err);
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Uses the same 0 to 3 target encoding that getParam reports. Each choice sets
            // startTarget and dualTarget together in one protocol write.
            final String START_T = "startTarget";
            final String DUAL_T = "dualTarget";
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                NLUrmProtoT nlUrmProtoT = null;
                if (i == 0) {//a
                    nlUrmProtoT = modifySpecifiedFields(new HashMap<String, Object>() {{
                                                            put(START_T, (byte) 0);
                                                            put(DUAL_T, false);
                                                        }},
                            new NLUrmProtoT());
                } else if (i == 1) {//b
                    nlUrmProtoT = modifySpecifiedFields(new HashMap<String, Object>() {{
                                                            put(START_T, (byte) 1);
                                                            put(DUAL_T, false);
                                                        }},
                            new NLUrmProtoT());
                } else if (i == 2) {//a-b
                    nlUrmProtoT = modifySpecifiedFields(new HashMap<String, Object>() {{
                                                            put(START_T, (byte) 0);
                                                            put(DUAL_T, true);
                                                        }},
                            new NLUrmProtoT());
                } else if (i == 3) {//b-a
                    nlUrmProtoT = modifySpecifiedFields(new HashMap<String, Object>() {{
                                                            put(START_T, (byte) 1);
                                                            put(DUAL_T, true);
                                                        }},
                            new NLUrmProtoT());
                } else {
                    // Codes outside 0 to 3 return IO_ERR and leave the device untouched.
                    return UHFReader.READER_STATE.IO_ERR;
                }
                int err = urm500.nlUFCSetTagProtocal(nlUrmProtoT);
                return Mapper.ResultCode.map(err);
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Only plain digits are accepted, so "-1" and "" return CMD_FAILED_ERR before parsing.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            int i = Integer.parseInt(sValue);
            return setInvMode(i);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The public code is mapped to a module region id and remembered in mCurrRegion. The
            // region id, the default table from getFreqs and its count are then written together
            // in one frequency-list call.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            mCurrRegion = (byte) regionId;
            int[] freqs = getFreqs(regionId);
            Map<String, Object> fields = new HashMap<>();
            fields.put("regionId", (byte) regionId);
            fields.put("cntFreqs", (byte) freqs.length);
            fields.put("freqs", freqs);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(fields, new NLUrmFreqsT());
            int err = urm500.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(err);
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Keeps the device's current regionId and replaces only the count and the list. The
            // count is cut to a byte, so the list must fit in 127 entries.
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            Map<String, Object> fields = new HashMap<>();
            fields.put("cntFreqs", (byte) freqS.length);
            fields.put("freqs", freqS);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(fields, new NLUrmFreqsT());
            int err = urm500.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(err);
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // a null value clears the extra read; otherwise read 6 words from bank 2 with each tag
            NLUfcExtCmdsT cmds = new NLUfcExtCmdsT();
            // The count is 1 by default and 0 when sValue is null. A count of 0 sends no extra
            // read command.
            cmds.count = 1;
            if (sValue == null) {
                cmds.count = 0;
            } else {
                NLUfcExtCmdReadT nlUfcExtCmdReadT = new NLUfcExtCmdReadT();
                nlUfcExtCmdReadT.enabled = true;
                nlUfcExtCmdReadT.cmd = 1;
                nlUfcExtCmdReadT.bank = 2;
                nlUfcExtCmdReadT.lenWord = 6;
                nlUfcExtCmdReadT.addrWord = 0;
                ((Object[]) cmds.transactions)[0] = nlUfcExtCmdReadT;
            }
            int i = urm500.nlUFCSetExtCmds(cmds);
            return Mapper.ResultCode.map(i);
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        } else if (paramKey.equals("FAST_ID")) {
            // Only the string "1" enables FastID, and any other value, null included, disables it.
            NLUrmProtoT fastIdEnable = modifySpecifiedField("fastIdEnable", "1".equals(sValue), new NLUrmProtoT());
            int err = urm500.nlUFCSetTagProtocal(fastIdEnable);
            return Mapper.ResultCode.map(err);
        }
        // Unknown keys end here, as do the session, encoding and target branches when their value
        // list is empty.
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Policy 2 only switches the inventory scene to 1. Policy 1 sets scene 0, session 1, rfMode
     * 244 and target 0. Every other value, 0 included, sets scene 0, session 0, rfMode 285 and
     * target 2.
     */
    private UHFReader.READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + invMode);
        byte solution = 0;
        byte session = 0;
        short mode = 285;
        int target = 0;
        switch (invMode) {
            default:
                solution = 0;
                session = 0;
                mode = 285;
                target = 2;
                break;
            case 1:
                solution = 0;
                session = 1;
                mode = 244;
                target = 0;
                break;
            case 2:
                solution = 1;
                int i = urm500.nlUFCSetInventoryScene(solution);
                return Mapper.ResultCode.map(i);
        }
        int sceneErr = urm500.nlUFCSetInventoryScene(solution);
        // Each protocol write reads the current structure again first, so the rfMode write keeps
        // the session that was just stored.
        int sessionErr = urm500.nlUFCSetTagProtocal(modifySpecifiedField("session", session, new NLUrmProtoT()));
        int rfModeErr = urm500.nlUFCSetTagProtocal(modifySpecifiedField("rfMode", mode, new NLUrmProtoT()));
        // The target goes through setParam so it uses the same 0 to 3 encoding. All four calls run
        // even if an earlier one fails, and OK_ERR needs every one of them to succeed.
        UHFReader.READER_STATE readerState = setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        if (readerState == UHFReader.READER_STATE.OK_ERR && Mapper.ResultCode.map(sceneErr) == UHFReader.READER_STATE.OK_ERR && Mapper.ResultCode.map(sessionErr) == UHFReader.READER_STATE.OK_ERR && Mapper.ResultCode.map(rfModeErr) == UHFReader.READER_STATE.OK_ERR) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    @Override
    public boolean restoreDefaultSettings() {
        boolean suc = false;
        try {
            // The connection state and the path are taken before disconnecting, because the
            // reconnect needs both.
            boolean wasConnected = isConnected();
            String devPath = mDevPath;
            // A reader that is not connected counts as already disconnected, so the settings are
            // still cleared.
            UHFReader.READER_STATE er = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (er == UHFReader.READER_STATE.OK_ERR) {
                suc = mSettingsService.clearSavedUHFSettings();
                // A reader that was connected before is reconnected, and the reconnect decides the
                // result. When nothing was connected, clearing alone decides it.
                if (suc && wasConnected) {
                    // Waits 500 ms before reopening. connect runs effectParams again, so the
                    // reader picks up the settings as they stand after clearing.
                    Thread.sleep(500);
                    er = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!suc) {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            return (er == UHFReader.READER_STATE.OK_ERR);
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String romFilePath) {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

    }

    /**
     * Wraps the single name and value in a map and delegates, so it follows the same read, patch
     * and return steps.
     */
    public static <T, K> T modifySpecifiedField(String filedName, K fieldValue, T tGet) {
        HashMap<String, K> objectObjectHashMap = new HashMap<>();
        objectObjectHashMap.put(filedName, fieldValue);
        return modifySpecifiedFields(objectObjectHashMap, tGet);
    }

    /**
     * Fills the bean with the device's current values, then overwrites each named public field.
     * Nothing is sent to the device here, and the caller must pass the result to a setter.
     * Reflection cannot narrow a boxed value into a primitive field: a Byte fits a byte field but
     * an Integer does not. That is why callers cast values to byte or short. A missing field
     * returns null.
     */
    public static <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T bean) {
        try {
            T rst = getBeanValueFromDevice(bean);
            for (String filedName : fields.keySet()) {
                Field field = rst.getClass().getField(filedName);
                field.setAccessible(true);
                field.set(rst, fields.get(filedName));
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
     * Fills the bean from the device, then reads one public field by name. The value is returned
     * boxed for the caller to cast, and a missing field returns null.
     */
    public static <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            T fieldValue = (T) field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks for a declared NLApisModule method whose name contains "Get" and whose one parameter
     * has the bean's simple class name. It caches that method and invokes it on the static module
     * to fill the bean. The module's return code is discarded, and a bean with no matching getter
     * comes back unchanged. If several methods match, the one chosen depends on the order
     * getDeclaredMethods returns.
     */
    public static <T> T getBeanValueFromDevice(T bean) {
        //查缓存
        if (isInCache(bean.getClass().getSimpleName())) {
            //查缓存
            return invokeFromCached(bean);
        }
        //查nlApisModule
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1) {
                if (method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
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
        }
        return bean;
    }

    /**
     * Keys are simple class names, so the check needs no class object.
     */
    private static boolean isInCache(String beanSimpleName) {
        return mBeanMethodMap.keySet().contains(beanSimpleName);
    }

    /**
     * Reuses the method found earlier, so the bean's type must be the one the cache entry was
     * created for. Invocation errors are rethrown unchecked.
     */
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

    /**
     * Holds the last module region id set by FREQUENCY_REGION. It starts at -1.
     */
    private byte mCurrRegion = -1;
    /**
     * Takes a module region id after Mapper.Region.map. 10 selects the China table, 7 the lower
     * ETSI table and -1 the full table. Any other id, such as 3, gets the FCC table.
     */
    private int[] getFreqs(int region) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (region == 10) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (region == 7) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (region == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        return freqs;
    }

}
