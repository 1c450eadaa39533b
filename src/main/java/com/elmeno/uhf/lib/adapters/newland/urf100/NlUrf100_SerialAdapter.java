/*
 * Adapts the generic UHF reader interface to a serial RFID module driven through one static
 * NLApisModule instance. connect checks the module ID on the given device path, opens the UART,
 * and then hands the adapter to the settings service so saved settings are applied. Single-tag
 * read, write, lock and kill calls all reuse the shared mTagFilterDetails object, which carries
 * the filter, the antenna and the timeout. Inventory tags and VSWR readings arrive later as
 * messages on a handler that runs on a static background thread, and that handler passes them on
 * through the ResultSender. getParam and setParam translate string keys into device structs, load
 * them on first use, and read them back from the device when a write fails; disconnect drops these
 * caches.
 */
package com.elmeno.uhf.lib.adapters.newland.urf100;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtReadT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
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
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf100_SerialAdapter  extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf100_SerialAdapter.class.getSimpleName();
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    /**
     * Static, so every adapter instance shares it. Each constructor call replaces it, and the
     * reflection helpers further down invoke their getters on whichever instance was assigned
     * last.
     */
    protected static NLApisModule apisModule;
    private boolean mTagFilterEnable = false;
    /**
     * Shared operation arguments. Each single-tag call points its limitArgs at this same object
     * and then changes its ant and timeout fields. Those changes therefore persist and carry over
     * into later calls, together with the filter fields that setParam("TAG_FILTER") fills in.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Cache that maps a bean's simple class name to the NLApisModule getter found for it by
     * reflection. getBeanValueFromDevice fills it, and disconnect empties it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<String, Method>();
    private static Looper looper;
    static HandlerThread handlerThread;

    static {
        // The thread is started once, when the class loads, so the handler's looper already exists
        // before any instance field initializer creates mUIHandler on it.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();

    }

    private String mUhfDeviceModel;

    /**
     * Set only by startTagInventory after a successful start and cleared by stopTagInventory, so
     * it reflects the adapter's own start and stop calls, not a state read from the device.
     */
    protected boolean isInv = false;

    public NlUrf100_SerialAdapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        mCtx = ctx;
        mSettingsService = settingService;
        mResultSender = rstSender;
        isInv=false;
        // A fresh module object is created on every construction. Because instance field
        // initializers run before the constructor body, mUIHandler already exists when it is
        // handed to the module on the next line.
        apisModule = new NLApisModule();
        apisModule.mUIHandler = mUIHandler;
    }

    public NlUrf100_SerialAdapter() {

    }

    /**
     * Timeout in milliseconds, copied into maxOpTimeoutMs by the read, write and EPC-write calls.
     * LockTag and destroyTag leave whatever value is already in the shared limitArgs.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Static, with a count of 8. Each ready notification (event 30 with state 101) counts it down
     * once.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * volatile because the handler thread sets it while caller threads read it in setParam.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Runs on the static handler thread. Message what 100 is dropped before the bundle is read.
     * Every other message is dispatched on the "event" int in its data bundle, with "Msg" holding
     * the raw payload bytes that the matching parser decodes.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message nMsg) {
            if (nMsg.what == 100) {
                return;

            } else if (nMsg.what == 101) {

            }
            super.handleMessage(nMsg);
            Bundle tBundle = nMsg.getData();
            int eventType = tBundle.getInt("event");
            byte[] msg = tBundle.getByteArray("Msg");

            switch (eventType) {
                // inventoried tag
                case 12: {
                    // The payload is decoded into one tag and sent on its own as a one-element
                    // array, so each inventoried tag produces a separate sendResult call.
                    NLInvTagT tag = NLInvTagT.parser(msg );
                    TagInfo tagInfo = Mapper.TagInfos.map(tag);
                    TagInfo[] tags = {tagInfo};
                    mResultSender.sendResult( tags, null );
                }
                break;
                // VSWR measurement result
                case 17: {
                    NLVswrResultT vswr_result = NLVswrResultT.parser(msg);
                    SwrInfo swrInfo = new SwrInfo();
                    // A zero frequency marks the end of a measurement run and only sets the finish
                    // flag. Any other reading is formatted with two decimals, for example
                    // frequencyKhz 915250 with swr 1.347 becomes "SWR: 915250 1.35".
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
                // BLE connection state
                case 30: {
                    // Only the first payload byte is read. A value of 101 marks the module ready
                    // and releases one latch count; any other value is only logged.
                    byte state = msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (101 == state) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                    break;
                }

            }

        }
    };
    private String mDevPath = "";

    @Override
    public boolean isDeviceAvailable() {
        // Always reports false, whatever the connection state.
        return false;
    }

    @Override
    public UHFReader.READER_STATE connect(String devPathOrMac) {
        // detectModuleType is inherited from the base class. Failing it, or an empty path, ends
        // the call before the module is touched.
        if (!detectModuleType())
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

        if (TextUtils.isEmpty(devPathOrMac))
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;


        if (TextUtils.isEmpty(devPathOrMac))
            return UHFReader.READER_STATE.IO_ERR;
        mDevPath = devPathOrMac;
        // Reads the module ID from the UART path before opening it. Any ID other than 3 is
        // rejected, and disconnect runs first to stop inventory and close the port.
        int idModule = NLApisModule.nlUrmFetchUartModuleID(devPathOrMac);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + devPathOrMac + ", module:=" + idModule + " " + devPathOrMac);
        if (idModule != 3) {
            disconnect();
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // The native return code goes through Mapper.ResultCode, and the mapped state is both the
        // return value and the decision for the next step.
        int eurm_errno = apisModule.urf100OpenUart(devPathOrMac);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(eurm_errno);

        Log.d(TAG, "--connect(),state:=" + er.name());
        // The ready flag is raised before the saved settings are applied, because setParam refuses
        // every key while it is false. On failure, disconnect runs to undo the partial open.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
        } else {
            disconnect();
        }
        return er;
    }

    /**
     * Passes this adapter to the settings service, which decides which stored values to push back
     * to the module.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        // Inventory is stopped before the port closes. stopTagInventory also clears isInv and
        // stops the TagsCache timer, so those are reset even if the close fails.
        stopTagInventory();
        int err = 0;
        err = apisModule.urf100CloseUart();
        UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
        // The cached device structs, the model string and the reflection map are cleared only
        // after a successful close. After a failed close they still hold the old values.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            mUhfDeviceModel = null;
            mReadExtT = null;
            mFilterT = null;
            mNlUrmAntsParamT = null;
            mAdditionalDataT = null;
            mProtoT = null;
            nlUrmFreqsT = null;
            isConnectedAndReady = false;
            mBeanMethodMap.clear();
            return er;
        }
        return er;
    }

    @Override
    public boolean isConnected() {
        // The first call after connecting queries the factory info. Later calls reuse the cached
        // SKU until disconnect nulls it.
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        // An empty or null SKU counts as not connected, so isConnected depends on the module
        // answering the factory-info query.
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            return false;
        } else
            return true;

    }

    @Override
    public void ready() {

    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        // limitArgs is the shared mTagFilterDetails, so the antenna and timeout written here
        // remain in it for every later single-tag call.
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.limitArgs.ant = (byte)mSingleTagAntId;

        nlUrfTagReadT.readArgs.enable = true;
        // An empty or null password is replaced by the eight-hex-digit default, which becomes 4
        // bytes. Without that, hexStrToBytes would get an empty string.
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // blkcnt is a word count narrowed to a byte, so 6 asks for 6 words, which is 12 bytes.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;

        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d",bank,address,blkcnt,hexAccesspasswd, mSingleTagAntId));
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        apisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // The reply buffer is cut down to readbackLen bytes. A readbackLen of 0 gives an empty
        // array, which the return line turns into null.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        String s = HexUtil.bytesToHexString(readback);
        Log.d(TAG, "GetTagData: "+ s);

        // Returns null, not an empty array, when nothing was read, so callers only need a null
        // check.
        return (readback != null && readback.length !=0) ? readback : null;
    }

    /**
     * The antenna used by read, write, lock, kill and EPC-write. The ByAnt variants and
     * setParam("SINGLE_TAG_ANT") overwrite it, and the new value stays in effect for later calls
     * made without an antenna.
     */
    private int mSingleTagAntId = 1;
    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        // The antenna is stored in the field instead of being passed along, so it also applies to
        // every later GetTagData call.
        mSingleTagAntId = antId;
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies src from begin up to, but not including, end. For example, begin 0 and end 4 copies 4
     * bytes.
     */
    private byte[] subArray(byte[] src, int begin, int end) {
        byte[] bs = new byte[end - begin];
        System.arraycopy(src, begin, bs, 0, end - begin);
        return bs;
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        // Uses the same shared filter object as reads and writes. maxOpTimeoutMs is not set here,
        // so whatever value an earlier read or write left in it is used.
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.limitArgs.ant = (byte)mSingleTagAntId;
        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        // Mapper translates the interface's lock object and lock type codes into the module's bank
        // and mode values.
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);

        // The native code is mapped to a READER_STATE for the return value and the log line.
        int i = apisModule.nlUFCTagOpLock(nlUrfTagLockT);

        UHFReader.READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",lockObjects,lockTypes,hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.limitArgs.ant = (byte)mSingleTagAntId;
        // The password string is converted as given. Unlike read, write and lock, an empty value
        // is not replaced by the default here.
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int i = apisModule.nlUFCTagOpKill(nlUrfTagKillT);

        UHFReader.READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s",hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        mSingleTagAntId = antId;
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

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        // A second start while running returns OK_ERR without contacting the module. isInv becomes
        // true only when the start call succeeds.
        if (isInv)
            return UHFReader.READER_STATE.OK_ERR;
        // The native code is mapped twice, once to set isInv and once for the return value, so
        // isInv becomes true only when the mapped state is OK_ERR.
        int resCode = apisModule.nlUFCInvStart();
        isInv = Mapper.ResultCode.map(resCode) == UHFReader.READER_STATE.OK_ERR;
        return Mapper.ResultCode.map(resCode);
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        int i = apisModule.nlUFCInvStop();
        // isInv is cleared and the cache timer stopped whatever the stop call returns, so the
        // adapter treats inventory as stopped even if the module reports an error.
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        return Mapper.ResultCode.map(i);
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte)mSingleTagAntId;
        // Write banks go through their own mapping table, BankOperationWrite, which is separate
        // from the read mapping.
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = address;
        // The word count is half the byte length, so 6 bytes of data write 3 words. An odd
        // trailing byte is not counted.
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        // Its return value is discarded, so this line produces no output.
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int i = apisModule.nlUFCTagOpWrite(nlUrfTagWriteT);

        UHFReader.READER_STATE er = Mapper.ResultCode.map(i);

        Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",bank,address, NLApisModule.bytesToHexStr(data,0,data.length),hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.limitArgs.ant = (byte)mSingleTagAntId;
        // Writes into the bank that interface bank 1 maps to, starting at word 2. A 12-byte EPC
        // gives a word count of 6.
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte)(epcData.length / 2);
        nlUrfTagWriteT.writeArgs.data = epcData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        // Uses the extended write entry point with the selector 12 instead of nlUFCTagOpWrite.
        int i = apisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);

        UHFReader.READER_STATE er = Mapper.ResultCode.map(i);
        Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(epcData,0,epcData.length),hexAccesspasswd, mSingleTagAntId,er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagEpcEx(epcData, hexAccesspasswd);
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Device structs loaded lazily by getParam and setParam and reset to null by disconnect. While
     * a connection lasts they stand in for the module's current settings, and a failed set reloads
     * them from the device.
     */
    private NLUrmProtoT mProtoT;
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmFreqsT nlUrmFreqsT;
    @Override
    public String getUHFDeviceModel() {
        // Returns the cached SKU without contacting the module. disconnect clears it, so the next
        // call after a reconnect queries again.
        if (mUhfDeviceModel != null)
            return mUhfDeviceModel;

        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        apisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        Wrapper.toString(nlUrmFactoryInfoT);
        // The model string is the SKU field of the factory info, which is also what isConnected
        // tests for emptiness.
        String model = nlUrmFactoryInfoT.sku;
        mUhfDeviceModel = model;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + model);
        return model;
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        // Keys are tested one after another. Several branches can fall through without returning,
        // and then the remaining tests still run and sDefValue is returned at the end.
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey,paramName, sDefValue));

        // Reads the antenna power JSON through this same method and looks only at index 0. It
        // answers "true" only when both read and write power are above 33, for example 30/30 gives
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
                int antid = jobj.optInt("antid");
                short readPower = (short) jobj.optInt("readPower");
                short writePower = (short) jobj.optInt("writePower");
                if(i == 0) {
                    if(readPower > 33 && writePower > 33)
                        return "true";
                    else
                        return "false";
                }
            }
        }

        if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName is expected as "antenna|region|txPower", for example "1|10|30". Fewer than
            // three parts skip this branch.
            String[] split = paramName.split("\\|");
            if (split != null && split.length > 2) {
                int antenna = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);

                NLSwrParamT swrParam = new NLSwrParamT();
                swrParam.antenna = (byte) antenna;
                swrParam.regionId = (byte) regionId;
                swrParam.txPower = (byte) txPower;

                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna,regionId, txPower ));

                // Starts a VSWR measurement and returns only the mapped start status as text. The
                // readings themselves arrive later as handler events and are broadcast from there.
                int i = apisModule.nlUFCVswr(swrParam);
                return "" + Mapper.ResultCode.map(i);
            }
        }

        if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of 30s, converted to text by UHFConstants. The module is not asked.
            int[] a = {30, 30};
            String s = UHFConstants.converToString(a);
            return s == null ? sDefValue : s;
        }

        // Loads the antenna struct on first use, then sets its validAnts field to 1 and returns
        // "1" for all three keys.
        if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                || "READER_CONN_ANTS".equals(paramKey)
        ) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                apisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            int antCount = mNlUrmAntsParamT.validAnts = 1;
            return String.valueOf(antCount);
        }

        // Builds a JSON array with antid, readPower, writePower and enable for each configured
        // antenna, taken from the cached struct.
        if (paramKey.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                apisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray ja = new JSONArray();
            try {
                int antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam," + paramKey + ", antCount:=" + antCount);
                // A count of 0 is read as 4, so four antsCfg entries are listed.
                antCount = antCount == 0 ? 4 : antCount;
                for (int i=0;i< antCount; i++) {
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
                Log.w(TAG, "--getParam, get " + paramKey + " failed.", e);
            }
            String s = ja.toString();
            Log.i(TAG, "--getParam, get " + paramKey + ", json:=" + s);
            return s;
        }

        // Session, Q, encoding and target all share one protocol struct that is fetched once. A
        // set of any of them updates the same object.
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            byte session = mProtoT.session;
            Log.i(TAG, "--getParam, get " + paramKey + ", session:=" + session);
            return session + "";
        }

        if (paramKey.equals("POTL_GEN2_Q")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            int i = -1;
            // In non-fixed Q mode "-1" is returned. setParam("POTL_GEN2_Q") takes the same value
            // to switch back to non-fixed mode.
            boolean fixedQMode = mProtoT.fixedQMode;
            if (fixedQMode) {
                byte initialQ = mProtoT.initialQ;
                i = initialQ;
                Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + i);
                return i + "";
            } else {
                i = -1;
                Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + i);
                return i + "";
            }
        }

        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            int i = -1;
            short rfMode = mProtoT.rfMode;
            i = rfMode;
            Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + i);
            // The module's rfMode is translated back into the interface's index. Only the raw
            // value is logged.
            return Mapper.Mode.yJy2It(rfMode) + "";
        }

        if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Combines two device fields into one code, startTarget + 2 × dualTarget: 0/false
            // gives 0, 1/false gives 1, 0/true gives 2, 1/true gives 3. Any other startTarget
            // leaves the default "0" or "2".
            byte startTarget = mProtoT.startTarget;
            boolean dualTarget = mProtoT.dualTarget;
            String sTarget = "0";
            if (dualTarget){
                if (startTarget == 0)
                    sTarget = "2";
                else if (startTarget == 1)
                    sTarget = "3";
            } else {
                if (startTarget == 0)
                    sTarget = "0";
                else if (startTarget == 1)
                    sTarget = "1";
            }
            Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + sTarget);
            return sTarget;
        }

        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            int[] freqs;
            // Only the first cntFreqs entries of the fixed freqs array are valid, so those are
            // copied before conversion. With cntFreqs 4, four frequencies come out.
            int[] allFreqs = nlUrmFreqsT.freqs;
            byte cntFreqs = nlUrmFreqsT.cntFreqs;
            freqs = new int[cntFreqs];
            System.arraycopy(allFreqs, 0, freqs, 0, cntFreqs);
            String s = UHFConstants.converToString(freqs);
            Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + s);
            return s;
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // The module's region byte is mapped back into the interface's region code. The
            // initial "0x00" is always overwritten.
            String sResult = "0x00";
            byte regionId = nlUrmFreqsT.regionId;
            sResult = Mapper.Region.mapInvert(regionId) + "";
            Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + sResult);
            return sResult;
        }

        if ("COMMON_CMD".equals(paramKey)) {
            // The command text is upper-cased before it is sent.
            byte[] res = new byte[1024];
            // The reply is decoded with the platform default charset, up to the first zero byte
            // of the 1024-byte buffer.
            apisModule.nlUFCCommonQA(paramName.toUpperCase(), res, 1000);
            String s = HexUtil.textBeforeFirstZero(res);
            Log.i(TAG, "--getParam, get " + paramKey + ", value:=" + s);
            return s;
        }
        if ("COMMON_CMD_INV_Start".equals(paramKey)) {
        }
        // Stops inventory as a side effect, then continues through the remaining tests and returns
        // sDefValue.
        if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            stopTagInventory();
        }

        if ("URM_BAUD_SWITCH".equals(paramKey)) {
        }

        // Fills the factory-info bean through the reflection helper and builds a CRLF-separated
        // text of SKU, MID, date, serial number and manufacturer.
        if ("MODULE_INFO".equals(paramKey)) {
            NLUrmFactoryInfoT beanValue = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            String szInfo = "\r\nSKU:" + beanValue.sku + "\r\n";
            szInfo += "MID:" + beanValue.mid + "\r\n";
            szInfo += "Date:" + beanValue.date + "\r\n";
            szInfo += "SN:" + beanValue.sn + "\r\n";
            szInfo += "manufactory:" + beanValue.name + "\r\n";

            // The firmware version comes from whichever NLApisModule getter takes a StringBuffer,
            // found and invoked the same way.
            StringBuffer beanValueFromDevice = getBeanValueFromDevice(new StringBuffer());
            szInfo += "FWV:" + beanValueFromDevice.toString() + "\r\n";

            return szInfo;
        }

        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // The additional-read config is loaded once. While it is disabled nothing is returned
            // here, and the call falls through to sDefValue.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                apisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            String sValue = null;
            boolean enable = mReadExtT.enable;
            if (enable) {
                int bank = mReadExtT.memoryBank;
                // The module stores words and the JSON reports bytes, so a wordCount of 6 becomes
                // bytecnt 12. accesspwd is always reported empty.
                int bytecnt = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                String accesspwd = "";
                try {
                    JSONObject jsItem = new JSONObject();
                    jsItem.put("bank", bank);
                    jsItem.put("bytecnt", bytecnt);
                    jsItem.put("startaddr", startaddr);
                    jsItem.put("accesspwd", accesspwd);
                    sValue = jsItem.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        }

        // Reads the inventory filter from the module on first use. A disabled filter falls through
        // to sDefValue.
        if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                apisModule.nlUFCGetUfcFilter(mFilterT);
            }
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                int flen = mFilterT.lenBits;
                // lenBits / 8 bytes are turned into hex, so 32 bits give 4 bytes, which is 8 hex
                // digits.
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data,0,mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject jsItem = new JSONObject();
                    jsItem.put("bank", bank);
                    jsItem.put("fdata", fdata);
                    jsItem.put("flen", flen);
                    jsItem.put("startaddr", startaddr);
                    jsItem.put("isInvert", isInvert);
                    String sValue = jsItem.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
        }

        if ("SINGLE_TAG_ANT".equals(paramKey)
                && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            return String.valueOf(mSingleTagAntId);
        }

        // Reached by every key that no branch returned for.
        return sDefValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        // Every key is refused while the adapter is not marked ready, and the result is
        // UNKNOWN_READER_TYPE.
        if (!isConnectedAndReady)
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

        // Only a non-empty all-digit value is accepted, and it is narrowed to a byte. Other values
        // skip this branch and end at IO_ERR.
        if("INVENTORY_SCENE".equals(paramKey) && !TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)){
            int sceneValue = Integer.parseInt(sValue);
            int res = apisModule.nlUFCSetInventoryScene((byte) sceneValue);
            return Mapper.ResultCode.map(res);
        }

        if (paramKey.equals("TAG_FILTER")) {
            // When no filter struct is cached yet, a new default one is sent to the module before
            // the value is looked at.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                apisModule.nlUFCSetUfcFilter(mFilterT);
            }

            // A PARAM_CLEAR name or a null value turns off both the inventory filter and the
            // single-tag filter. If the module rejects the change, the cached struct is reloaded
            // from it.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int err = apisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    apisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            }
            try {
                // Any parse error or missing key is caught below. The branch then exits without
                // returning, and the call ends at IO_ERR.
                JSONObject jo = new JSONObject(sValue);
                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                mFilterT.addrBits = (byte) jo.getInt("startaddr");
                // Each hex digit is 4 bits, so fdata "E2001234" gives 32 filter bits and 4 data
                // bytes.
                int flenBits = (byte) (jo.getString("fdata").length()*4);
                mFilterT.lenBits = (short)flenBits;
                mFilterT.data =  NLApisModule.hexStrToBytes( jo.getString("fdata"));
                // Any non-zero isInvert turns on inverse matching.
                mFilterT.bInverse = (byte) jo.getInt("isInvert")  != 0;

                // The single-tag filter is changed only once every value has been read, so a bad
                // value leaves it as it was.
                mTagFilterEnable = true;
                mTagFilterDetails.enableFilter = true;
                mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jo.getInt("bank"));
                mTagFilterDetails.addrBits = (byte) jo.getInt("startaddr");
                mTagFilterDetails.lenBits = (byte) (jo.getString("fdata").length()*4);
                mTagFilterDetails.data = NLApisModule.hexStrToBytes( jo.getString("fdata") );

                // Only the inventory filter goes to the module here. The single-tag copy above is
                // kept locally and used by the next read, write, lock or kill.
                int err = apisModule.nlUFCSetUfcFilter(mFilterT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                // On rejection the cached inventory filter is reloaded from the module.
                // mTagFilterDetails keeps the new values.
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    apisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        }

        // Only as many JSON entries as validAnts allows are applied, and validAnts is set to 1
        // below, so only the first entry is used.
        if (paramKey.equals("RF_ANTPOWER")) {
            JSONArray antPowerJSArray = null;
            try {
                int len = 1;
                antPowerJSArray = new JSONArray(sValue);
                len = antPowerJSArray.length();
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    apisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                NLUrmAntsParamT power = mNlUrmAntsParamT;
                int antCount = power.validAnts = 1;
                len = (len > antCount) ? antCount : len;
                for (int i = 0; i < len; i++) {
                    JSONObject jsItem = antPowerJSArray.getJSONObject(i);
                    int antId = jsItem.optInt("antid");
                    int readPower = jsItem.optInt("readPower");
                    int writePower = jsItem.optInt("writePower");
                    boolean antEnable = jsItem.optBoolean("enable");
                    // values of 100 and above are taken as dBm * 100
                    readPower = readPower < 100 ? readPower : readPower / 100;
                    writePower = writePower < 100 ? writePower : writePower / 100;

                    // An antid of 0 takes the position in the array plus one, and values above 4
                    // are capped at 4, so 7 becomes 4.
                    antId = antId == 0 ? i + 1 : antId;
                    antId = antId > 4 ? 4 : antId;
                    power.antsCfg[i].antNo = (byte) antId;
                    power.antsCfg[i].txPowerInv = (short) readPower;
                    power.antsCfg[i].txPowerTag = (short) writePower;
                    power.antsCfg[i].enable = antEnable;
                }
                // The updated cached struct is sent whole. On rejection a fresh copy is read from
                // the module and replaces the cache.
                int err = apisModule.nlUFCSetAntsPower(power);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    power = new NLUrmAntsParamT();
                    apisModule.nlUFCGetAntsPower(power);
                    mNlUrmAntsParamT = power;
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (JSONException e) {
                // Malformed JSON is rethrown as an unchecked RuntimeException instead of being
                // returned as a state.
                throw new RuntimeException(e);
            }
        }

        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated number is used and narrowed to a byte. A null or
            // empty result skips the branch and ends at IO_ERR.
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                byte bValue = (byte) values[0];

                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }

                mProtoT.session = bValue;
                int err = apisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    // A rejected protocol write is followed by a re-read into the same struct, so
                    // the cache goes back to the device's values.
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int bValue = values[0];

                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // -1 switches to non-fixed Q mode and leaves initialQ as it was. Any other value
                // sets initialQ and turns fixed mode on.
                if (bValue == -1) {
                    mProtoT.fixedQMode = false;
                    int err = apisModule.nlUFCSetTagProtocal(mProtoT);
                    UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        apisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }

                mProtoT.initialQ = (byte) bValue;
                mProtoT.fixedQMode = true;
                int err = apisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } else
                return UHFReader.READER_STATE.IO_ERR;
        }

        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // parseInt throws NumberFormatException for a null or non-numeric value. Only 1
            // enables the field, and any other number disables it.
            int rssi = Integer.parseInt(sValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                apisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enRssi = rssi == 1;

            int err = apisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                apisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rules as INV_FIELD_RSSI: only 1 enables the frequency field, any other number
            // disables it, and a non-numeric value throws.
            int freq = Integer.parseInt(sValue);
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                apisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enAntfreq = freq == 1;

            int err = apisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                apisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int bValue = values[0];

                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // The interface's encoding index is translated into the module's rfMode value
                // before the protocol struct is written.
                mProtoT.rfMode = (short)Mapper.Mode.it2Yjy(bValue);
                int err = apisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_TARGET")) {
            String START_T = "startTarget";
            String DUAL_T = "dualTarget";

            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int iValue = values[0];

                if (mProtoT == null) {
                    mProtoT = new NLUrmProtoT();
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }

                // Splits the interface code back into the two device fields, the reverse of
                // getParam. Codes outside 0–3 return IO_ERR without writing.
                if (iValue == 0) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = false;
                } else if (iValue == 1) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = false;
                } else if (iValue == 2) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = true;
                } else if (iValue == 3) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + UHFReader.READER_STATE.IO_ERR.name());
                    return UHFReader.READER_STATE.IO_ERR;
                }

                int err = apisModule.nlUFCSetTagProtocal(mProtoT);
                UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    apisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        }

        if (paramKey.equals("INV_POLICY")) {
            // The value must be all digits. setInvMode accepts only 0, so any other number comes
            // back as IO_ERR.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            int pMode = Integer.parseInt(sValue);
            UHFReader.READER_STATE er = setInvMode(pMode);
            Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            // The interface region code is mapped to the module's ID, which also chooses the
            // default frequency table through getFreqs.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));

            mCurrRegion = (byte) regionId;
            // The whole hop table is replaced by the default list for the new region, so a custom
            // table set earlier is lost.
            int[] freqs = getFreqs(regionId);

            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }

            nlUrmFreqsT.regionId = (byte) regionId;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;

            int freqRes = apisModule.nlUFCSetFreqList(nlUrmFreqsT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(freqRes);

            // On rejection the cached frequency struct is reloaded from the module. mCurrRegion
            // keeps the requested value.
            if (er != UHFReader.READER_STATE.OK_ERR) {
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;


        }

        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // The comma-separated list is used as given, with the current region left unchanged.
            // Its length is narrowed to a byte count.
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            if (nlUrmFreqsT == null) {
                nlUrmFreqsT = new NLUrmFreqsT();
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.cntFreqs = (byte) freqS.length;
            nlUrmFreqsT.freqs = freqS;

            int freqRes = apisModule.nlUFCSetFreqList(nlUrmFreqsT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(freqRes);

            if (er != UHFReader.READER_STATE.OK_ERR) {
                apisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            Log.d(TAG, "--setParam, set " + paramKey + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // A new config object is created without reading the module first, so fields the value
            // does not set keep their defaults.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }
            // A null value, or PARAM_CLEAR with "1", only disables the additional read. The struct
            // is still sent to the module below.
            if (sValue == null || ("PARAM_CLEAR".equals(paramName) && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                boolean enable = true;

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
                    mReadExtT.enable = enable;
                    // bytecnt is halved into words, so 12 bytes become 6 words and an odd count
                    // drops its last byte. An empty accesspwd keeps the struct's previous
                    // password.
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if (accessPwd != null)
                        mReadExtT.accessPwd = accessPwd;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                }
            }
            // The struct is sent even after a JSON parse failure. In that case it carries whatever
            // values it held before.
            int err = apisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                apisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        // Acknowledged without contacting the module.
        if (paramKey.equals("INV_CLEAR_CACHE")) {
            return UHFReader.READER_STATE.OK_ERR;
        }

        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        }

        if (paramKey.equals("FAST_ID")) {
            if (mProtoT == null) {
                mProtoT = new NLUrmProtoT();
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Only "1" enables it, and any other value, including null, disables it.
            mProtoT.fastIdEnable = "1".equals(sValue);
            int err = apisModule.nlUFCSetTagProtocal(mProtoT);
            UHFReader.READER_STATE er = Mapper.ResultCode.map(err);
            if (er != UHFReader.READER_STATE.OK_ERR) {
                apisModule.nlUFCGetTagProtocal(mProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        }

        if ("SINGLE_TAG_ANT".equals(paramKey)
                && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)
                && !TextUtils.isEmpty(sValue)) {
            // A non-digit value is not accepted and the call ends at IO_ERR.
            if (TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
        }

        // Returned for unknown keys, for branches that exit without returning, and for values that
        // do not pass a branch's checks.
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Maps a policy number to a set of protocol settings. It applies them one at a time through
     * the settings service rather than directly, stops at the first state that is not OK_ERR, and
     * returns that state.
     */
    private UHFReader.READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + invMode);
        int solution = 0;
        int session = 0;
        short mode = 0;
        int target = 0;

        // Only policy 0 is defined, and every other value returns IO_ERR before any setting is
        // touched.
        if (invMode != 0) return UHFReader.READER_STATE.IO_ERR;

        switch (invMode) {
            case 0:
                solution = 0;
                session = 0;
                mode = 285;
                target = 2;
                break;
        }
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;

        er = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(solution));
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // The mode is kept as the module's raw value, so it is turned into the interface's
            // encoding index before being passed as a setting value.
            int rfModeIndex = Mapper.Mode.yJy2It(mode);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(rfModeIndex));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }

        return er;
    }

    @Override
    public boolean restoreDefaultSettings() {
        boolean suc = false;
        try {
            // The earlier connection state and device path are captured first, so a reconnect can
            // use them after disconnect.
            boolean wasConnected = isConnected();
            String devPath = mDevPath;
            // Disconnects only when isConnected reports true. Otherwise the step counts as OK_ERR
            // and the saved settings are cleared anyway.
            UHFReader.READER_STATE er = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;

            if (er == UHFReader.READER_STATE.OK_ERR) {
                suc = mSettingsService.clearSavedUHFSettings();
                // It reconnects only if it was connected before and clearing succeeded, after a
                // 500 ms pause. When it was not connected beforehand, clearing alone decides the
                // result.
                if (suc && wasConnected) {
                    Thread.sleep(500L);
                    er = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!suc)
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            return er == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String romFilePath) {
        // Returns null rather than a state.
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

    }


    /**
     * Holds the module region ID last requested through setParam("FREQUENCY_REGION"), even when
     * the module rejected it.
     */
    private byte mCurrRegion = -1;

    /**
     * Wraps one name–value pair in a map and reuses modifySpecifiedFields.
     */
    public static <T, K> T modifySpecifiedField(String filedName, K fieldValue, T tGet) {
        HashMap<String, K> fieldMap = new HashMap<String, K>();
        fieldMap.put(filedName, fieldValue);
        return modifySpecifiedFields(fieldMap, tGet);
    }

    /**
     * Fills the bean from the module through reflection, then sets the named public fields on that
     * local object. Nothing is written back to the device here. A missing field name makes it
     * return null.
     */
    public static <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T bean) {
        Set<String> strings = fields.keySet();
        try {
            T rst = getBeanValueFromDevice(bean);
            for (String filedName : strings) {
                // getField sees only public fields, including inherited ones, so the keys must
                // match public field names exactly.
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
     * Fills the bean from the module and returns one public field, cast unchecked to the caller's
     * type. A missing field gives null.
     */
    public static <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            K beanValue = getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            // getBeanValueFromDevice fills and returns the same object, so reading from bean gives
            // the values just fetched.
            T t = (T) field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s",fieldName, Wrapper.isArray(t) ? Wrapper.arrayItem2String(t) : t));
            return t;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the getter that fills a struct by scanning NLApisModule's declared methods. A match
     * has "Get" in its name and takes a single parameter whose simple type name equals the bean's.
     * The match is cached by that name and invoked on the static module so the bean is filled in
     * place.
     */
    public static <T> T getBeanValueFromDevice(T bean) {
        if (isInCache(bean.getClass().getSimpleName()))
            return invokeFromCached(bean);
        // When no method matches, the bean is returned unfilled and nothing is cached, so each
        // later call scans again.
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            // Matching is on simple class names, so two parameter types with the same simple name
            // in different packages would count as the same.
            if (method.getName().contains("Get")
                    && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(apisModule, bean);
                    return bean;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return bean;
    }

    /**
     * Looks up by the bean's simple class name, the same key getBeanValueFromDevice stores.
     */
    private static boolean isInCache(String beanSimpleName) {
        return mBeanMethodMap.keySet().contains(beanSimpleName);
    }

    /**
     * Reuses the cached getter without scanning again. Reflection failures are rethrown as
     * unchecked RuntimeExceptions.
     */
    private static <T> T invokeFromCached(T bean) {
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(apisModule, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the default frequency table for a module region ID: 10, 7 and -1 choose their own
     * tables, and every other ID gets the FCC list.
     */
    private int[] getFreqs(int region) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (region == 10)
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        if (region == 7)
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        if (region == -1)
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        return freqs;
    }
}
