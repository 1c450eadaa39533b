/*
 * Adapts a network-attached reader module to the UHFBaseAdapter interface by turning each tag
 * operation and each key/value parameter into a command object that is sent over mCommunication
 * and whose reply is parsed by a matching Bean class. connect opens the link, probes the product
 * name and only then lets the settings service push stored parameters back through setParam. Most
 * set commands report success only when the parsed result byte equals SUCC. Read, write, lock and
 * kill share the stored tag filter that selectTag replaces, and every one overwrites that filter's
 * password. Inventory runs on a background thread that drains the link's ring buffer into a
 * TagsPool until stopTagInventory. No command works before connect, because mCommunication is null
 * until then.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.Mapper.Silion2URF520;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean.AntPower;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean.Freqs;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean.RFMode;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean.Region;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean.TID;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.CommonCmd;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.FastIDEnable;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.FreqRegion;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.MemoryArea;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.MemoryAreaFilter;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.QMode;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.QueryPdn;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetFreqWithTag;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetAntPower;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetQMode;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetQValue;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetRFMode;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetRegion;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetRegionFreqs;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetSession;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetGetTarget;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetInvMode;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.SetRssiWithTag;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.StartInvAsync;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.StopInvAsync;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.TagFilterEnable;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.TagFilterParamInv;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs.TakeTidWithTag;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf520Adapter extends UHFBaseAdapter {
    private static final String TAG = NlUrf520Adapter.class.getSimpleName();
    /**
     * Host part of the last connect argument, the text before the first ':' or the whole argument
     * when it has no ':'.
     */
    String mIP;
    final String DEFAULT_PORT = "80";
    /**
     * Port text from the connect argument, or DEFAULT_PORT when none was given; connect parses it
     * with Integer.parseInt.
     */
    String mPort;
    /**
     * Link that every command object is built on; null before connect and after a failed connect,
     * but kept by disconnect.
     */
    ICommunication mCommunication;
    final String IP_PORT_SPLITTER = ":";
    /**
     * Set only by connect and disconnect; isConnected reports it without talking to the module.
     */
    private boolean isConnected = false;
    private Context mCtx;
    private final UHFSettingService mSettingsService;
    /**
     * True from startTagInventory until stopTagInventory; the inventory thread reads it under the
     * adapter's lock to decide whether to start its pool at all.
     */
    private boolean isInv = false;
    /**
     * Pool created by the inventory thread and stopped by stopTagInventory; both writes and the
     * stop happen while holding the adapter's monitor.
     */
    TagsPool mTagsPool;
    /**
     * Cached region code in the numbering getCurrRegion returns; set by getParam and setParam for
     * FREQUENCY_REGION and read by getParam for FREQUENCY_HOPTABLE, so it stays 0 (and the hop
     * table falls to china1) until the region is read or set.
     */
    private int mCurrRegion;
    /**
     * Region sent with a hop table; setParam for FREQUENCY_HOPTABLE overwrites it from the stored
     * FREQUENCY_REGION setting before each send.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    /**
     * Matches any tag (no filter bits) until selectTag replaces it from a TAG_FILTER setParam
     * with a JSON value. The kill and inventory filters are built from this same filter.
     */
    private TagOperation.TagOperationFilter mTagFilterSingle = new TagOperation.TagOperationFilter(MemoryAreaFilter.EPC, 0, 0, null, new byte[4]);
    /**
     * Filter used only by destroyTag; it is rebuilt from mTagFilterSingle whenever that filter is
     * replaced, and destroyTag sets its own password on it.
     */
    private TagOperation.TagOperationFilterKill mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);
    /**
     * Inventory variant of the filter with the invert flag; it stays null until selectTag succeeds
     * in parsing its JSON.
     */
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    /**
     * Four zero bytes, used as the access password whenever a caller passes a null or empty hex
     * password.
     */
    private final byte[] DEFAULT_PWD_0 = new byte[]{0, 0, 0, 0};
    /**
     * Result code that the Bean parsers must return for a set command to count as successful.
     */
    private final byte SUCC = 0x06;

    public NlUrf520Adapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        mCtx = ctx;
        mSettingsService = settingService;
        this.mResultSender = rstSender;
    }


    @Override
    public READER_STATE connect(String ipOrIpPort) {
        Log.i(TAG, "connect: ");
        String[] ip_port = ipOrIpPort.split(IP_PORT_SPLITTER);
        READER_STATE state = READER_STATE.IO_ERR;

        if (ip_port != null) {
            if (ip_port.length > 1) {
                mIP = ip_port[0];
                mPort = ip_port[1];
            } else if (ip_port.length > 0) {
                mIP = ip_port[0];
                mPort = DEFAULT_PORT;
            }
            mCommunication = Communication2.getIns(mIP, Integer.parseInt(mPort));
            // Asking for the product name is the connection test: an empty or null name means the
            // peer is not treated as this module, so the link is stopped and discarded.
            String uhfDeviceModel = mCommunication == null ? null : getUHFDeviceModel();
            Log.d(TAG, "connect: " + String.format("uhfDeviceModel:%s", uhfDeviceModel));
            if (TextUtils.isEmpty(uhfDeviceModel)) {
                Log.i(TAG, "connect: not urf520");
                state = READER_STATE.IO_ERR;
                this.isConnected = false;
                if (mCommunication != null) mCommunication.stop();
                mCommunication = null;
            } else {
                Log.i(TAG, "connect: is urf520");
                state = READER_STATE.OK_ERR;
                this.isConnected = true;
                // Stored settings are applied only after isConnected is true and mCommunication is
                // set, since effectParams receives this adapter and can call back into setParam.
                mSettingsService.effectParams(this);
            }

            return state;
        }
        return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE disconnect() {
        // Keeps the mCommunication reference, so a later call without reconnecting still reaches
        // the stopped link.
        isConnected = false;
        if (mCommunication != null) mCommunication.stop();
        return READER_STATE.OK_ERR;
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
     * Returns true when bank is a valid MemoryAreaFilter ordinal, that is from 0 up to the number
     * of constants minus one.
     */
    private boolean verifyBank(int bank) {
        MemoryAreaFilter[] values = MemoryAreaFilter.values();
        for (MemoryAreaFilter value : values) {
            if (value.ordinal() == bank) return true;
        }
        return false;
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        // The password is written into the shared filter itself, so it stays there and is reused
        // by later operations until another call or selectTag replaces it.
        mTagFilterSingle.pwd = TextUtils.isEmpty(hexAccesspasswd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(hexAccesspasswd);
        TagOperation.TagRead tagRead = new TagOperation.TagRead(mTagFilterSingle,
                new TagOperation.ReadOperationDetail(Silion2URF520.mapMemDetail(bank),
                        address, blkcnt), mCommunication);
        byte[] response = tagRead.setResponse();
        Bean.TagValueRead parser = new Bean.TagValueRead();
        Bean.TagValueRead bean = parser.getBean(response);
        byte[] value = bean.getValue();
        // Rejects a zero or negative count and a reply shorter than the expected text, which also
        // keeps getTailSubArray from throwing.
        if (value == null || blkcnt <= 0 || value.length < blkcnt * 2 * 2) return null;
        byte[] subArray = getTailSubArray(value, blkcnt * 2 * 2);
        String asc = new String(subArray);
        byte[] rst = HexUtil.hex2byte(asc);
        Log.i(TAG, "GetTagData: " + String.format("subArray:%s,asc:%s,rst:%s", HexUtil.bytesToHexString(subArray), asc, HexUtil.bytesToHexString(rst)));
        return rst;
    }

    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies the last len bytes; for a 10-byte array and len 4 it returns the bytes at indices 6
     * to 9. Throws IllegalArgumentException when len is not positive or exceeds the array length.
     */
    public byte[] getTailSubArray(byte[] arr, int len) {
        if (len <= 0) throw new IllegalArgumentException("子数组长度必须大于0");
        if (len > arr.length) throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        return Arrays.copyOfRange(arr, arr.length - len, arr.length);
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(hexAccesspasswd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(hexAccesspasswd);
        Log.i(TAG, "writeTagData1: ");
        TagOperation.TagWrite tagWrite = new TagOperation.TagWrite(mTagFilterSingle,
                new TagOperation.WriteOperationDetail(Silion2URF520.mapMemDetail(bank),
                        address, data), mCommunication);
        byte[] response = tagWrite.setResponse();
        Bean.TagValueWrite bean = new Bean.TagValueWrite();
        return bean.isSuccess(response) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        return writeTagData(bank, address, data, hexAccesspasswd);
    }


    @Override
    public READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(hexAccesspasswd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(hexAccesspasswd);
        Log.i(TAG, "writeTagData2: ");
        TagOperation.TagWrite tagWrite = new TagOperation.TagWrite(mTagFilterSingle,
                new TagOperation.WriteOperationDetail(MemoryArea.EPC,
                        2, epcData), mCommunication);
        byte[] response = tagWrite.setResponse();
        Bean.TagValueWrite bean = new Bean.TagValueWrite();
        return bean.isSuccess(response) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
        return writeTagEpcEx(epcData, hexAccesspasswd);
    }


    @Override
    public READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(hexAccesspasswd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(hexAccesspasswd);
        Log.i(TAG, "writeTagData3: ");
        TagOperation.TagLock tagLock = new TagOperation.TagLock(mTagFilterSingle,
                new TagOperation.LockOperationDetail(Silion2URF520.mapLockArea(lockObjects),
                        Silion2URF520.mapLockType(lockTypes)), mCommunication);
        byte[] response = tagLock.setResponse();
        Bean.TagValueLock bean = new Bean.TagValueLock();
        return bean.isSuccess(response) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        mTagFilterKill.pwd = TextUtils.isEmpty(hexAccesspasswd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(hexAccesspasswd);
        TagOperation.TagKill tagKill = new TagOperation.TagKill(mTagFilterKill,
                new TagOperation.KillOperationDetail(), mCommunication);
        byte[] response = tagKill.setResponse();
        Bean.TagValueKill bean = new Bean.TagValueKill();
        return bean.isSuccess(response) ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        Log.i(TAG, "getAllParams: ");
        Map<String, Object> map = null;
        try {
            map = mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
            map = null;
        }
        return map;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE startTagInventory() {
        StartInvAsync startInvAsync = new StartInvAsync(mCommunication);
        startInvAsync.setResponse();
        this.isInv = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TagsPool pool;
                    // The isInv check under the lock covers a stop that arrives before this thread
                    // runs: in that case no pool is created, so nothing is left running.
                    synchronized (NlUrf520Adapter.this) {
                        if (!isInv) return;
                        pool = new TagsPool(startInvAsync.getCommunication().getRingBuffer(), mResultSender);
                        mTagsPool = pool;
                    }
                    // startLoop runs outside the lock so stopTagInventory can take the monitor and
                    // call stop on this pool while it is looping.
                    pool.startLoop();
                } catch (InterruptedException e) {
                    // An interrupt ends the inventory thread by throwing from run.
                    throw new RuntimeException(e);
                }
            }
        }).start();
        this.isInv = true;
        return READER_STATE.OK_ERR;
    }

    @Override
    public READER_STATE stopTagInventory() {
        // The flag is cleared and the pool stopped under the same monitor the inventory thread
        // uses, so the thread either sees isInv false or has already published its pool here.
        synchronized (this) {
            this.isInv = false;
            if (mTagsPool != null) mTagsPool.stop();
        }
        // The stop command is sent after the local pool is stopped, and its reply is not checked.
        StopInvAsync stopInvAsync = new StopInvAsync(mCommunication);
        stopInvAsync.setResponse();
        this.isInv = false;
        return READER_STATE.OK_ERR;
    }


    @Override
    public boolean restoreDefaultSettings() {
        return false;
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
        QueryPdn queryPdn = new QueryPdn(mCommunication);
        byte[] rvt = queryPdn.getNoData();
        Bean.ProductName bean = new Bean.ProductName();
        Bean.ProductName productName = bean.getBean(rvt);
        Log.i(TAG, "getUHFDeviceModel: " + String.format("productName:%s", productName.name));
        return productName.name;
    }

    @Override
    public READER_STATE doUpdateFirmware(String romFilePath) {
        return null;
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.i(TAG, "getParam: " + String.format("paramKey:%s,paramName:%s,sDefValue:%s", paramKey, paramName, sDefValue));
        //RF_MAXPOWER
        if ("RF_MAXPOWER".equals(paramKey)) {
            // Maximum power is a fixed pair of 3300 values rather than a module query.
            int[] v = new int[]{3300, 3300};
            String s = UHFConstants.converToString(v);
            Log.i(TAG, "getParam: RF_MAXPOWER:" + s);
            return s == null ? sDefValue : s;
        }

        //RF_ANTPOWER
        if (paramKey.equals("RF_ANTPOWER")) {
            return getAntPower();
        }

        //POTL_GEN2_SESSION
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            return getSession();
        }

        //POTL_GEN2_Q
        if (paramKey.equals("POTL_GEN2_Q")) {
            return getQValue();
        }

        //POTL_GEN2_TAGENCODING
        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            String encoding = getEncoding();
            Log.i(TAG, "getParam: tagencoding : " + encoding);
            return encoding;
        }

        //POTL_GEN2_TARGET
        if (paramKey.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        }


        //FREQUENCY_HOPTABLE
        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // Uses the cached mCurrRegion instead of querying the module, so a caller wanting the
            // module's current table should read FREQUENCY_REGION first.
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + mCurrRegion);
            String s = getRegionFreqs(mCurrRegion);
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + s);
            return s;
        }

        //FREQUENCY_REGION
        if (paramKey.equals("FREQUENCY_REGION")) {
            String s = getCurrRegion();
            // Caching the translated region here is what lets a following FREQUENCY_HOPTABLE
            // request pick the matching table.
            mCurrRegion = Integer.parseInt(s);
            Log.i(TAG, "getParam: mCurrRegion " + mCurrRegion);
            return s;
        }

        //COMMON_CMD
        if ("COMMON_CMD".equals(paramKey)) {
            // paramName carries the raw command as hex; the module's reply is returned as a hex
            // string.
            return HexUtil.bytesToHexString(getCommonCmd(paramName));
        }

        return sDefValue;
    }

    /**
     * Sends the decoded hex bytes through CommonCmd with both flags false and returns the raw
     * reply bytes.
     */
    private byte[] getCommonCmd(String cmd) {
        Log.i(TAG, "getCommonCmd: " + String.format("0x%s", cmd));
        CommonCmd commonCmd = new CommonCmd(mCommunication);
        return commonCmd.sendCMD(HexUtil.hex2byte(cmd), false, false);
    }

    /**
     * Translates the module's region byte into the numbering getRegionFreqs and mCurrRegion use: 0
     * to 1, 1 to 6, 2 to 8, 3 to 10, 4 to 255, and any other value to 8. For example a module
     * value of 3 gives "10", which getRegionFreqs maps to the china2 table.
     */
    private String getCurrRegion() {
        SetGetRegion currRegion = new SetGetRegion(mCommunication);
        byte[] region = currRegion.getResponse();
        Region bean = new Region();
        Region rgn = bean.getBean(region);
        int moduleRegion = rgn.getRegion();
        Log.i(TAG, "getCurrRegion: from module " + moduleRegion);
        int v;
        if (moduleRegion == 0) v = 1;
        else if (moduleRegion == 1) v = 6;
        else if (moduleRegion == 2) v = 8;
        else if (moduleRegion == 3) v = 10;
        else if (moduleRegion == 4) v = 255;
        else v = 8;
        return v + "";
    }

    /**
     * Reads the module's RF mode and returns its value as the tag-encoding string.
     */
    private String getEncoding() {
        SetGetRFMode setGetRFMode = new SetGetRFMode(mCommunication);
        byte[] rf = setGetRFMode.getResponse();
        RFMode rfMode = new RFMode();
        RFMode rfb = rfMode.getBean(rf);
        return rfb.getV() + "";
    }

    private String getTarget() {
        // Passing null as the target builds the query form of the command; setTarget passes a
        // mapped value to build the set form.
        SetGetTarget setGetTarget = new SetGetTarget(null, mCommunication);
        byte[] rvt = setGetTarget.getResponse();
        Bean.Target target = new Bean.Target();
        Bean.Target t = target.getBean(rvt);
        return t.getT() + "";
    }


    /**
     * A Q mode byte of 0 is reported as "-1", the same value setParam accepts to select
     * QMode.Dynamic; any other mode triggers a second query and returns the stored Q value.
     */
    private String getQValue() {
        SetGetQMode setGetQMode = new SetGetQMode(null, mCommunication);
        byte[] r = setGetQMode.getResponse();
        Bean.QMode qMode = new Bean.QMode();
        Bean.QMode qq = qMode.getBean(r);
        if (qq.getMode() == 0x00) return -1 + "";
        SetGetQValue setGetQValue = new SetGetQValue(null, mCommunication);
        byte[] rv = setGetQValue.getResponse();
        Bean.QValue qValue = new Bean.QValue();
        Bean.QValue qqv = qValue.getBean(rv);
        Log.i(TAG, "getQValue: " + qqv.getQ());
        return qqv.getQ() + "";
    }

    private String getSession() {
        SetGetSession setGetSession = new SetGetSession(null, mCommunication);
        byte[] response = setGetSession.getResponse();
        Log.i(TAG, "getSession resp: " + HexUtil.bytes2BinaryStr(response));
        Bean.Session parser = new Bean.Session();
        Bean.Session bean = parser.getBean(response);
        int session = bean.getSession();
        return session + "";
    }

    /**
     * Returns a one-element JSON array whose object always has antid "1", for example
     * [{"antid":"1","readPower":3000,"writePower":3000}]; when no antenna entry is parsed, both
     * powers are the string "null". A JSONException yields null.
     */
    private String getAntPower() {
        String s;
        try {

            SetGetAntPower setGetAntPower = new SetGetAntPower(null, mCommunication);
            byte[] resp = setGetAntPower.getResponse();
            AntPower parser = new AntPower();
            List<AntPower> beans = parser.getBean(resp);
            AntPower powerRvt = getAntPower1(beans);
            Log.i(TAG, "getAntPower: " + String.format("r:%s,w:%s", powerRvt == null ? "null" : powerRvt.powerR, powerRvt == null ? "null" : powerRvt.powerW));
            JSONArray jArr = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", powerRvt == null ? "null" : powerRvt.powerR);
            jo.put("writePower", powerRvt == null ? "null" : powerRvt.powerW);
            jArr.put(jo);
            s = jArr.toString();
            Log.i(TAG, "getAntPower: json:" + s);
            return s;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the entry for antenna 1, falls back to the first entry, and returns null for a null
     * or empty list.
     */
    private AntPower getAntPower1(List<Bean.AntPower> beans) {
        Log.i(TAG, "getAntPower1: " + (beans == null ? "null" : "size 0"));
        if (beans != null) {
            for (AntPower bean : beans) {
                Log.i(TAG, "getAntPower1: " + String.format("antnum:%d,r:%d,w:%d", bean.antNumber, bean.powerR, bean.powerW));
                if (bean.antNumber == 1) return bean;
            }
        }
        if (beans != null && beans.size() > 0) return beans.get(0);
        return null;
    }


    /**
     * Fixed hop tables returned by getRegionFreqs in the order listed; northAmerica holds 50
     * entries, europe3 holds 4, china1 and china2 hold 16 each, and all holds 13.
     */
    int[] northAmerica = new int[]{
            915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750, 917750,
            905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750,
            905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750,
            909750, 919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750,
            902750, 923250
    };
    int[] europe3 = new int[]{
            865700, 866300, 866900, 867500
    };
    int[] china1 = new int[]{
            920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375,
            922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375
    };
    int[] china2 = new int[]{
            841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625,
            842125, 843875, 841875, 842875, 844125, 843375, 844375, 842375
    };
    int[] all = new int[]{
            840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000
    };

    /**
     * Selects a fixed table by the getCurrRegion numbering: 1, 8, 255 and 10 have their own
     * tables, and every other value, including 6 and the initial 0, falls to china1.
     */
    private String getRegionFreqs(int region) {
        switch (region) {
            case 1:
                return UHFConstants.converToString(northAmerica);

            case 8:
                return UHFConstants.converToString(europe3);
            case 255:
                return UHFConstants.converToString(all);
            case 10:
                return UHFConstants.converToString(china2);
            default:
                return UHFConstants.converToString(china1);
        }
    }

    /**
     * Queries the module's frequencies for the given region and parses the '|' separated reply;
     * for example "920625|920875" becomes {920625, 920875}. A null parse result gives an empty
     * array.
     */
    private int[] getRegionFromModule(FreqRegion region) {
        SetGetRegionFreqs setGetRegionFreqs = new SetGetRegionFreqs(region, mCommunication);
        byte[] resp = setGetRegionFreqs.getResponse();
        Bean.Freqs bean = new Bean.Freqs();
        bean.setFreqRegion(region);
        Freqs freqs = bean.getBean(resp);
        if (freqs == null) return new int[0];
        // The separator is escaped because String.split takes a regular expression, in which a
        // bare '|' would split between every character.
        String[] split = freqs.getFreqs().split("\\|");
        int[] rst = new int[split.length];
        for (int i = 0; i < rst.length; i++) {
            rst[i] = Integer.parseInt(split[i]);
        }
        return rst;
    }

    //============common=======================

    private byte enableTagFilter(boolean t) {
        TagFilterEnable tagFilterEnable = new TagFilterEnable(t, mCommunication);
        byte[] resp = tagFilterEnable.setResponse();
        Log.i(TAG, "setParam: " + String.format("TagFilterEnable:%s", HexUtil.bytesToHexString(resp)));
        Bean.TagFilterEnable re = new Bean.TagFilterEnable();
        return re.getResultCode(resp);
    }

    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", paramKey, paramName, sValue));
        Log.i(TAG, "Param set: " + String.format("pKey:%s,pName:%s,value:%s", paramKey, paramName, sValue));

        //TAG_FILTER
        if (paramKey.equals("TAG_FILTER")) {
            //PARAM_CLEAR
            if ("PARAM_CLEAR".equals(paramName)) {
                // PARAM_CLEAR switches filtering off and resets the stored filters to match any
                // tag. Any other name treats sValue as the selectTag JSON.
                byte b = enableTagFilter(false);
                mTagFilterSingle = new TagOperation.TagOperationFilter(MemoryAreaFilter.EPC, 0, 0, null, new byte[4]);
                mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);
                // The stored filters are reset even when the disable command fails, so the
                // returned state only reflects the module's reply.
                if (SUCC == b) return READER_STATE.OK_ERR;
                else return READER_STATE.IO_ERR;
            } else {
                return selectTag(sValue);
            }
        }

        //RF_ANTPOWER {read/write}
        if (paramKey.equals("RF_ANTPOWER")) {
            return setAntPower(sValue);
        }

        //POTL_GEN2_SESSION
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used; it is translated by
            // Mapper.URF520.mapSession before sending.
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            Log.i(TAG, "setParam: " + String.format("vA:%s", vA == null ? "null" : vA.length));
            if (vA != null && vA.length > 0) {
                int session = vA[0];
                SetGetSession setGetSession = new SetGetSession(Mapper.URF520.mapSession(session), mCommunication);
                byte[] bytes = setGetSession.setResponse();
                Bean.Session bean = new Bean.Session();
                byte rc = bean.getResultCode(bytes);
                if (rc == SUCC) return READER_STATE.OK_ERR;
            }
            return READER_STATE.IO_ERR;
        }

        //POTL_GEN2_Q, -1 for dynamic
        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA == null || vA.length <= 0) return READER_STATE.IO_ERR;
            int q = vA[0];
            // A value of -1 selects dynamic Q; any other value selects static Q and is then sent
            // as the Q value.
            return setQValue(q);
        }

        //INV_FIELD_RSSI
        if ("INV_FIELD_RSSI".equals(paramKey)) {
            // "1" turns RSSI reporting with each tag on and any other number turns it off;
            // non-numeric text makes parseInt throw.
            int rssi = Integer.parseInt(sValue);
            SetRssiWithTag setRssiWithTag = new SetRssiWithTag(rssi == 1, mCommunication);
            byte[] r = setRssiWithTag.setResponse();
            Bean.RSSI parser = new Bean.RSSI();
            byte rc = parser.getResultCode(r);
            if (rc == SUCC) return READER_STATE.OK_ERR;
            else return READER_STATE.IO_ERR;
        }

        //INV_FIELD_FREQUENCE
        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rule as INV_FIELD_RSSI: "1" adds the frequency to each tag report and any other
            // number removes it.
            int freq = Integer.parseInt(sValue);
            SetFreqWithTag setFreqWithTag = new SetFreqWithTag(freq == 1, mCommunication);
            byte[] responseF = setFreqWithTag.setResponse();
            Bean.Freqs parser = new Bean.Freqs();
            byte rc = parser.getResultCode(responseF);
            if (rc == SUCC) return READER_STATE.OK_ERR;
            else return READER_STATE.IO_ERR;
        }

        //POTL_GEN2_TAGENCODING
        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA == null || vA.length <= 0) return READER_STATE.IO_ERR;
            int encoding = vA[0];
            return setEncoding(encoding);
        }

        //POTL_GEN2_TARGET
        if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA == null || vA.length <= 0) return READER_STATE.IO_ERR;
            int target = vA[0];
            return setTarget(target);
        }

        //INV_POLICY
        if (paramKey.equals("INV_POLICY")) {
            // Rejects empty or non-digit text with CMD_FAILED_ERR before parsing, so parseInt sees
            // only digits here.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) return READER_STATE.CMD_FAILED_ERR;
            return setInvMode(Integer.parseInt(sValue));
        }

        //FREQUENCY_REGION
        if (paramKey.equals("FREQUENCY_REGION")) {
            // The caller's region code is mapped to a FreqRegion for sending and, on success,
            // mapped back into mCurrRegion so the cached numbering follows what was actually sent.
            FreqRegion freqRegion = Mapper.URF520.mapFreqRegion(Integer.parseInt(sValue));
            SetGetRegion setGetRegion = new SetGetRegion(freqRegion, mCommunication);
            byte[] s = setGetRegion.setResponse();
            Region region = new Region();
            byte rc = region.getResultCode(s);
            if (rc == SUCC) {
                mCurrRegion = Mapper.URF520.mapFreqRegion(freqRegion);
                return READER_STATE.OK_ERR;
            }
            return READER_STATE.IO_ERR;
        }

        //FREQUENCY_HOPTABLE
        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            // The region comes from the settings service's stored FREQUENCY_REGION, not from
            // mCurrRegion, so the stored setting must already hold an Integer for that key.
            int lastRegion = (Integer) mSettingsService.getAllSettings().get("FREQUENCY_REGION");
            mCurrRegionEnum = Mapper.URF520.mapFreqRegion(lastRegion);
            Log.i(TAG, "setParam:  mCurrRegionEnum " + mCurrRegionEnum + String.format(" freqS:%s", freqS == null ? "null" : freqS.length));
            // The comma-separated list is passed to converToString with '|' as separator, the same
            // separator getRegionFromModule splits on when reading frequencies back.
            SetGetRegionFreqs setGetRegionFreqs = new SetGetRegionFreqs(mCurrRegionEnum, UHFConstants.converToString(freqS, "|"), mCommunication);
            byte[] bytes = setGetRegionFreqs.setResponse();
            Freqs freqs = new Freqs();
            byte rc = freqs.getResultCode(bytes);
            if (rc == SUCC) return READER_STATE.OK_ERR;
            return READER_STATE.IO_ERR;
        }

        //TAG_EMBEDEDDATA
        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            byte[] response;
            // A null value turns TID-with-tag off; any non-null value, even an empty string, turns
            // it on.
            if (sValue == null) {
                TakeTidWithTag takeTidWithTag = new TakeTidWithTag(false, mCommunication);
                response = takeTidWithTag.setResponse();
            } else {
                TakeTidWithTag takeTidWithTag = new TakeTidWithTag(true, mCommunication);
                response = takeTidWithTag.setResponse();
            }
            TID tid = new TID();
            byte rc = tid.getResultCode(response);
            if (rc == SUCC) return READER_STATE.OK_ERR;
            return READER_STATE.IO_ERR;
        }

        if (paramKey.equals("INV_CLEAR_CACHE")) {
            return READER_STATE.OK_ERR;
        }

        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        }

        // "1" enables fast ID and any other number disables it; non-numeric text makes parseInt
        // throw.
        if (paramKey.equals("FAST_ID")) {
            return set_FAST_ID_param(sValue);
        }


        return READER_STATE.IO_ERR;
    }

    /**
     * Parses the flag, sends FastIDEnable and returns OK_ERR only when the FastID result code
     * equals SUCC.
     */
    private READER_STATE set_FAST_ID_param(final String sValue) {
        int flag = Integer.parseInt(sValue);
        FastIDEnable fastIDEnable = new FastIDEnable(flag == 1, mCommunication);
        final byte[] response = fastIDEnable.setResponse();
        Bean.FastID fastID = new Bean.FastID();
        byte rc = fastID.getResultCode(response);
        if (rc == SUCC) return READER_STATE.OK_ERR;
        else return READER_STATE.IO_ERR;
    }

    //================urf520 params===========================

    //json: {"bank":0,"startaddr":32,"fdata":"eeff0011223344556677","isInvert":1}
    private READER_STATE selectTag(String json) {
        Log.i(TAG, "selectTag: " + String.format("jo value: %s", json));
        try {
            if (json == null) return READER_STATE.IO_ERR;
            JSONObject jo = new JSONObject(json);
            int bank = jo.optInt("bank");
            int addStart = jo.optInt("startaddr");
            String dataF = jo.optString("fdata");
            int isInvert = jo.getInt("isInvert");
            TagFilterEnable tagFilterEnable = new TagFilterEnable(true, mCommunication);
            byte[] filterEnableRespn = tagFilterEnable.setResponse();
            // Filtering is enabled on the module first; if that fails, the stored filters are left
            // unchanged.
            if (new Bean.TagFilterEnable().getResultCode(filterEnableRespn) != SUCC) return READER_STATE.IO_ERR;
            mTagFilterSingle = new TagOperation.TagOperationFilter(
                    Silion2URF520.mapAreaFilter(bank), addStart,
                    TextUtils.isEmpty(dataF) ? 0 : dataF.length() / 2 * 8, HexUtil.hex2byte(dataF), DEFAULT_PWD_0);
            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);
            mTagFilterInv = new TagOperation.TagOperationFilterInv(mTagFilterSingle, isInvert != 0);
            //write filter data into module
            TagFilterParamInv filterParam = new TagFilterParamInv(mTagFilterInv, mCommunication);
            byte[] response3 = filterParam.setResponse();
            Bean.TagFilterParam parser = new Bean.TagFilterParam();
            byte rc = parser.getResultCode(response3);
            if (SUCC == rc) return READER_STATE.OK_ERR;
            else {
                //failed to set params, close filter service
                this.enableTagFilter(false);
                return READER_STATE.IO_ERR;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * The policy is translated by Silion2URF520.mapInvMode; the reply is not checked and OK_ERR is
     * always returned.
     */
    private READER_STATE setInvMode(int policy) {
        SetInvMode setInvMode = new SetInvMode(Silion2URF520.mapInvMode(policy), mCommunication);
        setInvMode.setResponse();
        return READER_STATE.OK_ERR;
    }

    /**
     * The encoding value is sent as the RF mode without translation, matching getEncoding, which
     * returns the raw mode value.
     */
    private READER_STATE setEncoding(int encodingValue) {
        SetGetRFMode setGetRfMode = new SetGetRFMode(encodingValue, mCommunication);
        byte[] bytes = setGetRfMode.setResponse();
        RFMode rfMode = new RFMode();
        byte rc = rfMode.getResultCode(bytes);
        return rc == SUCC ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    /**
     * Expects a JSON array such as [{"antid":1,"readPower":3000,"writePower":3000}]; missing keys
     * become 0 through optInt, and all antennas go to the module in a single command.
     */
    private READER_STATE setAntPower(String joStr) {
        JSONArray ja = null;
        try {
            ja = new JSONArray(joStr);
            if (ja == null || ja.length() < 1) return READER_STATE.IO_ERR;
            List<AntPower> antPowers = new ArrayList<>(4);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                int antId = jo.optInt("antid");
                int r = jo.optInt("readPower");
                int w = jo.optInt("writePower");
                AntPower antPower = new AntPower(antId, r, w);
                antPowers.add(antPower);
            }
            SetGetAntPower setGetAntPower = new SetGetAntPower(antPowers, mCommunication);
            byte[] resp = setGetAntPower.setResponse();
            AntPower bean = new AntPower();
            byte rc = bean.getResultCode(resp);
            if (rc == SUCC) return READER_STATE.OK_ERR;
            return READER_STATE.IO_ERR;
        } catch (JSONException e) {
            e.printStackTrace();
            return READER_STATE.IO_ERR;
        }
    }

    /**
     * The target value is translated by Mapper.URF520.mapTarget before sending; OK_ERR only when
     * the reply's result code equals SUCC.
     */
    private READER_STATE setTarget(int targetValue) {
        SetGetTarget setGetTarget = new SetGetTarget(Mapper.URF520.mapTarget(targetValue), mCommunication);
        byte[] bytes = setGetTarget.setResponse();
        Bean.Target target = new Bean.Target();
        byte rc = target.getResultCode(bytes);
        return rc == SUCC ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    /**
     * Dynamic Q needs a single mode command; static Q needs the mode command to succeed first and
     * then sends the mapped Q value after a 10 ms pause, so a failed mode change returns IO_ERR
     * without touching the Q value.
     */
    private READER_STATE setQValue(int qValue) {
        byte rc;
        if (qValue == -1) {
            SetGetQMode setGetQMode = new SetGetQMode(QMode.Dynamic, mCommunication);
            byte[] bytes = setGetQMode.setResponse();
            Bean.QMode qMode = new Bean.QMode();
            rc = qMode.getResultCode(bytes);
            return rc == SUCC ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        } else {
            SetGetQMode setGetQMode = new SetGetQMode(QMode.Static, mCommunication);
            byte[] bytes = setGetQMode.setResponse();
            Bean.QMode qMode = new Bean.QMode();
            rc = qMode.getResultCode(bytes);
            if (rc != SUCC) return READER_STATE.IO_ERR;
            //SET QVALUE
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SetGetQValue setGetQValue = new SetGetQValue(Mapper.URF520.mapQValue(qValue), mCommunication);
            byte[] bytes1 = setGetQValue.setResponse();
            Bean.QValue parser = new Bean.QValue();
            byte rc2 = parser.getResultCode(bytes1);
            return rc2 == SUCC ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }
    }


    @Override
    public void destroy() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

    }
}
