/*
 * Adapts a Bluetooth-connected UHF RFID module, driven through a static NLApisModule instance, to
 * the UHFBLEBaseAdapter interface the rest of the library uses. connect() opens the link and
 * blocks until the module's asynchronous ready event arrives on a background Handler. It then
 * reads the module's full parameter set into mAllParamsT and asks the settings service to apply
 * the saved values. getParam answers most keys from that cached set. setParam edits the cache and
 * either sends the changed part to the module at once or, between a batch start and commit, leaves
 * everything to one nlUFCSetParams call. Tag reports, inventory start and stop, trigger-key and
 * VSWR events return through the same Handler and go to the ResultSender or the state listener.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLRegularTimeT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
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
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBLEBaseAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLUrm300V2BleAdapter extends UHFBLEBaseAdapter {

    private static final String TAG = NLUrm300V2BleAdapter.class.getSimpleName();
    // 标签过滤条件
    private boolean mTagFilterEnable = false;
    // 读写操作公共设置
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();

    /**
     * Context passed to urmBleCommonOpen; only the full constructor sets it.
     */
    protected Context mCtx;
    /**
     * Maps a bean's simple class name to the NLApisModule getter that getBeanValueFromDevice found
     * for it. The map is static, so all adapters share it, and disconnect() empties it so getters
     * are looked up again after a reconnect.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * Looper of the static handler thread. The static initializer assigns it, and that runs before
     * any instance creates mUIHandler on it.
     */
    private static Looper looper;

    /**
     * Reverse lookup used only for logging. It returns the name of the first primitive field of
     * classType whose int value equals val, or null when none matches. getInt is given the Class
     * object, which works for static fields. getDeclaredFields has no fixed order, so when two
     * constants share a value, which name is logged is not fixed.
     */
    String int2Name(int val, Class<?> classType) {

        Field[] f = classType.getDeclaredFields();
        for (Field field:f) {
            try {
                if (field.getType().isPrimitive() && (field.getInt(classType) == val)){
                    return field.getName();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Refreshes bean from the module through getBeanValueFromDevice, then reads one field by name.
     * getField only finds public fields, so a private or misspelled name lands in the
     * NoSuchFieldException branch and the method returns null. The cast to T is unchecked, so a
     * wrong T only fails where the caller uses the value.
     */
    public static <T,K> T getBeanFieldValueFromDevice(K bean, String fieldName) {


        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            T fv = (T) field.get(bean);

            // Array values are logged item by item via Wrapper; other values are logged through
            // their toString.
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fv) ? Wrapper.arrayItem2String(fv) : fv));
            return fv;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills bean in place and returns the same object. It calls the NLApisModule getter whose name
     * contains "Get" and whose single parameter type has the same simple name as bean's class. The
     * first lookup scans the methods and caches the match, and later calls for that class go
     * through invokeFromCached. When no getter matches, the bean comes back untouched and nothing
     * is cached, so the scan repeats on the next call.
     */
    public static <T> T getBeanValueFromDevice(T bean) {

        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        }

        // 查找名称包含 Get 且唯一参数类型与 bean 同名的方法，缓存后调用
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        // getDeclaredMethods returns methods in no fixed order. If two getters take the same
        // parameter type, which one is cached is not fixed.
        for (Method method : methods){
            if (!method.getName().contains("Get") || method.getParameterTypes().length != 1){
                continue;
            }
            if (method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())){
                try {
                    // The method is cached before it is invoked, so it stays cached even when the
                    // call throws.
                    mBeanMethodMap.put(bean.getClass().getSimpleName(),method);
                    // The static module instance is the receiver. Exceptions thrown inside the
                    // getter arrive wrapped in InvocationTargetException and are rethrown as
                    // RuntimeException.
                    method.invoke(urm500,bean);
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
     * Runs only after isInCache found an entry for the bean's simple name. It repeats the cached
     * getter call on the static module and returns the filled bean.
     */
    private static <T> T invokeFromCached(T bean) {

        Method m = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            m.invoke(urm500,bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the current values into bean from the module, then overwrites each named public field
     * with its mapped value and returns the bean. The changes stay in the Java object: nothing
     * here sends the bean back to the module. A missing field name stops the loop, leaves the
     * fields set before it changed, and returns null. A value of the wrong type raises
     * IllegalArgumentException, which is not caught here.
     */
    public static <T, Vs> T modifySpecifiedFields(Map<String,Vs> fields, T bean) {

        try {

            T rst = getBeanValueFromDevice(bean);
            for(String k : fields.keySet()){
                Field field = rst.getClass().getField(k);
                field.setAccessible(true);
                field.set(rst,fields.get(k));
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
     * Single-field form of modifySpecifiedFields. For example, ("session", (byte) 1, proto)
     * refreshes proto from the module and then sets its public session field to 1.
     */
    public static <T, K> T modifySpecifiedField(String filedName, K fieldValue,T tGet) {

        HashMap<String,K> fieldMap = new HashMap<>();
        fieldMap.put(filedName,fieldValue);
        return modifySpecifiedFields(fieldMap,tGet) ;
    }

    /**
     * Background thread whose looper runs mUIHandler. Module events are therefore handled one at a
     * time, in arrival order, away from the caller's thread.
     */
    static HandlerThread handlerThread;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so looper is non-null
        // before any instance is built.
        looper = handlerThread.getLooper();
    }


    /**
     * One module instance shared by all adapters and by the static reflection helpers. Each call
     * of the full constructor replaces it and points its handler at the new adapter's mUIHandler.
     */
    protected static NLApisModule urm500;
    /**
     * Set by startTagInventory and by inventory-start events; cleared by stopTagInventory and by
     * inventory-stop events.
     */
    protected boolean isInv = false; //是否处于盘存状态
    /**
     * Monitor that connect() holds while it waits; abortConnectWaiting notifies it to end the wait
     * early.
     */
    private Object connectLock = new Object();
    protected UHFSettingService mSettingsService;
    private String mDevPath = "";
    /**
     * Written on the handler thread when the ready event arrives, and read by the thread blocked
     * in connect(); volatile makes that write visible across threads. It is static, so all
     * adapters share it, and setParam and getUHFDeviceModel check it before doing anything.
     */
    protected static volatile boolean isConnectedAndReady = false;
    /**
     * True only from the start of connect() until its wait ends, so disconnect() knows whether a
     * waiter needs waking.
     */
    private boolean isConnecting = false;
    /**
     * Decodes module events. The message Bundle carries an int under "event" and a byte payload
     * under "Msg".
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message nMsg) {
            // Messages whose what is 100 are dropped before the Bundle is read.
            if (nMsg.what == 100){
                return;
            }
            if (nMsg.what == 101){


            }
            super.handleMessage(nMsg);
            Bundle tBundle = nMsg.getData();
            // getInt yields 0 when the Bundle lacks the key. 0 matches no case below, so such a
            // message is only logged.
            int eventType = tBundle.getInt("event");
            byte[] msg = tBundle.getByteArray("Msg");

            Log.d(TAG, "handleMessage: eventType:=" + eventType + "," + String.format("int2Name=%s",int2Name(eventType,NLArgUrmDefines.class)));

            switch (eventType) {
                case 12: // 标签数据上报
                    // Each report holds one tag, so it is mapped to TagInfo and sent as a
                    // one-element array.
                    NLInvTagT tag = NLInvTagT.parser(msg);
                    TagInfo tagInfo = Mapper.TagInfos.map(tag);
                    TagInfo []tags = new TagInfo[]{
                        tagInfo
                    };
                    Log.d(TAG, "handleMessage: DTURM_TAGINFO, length:=" + (tags == null ? 0 : tags.length));
                    mResultSender.sendResult(tags, null);
                    break;

                case 17: // 驻波检测结果
                    NLVswrResultT vswr_result = NLVswrResultT.parser(msg);
                    SwrInfo swrInfo = new SwrInfo();

                    // A zero frequency marks the end of the sweep. Otherwise the line gives the
                    // frequency and the ratio to two decimals; for example, 915250 and 1.456 give
                    // "SWR: 915250 1.46".
                    if (vswr_result.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat swr_fmt = new DecimalFormat("0.00");
                        final String swrData = "SWR: " + vswr_result.frequencyKhz + " " + swr_fmt.format(vswr_result.swr);
                        swrInfo.setData(swrData);
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    // SWR lines go out by broadcast, while tag results use sendResult, so the two
                    // reach receivers through separate paths.
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                    break;

                case 30: // 蓝牙连接状态
                    // The connection state is the first payload byte.
                    byte state = msg[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (101 == state) { // 已连接并就绪
                        isConnectedAndReady = true;
                        // Wakes connect(), which then finds isConnectedAndReady true and goes on
                        // to load the parameters.
                        abortConnectWaiting();
                        Log.d(TAG, "handleMessage: BLEDEV_STATE_CONNECTED_AND_READY");
                    }
                    if (103 == state) { // 尝试重新连接
                        // disconnect() clears the ready flag and, if connect() is still waiting,
                        // wakes it so that it returns IO_ERR.
                        disconnect();
                    }
                    if (97 == state) { // 已断开
                        disconnect();
                        Log.d(TAG, "--BLEDEV_STATE_DISCONNECTED: 97");
                        if (mStateListener != null){
                            Log.d(TAG, "--mStateListener:=" + mStateListener);
                            // Only this state is reported to the listener; the reconnect state
                            // above closes the link without notifying anyone.
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_DISCONNECTED_BACKGROUND);
                        }
                    }
                    break;
                case 21: // 盘存开始
                    // Keeps isInv in step with the inventory state the module reports, so
                    // isInInventory and the early return in startTagInventory follow these events
                    // too.
                    isInv = true;
                    if (mStateListener != null)
                        mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_START_INVENTORY);
                    break;
                case 13:
                    //盘存停止
                    isInv = false;
                    if (mStateListener != null)
                        mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_STOP_INVENTORY);
                    break;
                case 38: // 触发键
                    // A first payload byte of 0x30 is reported as key up; any other value is
                    // reported as key down.
                    Log.d(TAG, "handleMessage: " + (msg[0] == (byte) 0x30 ? "弹起" : "按下") + String.format("mStateListener=%s", mStateListener));
                    if (mStateListener != null){
                        mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this,msg[0] == (byte)0x30 ? UHFManager.UHF_STATE_GUN_KEY_UP : UHFManager.UHF_STATE_GUN_KEY_DOWN);
                    }

                    break;
            }
        }
    };
    /**
     * Module region id from the last FREQUENCY_REGION setParam; -1 until that key is set.
     */
    private byte mCurrRegion = -1;
    /**
     * Cached copy of the module's full parameter set. It is loaded in connect(), reloaded whole
     * after a failed batch commit, and replaced piece by piece when a single write fails. getParam
     * reads from it, so the parameter branches of getParam and setParam need a successful
     * connect() first, because that is where it is first assigned.
     */
    private NLUfcParamsT mAllParamsT;
    /**
     * Model string cached by isConnected. disconnect() resets it to null so the next check asks
     * the module again.
     */
    private String mUhfDeviceModel;
    private IOnUHFDeviceStateChangeListener mStateListener;

    /**
     * Creates a new static module instance and wires its handler to this adapter's mUIHandler, so
     * module events reach this adapter. Any module created by an earlier adapter is replaced.
     */
    public NLUrm300V2BleAdapter(Context ctx, UHFSettingService settingService, ResultSender rstSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingService;
        this.mResultSender = rstSender;
        isInv = false;
        this.urm500 = new NLApisModule();
        this.urm500.mUIHandler = mUIHandler;
    }

    /**
     * Leaves the context, settings service and result sender unset, and keeps whatever module the
     * last full constructor created.
     */
    public NLUrm300V2BleAdapter() {
    }

    /**
     * Opens the link and blocks for up to 30 seconds waiting for the ready state event.
     * connectLock is held from before the open call until wait() releases it. The thread started
     * by abortConnectWaiting therefore cannot call notifyAll before this thread is waiting, so an
     * early ready event still wakes it. On timeout or an aborting disconnect the flag is still
     * false, the link is closed and IO_ERR is returned. On success the full parameter set is read
     * into mAllParamsT and the saved settings are applied before OK_ERR is returned.
     */
    @Override
    public READER_STATE connect(String devPathOrMac) {
        synchronized (connectLock) {
            isConnecting = true;
            isConnectedAndReady = false; 
            // The open result is only logged; the ready event alone decides success.
            int openState = urm500.urmBleCommonOpen(devPathOrMac, mCtx);
            try {
                long MAX_CONNECT_TIME = 30 * 1000;
                // wait() releases connectLock until notifyAll is called or 30 seconds pass.
                connectLock.wait(MAX_CONNECT_TIME);
                isConnecting = false;
                // A spurious or aborting wake-up also arrives here with the flag false and is
                // handled like a timeout.
                if(isConnectedAndReady == false){
                    disconnect();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "connect isConnectedAndReady : " + isConnectedAndReady);
            if (isConnectedAndReady){
                Log.d(TAG, "--Connect, connect ready, start to load all params from module.");
                mAllParamsT = new NLUfcParamsT();
                // Loaded before effectParams runs, because every setParam parameter branch edits
                // this cached set.
                urm500.nlUFCGetParams(mAllParamsT);
                Log.d(TAG, "--Connect, connect ready, complete to load all params from module.");

                effectParams();
            }
            Log.d(TAG, "connect before return: " + openState);
            return isConnectedAndReady ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }
    }

    /**
     * Hands this adapter to the settings service so it can apply its stored parameters. connect()
     * and restoreDefaultSettings() call this once the module is ready.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * Notifies connectLock from a new thread so the caller, either the handler thread or
     * disconnect(), does not block on the monitor while connect() still holds it between opening
     * and waiting. The new thread takes the lock once connect() is inside wait() and wakes it. If
     * nobody is waiting, the notify has no effect.
     */
    private void abortConnectWaiting() {
        synchronized (this) {
            new Thread(new Runnable() {
                public void run() {
                    try{
                        synchronized (connectLock) {
                            connectLock.notifyAll();
                        }
                    }catch(Exception ex){

                    }
                }
            }).start();
        }

    }

    /**
     * Clears the ready flag first, so a waiting connect() reads false when woken. It then stops
     * inventory, forgets the cached model, closes the link and empties the reflection cache. The
     * handler also reaches it for the reconnect and disconnected states, as does a connect() that
     * failed. The close result code is mapped to READER_STATE.
     */
    @Override
    public READER_STATE disconnect() {

        isConnectedAndReady = false;
        if (isConnecting) {
            abortConnectWaiting();
        }
        stopTagInventory();
        mUhfDeviceModel = null;
        int res_code = urm500.urmBleCommonClose();
        mBeanMethodMap.clear();
        return Mapper.ResultCode.map(res_code);
    }

    /**
     * Reports connected when a non-empty model string is known. A null or blank cache is refreshed
     * from getUHFDeviceModel, which gives null when the module is not ready and an empty string
     * when the factory-info call fails; both count as not connected. Once a model is cached, it is
     * reused without asking the module until disconnect() clears it.
     */
    @Override
    public boolean isConnected() {

        if (mUhfDeviceModel == null || TextUtils.isEmpty(mUhfDeviceModel.trim())){
            mUhfDeviceModel = getUHFDeviceModel();
        }
        Log.d(TAG, "isConnected: " + String.format("mUhfDeviceModel=%s", mUhfDeviceModel));
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public void ready() {
    }

    /**
     * Reads blkcnt words starting at word address of the mapped bank, limited by the current tag
     * filter in mTagFilterDetails. An empty password is replaced by a fixed default before hex
     * conversion. The module fills readback and readbackLen, and only the first readbackLen bytes
     * are returned. A length of 0 gives null instead of an empty array.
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
        // blkcnt is cast to byte, so counts above 127 wrap to negative values.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s"
                , nlUrfTagReadT.readArgs.memoryBank, nlUrfTagReadT.readArgs.wordPointer, nlUrfTagReadT.readArgs.wordCount, HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd)));
        urm500.nlUFCTagOpRead(nlUrfTagReadT);
        byte[] readback = subArray(nlUrfTagReadT.readback,0,nlUrfTagReadT.readbackLen);

        String s = HexUtil.bytesToHexString(readback);
        Log.d(TAG, "GetTagData: " + s);
        return readback == null || readback.length == 0 ? null : readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies src[begin, end) into a new array of length end - begin. With begin 0 and end 0 it
     * returns an empty array, which GetTagData turns into null.
     */
    private byte[] subArray(byte[] src, int begin, int end) {
        byte[] bs = new byte[end - begin];
        System.arraycopy(src, begin, bs, 0, end - begin);
        return bs;
    }

    /**
     * Locks the memory area given by lockObjects with the mode given by lockTypes, translating
     * both library codes through the Mapper lock tables. The filter and the empty-password default
     * work as in GetTagData, and the module's code is mapped to READER_STATE.
     */
    @Override
    public READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", lockObjects, lockTypes, hexAccesspasswd));
        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd)?"00000000":hexAccesspasswd);
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        int i = urm500.nlUFCTagOpLock(nlUrfTagLockT);
        return Mapper.ResultCode.map(i);
    }

    /**
     * Single-antenna path: antId is not used.
     */
    @Override
    public READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    /**
     * Kills the filtered tag with the given password. Unlike the read, write and lock paths, an
     * empty password is not replaced by a default; it goes straight to hexStrToBytes.
     */
    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {

        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int i = urm500.nlUFCTagOpKill(nlUrfTagKillT);
        return Mapper.ResultCode.map(i);
    }

    /**
     * antId is not used; the call goes to destroyTag.
     */
    @Override
    public READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Follows both this adapter's own start and stop calls and the inventory events the module
     * sends.
     */
    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * When isInv is already set, returns OK_ERR without contacting the module, so a repeated start
     * does not restart inventory. Otherwise isInv is set only when the module accepts the start,
     * and the handler's start event sets it again.
     */
    @Override
    public READER_STATE startTagInventory() {

        Log.d(TAG, "startTagInventory-h: ");
        if (isInv) {
            return READER_STATE.OK_ERR;
        }
        int res_code = urm500.nlUFCInvStart();
        READER_STATE er = Mapper.ResultCode.map(res_code);
        if (er == READER_STATE.OK_ERR) {
            isInv = true;
        }
        return er;
    }

    /**
     * Clears isInv before asking the module, so the flag is false even when the stop command
     * fails. It also stops the TagsCache timer tied to the result sender. disconnect() calls this
     * method, so it also runs when no inventory is active.
     */
    @Override
    public READER_STATE stopTagInventory() {

        Log.d(TAG, "stopTagInventory-h: ");
        isInv = false;
        int res_code = urm500.nlUFCInvStop();
        TagsCache.getInstance(mResultSender).stopTimer();
        return Mapper.ResultCode.map(res_code);
    }

    /**
     * Writes data into the mapped bank starting at word address, under the current filter. The
     * word count is data.length / 2: 12 bytes give 6 words, and a trailing odd byte is not
     * counted. A null data array throws before anything is sent.
     */
    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = address;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int i = urm500.nlUFCTagOpWrite(nlUrfTagWriteT);
        return Mapper.ResultCode.map(i);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    /**
     * Runs only when the module is ready. It clears the stored settings and, if that succeeds,
     * reapplies the settings service's parameters to this adapter. Any exception is logged and
     * reported as false.
     */
    @Override
    public boolean restoreDefaultSettings() {

        if (!isConnectedAndReady){
            return false;
        }
        boolean suc = false;
        try {
            suc = mSettingsService.clearSavedUHFSettings();
            if (suc) {
                mSettingsService.effectParams(this);
            }
            Log.d(TAG, "Reset default settings complete, state: " + suc);
            return suc;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    /**
     * Writes epcData starting at word 2 of the bank that the read-bank table maps code 1 to, using
     * the module's extended write call under the current filter. The word count is epcData.length
     * / 2, so 12 bytes give 6 words. An empty password gets the same default as in GetTagData.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (epcData.length / 2);
        nlUrfTagWriteT.writeArgs.data = epcData;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        int i = urm500.nlUFCTagOpWriteEx((byte) 12,nlUrfTagWriteT);
        return Mapper.ResultCode.map(i);

    }

    /**
     * antId is not used; the call goes to writeTagEpcEx.
     */
    @Override
    public READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
        return writeTagEpcEx(epcData, hexAccesspasswd);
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
     * Returns null when the module is not ready, an empty string when nlUFCGetFactoryInfo returns
     * a non-zero code, and otherwise the sku field of the factory info. isConnected relies on
     * these three outcomes.
     */
    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady){
            Log.d(TAG, "--getUHFDeviceModel(), module is not ready, return.");
            return null;
        }
        Log.d(TAG, "getUHFDeviceModel: --");
        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        Log.d(TAG, "getUHFDeviceModel: -- before");
        int  i = urm500.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        if (i != 0) {
            Log.d(TAG, "getUHFDeviceModel EURM_SUCCESS : " + i);
            return "";
        }
        Log.d(TAG, "getUHFDeviceModel: -- " + i);
        Wrapper.toString(nlUrmFactoryInfoT);
        return nlUrmFactoryInfoT.sku;
    }

    /**
     * Mostly answers from the cached mAllParamsT rather than the module; MODULE_INFO, COMMON_CMD
     * and GET_YJY_BEAN talk to the module directly. Keys are tested in sequence. Unknown keys, and
     * keys whose branch does not return, fall through to sDefValue. Unlike setParam, this method
     * does not check whether the module is ready.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {

        Log.d(TAG, "Enter getParam, "+ String.format("paramKey=%s,paramName=%s,sDefValue=%s",paramKey,paramName,sDefValue));
        if ("IS_PLAID_MODE".equals(paramKey)) {
            // IS_PLAID_MODE reuses the RF_ANTPOWER answer but examines only the first antenna's
            // entry. Both powers must exceed 33, so 34/34 gives "true" while 34/30 gives "false".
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
                short writePower = (short)jobj.optInt("writePower");
                if (i == 0) {

                    if (readPower > 33 && writePower > 33)
                        return "true";
                    else
                        return "false";
                }
            }
        }
        // paramName holds antenna, region and power separated by '|', for example "1|3|30", and at
        // least three parts are needed; a non-numeric part throws NumberFormatException. The call
        // starts a VSWR measurement and returns only the mapped result code as text. The measured
        // values arrive later as VSWR events, which mUIHandler broadcasts. With fewer parts, the
        // key falls through the later checks to sDefValue.
        if ("GET_YJY_BEAN".equals(paramKey)) {
            String param = paramName;
            String[] split = param.split("\\|");
            if (split != null && split.length > 2) {
                int antenna = Integer.parseInt(split[0]);
                int regionId = Integer.parseInt(split[1]);
                int txPower = Integer.parseInt(split[2]);
                NLSwrParamT nlVswrResultT = new NLSwrParamT();
                nlVswrResultT.antenna = (byte) antenna;
                nlVswrResultT.regionId = (byte) regionId;
                nlVswrResultT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                int i = urm500.nlUFCVswr(nlVswrResultT);
                return Mapper.ResultCode.map(i) + "";
            }
        }
        if ("RF_MAXPOWER".equals(paramKey)) {
            // Fixed answer, independent of the module: two entries of 3300 formatted by
            // converToString.
            int[] powers = new int[]{3300, 3300};
            String result = UHFConstants.converToString(powers);
            return result == null ? sDefValue : result;
        }
        if (paramKey.equals("RF_ANTPOWER")) {
            // Builds one JSON object per valid antenna from the cache, mapping txPowerInv to
            // readPower and txPowerTag to writePower, for example
            // [{"antid":1,"readPower":30,"writePower":30}].
            NLUrmAntsParamT nlUrmAntsParamT = mAllParamsT.obj_ants_params;
            int validcnts = nlUrmAntsParamT.validAnts;
            JSONArray ja = new JSONArray();
            for (int i = 0 ; i < validcnts;++i)
            {
                NLUrmAntsParamT.NLUrmAntCfgT antCfgT = nlUrmAntsParamT.antsCfg[i];
                JSONObject jo = new JSONObject();
                try {
                    jo.put("antid",(short)antCfgT.antNo);
                    jo.put("readPower",antCfgT.txPowerInv);
                    jo.put("writePower",antCfgT.txPowerTag);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ja.put(jo);
            }
            String sResult = ja.toString();
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;

        }
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
            // Returned as the signed byte value in decimal.
            byte session = nlUrmProtoT.session;
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+(short)session);
            return session+"";
        }
        if (paramKey.equals("POTL_GEN2_Q")) {

            NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
            boolean fixedQMode = nlUrmProtoT.fixedQMode;
            // -1 stands for non-fixed Q; in fixed mode the stored initial Q is returned, for
            // example "4".
            String sResult = "-1";
            if(fixedQMode){
                byte initialQ = nlUrmProtoT.initialQ;
                sResult = initialQ + "";
            }
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;
        }
        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            short rfMode = tag_proto.rfMode;
            // The module's rfMode is turned back into the library's index through
            // Mapper.Mode.yJy2It, the inverse of the conversion setParam applies.
            String sResult = Mapper.Mode.yJy2It(rfMode)+"";
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;

        }
        if (paramKey.equals("POTL_GEN2_TARGET")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            byte startTarget = tag_proto.startTarget;
            boolean dualTarget = tag_proto.dualTarget;
            
            //target:0:A;1:B;2:AB;3:BA
            String sResult = "0";
            // A startTarget other than 0 or 1 leaves the default "0" in either mode.
            if (dualTarget){
                if (startTarget == 0){
                    sResult="2";
                }else if (startTarget == 1){
                    sResult="3";
                }
            }else{
                if (startTarget == 0){
                    sResult="0";
                }else if (startTarget == 1){
                    sResult="1";
                }
            }
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;
        }
        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {

            NLUrmFreqsT beanValueFromDevice = mAllParamsT.freqs_cfg;
            int[] allFreqs =  beanValueFromDevice.freqs;
            // Only the first cntFreqs entries of freqs hold channels, so they are copied out
            // before formatting. For example, a cntFreqs of 3 with a longer array yields just
            // three values.
            byte cntFreqs = beanValueFromDevice.cntFreqs;
            int[] freqs = new int[cntFreqs];
            System.arraycopy(allFreqs, 0, freqs, 0,cntFreqs);
            String sResult = UHFConstants.converToString(freqs);
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            NLUrmFreqsT freqs_cfgT = mAllParamsT.freqs_cfg;
            byte regionId = freqs_cfgT.regionId;
            // Converts the module's region id back to the library's region code.
            String sResult = Mapper.Region.mapInvert(regionId)+"";
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return  sResult;
        }

        if ("COMMON_CMD".equals(paramKey)) {
            byte[] res = new byte[1024];
            // paramName is sent upper-cased as a query, and the module writes its reply text into
            // res.
            urm500.nlUFCCommonQA(paramName.toUpperCase(), res, 1000);
            // The string ends at the first zero byte of the 1024 bytes.
            String sResult = HexUtil.textBeforeFirstZero(res);
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+sResult);
            return sResult;
        }

        // COMMON_CMD_INV_Start and COMMON_CMD_INV_STOP start or stop inventory as a side effect,
        // then fall through the remaining checks, so the caller gets sDefValue back.
        if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            startTagInventory();
        }
        if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            stopTagInventory();
        }
        if ("URM_BAUD_SWITCH".equals(paramKey)) {
        }
        
        
        if ("MODULE_INFO".equals(paramKey)) {

            // Fills the factory info and the firmware text through the reflective getter lookup.
            // The result is joined into CRLF-separated lines, starting with a blank line.
            NLUrmFactoryInfoT beanValue = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            
            String szInfo = "\r\nSKU:"+beanValue.sku+ "\r\n";
            szInfo = szInfo+ "MID:"+beanValue.mid+ "\r\n";
            szInfo = szInfo+ "Date:"+beanValue.date+ "\r\n";
            szInfo = szInfo+ "SN:"+beanValue.sn+ "\r\n";
            szInfo = szInfo+ "manufactory:"+beanValue.name+ "\r\n";

            // A StringBuffer is passed as the bean, so the getter used is the one whose only
            // parameter type has the simple name StringBuffer.
            StringBuffer beanValueFromDevice = getBeanValueFromDevice(new StringBuffer());
            szInfo = szInfo+ "FWV:"+beanValueFromDevice.toString()+ "\r\n";
            Log.d(TAG, "--getParam, key:="+paramKey+", param:="+paramName+", resValue:="+szInfo);
            return szInfo;
        }
        return sDefValue;
    }

    /**
     * Wraps a JSON parse error in RuntimeException, so a malformed INVENTORY_REGULAR_TIME value
     * propagates out of setParam instead of returning an error code.
     */
    private JSONObject string2Json(String sValue) {

        try {
            return new JSONObject(sValue);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set by PARAM_BATCH_SETTING_START and cleared by PARAM_BATCH_SETTING_COMMIT. While it is set,
     * setParam branches only edit mAllParamsT and report OK_ERR.
     */
    private boolean beginBatchSetting = false; //是否在批量设置参数

    /**
     * Returns UNKNOWN_READER_TYPE when the module is not ready. Each key branch edits the matching
     * part of mAllParamsT, then either sends that part with its own setter or, in batch mode,
     * leaves the sending to the commit. When a send fails, that part is reloaded from the module
     * into the cache, so getParam keeps reporting the device's values. Unknown keys, and several
     * keys whose value parses to nothing, end in IO_ERR.
     */
    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {

        if (!isConnectedAndReady){
            Log.d(TAG, "--setParam(), Module not connect, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "Enter setParam, " + String.format("paramKey=%s,paramName=%s,sValue=%s",paramKey,paramName,sValue));
        
        // START only raises the flag. COMMIT sends the whole cached set in one nlUFCSetParams
        // call, reloads the full set from the module if that fails, and clears the flag either
        // way. Any other paramName is accepted and ignored.
        if ("BATCH_SETTING".equals(paramKey)){
            if ("PARAM_BATCH_SETTING_START".equals(paramName)){
                beginBatchSetting = true;
                Log.d(TAG, "==================Begin batch setParams==================");
            }
            if ("PARAM_BATCH_SETTING_COMMIT".equals(paramName)){
                Log.d(TAG, "----------Commit batch setParams start----------");
                int rCode = urm500.nlUFCSetParams(mAllParamsT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != READER_STATE.OK_ERR){
                    mAllParamsT = new NLUfcParamsT();
                    urm500.nlUFCGetParams(mAllParamsT);
                }
                beginBatchSetting = false;
                Log.d(TAG, "+++++ Batch settings, state:= "+er);
                Log.d(TAG, "----------Commit batch setParams complete----------");
                Log.d(TAG, "==================End batch setParams==================");
                return er;
            }
            return READER_STATE.OK_ERR;
        }
        
        
        // Result for branches that never send and never batch, such as an RF_ANTPOWER array with
        // no items.
        READER_STATE er = READER_STATE.CMD_FAILED_ERR;
        if ("INVENTORY_SCENE".equals(paramKey)) {
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int i = urm500.nlUFCSetInventoryScene(Byte.parseByte(sValue));
                er = Mapper.ResultCode.map(i);
            }
            // Unlike most branches, the cached value changes only after the module accepts it, so
            // no reload is needed on failure. A non-numeric value, or one outside the byte range,
            // throws NumberFormatException from parseByte.
            if(er == READER_STATE.OK_ERR) {
                mAllParamsT.scene_id = new byte[]{Byte.parseByte(sValue)};
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("INVENTORY_IDLE_TIME")) {
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;;
            }else{
                int i = urm500.nlUFCSetInventoryIdleTime(Integer.parseInt(sValue));
                er = Mapper.ResultCode.map(i);
            }
            // The idle time is kept in the cache as a one-element array, in the same way as
            // scene_id above.
            if(er == READER_STATE.OK_ERR) {
                mAllParamsT.idle_ms = new int[]{Integer.parseInt(sValue)};
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("INVENTORY_REGULAR_TIME")) {
            if (sValue != null) {
                JSONObject jsonObject = string2Json(sValue);
                // Missing keys read as 0 through optInt, so {"nominal":200} sets nominal and sets
                // the other three to zero.
                int nominal = jsonObject.optInt("nominal");
                int extended = jsonObject.optInt("extended");
                int regulatory = jsonObject.optInt("regulatory");
                int offSameChannel = jsonObject.optInt("offSameChannel");
                NLRegularTimeT regularTime = new NLRegularTimeT((byte) 0);
                regularTime.nominal = nominal;
                regularTime.extended = extended;
                regularTime.regulatory = regulatory;
                regularTime.offSameChannel = offSameChannel;
                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;;
                }else{
                    int i = urm500.nlUFCSetInventoryRegularTime(regularTime);
                    er = Mapper.ResultCode.map(i);
                }
                if(er == READER_STATE.OK_ERR) {
                    mAllParamsT.reg_timer = regularTime;
                }
                return er;
            } else {
                return READER_STATE.IO_ERR;
            }
        }

        if (paramKey.equals("TAG_FILTER")) {
            NLUfcMultiSelectT multiSelectT = mAllParamsT.ufc_selects;
            
            // A null value or PARAM_CLEAR turns off the adapter's operation filter and every
            // select entry.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null){
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                for (byte i = 0;multiSelectT != null && i < multiSelectT.selects.length;i++){
                    multiSelectT.selects[i].enable = false;
                }
            }else{
                try{
                    JSONObject jo = new JSONObject(sValue);
                    // Only the first select entry carries the filter. lenBits counts 4 bits per
                    // hex digit, so fdata "ABCD" gives 16 bits. startaddr is cast to byte, so
                    // values above 127 wrap.
                    NLUfcMultiSelectT.NLUfcSelectT select = multiSelectT.selects[0];
                    select.enable = true;
                    select.memoryBank = (byte)Mapper.BankFilter.map(jo.getInt("bank"));
                    select.addrBits = (byte) jo.getInt("startaddr");
                    select.lenBits = (byte)(jo.getString("fdata").length()*4);
                    select.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    // Inverse matching is on when isInvert is non-zero after the byte cast, so 256
                    // counts as zero.
                    multiSelectT.bInverse =  (byte)jo.getInt("isInvert") != 0;

                    // The single-tag filter is changed only once every value has been read, so a
                    // bad value leaves it as it was.
                    mTagFilterEnable = true;
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte)Mapper.BankFilter.map(jo.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte)jo.getInt("startaddr");
                    mTagFilterDetails.lenBits = (byte)(jo.getString("fdata").length()*4);
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jo.getString("fdata"));
                    for (int i = 1;multiSelectT.selects != null && i < multiSelectT.selects.length;i++){
                        multiSelectT.selects[i].enable = false;
                    }
                }catch (Exception e){
                    // Any exception while reading the JSON reloads the select list from the
                    // module, which undoes the partial edits to entry 0, and returns IO_ERR.
                    e.printStackTrace();
                    multiSelectT = new NLUfcMultiSelectT();
                    urm500.nlUFCGetSelects(multiSelectT);
                    mAllParamsT.ufc_selects = multiSelectT;
                    Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+READER_STATE.IO_ERR);
                    return READER_STATE.IO_ERR;
                }
            }
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;;
            }else{
                int err = urm500.nlUFCSetSelects(multiSelectT);
                er = Mapper.ResultCode.map(err);
            }
            if(er != READER_STATE.OK_ERR){
                multiSelectT = new NLUfcMultiSelectT();
                urm500.nlUFCGetSelects(multiSelectT);
                mAllParamsT.ufc_selects = multiSelectT;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("RF_ANTPOWER")) {


            // 数字功率值 * 100
            JSONArray antPowerJSArray = null;
            try {
                antPowerJSArray = new JSONArray(sValue);
                int  len =  antPowerJSArray.length();

                for (int i = 0;i< len ;i++){
                    JSONObject jsItem = antPowerJSArray.getJSONObject(i);
                    jsItem.optInt("antid");
                    int readPower = jsItem.optInt("readPower");
                    int writePower = jsItem.optInt("writePower");
                    // Values of 100 or more are treated as hundredths and divided by 100, so 3000
                    // and 30 both become 30, and 3050 also becomes 30 through integer division.
                    readPower = readPower < 100 ? readPower : readPower / 100;
                    writePower = writePower < 100 ? writePower : writePower / 100;
                    // Every item writes antenna slot 0 and sets validAnts to 1, so with several
                    // items the last item's values are the ones that remain. The antid value is
                    // read but not used.
                    NLUrmAntsParamT power =
                        mAllParamsT.obj_ants_params;

                    // 设置有效的天线个数
                    power.validAnts = 1;
                    power.antsCfg[0].antNo = 1;
                    power.antsCfg[0].txPowerInv = (short)readPower;
                    power.antsCfg[0].txPowerTag = (short)writePower;

                    if(!beginBatchSetting){
                        int err = urm500.nlUFCSetAntsPower(power);
                        er = Mapper.ResultCode.map(err);
                    }else{
                        er = READER_STATE.OK_ERR;
                    }

                    if(er != READER_STATE.OK_ERR){
                        power = new NLUrmAntsParamT();
                        urm500.nlUFCGetAntsPower(power);
                        mAllParamsT.obj_ants_params = power;
                    }
                }
            } catch (Exception e) {

                // A parse error is only logged. The result is whatever the previous item left, or
                // CMD_FAILED_ERR if no item was processed.
                Log.w(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", failed.", e);

            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated number is used, cast to byte, so "1,0" sets session
            // 1. An empty parse falls through to the IO_ERR at the end.
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int sIx = 0;
                byte session = (byte) values[sIx];
                Log.d(TAG, "setParam POTL_GEN2_SESSION : " + String.format("session=%s", session));
                NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
                tag_proto.session = session;
                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;
                }else{
                    int err = urm500.nlUFCSetTagProtocal(tag_proto);
                    er = Mapper.ResultCode.map(err);
                    Log.d(TAG, "setParam POTL_GEN2_SESSION.KEY: " + String.format("usedTime %s", er.name()));
                }

                if(er != READER_STATE.OK_ERR){
                    tag_proto = new NLUrmProtoT();
                    urm500.nlUFCGetTagProtocal(tag_proto);
                    mAllParamsT.tag_proto = tag_proto;
                }
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_Q")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int sIx = 0;
                int iValue = values[sIx];

                NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
                // -1 switches to non-fixed Q and leaves initialQ as it was; any other value, for
                // example 4, becomes the fixed initial Q.
                if(iValue == -1){
                    tag_proto.fixedQMode = false;
                }else{
                    tag_proto.initialQ = (byte)iValue;
                    tag_proto.fixedQMode = true;
                }
                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;
                }else{
                    int err = urm500.nlUFCSetTagProtocal(tag_proto);
                    er = Mapper.ResultCode.map(err);
                }
                if(er != READER_STATE.OK_ERR){
                    tag_proto = new NLUrmProtoT();
                    urm500.nlUFCGetTagProtocal(tag_proto);
                    mAllParamsT.tag_proto = tag_proto;
                }
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
                return er;
            }
            return READER_STATE.IO_ERR;
        }

        if ("INV_FIELD_RSSI".equals(paramKey)) {
            int rssi = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = mAllParamsT.tag_addtional_enables;
            // The value 1 turns the RSSI field of the tag additional-data settings on, and any
            // other integer turns it off. A non-numeric value throws NumberFormatException.
            cfg.enRssi = rssi == 1;
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int err = urm500.nlUFCSetTagAdditionCfg(cfg);
                er = Mapper.ResultCode.map(err);
            }
            if(er != READER_STATE.OK_ERR){
                cfg = new NLUrmTagAddtionalDataT();
                urm500.nlUFCGetTagAdditionCfg(cfg);
                mAllParamsT.tag_addtional_enables = cfg;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int freq = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT cfg = mAllParamsT.tag_addtional_enables;
            // Same rule as INV_FIELD_RSSI, applied to the enAntfreq field: only 1 turns it on.
            cfg.enAntfreq = freq == 1;
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int err = urm500.nlUFCSetTagAdditionCfg(cfg);
                er = Mapper.ResultCode.map(err);
            }
            if(er != READER_STATE.OK_ERR){
                cfg = new NLUrmTagAddtionalDataT();
                urm500.nlUFCGetTagAdditionCfg(cfg);
                mAllParamsT.tag_addtional_enables = cfg;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if (values != null && values.length > 0) {
                int sIx = 0;
                int iValue = values[sIx];
                NLUrmProtoT mode = mAllParamsT.tag_proto;
                // The library index is translated to the module's rfMode with Mapper.Mode.it2Yjy,
                // the inverse of the conversion getParam applies.
                mode.rfMode = (short)Mapper.Mode.it2Yjy(iValue);
                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;
                }else{
                    int err = urm500.nlUFCSetTagProtocal(mode);
                    Log.d(TAG, "--setParams, mode.rfMode:=" + mode.rfMode+", er:=" + err);
                    er = Mapper.ResultCode.map(err);
                }
                if(er != READER_STATE.OK_ERR){
                    mode = new NLUrmProtoT();
                    urm500.nlUFCGetTagProtocal(mode);
                    mAllParamsT.tag_proto = mode;
                }
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
                return er;
            }
        }

        if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] values = UHFConstants.convertToIntArray(sValue, ",");
            if(values != null && values.length > 0) {
                int sIx = 0;
                int iValue = values[sIx];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                //target:0:A;1:B;2:AB;3:BA
                if (iValue  == 0){
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = false;
                }else if (iValue == 1){
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = false;
                }else if (iValue == 2){
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = true;
                }else if (iValue == 3){
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = true;
                }else{
                    // Values outside 0..3 are rejected before anything is sent; the cache is left
                    // as it was.
                    Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+READER_STATE.IO_ERR);
                    return READER_STATE.IO_ERR;
                }

                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;
                }else{
                    int err = urm500.nlUFCSetTagProtocal(nlUrmProtoT);
                    er = Mapper.ResultCode.map(err);
                }
                if(er != READER_STATE.OK_ERR){
                    nlUrmProtoT = new NLUrmProtoT();
                    urm500.nlUFCGetTagProtocal(nlUrmProtoT);
                    mAllParamsT.tag_proto = nlUrmProtoT;
                }
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
                return er;
            }
        }

        if (paramKey.equals("INV_POLICY")) {
            // Empty and non-digit values, including negative numbers, are rejected before parsing.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }
            int i = Integer.parseInt(sValue);
            // The policy is applied through setInvMode as a series of other keys.
            er = setInvMode(i);
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("FREQUENCY_REGION")) {
            int i = Integer.parseInt(sValue);
            // The library region code is mapped to the module's region id, and the matching
            // default channel table replaces the hop list. Changing the region therefore also
            // resets what FREQUENCY_HOPTABLE reports.
            int regionId = Mapper.Region.map(i);
            mCurrRegion = (byte) regionId;
            int[] freqs = getFreqs(regionId);

            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.regionId = (byte)regionId;
            nlUrmFreqsT.cntFreqs = (byte)freqs.length;
            nlUrmFreqsT.freqs = freqs;
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int code = urm500.nlUFCSetFreqList(nlUrmFreqsT);
                er = Mapper.ResultCode.map(code);
            }
            if(er != READER_STATE.OK_ERR){
                nlUrmFreqsT = new NLUrmFreqsT();
                urm500.nlUFCGetFreqList(nlUrmFreqsT);
                mAllParamsT.freqs_cfg = nlUrmFreqsT;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // The whole comma-separated list becomes the hop table, and its length is stored as a
            // byte count. When convertToIntArray returns null, IO_ERR is returned without touching
            // the cache.
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            if (freqS != null) {
                NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
                nlUrmFreqsT.freqs=freqS;
                nlUrmFreqsT.cntFreqs = (byte)freqS.length;
                if(beginBatchSetting){
                    er = READER_STATE.OK_ERR;
                }else{
                    int code = urm500.nlUFCSetFreqList(nlUrmFreqsT);
                    er = Mapper.ResultCode.map(code);
                }
                if(er != READER_STATE.OK_ERR){
                    nlUrmFreqsT = new NLUrmFreqsT();
                    urm500.nlUFCGetFreqList(nlUrmFreqsT);
                    mAllParamsT.freqs_cfg = nlUrmFreqsT;
                }
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
                return er;
            } else {
                Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+READER_STATE.IO_ERR);
                return READER_STATE.IO_ERR;
            }
        }

        if ("TAG_EMBEDEDDATA".equals(paramKey)) {

            NLUfcExtCmdsT cmds = mAllParamsT.ufc_ext_cmds;
            // count is set to 1 in the cached commands before the value is checked. A null value,
            // or PARAM_CLEAR with "1", sets it back to 0 so that no command remains.
            cmds.count = 1; 

            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                cmds.count = 0;
            } else {

                try {
                    JSONObject jsItem = new JSONObject(sValue);
                    int bank = jsItem.optInt("bank");
                    int startaddr = jsItem.optInt("startaddr");
                    int bytecnt = jsItem.optInt("bytecnt");
                    jsItem.optString("accesspwd");
                    // Only banks above NONE and up to USER in UHFReader.BANK_TYPE are accepted;
                    // any other bank gives CMD_FAILED_ERR.
                    if (bank > UHFReader.BANK_TYPE.USER.value() || bank <= UHFReader.BANK_TYPE.NONE.value()) {
                        return READER_STATE.CMD_FAILED_ERR;
                    }
                    // The first transaction slot is used as a read command. bytecnt goes into
                    // lenWord and startaddr into addrWord unchanged, and accesspwd is read but not
                    // used.
                    NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) (Object) cmds.transactions[0];
                    nlUfcExtCmdReadT.enabled = true;
                    nlUfcExtCmdReadT.bank = (byte) bank;
                    nlUfcExtCmdReadT.lenWord = (byte) bytecnt;
                    nlUfcExtCmdReadT.addrWord = startaddr;
                    
                } catch (Exception e) {
                    Log.w(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", failed.", e);
                    cmds = new NLUfcExtCmdsT();
                    urm500.nlUFCGetExtCmds(cmds);
                    mAllParamsT.ufc_ext_cmds = cmds;
                    return READER_STATE.IO_ERR;
                }
            }
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int iCode = urm500.nlUFCSetExtCmds(cmds);
                er = Mapper.ResultCode.map(iCode);
            }
            if(er != READER_STATE.OK_ERR){
                cmds = new NLUfcExtCmdsT();
                urm500.nlUFCGetExtCmds(cmds);
                mAllParamsT.ufc_ext_cmds = cmds;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }

        // Nothing is cleared on the module; the key is only acknowledged.
        if (paramKey.equals("INV_CLEAR_CACHE")) {

            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+READER_STATE.OK_ERR);
            return READER_STATE.OK_ERR;

        }
        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        }

        // Only the exact value "1" turns FastID on; anything else, including null, turns it off.
        if (paramKey.equals("FAST_ID")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            tag_proto.fastIdEnable = "1".equals(sValue);
            if(beginBatchSetting){
                er = READER_STATE.OK_ERR;
            }else{
                int iCode = urm500.nlUFCSetTagProtocal(tag_proto);
                er = Mapper.ResultCode.map(iCode);
            }
            if(er != READER_STATE.OK_ERR){
                tag_proto = new NLUrmProtoT();
                urm500.nlUFCGetTagProtocal(tag_proto);
                mAllParamsT.tag_proto = tag_proto;
            }
            Log.d(TAG, "--setParams, key:="+paramKey+", param:="+paramName+", sValue:="+sValue + ", er:="+er);
            return er;
        }
        // Keys not handled above, and branches that fall through, end here.
        return READER_STATE.IO_ERR;
    }

    /**
     * Turns an inventory policy number into scene, session, RF mode and target, and applies them
     * one by one through the settings service, stopping at the first result that is not OK_ERR.
     * Policy 2 sets only the scene, to 1. Policy 1 uses scene 0, session 1 and target 0; any other
     * number uses scene 0, session 0 and target 2. The module's RF mode value is first turned into
     * the library index with Mapper.Mode.yJy2It, because the POTL_GEN2_TAGENCODING branch maps
     * that index back.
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
                mode = (short) 0xF4;
                target = 0;
                break;

            case 2:
                solution = 1;

                return mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(solution));
            default:
                solution = 0;

                session = 0;
                mode = 285;
                target = 2;

                break;
        }

        READER_STATE er = READER_STATE.IO_ERR;

        er = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(solution));
        if (er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == READER_STATE.OK_ERR) {
            int rfModeIndex = Mapper.Mode.yJy2It(mode);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(rfModeIndex));
        }
        if (er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return er;
    }

    @Override
    public READER_STATE doUpdateFirmware(String romFilePath) {
        return null;
    }

    @Override
    public void destroy() {

    }

    /**
     * The handler reads this listener on its own thread and checks it for null before each use, so
     * passing null stops the notifications.
     */
    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {

        Log.d(TAG, "setOnUHFDeviceStateChangeListener: " + String.format("stateListener=%s", stateListener));
        mStateListener = stateListener;
    }


    /**
     * Keyed by simple class name, so two bean classes with the same simple name in different
     * packages share one entry.
     */
    private static boolean isInCache(String beanSimpleName) {

        return mBeanMethodMap.keySet().contains(beanSimpleName);
    }
    
    
    /**
     * Picks a default channel table from NLArgUrmDefines by module region id. It is the FCC table
     * unless the id matches one of the three cases below; -1 selects DEF_FREQS_ALL.
     */
    private int[] getFreqs(int region) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        
        if(region == 10){
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if(region == 7){
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if(region == -1){
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        return  freqs;
    }
}
