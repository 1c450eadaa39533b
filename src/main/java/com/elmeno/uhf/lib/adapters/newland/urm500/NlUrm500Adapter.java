/*
 * Adapts a serial UHF tag reader module to the UHFBaseAdapter interface. connect splits a
 * "port:baud" string and opens a CommunicationSerialPort. link keeps the port only when the
 * module's product-name query returns one of two model strings, and then hands the adapter to the
 * settings service to apply saved parameters. Read, write, lock and kill build TagOperation
 * commands around the filter objects mTagFilterSingle and mTagFilterKill. Those fields are
 * assigned only in the TAG_FILTER branch of setParam, and each operation writes its access
 * password into them. Inventory sends an async start command and runs a TagsPool loop on a
 * single-thread executor, which drains the link's ring buffer into the ResultSender. getParam and
 * setParam map string keys to query or set commands, parse replies with Bean classes and treat a
 * result code of 0x06 as success.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean;
import com.elmeno.uhf.lib.adapters.newland.urf520.ICommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrm500Adapter extends UHFBaseAdapter {

    private static final String TAG = NlUrm500Adapter.class.getSimpleName();
    /**
     * Every first link uses this speed, even when the path asks for 921600. The higher speed is
     * reached afterwards by the URM_BAUD_SWITCH command in getParam.
     */
    final String DEFAULT_BAUDRATE = "115200";
    final String PATH_BAUD_RATE_SPLIT = ":";
    String mComport;
    String mBaudrate;
    TagsPool mTagsPool;
    private Context mCtx;
    private final UHFSettingService mSettingsService;
    /**
     * isConnected is set only by link and cleared by link or disconnect. isInv is read and written
     * under synchronized(this) in startTagInventory and stopTagInventory, and inside the inventory
     * task.
     */
    private boolean isConnected = false;
    private boolean isInv = false;
    /**
     * Holds the outward region code ("1", "6", "8", "10" or "255" as produced by getCurrRegion),
     * which getFreqSet uses for FREQUENCY_HOPTABLE reads. It is updated by getParam
     * FREQUENCY_REGION and by a successful setParam FREQUENCY_REGION. Until then it is 0, which
     * getFreqSet treats like any other unlisted code, letter B.
     */
    private int mCurrRegion;
    /**
     * Overwritten by setParam FREQUENCY_HOPTABLE from the saved region before the hop table is
     * sent.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    private TagOperation.TagOperationFilter mTagFilterSingle;
    private TagOperation.TagOperationFilterKill mTagFilterKill;
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    /**
     * Password bytes used whenever accessPwd is empty, and as the password of the filter built by
     * selectTag.
     */
    private final byte[] DEFAULT_PWD_0 = {0, 0, 0, 0};
    /**
     * Result code that every set command's reply is compared against to decide OK_ERR or IO_ERR.
     */
    private final byte SUCC = 0x06;
    private final int BAU_RATE = 115200;
    private final Object THREAD_LOCK_VER = new Object();

    static int READ_RESULT_BUFFER_LEN = 4096;
    static byte[] READ_RESULT_BUFFER = new byte[READ_RESULT_BUFFER_LEN];

    private final int TIME_OUT_MS = 3000;
    /**
     * Null until link opens a port. It is set back to null when the model check fails, and
     * replaced by the 921600 port in URM_BAUD_SWITCH. Most methods dereference it without a null
     * check, so they need a successful connect first.
     */
    ICommunication mCommunication = null;

    /**
     * Channel lists returned by getRegionFreqs: region code 1 uses northAmerica, 8 uses europe3,
     * 10 uses china2, 255 uses all, and any other code uses china1.
     */
    int[] northAmerica = new int[]{915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750, 917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750, 905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};
    int[] europe3 = new int[]{865700, 866300, 866900, 867500};
    int[] china1 = new int[]{920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375};
    int[] china2 = new int[]{841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875, 842875, 844125, 843375, 844375, 842375};
    int[] all = new int[]{840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};

    /**
     * Runs one TagsPool loop at a time. A second submitted loop waits until the running one
     * returns from startLoop. URM_BAUD_SWITCH swaps in a new executor.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Kept so doResetDefaultSettings can reconnect with the same port and baud string after
     * clearing settings.
     */
    private String mDevPath = "";

    /**
     * Only stores collaborators. No port is opened until connect.
     */
    public NlUrm500Adapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        this.mCtx = ctx;
        mSettingsService = settingService;
        mResultSender = rstSender;
    }

    /**
     * An empty path gives UNKNOWN_READER_TYPE. The path is split on ":". With one part, the baud
     * falls back to 115200. Whatever baud is given, the first link is always made at
     * DEFAULT_BAUDRATE. Only a baud of exactly 921600 changes the flow: after a good 115200 link,
     * the URM_BAUD_SWITCH command reopens the port at 921600. Example: "X:921600" links X at
     * 115200, sends the switch, and returns OK_ERR unless the switch reported "failed". "X:57600"
     * simply links at 115200. A non-numeric baud makes parseInt throw.
     */
    @Override
    public UHFReader.READER_STATE connect(String devPathOrMac) {
        Log.i(TAG, "connect: devPathOrMac = " + devPathOrMac);

        if (TextUtils.isEmpty(devPathOrMac)) return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        mDevPath = devPathOrMac;

        String[] split = devPathOrMac.split(PATH_BAUD_RATE_SPLIT);


        if (split != null) {
            if (split.length > 1) {
                mComport = split[0];
                mBaudrate = split[1];
            } else if (split.length > 0) {
                mComport = split[0];
                mBaudrate = DEFAULT_BAUDRATE;
            }

            if (Integer.parseInt(mBaudrate) == 921600) {
                UHFReader.READER_STATE state = link(DEFAULT_BAUDRATE);
                if (state.equals(UHFReader.READER_STATE.IO_ERR))
                    return UHFReader.READER_STATE.IO_ERR;
                else {
                    // Only the literal "failed" counts as an error. Any other text returned by the
                    // switch, including a reply that is not a success, leads to OK_ERR.
                    String res = getParam("URM_BAUD_SWITCH", "", "failed");
                    if ("failed".equals(res)) {
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                    return UHFReader.READER_STATE.OK_ERR;
                }
            } else {
                return link(DEFAULT_BAUDRATE);
            }
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Opens the port at br, then identifies the module by its product name. Only "NLS-URM500" or
     * "URM500" keep the link. Anything else, including an empty or unreadable reply, stops the
     * port, clears mCommunication and returns IO_ERR. On a match it marks the adapter connected
     * before calling effectParams, so setParam calls made from there see isConnected as true.
     */
    private UHFReader.READER_STATE link(String br) {
        Log.i(TAG, "link: " + mComport + " " + br);
        final UHFReader.READER_STATE[] result = {UHFReader.READER_STATE.IO_ERR};
        mCommunication = CommunicationSerialPort.getIns(mComport, Integer.parseInt(br));
        Log.i(TAG, "connect: iCommunication = " + mCommunication);
        // Must run after mCommunication is assigned, since getUHFDeviceModel sends the query over
        // that link.
        String tdm = getUHFDeviceModel();

        Log.i(TAG, "connect: " + String.format("UHFDeviceModel = [%s]", tdm));

        if (!"NLS-URM500".equals(tdm) && !"URM500".equals(tdm)) {
            Log.i(TAG, "connect: not urm500");
            result[0] = UHFReader.READER_STATE.IO_ERR;
            isConnected = false;
            mCommunication.stop();
            mCommunication = null;
        } else {
            Log.i(TAG, "connect: is urm500");
            result[0] = UHFReader.READER_STATE.OK_ERR;
            isConnected = true;
            mSettingsService.effectParams(this);
        }
        return result[0];
    }

    /**
     * Always reports OK_ERR and clears isConnected, whether or not a link existed.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {

        // The stop command has to go out while the link is still open, before
        // mCommunication.stop(). Without a link there is nothing to stop.
        if (mCommunication != null) {
            stopTagInventory();

            mCommunication.stop();
        }

        isConnected = false;

        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public boolean isConnected() {
        Log.i(TAG, "isConnected: " + isConnected);
        return isConnected;
    }

    @Override
    public void ready() {

    }

    /**
     * Accepts blkarea only when it equals the ordinal of some MemoryAreaFilter constant. With N
     * constants, 0 to N-1 pass and everything else, including negatives, returns false.
     */
    private boolean verifyBank(int blkarea) {
        URF520CMDs.MemoryAreaFilter[] values = URF520CMDs.MemoryAreaFilter.values();
        for (URF520CMDs.MemoryAreaFilter v : values) {
            if (v.ordinal() == blkarea) return true;
        }
        return false;
    }

    /**
     * Puts the access password into the shared filter, maps the bank through Mapper.Silion2URF520
     * and sends a TagRead. The reply is then parsed by Bean.TagValueRead. mTagFilterSingle must
     * already have been built by setParam TAG_FILTER. The password stays in that filter until the
     * next operation overwrites it.
     */
    @Override
    public byte[] GetTagData(int blkarea, int start, int len, String accessPwd) {
        // A non-empty password goes through hex2byte, so an 8-character hex string becomes 4
        // bytes.
        mTagFilterSingle.pwd = TextUtils.isEmpty(accessPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(accessPwd);
        TagOperation.TagRead cmd = new TagOperation.TagRead(mTagFilterSingle, new TagOperation.ReadOperationDetail(Mapper.Silion2URF520.mapMemDetail(blkarea), start, len), mCommunication);
        byte[] rvt = cmd.setResponse();

        Bean.TagValueRead bTv = new Bean.TagValueRead();
        bTv = bTv.getBean(rvt);

        if (bTv == null) return null;
        byte[] value = bTv.getValue();
        if (value == null || len <= 0 || value.length < len * 2 * 2) return null;

        // len counts 16-bit words, and the reply ends with the data as ASCII hex, so each word
        // takes 2 bytes times 2 characters. Example: len = 2 takes the last 8 characters, which
        // hex2byte turns into 4 bytes. A missing reply, len <= 0 or a value shorter than that
        // gives null.
        byte[] subArray = getTailSubArray(value, len * 2 * 2);

        String asc = new String(subArray);
        byte[] rst = HexUtil.hex2byte(asc);

        Log.i(TAG, "GetTagData: " + String.format("subArray:%s,asc:%s,rst:%s", HexUtil.bytesToHexString(subArray), asc, HexUtil.bytesToHexString(rst)));

        return rst;
    }

    /**
     * antId is ignored. Every antenna request goes to the same single-antenna read.
     */
    @Override
    public byte[] GetTagDataByAnt(int antId, int blkarea, int start, int len, String accessPwd) {

        return GetTagData(blkarea, start, len, accessPwd);
    }

    /**
     * Returns a copy of the last subLen bytes. Example: arr of 10 bytes with subLen 8 returns
     * indices 2 to 9. It throws IllegalArgumentException when subLen is zero or negative, or
     * larger than arr.length.
     */
    public byte[] getTailSubArray(byte[] arr, int subLen) {
        // 检查输入的参数合理性
        if (subLen <= 0) {
            throw new IllegalArgumentException("子数组长度必须大于0");
        }
        if (subLen > arr.length) {
            throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        }

        // 使用Arrays.copyOfRange方法从尾部提取子数组
        return Arrays.copyOfRange(arr, arr.length - subLen, arr.length);
    }


    /**
     * Writes data at the given word address of the mapped bank through the shared filter. Only
     * Bean.TagValueWrite.isSuccess on the raw reply decides OK_ERR versus IO_ERR. A missing or
     * malformed reply is reported the same as a refused write.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String accessPwd) {

        mTagFilterSingle.pwd = TextUtils.isEmpty(accessPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(accessPwd);

        Log.i(TAG, "writeTagData1: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + accessPwd);

        TagOperation.TagWrite cmd = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(Mapper.Silion2URF520.mapMemDetail(bank), address, data), mCommunication);
        byte[] rvt = cmd.setResponse();

        Bean.TagValueWrite bTv = new Bean.TagValueWrite();
        if (bTv.isSuccess(rvt)) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String accessPwd) {
        return writeTagData(bank, address, data, accessPwd);
    }

    /**
     * Writes the EPC bank starting at word 0x02, the first word after the Gen2 CRC and PC words.
     * This replaces the EPC value without touching the PC word.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String accessPwd) {

        mTagFilterSingle.pwd = TextUtils.isEmpty(accessPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(accessPwd);
        Log.i(TAG, "writeTagData2: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + accessPwd);
        TagOperation.TagWrite cmd = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(URF520CMDs.MemoryArea.EPC, 0x02, epc), mCommunication);
        byte[] rvt = cmd.setResponse();

        Bean.TagValueWrite bTv = new Bean.TagValueWrite();
        if (bTv.isSuccess(rvt)) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }


    /**
     * antId is ignored, as in the other ByAnt variants.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] epc, String accessPwd) {


        return writeTagEpcEx(epc, accessPwd);
    }

    /**
     * obj and state are numbered as the calling API numbers them. Mapper translates them into this
     * module's lock area and lock type before the TagLock command is built.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int obj, int state, String accessPwd) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(accessPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(accessPwd);
        Log.i(TAG, "writeTagData3: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + accessPwd);
        TagOperation.TagLock cmd = new TagOperation.TagLock(mTagFilterSingle, new TagOperation.LockOperationDetail(Mapper.Silion2URF520.mapLockArea(obj), Mapper.Silion2URF520.mapLockType(state)), mCommunication);
        byte[] rvt = cmd.setResponse();

        Bean.TagValueLock bTv = new Bean.TagValueLock();
        if (bTv.isSuccess(rvt)) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int obj, int state, String accessPwd) {

        return LockTag(obj, state, accessPwd);
    }

    /**
     * Uses the kill filter, which selectTag and the TAG_FILTER clear build from mTagFilterSingle.
     * The access password is written into that kill filter rather than the single filter.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String accessPwd) {
        mTagFilterKill.pwd = TextUtils.isEmpty(accessPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(accessPwd);

        TagOperation.TagKill cmd = new TagOperation.TagKill(mTagFilterKill, new TagOperation.KillOperationDetail(), mCommunication);
        byte[] rvt = cmd.setResponse();

        Bean.TagValueKill bTv = new Bean.TagValueKill();
        if (bTv.isSuccess(rvt)) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String accessPwd) {

        return destroyTag(accessPwd);
    }

    /**
     * Returns what the settings service holds rather than querying the module. Any exception from
     * the service turns into null.
     */
    @Override
    public Map<String, Object> getAllParams() {
        Log.i(TAG, "getAllParams: ");
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
            return null;
        }
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * Holding the lock while isInv is still false makes a second start a no-op that returns OK_ERR
     * without resending the command. The start command's reply is not checked. The submitted task
     * cannot enter its own synchronized block until this block exits, and by then isInv is true. A
     * stopTagInventory that runs in between sets it false and makes the task return without
     * creating a pool.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.i(TAG, "startTagInventory: into ");
        synchronized (this) {
            if (isInv) return UHFReader.READER_STATE.OK_ERR;

            URF520CMDs.StartInvAsync cmd = new URF520CMDs.StartInvAsync(mCommunication);
            byte[] resp = cmd.setResponse();


            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "run: startLooper");
                        TagsPool pool;
                        synchronized (NlUrm500Adapter.this) {
                            if (!isInv) return;
                            // mTagsPool is published under the lock, so stopTagInventory either
                            // sees the new pool and stops it, or has already cleared isInv so the
                            // pool is never created.
                            pool = new TagsPool(mCommunication.getRingBuffer(), mResultSender);
                            mTagsPool = pool;
                        }
                        // startLoop runs outside the lock, so stopTagInventory can take the lock
                        // and stop the pool while this thread is blocked inside the loop.
                        pool.startLoop();
                        Log.i(TAG, "Stop: startLooper");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            isInv = true;
            return UHFReader.READER_STATE.OK_ERR;
        }
    }

    /**
     * Used by the raw COMMON_CMD_INV_Start path. It skips the isInv check and the lock, but still
     * stores the pool in mTagsPool so stopTagInventory can stop it.
     */
    private void startLooper(RingBuffer rB) throws InterruptedException {
        Log.i(TAG, "startLooper: RingBuffer");
        mTagsPool = new TagsPool(rB, mResultSender);
        mTagsPool.startLoop();
    }

    /**
     * Sends the stop command and stops the last created pool even when no inventory is running.
     * mTagsPool is not cleared, so repeated calls stop the same pool again.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        synchronized (this) {
            URF520CMDs.StopInvAsync cmd = new URF520CMDs.StopInvAsync(mCommunication);
            byte[] resp = cmd.setResponse();

            if (mTagsPool != null) {
                mTagsPool.stop();
            }

            isInv = false;

            return UHFReader.READER_STATE.OK_ERR;
        }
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

    /**
     * The product-name query runs with a 1000 ms timeout. Afterwards the timeout is set to 2000
     * ms, whatever it was before. The returned name is whatever Bean.ProductName parsed, which
     * link compares against the accepted model strings.
     */
    @Override
    public String getUHFDeviceModel() {
        mCommunication.setTimeOut(1000);
        byte[] i = new URF520CMDs.QueryPdn(mCommunication).getNoData();

        Bean.ProductName bean = new Bean.ProductName();
        bean = bean.getBean(i);

        Log.i(TAG, "connect: " + String.format("UHFDeviceModel = [%s]", bean.name));

        mCommunication.setTimeOut(2000);

        return bean.name;
    }


    /**
     * Keys are checked in order. Some answer from fixed values, some send a typed query, and some
     * send raw frames. Any key not matched returns sDefValue.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {

        // Looks only at the first entry of the getAntPower JSON. The result is "true" only when
        // both read and write power exceed 33. Example: readPower 30, writePower 34 gives "false".
        if ("IS_PLAID_MODE".equals(paramKey)) {
            String antPower = getAntPower();
            JSONArray jsArray = null;
            try {
                jsArray = new JSONArray(antPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 1; i++) {
                JSONObject jobj = jsArray.optJSONObject(i);
                int antId = jobj.optInt("antid");
                short r = (short) jobj.optInt("readPower");
                short w = (short) jobj.optInt("writePower");

                if (i == 0) {
                    if (r > 33 && w > 33)
                        return "true";
                    else return "false";
                }
            }
        }

        // The maximum is fixed at 3300 for two entries, not read from the module. sDefValue is
        // used only if the conversion yields null.
        if ("RF_MAXPOWER".equals(paramKey)) {
            int[] ints = new int[]{3300, 3300};
            String s = UHFConstants.converToString(ints);
            Log.i(TAG, "getParam: RF_MAXPOWER:" + s);
            return s == null ? sDefValue : s;
        }

        if (paramKey.equals("RF_ANTPOWER")) {
            return getAntPower();
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            return getSession();
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            return getQValue();
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            String sEncode = getEncoding();
            Log.i(TAG, "getParam: tagencoding : " + sEncode);
            return sEncode;
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + mCurrRegion);
            String freqSet = getFreqSet(mCurrRegion);
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + freqSet);
            return freqSet;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            String currRegion = getCurrRegion();
            mCurrRegion = Integer.parseInt(currRegion);

            Log.i(TAG, "getParam: mCurrRegion " + mCurrRegion);
            return currRegion;
        }
        // paramName must be a hex string of a complete frame. It is sent as is and the raw reply
        // comes back as hex.
        if ("COMMON_CMD".equals(paramKey)) {
            byte[] commonCmd = getCommonCmd(paramName, false,false);
            return HexUtil.bytesToHexString(commonCmd);
        }
        // Sets the static BaseCommunication.mToFile flag and queues a looper on the executor. Then
        // it sends the raw frame in inventory mode. This path never sets isInv, so isInInventory
        // keeps reporting false while the loop runs.
        if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            BaseCommunication.mToFile = true;
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        startLooper(mCommunication.getRingBuffer());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            byte[] commonCmd = getCommonCmd(paramName, true,false);
            return HexUtil.bytesToHexString(commonCmd);
        }
        // Clears the static flag and reuses the normal stop, which also stops the pool created by
        // startLooper. It returns an empty string.
        if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            BaseCommunication.mToFile = false;
            stopTagInventory();
            return "";
        }
        // Sends the speed-change frame at the current speed, then moves the link to 921600 on the
        // same port. The new link gets no model check and no effectParams. The result text starts
        // with "921600 success" followed by the reply hex. Any exception returns "failed", which
        // connect treats as IO_ERR.
        if ("URM_BAUD_SWITCH".equals(paramKey)) {
            try {
                String baudRateCmd = "7E013030303023" + HexUtil.stringToHex("232BAD16") + "3B03";
                String rst = HexUtil.bytesToHexString(getCommonCmd(baudRateCmd, false,false));

                if (mCommunication instanceof CommunicationSerialPort) {
                    CommunicationSerialPort iCommunication = (CommunicationSerialPort) mCommunication;
                    // The port is stopped without powering the module off, so the module keeps the
                    // new speed for the 921600 reopen. Later loopers run on a new executor. The
                    // previous one is shut down here.
                    iCommunication.stopNoPowerOff();
                    singleThreadExecutor.shutdown();
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }

                // getIns is called with the stored port name and the new speed. The file
                // descriptor logged next comes from that class's static state.
                mCommunication = CommunicationSerialPort.getIns(mComport,921600);

                Log.i(TAG, "getParam: " + String.format("fileDescriptor:%s", CommunicationSerialPort.getFileDescriptor()));

                return "921600 success "+ rst;
            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            }
        }
        // Sends six query frames in a fixed order. Each reply's data field for its tag is decoded
        // as text and appended with CRLF. The first null reply ends the loop early, so the result
        // holds only the lines before it. A reply without that field adds an empty line.
        if ("MODULE_INFO".equals(paramKey)) {
            StringBuilder stringBuilder = new StringBuilder();

            String[] TAGS = new String[]{"QRYPSN", "QRYDAT", "QRYPDN", "QRYHWV", "QRYFWV","MFNQRY"};

            for (String tag : TAGS) {
                byte[] commonCmd = getCommonCmd(genCommonCmd(tag), false, false);
                if (commonCmd == null) break;

                byte[] dataField = Bean.getDataField(commonCmd, tag);

                if (dataField == null) dataField = new byte[0];

                String s = new String(dataField);

                stringBuilder.append(s).append("\r\n");
            }

            return stringBuilder.toString();
        }
        return sDefValue;
    }

    /**
     * Converts the hex text to bytes and sends it through CommonCmd. The inv flags are passed
     * straight to sendCMD. The raw reply bytes, possibly null, are returned.
     */
    private byte[] getCommonCmd(String cmd, boolean inv, boolean inv_frist_cmd) {
        Log.i(TAG, "getCommonCmd: " + String.format("0x%s", cmd));
        URF520CMDs.CommonCmd commonCmd = new URF520CMDs.CommonCmd(mCommunication);
        byte[] cmdBytes = HexUtil.hex2byte(cmd);
        return commonCmd.sendCMD(cmdBytes,inv, inv_frist_cmd);
    }

    /**
     * Wraps an ASCII command in a frame: a fixed hex prefix, the command's characters as hex, then
     * a fixed hex suffix. URM_BAUD_SWITCH builds its frame the same way inline.
     */
    private String genCommonCmd(String tagSubTData) {
        String temp = "7E013030303023" + HexUtil.stringToHex(tagSubTData) + "3B03";
        Log.i(TAG, "genCommonCmd: " + temp);
        Log.i(TAG, "genCommonCmd asc : " + new String(HexUtil.hex2byte(temp)));
        return temp;
    }

    /**
     * Translates the module's region index into the outward code: 0 to "1", 1 to "6", 2 to "8", 3
     * to "10", 4 to "255". Any other index falls back to "8".
     */
    private String getCurrRegion() {
        URF520CMDs.SetGetRegion setGetRegion = new URF520CMDs.SetGetRegion(mCommunication);
        byte[] response = setGetRegion.getResponse();

        Bean.Region region = new Bean.Region();
        Bean.Region bean = region.getBean(response);

        int rg = bean.getRegion();
        Log.i(TAG, "getCurrRegion: from module " + rg);

        if (rg == 0) return "1";
        else if (rg == 1) return "6";
        else if (rg == 2) return "8";
        else if (rg == 3) return "10";
        else if (rg == 4) return "255";
        else return "8";
    }

    /**
     * Returns the module's RF mode value as a decimal string. setEncoding sends the same number
     * back unchanged.
     */
    private String getEncoding() {
        URF520CMDs.SetGetRFMode setGetRFMode = new URF520CMDs.SetGetRFMode(mCommunication);
        byte[] response = setGetRFMode.getResponse();

        Bean.RFMode rfMode = new Bean.RFMode();
        rfMode = rfMode.getBean(response);

        int v = rfMode.getV();

        return v + "";
    }

    /**
     * Passing null as the value builds the query form of the command. The same pattern is used by
     * getQValue and getSession.
     */
    private String getTarget() {
        URF520CMDs.SetGetTarget setGetTarget = new URF520CMDs.SetGetTarget(null, mCommunication);
        byte[] response = setGetTarget.getResponse();

        Bean.Target target = new Bean.Target();
        target = target.getBean(response);

        return target.getT() + "";
    }

    /**
     * A mode of 0 is reported as "-1", the same value setQValue takes to select the dynamic mode.
     * Only in the other mode is a second query sent for the Q number.
     */
    private String getQValue() {
        URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(null, mCommunication);
        byte[] response = setGetQMode.getResponse();

        Bean.QMode qMode = new Bean.QMode();
        qMode = qMode.getBean(response);

        if (qMode.getMode() == 0) {
            return "-1";
        }
        URF520CMDs.SetGetQValue setGetQValue = new URF520CMDs.SetGetQValue(null, mCommunication);
        byte[] qValueResponse = setGetQValue.getResponse();
        Bean.QValue q = new Bean.QValue();
        q = q.getBean(qValueResponse);
        Log.i(TAG, "getQValue: " + q.getQ());
        return q.getQ() + "";
    }

    private String getSession() {
        URF520CMDs.SetGetSession setGetSession = new URF520CMDs.SetGetSession(null, mCommunication);
        byte[] response = setGetSession.getResponse();

        Log.i(TAG, "getSession resp: " + (response == null ? "null" : HexUtil.bytesToHexString(response)));

        Bean.Session session = new Bean.Session();
        session = session.getBean(response);

        return session.getSession() + "";
    }

    /**
     * Queries all antenna powers, keeps one entry, and returns a one-element JSON array. Example:
     * [{"antid":"1","readPower":30,"writePower":30}]. antid is always the string "1". When no
     * entry exists, both powers are the string "null", which optInt in IS_PLAID_MODE reads as 0. A
     * JSONException returns null.
     */
    private String getAntPower() {
        try {
            URF520CMDs.SetGetAntPower setGetAntPower = new URF520CMDs.SetGetAntPower(null, mCommunication);
            byte[] response = setGetAntPower.getResponse();

            Bean.AntPower antPower = new Bean.AntPower();
            List<Bean.AntPower> beans = antPower.getBean(response);

            antPower = getAntPower1(beans);

            Log.i(TAG, "getAntPower: " + String.format("r:%s,w:%s", antPower == null ? "null" : String.valueOf(antPower.powerR), antPower == null ? "null" : String.valueOf(antPower.powerW)));

            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", antPower == null ? "null" : antPower.powerR);
            jo.put("writePower", antPower == null ? "null" : antPower.powerW);
            ja.put(jo);

            String s = ja.toString();

            Log.i(TAG, "getAntPower: " + "json:" + s);
            return s;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Picks the entry for antenna 1. If none exists, it takes the first entry, and an empty list
     * gives null.
     */
    private Bean.AntPower getAntPower1(List<Bean.AntPower> beans) {
        Log.i(TAG, "getAntPower1: " + (beans == null ? "null" : "size 0"));
        for (Bean.AntPower bean : beans) {
            Log.i(TAG, "getAntPower1: " + String.format("antnum:%d,r:%d,w:%d", bean.antNumber, bean.powerR, bean.powerW));
            if (bean.antNumber == 1) return bean;
        }

        if (beans != null && beans.size() > 0) return beans.get(0);

        return null;
    }


    /**
     * Returns the local channel table for a region code as text. Codes without their own case,
     * such as 6, get china1.
     */
    private String getRegionFreqs(int region) {
        String rst;
        switch (region) {
            case 1:
                rst = UHFConstants.converToString(northAmerica);
                break;
            case 8:
                rst = UHFConstants.converToString(europe3);
                break;
            case 10:
                rst = UHFConstants.converToString(china2);
                break;
            case 255:
                rst = UHFConstants.converToString(all);
                break;
            default:
                rst = UHFConstants.converToString(china1);
                break;
        }
        return rst;
    }

    /**
     * Queries the hop table with "URFHP" plus a region letter and "*": 1 gives A, 8 gives C, 10
     * gives D, 255 gives E, anything else gives B. The data field is looked up under the tag
     * without "*". Its "|" separators become commas, and a missing field yields "".
     */
    private String getFreqSet(int region) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("URFHP");

        switch (region) {
            case 1:
                cmd.append("A");
                break;
            case 8:
                cmd.append("C");
                break;
            case 10:
                cmd.append("D");
                break;
            case 255:
                cmd.append("E");
                break;
            default:
                cmd.append("B");
                break;
        }
        byte[] commonCmd = getCommonCmd( genCommonCmd(cmd.toString() + "*"),false,false);
        byte[] dataField = Bean.getDataField(commonCmd, cmd.toString());

        if (dataField == null) dataField = new byte[0];

        String s = new String(dataField);
        Log.i(TAG, "getFreqSet: " + s);
        s = s.replace("|", ",");
        Log.i(TAG, "getFreqSet: " + s);
        return s;
    }

    /**
     * Splits the module's "|"-separated list into ints. A reply that Bean.Freqs cannot parse gives
     * an empty array. A non-numeric item makes parseInt throw.
     */
    private int[] getRegionFromModule(URF520CMDs.FreqRegion freqRegion) {
        URF520CMDs.SetGetRegionFreqs setGetRegionFreqs = new URF520CMDs.SetGetRegionFreqs(freqRegion, mCommunication);
        byte[] response = setGetRegionFreqs.getResponse();

        Bean.Freqs freqs = new Bean.Freqs();
        freqs.setFreqRegion(freqRegion);
        freqs = freqs.getBean(response);
        if (freqs == null) return new int[]{};
        String sF = freqs.getFreqs();
        String[] split = sF.split("\\|");
        int[] ss = new int[split.length];
        for (int i = 0; i < ss.length; i++) {
            ss[i] = Integer.parseInt(split[i]);
        }
        return ss;
    }


    /**
     * Returns the raw result code so callers can compare it with SUCC or ignore it.
     */
    private byte enableTagFilter(boolean b) {
        URF520CMDs.TagFilterEnable tagFilterEnable = new URF520CMDs.TagFilterEnable(b, mCommunication);

        byte[] response = tagFilterEnable.setResponse();
        Log.i(TAG, "setParam: " + String.format("TagFilterEnable:%s", HexUtil.bytesToHexString(response)));

        Bean.TagFilterEnable e = new Bean.TagFilterEnable();
        return e.getResultCode(response);
    }

    /**
     * Each branch sends one typed command and maps the reply's result code to OK_ERR or IO_ERR.
     * INV_CLEAR_CACHE succeeds without sending anything. URM_ProtocolCfg_Gen2 and any key not
     * handled fall through to IO_ERR.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", paramKey, paramName, sValue));
        Log.i(TAG, "Param set: " + String.format("pKey:%s,pName:%s,value:%s", paramKey, paramName, sValue));
        if (paramKey.equals("TAG_FILTER")) {

            // PARAM_CLEAR switches the filter off on the module and resets the filter objects kept
            // here to match any tag.
            if ("PARAM_CLEAR".equals(paramName)) {

                byte b = enableTagFilter(false);
                // The local filters are reset even when the module refuses the disable, so IO_ERR
                // here still leaves the match-any filters in place.
                mTagFilterSingle = new TagOperation.TagOperationFilter(URF520CMDs.MemoryAreaFilter.EPC, 0, 0, null, new byte[4]);
                mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);

                if (SUCC == b) return UHFReader.READER_STATE.OK_ERR;
                else return UHFReader.READER_STATE.IO_ERR;
            }

            // Any name other than PARAM_CLEAR is treated as a filter definition, with sValue as
            // its JSON.
            return selectTag(sValue);

        } else if (paramKey.equals("RF_ANTPOWER")) {
            return setAntPower(sValue);
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated number is used. Example: "1,2" sets session 1 through
            // Mapper.URF520.mapSession. Empty or unparsable text gives IO_ERR.
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            Log.i(TAG, "setParam: " + String.format("vA:%s", vA == null ? "null" : String.valueOf(vA.length)));
            if (vA != null && vA.length > 0) {
                int val = vA[0];
                URF520CMDs.SetGetSession setGetSession = new URF520CMDs.SetGetSession(Mapper.URF520.mapSession(val), mCommunication);
                byte[] response = setGetSession.setResponse();

                Bean.Session session = new Bean.Session();
                byte resultCode = session.getResultCode(response);
                if (resultCode == SUCC) {
                    return UHFReader.READER_STATE.OK_ERR;
                }
            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int q = vA[0];
                return setQValue(q);
            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // A value of "1" turns RSSI reporting on and any other integer turns it off.
            // Non-numeric text makes parseInt throw. INV_FIELD_FREQUENCE and FAST_ID follow the
            // same rule.
            int i = Integer.parseInt(sValue);
            URF520CMDs.SetRssiWithTag setRssiWithTag = new URF520CMDs.SetRssiWithTag(i == 1, mCommunication);
            byte[] response = setRssiWithTag.setResponse();
            Bean.RSSI rssi = new Bean.RSSI();
            byte resultCode = rssi.getResultCode(response);
            if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int i = Integer.parseInt(sValue);
            URF520CMDs.SetFreqWithTag setFreqWithTag = new URF520CMDs.SetFreqWithTag(i == 1, mCommunication);
            byte[] response = setFreqWithTag.setResponse();
            Bean.Freqs freqs = new Bean.Freqs();
            byte resultCode = freqs.getResultCode(response);
            if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int encode = vA[0];
                return setEncoding(encode);
            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int target = vA[0];
                return setTarget(target);
            }
            return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("INV_POLICY")) {
            // Empty and non-digit text is rejected with CMD_FAILED_ERR instead of letting parseInt
            // throw.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) return UHFReader.READER_STATE.CMD_FAILED_ERR;
            return setInvMode(Integer.parseInt(sValue));
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The code is mapped to the module enum and sent. mCurrRegion changes only after a
            // SUCC reply, mapped back from the enum, so a refused change leaves the cached code as
            // it was.
            URF520CMDs.FreqRegion freq = Mapper.URF520.mapFreqRegion(Integer.parseInt(sValue));
            URF520CMDs.SetGetRegion setGetRegion = new URF520CMDs.SetGetRegion(freq, mCommunication);
            byte[] response = setGetRegion.setResponse();
            Bean.Region region = new Bean.Region();
            byte resultCode = region.getResultCode(response);
            if (resultCode == SUCC) {
                mCurrRegion = Mapper.URF520.mapFreqRegion(freq);
                return UHFReader.READER_STATE.OK_ERR;
            } else return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");

            // The region comes from the saved settings, not from mCurrRegion. The stored value is
            // unboxed, so it must be a non-null Integer.
            int lastRegion = (int) mSettingsService.getAllSettings().get("FREQUENCY_REGION");

            mCurrRegionEnum = Mapper.URF520.mapFreqRegion(lastRegion);

            Log.i(TAG, "setParam:  mCurrRegionEnum " + mCurrRegionEnum);

            // The comma list is rejoined with "|" for the module. Example: "915250,915750" is sent
            // as "915250|915750".
            URF520CMDs.SetGetRegionFreqs setGetRegionFreqs = new URF520CMDs.SetGetRegionFreqs(mCurrRegionEnum, UHFConstants.converToString(freqS, "|"), mCommunication);

            byte[] response = setGetRegionFreqs.setResponse();
            Bean.Freqs freqs = new Bean.Freqs();
            byte resultCode = freqs.getResultCode(response);
            if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            byte[] response;
            // A null value switches TID reporting off. Any non-null value, even an empty string,
            // switches it on.
            if (sValue == null) {
                URF520CMDs.TakeTidWithTag takeDisWithTag = new URF520CMDs.TakeTidWithTag(false, mCommunication);
                response = takeDisWithTag.setResponse();
            } else {
                URF520CMDs.TakeTidWithTag disWithTag = new URF520CMDs.TakeTidWithTag(true, mCommunication);
                response = disWithTag.setResponse();
            }

            Bean.TID tid = new Bean.TID();
            byte resultCode = tid.getResultCode(response);
            if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        }
        else if (paramKey.equals("FAST_ID")) {
            return set_FAST_ID_param(sValue);
        }
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * "1" enables the feature and any other integer disables it. Non-numeric text throws from
     * parseInt.
     */
    private UHFReader.READER_STATE set_FAST_ID_param(String sValue) {
        int i = Integer.parseInt(sValue);
        URF520CMDs.FastIDEnable fastIDEnable = new URF520CMDs.FastIDEnable(i == 1, mCommunication);
        byte[] response = fastIDEnable.setResponse();
        Bean.FastID fastID = new Bean.FastID();
        byte resultCode = fastID.getResultCode(response);
        if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
        else return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Expects JSON with bank, startaddr, fdata as hex and isInvert. The first three default when
     * absent, but a missing isInvert throws JSONException, which ends as IO_ERR. A null string
     * also gives IO_ERR.
     */
    private UHFReader.READER_STATE selectTag(String joStr) {
        Log.i(TAG, "selectTag: " + String.format("jo value: %s", joStr));
        try {
            if (joStr == null) return UHFReader.READER_STATE.IO_ERR;
            JSONObject jo = new JSONObject(joStr);

            int blkarea = jo.optInt("bank");
            int startaddr = jo.optInt("startaddr");
            String data = jo.optString("fdata");
            int invertVal = jo.getInt("isInvert");

            // The filter is switched on before its parameters are sent. A refused enable ends the
            // call with IO_ERR.
            URF520CMDs.TagFilterEnable tagFilterEnable = new URF520CMDs.TagFilterEnable(true, mCommunication);
            byte[] enableResp = tagFilterEnable.setResponse();
            if (new Bean.TagFilterEnable().getResultCode(enableResp) != SUCC) return UHFReader.READER_STATE.IO_ERR;

            // The match length in bits is hex characters / 2 * 8. Example: "E2001234" has 8
            // characters, giving 4 bytes and 32 bits. An odd length such as "ABC" gives 8 bits.
            // The local filters are replaced before the module accepts the parameters, so they
            // keep the new values even when the call returns IO_ERR.
            mTagFilterSingle = new TagOperation.TagOperationFilter(Mapper.Silion2URF520.mapAreaFilter(blkarea), startaddr, TextUtils.isEmpty(data) ? 0 : data.length() / 2 * 8, HexUtil.hex2byte(data), DEFAULT_PWD_0);
            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);

            // Any non-zero isInvert value turns inversion on.
            mTagFilterInv = new TagOperation.TagOperationFilterInv(mTagFilterSingle, invertVal != 0);

            URF520CMDs.TagFilterParamInv tagFilterParamInv = new URF520CMDs.TagFilterParamInv(mTagFilterInv, mCommunication);
            byte[] resp = tagFilterParamInv.setResponse();
            Bean.TagFilterParam tagFilterParam = new Bean.TagFilterParam();
            byte resultCode = tagFilterParam.getResultCode(resp);
            if (SUCC == resultCode) return UHFReader.READER_STATE.OK_ERR;

            // setting the filter parameters failed, so disable the filter again
            enableTagFilter(false);
            return UHFReader.READER_STATE.IO_ERR;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Policies 0 and 1 both map to mode 0, policy 2 maps to mode 1, and anything else returns
     * IO_ERR without sending. The module's reply is not examined, so a sent command always reports
     * OK_ERR.
     */
    private UHFReader.READER_STATE setInvMode(int policy) {
        int invMode = 0;
        switch (policy) {
            case 0:
                invMode = 0;
                break;
            case 1:
                invMode = 0;
                break;
            case 2:
                invMode = 1;
                break;
            default:
                return UHFReader.READER_STATE.IO_ERR;
        }
        URF520CMDs.SetInvMode setInvMode = new URF520CMDs.SetInvMode(Mapper.Silion2URF520.mapInvMode(invMode), mCommunication);
        byte[] resp = setInvMode.setResponse();

        return UHFReader.READER_STATE.OK_ERR;
    }

    private UHFReader.READER_STATE setEncoding(int encodeVal) {
        URF520CMDs.SetGetRFMode setGetRFMode = new URF520CMDs.SetGetRFMode(encodeVal, mCommunication);
        byte[] resp = setGetRFMode.setResponse();
        Bean.RFMode rfMode = new Bean.RFMode();
        byte resultCode = rfMode.getResultCode(resp);
        if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
        else return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Expects a JSON array of {antid, readPower, writePower}. A value above 100 is taken as
     * hundredths and divided, so 3000 becomes 30 and 3300 becomes 33, while 100 stays 100. The
     * command is sent with every entry. However, if any entry has both powers above 33, the call
     * reports IO_ERR even after the module accepted it. Example: 3400/3400 becomes 34/34, which is
     * sent and returns IO_ERR. Text that is not a JSON array, or an empty array, gives IO_ERR.
     */
    private UHFReader.READER_STATE setAntPower(String joStr) {
        JSONArray ja = null;
        boolean isPlaid = false;
        try {
            ja = new JSONArray(joStr);
            if (ja == null || ja.length() < 1) return UHFReader.READER_STATE.IO_ERR;
            List<Bean.AntPower> beans = new ArrayList<>(4);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                int antid = jo.optInt("antid");
                int r = jo.optInt("readPower");
                int w = jo.optInt("writePower");

                r = r > 100 ? r / 100 : r;
                w = w > 100 ? w / 100 : w;

                Bean.AntPower antPower = new Bean.AntPower(antid, r, w);
                beans.add(antPower);
                if (r > 33 && w > 33) isPlaid = true;

            }

            URF520CMDs.SetGetAntPower setGetAntPower = new URF520CMDs.SetGetAntPower(beans, mCommunication);
            byte[] resp = setGetAntPower.setResponse();
            Bean.AntPower antPower = new Bean.AntPower();
            byte rc = antPower.getResultCode(resp);
            if(isPlaid ) return UHFReader.READER_STATE.IO_ERR;
            if (rc == this.SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return UHFReader.READER_STATE.IO_ERR;
    }


    /**
     * The caller's target number is mapped by Mapper.URF520 before sending. Only a SUCC reply
     * gives OK_ERR.
     */
    private UHFReader.READER_STATE setTarget(int target) {
        URF520CMDs.SetGetTarget setGetTarget = new URF520CMDs.SetGetTarget(Mapper.URF520.mapTarget(target), mCommunication);
        byte[] resp = setGetTarget.setResponse();
        Bean.Target targetBean = new Bean.Target();
        byte rc = targetBean.getResultCode(resp);
        if (rc == SUCC) return UHFReader.READER_STATE.OK_ERR;
        else return UHFReader.READER_STATE.IO_ERR;

    }

    /**
     * -1 selects the dynamic Q mode. Any other value first selects the static mode. If that is
     * refused, the Q value is never sent. Otherwise, after the pause, it sends the value mapped by
     * Mapper.URF520. The result then depends on the second reply alone.
     */
    private UHFReader.READER_STATE setQValue(int q) {
        if (q == -1) { //set dynamic mode
            URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Dynamic, mCommunication);
            byte[] resp = setGetQMode.setResponse();
            Bean.QMode qMode = new Bean.QMode();
            byte rc = qMode.getResultCode(resp);
            if (rc == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        } else { //set static mode
            URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Static, mCommunication);
            byte[] resp = setGetQMode.setResponse();
            Bean.QMode qMode = new Bean.QMode();
            byte rc = qMode.getResultCode(resp);
            if (rc != SUCC) return UHFReader.READER_STATE.IO_ERR;

            //set static q value
            try {
                // short pause between the two commands
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            URF520CMDs.SetGetQValue setGetQValue = new URF520CMDs.SetGetQValue(Mapper.URF520.mapQValue(q), mCommunication);
            byte[] qValueResp = setGetQValue.setResponse();
            Bean.QValue qValue = new Bean.QValue();
            byte resultCode = qValue.getResultCode(qValueResp);

            if (resultCode == SUCC) return UHFReader.READER_STATE.OK_ERR;
            else return UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Returns doResetDefaultSettings' outcome directly, so a reconnect failure makes this report
     * false even when the settings were cleared.
     */
    @Override
    public boolean restoreDefaultSettings() {

        return doResetDefaultSettings();
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(final String romFilePath) {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

    }

    /**
     * Clear the saved settings and reconnect the dev if it was connected.
     *
     * @return <code>true</code> for success and <code>false</code> for failure.
     */
    private boolean doResetDefaultSettings() {
        try {
            boolean suc = false;

            // Both values are captured before disconnect clears isConnected, so the adapter
            // reconnects only if it was connected on entry.
            String devPath = mDevPath;
            boolean wasConnected = isConnected;
            //disconnect first
            UHFReader.READER_STATE er = isConnected ? disconnect() : UHFReader.READER_STATE.OK_ERR;

            if (er == UHFReader.READER_STATE.OK_ERR) {

                // clear settings
                suc = mSettingsService.clearSavedUHFSettings();

                // A reconnect follows only when clearing succeeded and a link existed. Clearing
                // with no prior link returns true without connecting. If clearing fails, the
                // result is CMD_FAILED_ERR, which returns false.
                if (suc && wasConnected) {
                    Thread.sleep(500);
                    // connect dev
                    er = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!suc) {
                    // restore default setting failed
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }

            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            // Only OK_ERR counts as success. Example: a reconnect whose model check fails returns
            // IO_ERR, giving false. Any exception, including from connect, also returns false.
            return er == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }
}
