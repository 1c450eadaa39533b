/*
 * Connects the library's UHF reader interface to a serial UHF module driven through NLApisModule.
 * connect checks the module ID, opens the UART, loads every module parameter into mAllParamsT and
 * then lets the settings service push stored settings back through setParam. getParam and setParam
 * turn string categories into reads and writes of the cached parameter structs; when a write
 * fails, the struct is reloaded from the module so the cache matches it again. Module events
 * arrive as Messages on one background HandlerThread: inventoried tags go to the ResultSender and
 * VSWR results are broadcast. Single-tag read, write, lock and kill requests share one filter
 * object and one antenna number, and each ByAnt variant sets the antenna and then delegates.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtReadT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcParamsT;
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
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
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

import static com.elmeno.uhf.lib.UHFReader.READER_STATE.CMD_FAILED_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.IO_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.OK_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

public class NlUrf520_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf520_SerialAdapter.class.getSimpleName();
    /**
     * One module object shared by every adapter instance. Each call to the full constructor
     * replaces it and binds its handler to that instance's mUIHandler, so events reach the most
     * recently built adapter. The static reflection helpers below also invoke methods on it.
     */
    protected static NLApisModule apisModule;
    protected UHFSettingService mSettingsService;
    protected Context mCtx;
    /**
     * Remembered so restoreDefaultSettings can reconnect to the same path after it disconnects.
     */
    private String mDevPath = "";
    /**
     * Set together with mTagFilterDetails.enableFilter whenever setParam enables or clears
     * TAG_FILTER.
     */
    private boolean mTagFilterEnable = false;
    /**
     * The single-tag filter. Every read, write, lock and kill assigns this same object as its
     * limitArgs rather than a copy. Values that an operation writes into limitArgs, such as ant
     * and maxOpTimeoutMs, therefore stay here for later operations.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Caches NLApisModule getter methods, keyed by the simple class name of their one parameter.
     * The map is static, so it is shared by all instances, and a successful disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    private static Looper looper;
    static HandlerThread handlerThread;

    static {
        // A single background thread is started when the class loads. Its looper runs mUIHandler,
        // so module events are handled off the caller's thread and one at a time, in the order
        // they arrive.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    private String mUhfDeviceModel;
    protected boolean isInv = false;
    /**
     * Time limit in milliseconds, copied into maxOpTimeoutMs by GetTagData, writeTagData and
     * writeTagEpcEx.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Static latch created with a count of 8; the handler counts it down once for each module
     * state event carrying state 101.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * Volatile because the handler thread and connect write it while caller threads read it.
     * setParam refuses every request while it is false.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Snapshot of all module parameters, loaded in connect. Many getParam and setParam branches
     * edit its sub-structs in place and send them, so they need a completed connect. A successful
     * disconnect sets it back to null.
     */
    private NLUfcParamsT mAllParamsT;
    /**
     * Lazily loaded copies of the extra-read, filter and antenna-power settings. A successful
     * disconnect clears them, so they are read from the module again after a reconnect.
     */
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;

    /**
     * Antenna used by single-tag operations, starting at 1. It is changed by the ByAnt methods and
     * by the SINGLE_TAG_ANT setting, and a new value stays in force for later calls that do not
     * name an antenna.
     */
    private int mSingleTagAntId = 1;
    protected android.os.Handler mUIHandler = new android.os.Handler(looper) {
        @Override
        public void handleMessage(Message nMsg) {
            // Messages with what 100 are dropped. Messages with what 101, like all others, go on
            // to the event dispatch below.
            if (nMsg.what == 100) {
                return;
            } else if (nMsg.what == 101) {

            }
            super.handleMessage(nMsg);
            // The event payload comes as a Bundle: the int "event" selects the case and the byte
            // array "Msg" holds the raw event data.
            Bundle tBundle = nMsg.getData();
            int eventType = tBundle.getInt("event");
            byte[] msg = tBundle.getByteArray("Msg");
            switch (eventType) {
                // module state event
                case 30: {
                    // Only state byte 101 is acted on; it sets the ready flag and counts the latch
                    // down once.
                    byte state = msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (101 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }

                }
                break;
                // inventoried tag event
                case 12: {
                    // Each tag event is parsed, mapped to a TagInfo and delivered at once as a
                    // one-element array, with null as the second argument.
                    NLInvTagT tag = NLInvTagT.parser(msg);
                    TagInfo tagInfo = Mapper.TagInfos.map(tag);
                    TagInfo[] tags = new TagInfo[]{tagInfo};
                    NlUrf520_SerialAdapter.this.mResultSender.sendResult(tags, null);

                }
                break;

                // VSWR result event
                case 17: {
                    NLVswrResultT vswr_result = NLVswrResultT.parser(msg);
                    SwrInfo swrInfo = new SwrInfo();
                    // A frequency of 0 marks the end of the sweep, and only the finish flag is
                    // set. Otherwise, for example, frequencyKhz 915250 with swr 1.234 gives "SWR:
                    // 915250 1.23".
                    if (vswr_result.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat swr_fmt = new DecimalFormat("0.00");
                        String swrData = "SWR: " + vswr_result.frequencyKhz + " " + swr_fmt.format(vswr_result.swr);
                        swrInfo.setData(swrData);
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    NlUrf520_SerialAdapter.this.mResultSender.sendResultByBroadcast(swrInfo.getData());
                }
                break;

                default:
            }
        }
    };

    /**
     * The handler is placed on the module object so that module events come back through
     * mUIHandler. isInv starts as false, so no inventory is assumed to be running.
     */
    public NlUrf520_SerialAdapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingService;
        this.mResultSender = rstSender;
        isInv = false;
        apisModule = new NLApisModule();
        apisModule.mUIHandler = this.mUIHandler;
    }

    /**
     * Sets nothing. An instance built this way uses whichever apisModule the last full constructor
     * created.
     */
    public NlUrf520_SerialAdapter() {
    }

    @Override
    public READER_STATE connect(String devPath) {
        // The checks run in order: first the module type, then the path, then the module ID read
        // from the port. A null or empty path returns UNKNOWN_READER_TYPE.
        if (!detectModuleType())
            return UNKNOWN_READER_TYPE;
        if (TextUtils.isEmpty(devPath))
            return UNKNOWN_READER_TYPE;
        if (TextUtils.isEmpty(devPath))
            return IO_ERR;
        mDevPath = devPath;
        // Reads the module ID on the device path before the UART is opened. Only ID 2 is accepted;
        // any other ID disconnects and reports UNKNOWN_READER_TYPE.
        int idModule = NLApisModule.nlUrmFetchUartModuleID(devPath);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + devPath + ", module:=" + idModule + " " + devPath);
        if( idModule != 2 ) {
            this.disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int eurm_errno = apisModule.urf520OpenUart(devPath);
        READER_STATE er = Mapper.ResultCode.map(eurm_errno);
        Log.d(TAG, "--connect(),state:=" + er.name());
        // The ready flag must be set and mAllParamsT loaded before effectParams runs. The settings
        // service replays stored values through setParam, which refuses requests while the flag is
        // false and edits mAllParamsT in place.
        if (er == READER_STATE.OK_ERR) {
            this.isConnectedAndReady = true;
            Log.d(TAG, "--Connect, connect ready, start to load all params from module.");
            mAllParamsT = new NLUfcParamsT();
            apisModule.nlUFCGetParams(mAllParamsT);
            Log.d(TAG, "--Connect, connect ready, complete to load all params from module.");
            this.effectParams();

        } else {
            // A failed open still goes through disconnect, which stops inventory and asks the
            // module to close the UART.
            this.disconnect();
        }
        return er;
    }

    protected void effectParams() {
        this.mSettingsService.effectParams(this);
    }

    @Override
    public READER_STATE disconnect() {
        // Inventory is stopped before the UART is closed. The cached state is cleared only if the
        // close succeeds; after a failed close the caches and the ready flag keep their values.
        this.stopTagInventory();
        int err = apisModule.urf520CloseUart();
        READER_STATE er = Mapper.ResultCode.map(err);
        if (er == READER_STATE.OK_ERR) {
            mUhfDeviceModel = null;
            mAllParamsT = null;
            mReadExtT = null;
            mFilterT = null;
            mNlUrmAntsParamT = null;
            isConnectedAndReady = false;
            mBeanMethodMap.clear();
        }
        return er;
    }

    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            return false;
        }
        return true;
    }

    @Override
    public void ready() {

    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        // limitArgs is the shared mTagFilterDetails object, so setting ant here also changes the
        // filter object used by later operations.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.limitArgs.ant = (byte) mSingleTagAntId;

        nlUrfTagReadT.readArgs.enable = true;
        // An empty or null password is sent as "00000000".
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        // Mapper converts the library's bank number into the module's bank code.
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // The cast to byte wraps counts above 127; for example, blkcnt 200 becomes -56.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,ant_id:=%d", bank, address, blkcnt,
                mSingleTagAntId));
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        apisModule.nlUFCTagOpRead(nlUrfTagReadT);

        // Copies only the first readbackLen bytes. A length of 0 gives an empty array, and the
        // method then returns null.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        String s = HexUtil.bytesToHexString(readback);
        Log.d(TAG, "GetTagData: " + s);

        if (readback == null || readback.length == 0)
            return null;
        return readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int bank, int address, int blkcnt, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return this.GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Takes an exclusive end index. If end is less than begin, the array size is negative and Java
     * throws NegativeArraySizeException.
     */
    private byte[] subArray(byte[] src, int begin, int end) {
        // copies src[begin, end) into a new array, end exclusive
        byte[] bs = new byte[end - begin];
        System.arraycopy(src, begin, bs, 0, end - begin);
        return bs;
    }

    @Override
    public READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        int i = apisModule.nlUFCTagOpLock(nlUrfTagLockT);
        READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,ant_id:=%d,er:=%s",
                lockObjects, lockTypes,
                mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public READER_STATE LockTagByAnt(int ant_id, int lockObjects, int lockTypes, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return this.LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int i = apisModule.nlUFCTagOpKill(nlUrfTagKillT);
        READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "destroyTag: " + String.format("ant_id:=%d,er:=%s", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant_id, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return this.destroyTag(hexAccesspasswd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (this.isInv) {
            return OK_ERR;
        }
        int resCode = apisModule.nlUFCInvStart();
        READER_STATE er = Mapper.ResultCode.map(resCode);
        isInv = er == OK_ERR;
        return er;
    }


    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        // isInv is cleared and the TagsCache timer is stopped whatever result the module returns.
        int i = apisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE er = Mapper.ResultCode.map(i);
        return er;
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;

        // Mapper converts the library's bank number into the module's write bank code.
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = address;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        // The time limit is written into the shared limitArgs, so it also applies to later lock
        // and kill calls.
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int i = apisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,ant_id:=%d,er:=%s", bank, address, NLApisModule.bytesToHexStr(data, 0,
                data.length), mSingleTagAntId, er.name()));
        return er;

    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant_id, int bank, int address, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return this.writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte) mSingleTagAntId;

        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        // only epc id
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (epcData.length / 2);
        nlUrfTagWriteT.writeArgs.data = epcData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        int i = apisModule.nlUFCTagOpWriteEx((byte) 0x0c, nlUrfTagWriteT);
        READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,ant_id:=%d,er:=%s",
                NLApisModule.bytesToHexStr(epcData, 0, epcData.length),
                mSingleTagAntId, er.name()));
        return er;

    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant_id, byte[] epcData, String hexAccesspasswd) {

        mSingleTagAntId = ant_id;
        return this.writeTagEpcEx(epcData, hexAccesspasswd);
    }

    /**
     * Turns an inventory policy number into a scene, session, RF mode and target. They are applied
     * in that order through the settings service, and the method stops at the first result that is
     * not OK_ERR. Policy 2 only sets scene 1 and returns. Policy 1 uses session 1, mode 244 and
     * target 0 (single target, starting at 0). Any other number uses session 0, mode 285 and
     * target 2 (dual target, starting at 0).
     */
    private READER_STATE setInvMode(int parseInt) {
        Log.d(TAG, "setInvMode: " + parseInt);
        int solution = 0;
        int session = 0;
        short mode = 285;
        int target = 0;
        switch (parseInt) {
            case 1:
                solution = 0;
                session = 1;
                mode = 244;
                target = 0;
                break;
            case 2:
                solution = 1;
                return this.mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(solution));
            default:
                solution = 0;
                session = 0;
                mode = 285;
                target = 2;
                break;
        }
        READER_STATE er = IO_ERR;
        er = this.mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(solution));
        if (er == OK_ERR) {
            er = this.mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == OK_ERR) {
            // The module RF mode value is converted to the library index that setParam
            // POTL_GEN2_TAGENCODING expects; that branch converts it back with it2Yjy.
            int rfModeIndex = Mapper.Mode.yJy2It(mode);
            er = this.mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(rfModeIndex));
        }
        if (er == OK_ERR) {
            er = this.mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return er;
    }


    @Override
    public boolean isDeviceAvailable() {
        return false;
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

        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        apisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);

        Wrapper.toString(nlUrmFactoryInfoT);
        String model = nlUrmFactoryInfoT.sku;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + model);
        return model;
    }


    @Override
    public String getParam(String sCategory, String sKey, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", sCategory, sKey, sDefValue));
        // Builds the antenna-power JSON through the RF_ANTPOWER branch and looks only at the first
        // antenna. It answers "true" only when both its read and write power are above 33; for
        // example, 34/34 gives "true" and 34/33 gives "false".
        if ("IS_PLAID_MODE".equals(sCategory)) {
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
                short readPower = (short) jobj.optInt("readPower");
                short writePower = (short) jobj.optInt("writePower");
                if (i == 0) {
                    if (readPower > 33 && writePower > 33)
                        return "true";
                    return "false";
                }
            }
        }

        if ("GET_YJY_BEAN".equals(sCategory)) {
            // The key has the form "antenna|region|txPower", for example "1|2|30". It starts a
            // VSWR sweep whose points arrive later as handler events 17 and are broadcast. The
            // returned string is only the start command's result state.
            String[] split = sKey.split("\\|");
            if (split != null && split.length > 2) {
                int antenna = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);
                NLSwrParamT swrParam = new NLSwrParamT();
                swrParam.antenna = (byte) antenna;
                swrParam.regionId = (byte) regionId;
                swrParam.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                int i = apisModule.nlUFCVswr(swrParam);
                READER_STATE er = Mapper.ResultCode.map(i);
                return er + "";
            }
        }

        if ("RF_MAXPOWER".equals(sCategory)) {
            // A fixed pair of 3300 values is reported; the module is not asked.
            int[] a = {3300, 3300};
            String result = UHFConstants.converToString(a);

            return (result == null) ? sDefValue : result;
        }
        if (("ANTS".equals(sCategory)
                && "PARAM_MAX_ANTS_COUNT".equals(sKey))
                || "READER_AVAILABLE_ANTPORTS".equals(sCategory)
                || "READER_CONN_ANTS".equals(sCategory)) {
            // Writes 4 as the valid antenna count into the cached parameter struct and then
            // reports that 4.
            NLUrmAntsParamT nlUrmAntsParamT = mAllParamsT.obj_ants_params;
            nlUrmAntsParamT.validAnts = 4;
            int antCount = nlUrmAntsParamT.validAnts;
            return String.valueOf(antCount);
        }
        if (sCategory.equals("RF_ANTPOWER")) {
            // Antenna powers are read from the module once and reused until disconnect or a failed
            // write. A validAnts of 0 is treated as 4. The output looks like
            // [{"antid":1,"readPower":30,"writePower":30,"enable":true},...].
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                apisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray ja = new JSONArray();
            try {
                int antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                antCount = (0 == antCount) ? 4 : antCount;
                for (int i = 0; i < antCount; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT antCfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jo = new JSONObject();
                    jo.put("antid", (short) antCfgT.antNo);
                    jo.put("readPower", antCfgT.txPowerInv);
                    jo.put("writePower", antCfgT.txPowerTag);
                    jo.put("enable", antCfgT.enable);
                    Log.d(TAG, "--getParam,ant power enable:=" + antCfgT.enable);
                    ja.put(jo);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            String s = ja.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + s);

            return s;
        }
        if (sCategory.equals("POTL_GEN2_SESSION")) {
            // Answers from the cached protocol struct without reading the module again.
            byte session = mAllParamsT.tag_proto.session;
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + session);
            return session + "";
        }
        if (sCategory.equals("POTL_GEN2_Q")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            boolean fixedQMode = tag_proto.fixedQMode;
            // -1 stands for dynamic Q; in fixed mode the initial Q value is returned.
            if (fixedQMode) {
                byte initialQ = tag_proto.initialQ;
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + initialQ);
                return initialQ + "";
            } else {
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                return "-1";
            }
        }
        if (sCategory.equals("POTL_GEN2_TAGENCODING")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            short rfMode = tag_proto.rfMode;
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + rfMode);
            // Converts the module RF mode into the library index, the reverse of the it2Yjy
            // conversion in setParam.
            return Mapper.Mode.yJy2It(rfMode) + "";
        }
        if (sCategory.equals("POTL_GEN2_TARGET")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            byte startTarget = tag_proto.startTarget;
            boolean dualTarget = tag_proto.dualTarget;
            String sTarget = "0";
            // Encodes the target as "0" or "1" for a single target starting at 0 or 1, and "2" or
            // "3" for a dual target starting at 0 or 1. Any other start value gives "0". setParam
            // POTL_GEN2_TARGET decodes the same numbers.
            if (dualTarget) {
                if (startTarget == 0) {
                    sTarget = "2";
                } else if (startTarget == 1) {
                    sTarget = "3";
                }

            } else { // single target
                if (startTarget == 0) {
                    sTarget = "0";
                } else if (startTarget == 1) {
                    sTarget = "1";
                }

            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + sTarget);
            return sTarget;
        }
        if ("FREQUENCY_HOPTABLE".equals(sCategory)) {
            NLUrmFreqsT freqsT = mAllParamsT.freqs_cfg;
            int[] freqValues = freqsT.freqs;
            byte cntFreqs = freqsT.cntFreqs;
            // Only the first cntFreqs entries of the frequency array are reported.
            int[] freqs = new int[cntFreqs];
            System.arraycopy(freqValues, 0, freqs, 0, cntFreqs);
            String s = UHFConstants.converToString(freqs);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + s);
            return s;
        }
        if (sCategory.equals("FREQUENCY_REGION")) {
            NLUrmFreqsT freqsT = mAllParamsT.freqs_cfg;
            // The cached frequency struct is refreshed from the module before its region ID is
            // mapped back to the library's region number.
            apisModule.nlUFCGetFreqList(freqsT);
            byte regionId = freqsT.regionId;
            String sResult = Mapper.Region.mapInvert(regionId) + "";
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + sResult);
            return sResult;
        }


        if ("COMMON_CMD".equals(sCategory)) {
            byte[] res = new byte[1024];
            // The key is sent in upper case. The reply fills a 1024-byte buffer; the String ends
            // at its first zero byte.
            apisModule.nlUFCCommonQA(sKey.toUpperCase(), res, 1000);
            String s = HexUtil.textBeforeFirstZero(res);
            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + s);
            return s;
        }
        // COMMON_CMD_INV_Start does nothing, and after COMMON_CMD_INV_STOP stops inventory the
        // call continues to the final sDefValue.
        if ("COMMON_CMD_INV_Start".equals(sCategory)) {
        }
        if ("COMMON_CMD_INV_STOP".equals(sCategory)) {
            this.stopTagInventory();
        }

        if ("URM_BAUD_SWITCH".equals(sCategory)) {

        }
        if ("MODULE_INFO".equals(sCategory)) {
            // Each field goes on its own CRLF-separated line. The firmware version comes from the
            // NLApisModule getter whose single parameter is a StringBuffer, found by
            // getBeanValueFromDevice.
            NLUrmFactoryInfoT beanValue = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String szInfo = "\r\n" + "SKU:" + beanValue.sku + "\r\n";
            szInfo += "MID:" + beanValue.mid + "\r\n";
            szInfo += "Date:" + beanValue.date + "\r\n";
            szInfo += "SN:" + beanValue.sn + "\r\n";
            szInfo += "manufactory:" + beanValue.name + "\r\n";

            StringBuffer beanValueFromDevice = getBeanValueFromDevice(new StringBuffer());
            szInfo += "FWV:" + beanValueFromDevice.toString() + "\r\n";
            return szInfo;
        }
        if ("TAG_EMBEDEDDATA".equals(sCategory)) {
            // Loaded from the module once and reused until disconnect or a failed write. bytecnt
            // is twice the word count; for example, 4 words gives 8. accesspwd is always reported
            // as empty.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                apisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            boolean enable = mReadExtT.enable;
            if (enable) {
                int bank = mReadExtT.memoryBank;
                int bytecnt = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                String accesspwd = "";
                try {
                    JSONObject jsItem = new JSONObject();
                    jsItem.put("bank", bank);
                    jsItem.put("bytecnt", bytecnt);
                    jsItem.put("startaddr", startaddr);
                    jsItem.put("accesspwd", accesspwd);
                    String result = jsItem.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + result);
                    return result;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        }
        if ("TAG_FILTER".equals(sCategory)) {
            // Loaded from the module once and reused. fdata is the hex form of lenBits / 8 bytes;
            // for example, 32 bits gives 4 bytes, or 8 hex digits. flen and startaddr are in bits.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                apisModule.nlUFCGetUfcFilter(mFilterT);
            }
            if (mFilterT.enable) {

                int bank = mFilterT.memoryBank;
                int flen = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;

                try {
                    JSONObject jsItem = new JSONObject();
                    jsItem.put("bank", bank);
                    jsItem.put("fdata", fdata);
                    jsItem.put("flen", flen);
                    jsItem.put("startaddr", startaddr);
                    jsItem.put("isInvert", isInvert);
                    String result = jsItem.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + result);
                    return result;
                } catch (Exception e) {


                }
            }

        }


        if ("SINGLE_TAG_ANT".equals(sCategory)
                && "PARAM_SINGLE_TAG_ANT_ID".equals(sKey)) {
            return String.valueOf(mSingleTagAntId);
        }

        return sDefValue;
    }


    @Override
    public READER_STATE setParam(String sCategory, String sKey, String sValue) {
        if (!this.isConnectedAndReady)
            return UNKNOWN_READER_TYPE;

        if (sCategory.equals("TAG_FILTER")) {
            if (mFilterT == null)
                mFilterT = new NLUfcFilterT();
            // A null value or the PARAM_CLEAR key turns off both the inventory filter sent to the
            // module and the single-tag filter.
            if ("PARAM_CLEAR".equals(sKey) || sValue == null) {
                mTagFilterEnable = false;
                this.mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int err = apisModule.nlUFCSetUfcFilter(mFilterT);
                READER_STATE er = Mapper.ResultCode.map(err);
                if (er != OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    apisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            } else {
                try {
                    JSONObject jo = new JSONObject(sValue);
                    mFilterT.enable = true;
                    mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                    mFilterT.addrBits = (byte) jo.getInt("startaddr");
                    // The length in bits is four times the number of hex digits; for example,
                    // "E200" gives 16. The byte cast wraps, so 64 hex digits give 256, which
                    // becomes 0.
                    mFilterT.lenBits = (byte) (jo.getString("fdata").length() * 4);
                    mFilterT.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    mFilterT.bInverse = (byte) jo.getInt("isInvert") != 0;
                    // The single-tag filter is changed only once every value has been read, so a
                    // bad value leaves it as it was.
                    mTagFilterEnable = true;
                    this.mTagFilterDetails.enableFilter = true;
                    this.mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                    this.mTagFilterDetails.addrBits = (byte) jo.getInt("startaddr");
                    this.mTagFilterDetails.lenBits = (byte) (jo.getString("fdata").length() * 4);
                    this.mTagFilterDetails.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    // Only the inventory filter is sent to the module. The single-tag filter takes
                    // effect as limitArgs on the next read, write, lock or kill.
                    int err = apisModule.nlUFCSetUfcFilter(mFilterT);
                    READER_STATE er = Mapper.ResultCode.map(err);
                    if (er != OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        apisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());
                    return er;

                } catch (Exception e) {
                    // On a JSON error nothing is sent and the inventory filter is read back from
                    // the module. The call falls through to the other checks and ends with IO_ERR.
                    Log.d(TAG, "--setParam, set filter datas failed.", e);
                    mFilterT = new NLUfcFilterT();
                    apisModule.nlUFCGetUfcFilter(mFilterT);
                }

            }
        }

        if (sCategory.equals("RF_ANTPOWER")) {
            JSONArray antPowerJSArray = null;
            try {
                // Power values of 100 or more are divided by 100; for example, 3000 becomes 30,
                // while 25 stays 25. An antid of 0 becomes its position plus one, and ids above 4
                // are capped at 4. Entry i always goes into antsCfg[i], whatever its antid. A JSON
                // error is thrown as a RuntimeException instead of being returned as a state.
                antPowerJSArray = new JSONArray(sValue);
                int len = antPowerJSArray.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    apisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                NLUrmAntsParamT power = mNlUrmAntsParamT;
                power.validAnts = 4;
                for (int i = 0; i < len; i++) {
                    JSONObject jsItem = antPowerJSArray.getJSONObject(i);
                    int antId = jsItem.optInt("antid");
                    int readPower = jsItem.optInt("readPower");
                    int writePower = jsItem.optInt("writePower");
                    boolean antEnable = jsItem.optBoolean("enable");

                    readPower = readPower < 100 ? readPower : readPower / 100;
                    writePower = writePower < 100 ? writePower : writePower / 100;

                    antId = (antId == 0 ? i + 1 : antId);
                    antId = antId > 4 ? 4 : antId;
                    power.antsCfg[i].antNo = (byte) antId;
                    power.antsCfg[i].txPowerInv = (short) readPower;
                    power.antsCfg[i].txPowerTag = (short) writePower;
                    power.antsCfg[i].enable = antEnable;
                }

                int err = apisModule.nlUFCSetAntsPower(power);
                READER_STATE er = Mapper.ResultCode.map(err);
                if (er != OK_ERR) {
                    power = new NLUrmAntsParamT();
                    apisModule.nlUFCGetAntsPower(power);
                    mAllParamsT.obj_ants_params = power;
                    mNlUrmAntsParamT = power;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());
                return er;

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }


        }
        if (sCategory.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used; for example, "1,0" sets session 1. A
            // null or empty result goes on to the other checks and ends with IO_ERR.
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                byte bValue = (byte) values[0];
                NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
                tag_proto.session = bValue;
                int err = apisModule.nlUFCSetTagProtocal(tag_proto);
                READER_STATE er = Mapper.ResultCode.map(err);
                if (er != OK_ERR) {
                    tag_proto = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(tag_proto);
                    mAllParamsT.tag_proto = tag_proto;
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (sCategory.equals("POTL_GEN2_Q")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                // -1 switches to dynamic Q. Any other value sets fixed Q with that value as
                // initialQ. Input with no values returns IO_ERR at once.
                if (i == -1) {
                    NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
                    tag_proto.fixedQMode = false;
                    int err = apisModule.nlUFCSetTagProtocal(tag_proto);
                    READER_STATE er = Mapper.ResultCode.map(err);
                    if (er != OK_ERR) {
                        tag_proto = new NLUrmProtoT();
                        apisModule.nlUFCGetTagProtocal(tag_proto);
                        mAllParamsT.tag_proto = tag_proto;
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;

                } else {
                    NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                    nlUrmProtoT.initialQ = (byte) i;
                    nlUrmProtoT.fixedQMode = true;
                    int err = apisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    READER_STATE er = Mapper.ResultCode.map(err);
                    if (er != OK_ERR) {
                        nlUrmProtoT = new NLUrmProtoT();
                        apisModule.nlUFCGetTagProtocal(nlUrmProtoT);
                        mAllParamsT.tag_proto = nlUrmProtoT;
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }

            }
            return IO_ERR;

        }
        if ("INV_FIELD_RSSI".equals(sCategory)) {
            // "1" enables RSSI in the inventory data and any other number disables it; text that
            // is not a number makes parseInt throw.
            int rssi = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = mAllParamsT.tag_addtional_enables;
            cfg.enRssi = rssi == 1;
            int err = apisModule.nlUFCSetTagAdditionCfg(cfg);
            READER_STATE er = Mapper.ResultCode.map(err);
            if (er != OK_ERR) {
                cfg = new NLUrmTagAddtionalDataT();
                apisModule.nlUFCGetTagAdditionCfg(cfg);
                mAllParamsT.tag_addtional_enables = cfg;
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }
        if ("INV_FIELD_FREQUENCE".equals(sCategory)) {
            // "1" adds the antenna and frequency fields to the inventory data and any other number
            // removes them; text that is not a number makes parseInt throw.
            int freq = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = mAllParamsT.tag_addtional_enables;
            cfg.enAntfreq = freq == 1;
            int err = apisModule.nlUFCSetTagAdditionCfg(cfg);
            READER_STATE er = Mapper.ResultCode.map(err);
            if (er != OK_ERR) {
                cfg = new NLUrmTagAddtionalDataT();
                apisModule.nlUFCGetTagAdditionCfg(cfg);
                mAllParamsT.tag_addtional_enables = cfg;
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());
            return er;

        }

        if (sCategory.equals("POTL_GEN2_TAGENCODING")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                NLUrmProtoT mode = mAllParamsT.tag_proto;
                // Converts the library mode index into the module's RF mode value, the reverse of
                // the conversion getParam uses.
                mode.rfMode = (short) Mapper.Mode.it2Yjy(i);
                int err = apisModule.nlUFCSetTagProtocal(mode);
                READER_STATE er = Mapper.ResultCode.map(err);
                if (er != OK_ERR) {
                    mode = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(mode);
                    mAllParamsT.tag_proto = mode;
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (sCategory.equals("POTL_GEN2_TARGET")) {
            final String START_T = "startTarget";
            final String DUAL_T = "dualTarget";
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int i = values[0];
                NLUrmProtoT nlUrmProtoT = null;
                // Values 0 to 3 follow the encoding used by getParam POTL_GEN2_TARGET. Any other
                // value returns IO_ERR without contacting the module.
                if (i == 0) {
                    nlUrmProtoT = mAllParamsT.tag_proto;
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = false;
                } else if (i == 1) {
                    nlUrmProtoT = mAllParamsT.tag_proto;
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = false;
                } else if (i == 2) { // dual target
                    nlUrmProtoT = mAllParamsT.tag_proto;
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = true;
                } else if (i == 3) { // dual target
                    nlUrmProtoT = mAllParamsT.tag_proto;
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + READER_STATE.IO_ERR.name());
                    return READER_STATE.IO_ERR;
                }
                int targetErr = apisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                READER_STATE er = Mapper.ResultCode.map(targetErr);
                if (er != OK_ERR) {
                    nlUrmProtoT = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(nlUrmProtoT);
                    mAllParamsT.tag_proto = nlUrmProtoT;
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (sCategory.equals("INV_POLICY")) {
            // Only digits are accepted, so "-1" is rejected with CMD_FAILED_ERR. The chosen policy
            // is applied through mSettingsService.setParam rather than by calling the module
            // directly.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return CMD_FAILED_ERR;
            }
            int pMode = Integer.parseInt(sValue);
            READER_STATE er = setInvMode(pMode);
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if (sCategory.equals("FREQUENCY_REGION")) {
            // The library region number is mapped to the module region ID, and getFreqs picks its
            // default frequency table. mCurrRegion is updated before the send, even if the send
            // then fails.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            mCurrRegion = (byte) regionId;
            int[] freqs = getFreqs(regionId);
            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.regionId = (byte) regionId;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            int freqResult = apisModule.nlUFCSetFreqList(nlUrmFreqsT);
            READER_STATE er = Mapper.ResultCode.map(freqResult);
            if (er != OK_ERR) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
                mAllParamsT.freqs_cfg = nlUrmFreqsT;
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }
        if (sCategory.equals("FREQUENCY_HOPTABLE")) {
            // Takes a comma-separated frequency list; for example, "920125,920625" gives cntFreqs
            // 2.
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.cntFreqs = (byte) freqS.length;
            nlUrmFreqsT.freqs = freqS;
            int freqResult = apisModule.nlUFCSetFreqList(nlUrmFreqsT);
            READER_STATE er = Mapper.ResultCode.map(freqResult);
            if (er != OK_ERR) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
                mAllParamsT.freqs_cfg = nlUrmFreqsT;
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }


        if ("TAG_EMBEDEDDATA".equals(sCategory)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }
            // A null value, or the PARAM_CLEAR key with "1", disables the extra read. If nothing
            // is cached yet, a new struct is used without first reading the module, so unset
            // fields keep its initial values.
            if (sValue == null || (sKey.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    JSONObject jsItem = new JSONObject(sValue);
                    int bank = jsItem.optInt("bank");
                    int startaddr = jsItem.optInt("startaddr");
                    int bytecnt = jsItem.optInt("bytecnt");
                    String sHexAccessPasswd = jsItem.optString("accesspwd");
                    byte[] accessPwd = null;
                    if (!TextUtils.isEmpty(sHexAccessPasswd)) {
                        accessPwd = NLApisModule.hexStrToBytes(sHexAccessPasswd);
                    }
                    mReadExtT.enable = true;
                    // The byte count is halved into words; for example, 12 gives 6 and 5 gives 2.
                    // A missing accesspwd leaves the previous password in place.
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if (accessPwd != null) {
                        mReadExtT.accessPwd = accessPwd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                }
            }
            // The struct is sent even when the JSON could not be parsed, with whatever fields were
            // already set.
            int err = apisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            READER_STATE er = Mapper.ResultCode.map(err);
            if (er != OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                apisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, er:=" + er.name());
            return er;

        }
        if (sCategory.equals("INV_CLEAR_CACHE")) {
            // Accepted without any module action.
            return READER_STATE.OK_ERR;
        }

        if ("URM_ProtocolCfg_Gen2".equals(sCategory)) {
        }

        if (sCategory.equals("FAST_ID")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            // "1" enables FastID and any other value, null included, disables it.
            tag_proto.fastIdEnable = "1".equals(sValue) ? true : false;
            int err = apisModule.nlUFCSetTagProtocal(tag_proto);
            READER_STATE er = Mapper.ResultCode.map(err);
            if (er != OK_ERR) {
                tag_proto = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(tag_proto);
                mAllParamsT.tag_proto = tag_proto;
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if ("SINGLE_TAG_ANT".equals(sCategory) && "PARAM_SINGLE_TAG_ANT_ID".equals(sKey)) {
            // Only digits are accepted, and the antenna number is stored without a range check.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return OK_ERR;
            }
        }


        return IO_ERR;
    }


    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean suc = false, wasConnected = this.isConnected();
            String devPath = mDevPath;
            READER_STATE er = this.isConnected() ? disconnect() : READER_STATE.OK_ERR;
            if (er == READER_STATE.OK_ERR) {
                suc = this.mSettingsService.clearSavedUHFSettings();
                if (suc && wasConnected) {
                    Thread.sleep(500);
                    er = this.connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!suc) {
                    er = READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            return er == READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    @Override
    public READER_STATE doUpdateFirmware(String romFilePath) {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

    }

    /**
     * Puts the single name and value into a map and delegates to modifySpecifiedFields.
     */
    public static <T, K> T modifySpecifiedField(String filedName, K fieldValue, T tGet) {
        HashMap<String, K> fieldMap = new HashMap<String, K>();
        fieldMap.put(filedName, fieldValue);
        return modifySpecifiedFields(fieldMap, tGet);
    }

    /**
     * Fills the bean from the module, then sets the named public fields through reflection
     * (getField finds only public fields). The result is changed only locally and is not sent to
     * the module. A missing field gives null, though fields set before it keep their new values.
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
     * Fills the bean from the module and returns one public field. The cast to T is unchecked, so
     * a wrong type shows up as a ClassCastException where the caller uses the result.
     */
    public static <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {


        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            T t = (T) field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s",
                    fieldName,
                    Wrapper.isArray(t) ? Wrapper.arrayItem2String(t) : t
            ));
            return t;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks for an NLApisModule method whose name contains "Get" and whose single parameter has
     * the same simple class name as the bean. It caches the method, calls it on the bean, and
     * returns the filled bean. getDeclaredMethods returns methods in no particular order, so when
     * several methods match, which one is used is not fixed. When none matches, the bean comes
     * back unchanged and nothing is cached, so the next call searches again.
     */
    public static <T> T getBeanValueFromDevice(T bean) {
        if (isInCache(bean.getClass().getSimpleName()))
            return invokeFromCached(bean);
        // filter a method and create a cached map
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    // The method is cached before it is invoked, so it stays cached even if the
                    // invocation throws.
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(apisModule, bean);
                    break;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }

        }
        return bean;
    }


    private static boolean isInCache(String beanSimpleName) {
        // Looks up by simple class name only, so two classes with the same simple name share one
        // entry.
        return mBeanMethodMap.keySet().contains(beanSimpleName);

    }

    private static <T> T invokeFromCached(T bean) {
        // Invocation errors are rethrown as RuntimeException, the same way as in
        // getBeanValueFromDevice.
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(apisModule, bean);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return bean;
    }


    /**
     * Module region ID last chosen through setParam FREQUENCY_REGION; it is -1 until then.
     */
    private byte mCurrRegion = -1;


    /**
     * Picks the default frequency table for a module region ID: 10 gives the China table, 7 the
     * lower ETSI table, -1 the full table, and any other ID the FCC table.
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
