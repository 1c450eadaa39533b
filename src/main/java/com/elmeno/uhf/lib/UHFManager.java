/*
 * Gives the app one shared entry point to a UHF tag reader, passing each reader, tag, parameter
 * and prompt operation to a UHFService.MyBinder. The binder comes from one of two places: the
 * Android service connection made by startService, or, when none is held, the local UHFService
 * instance through initObject. Integer status codes from the binder become UHFReader.READER_STATE
 * values. Thrown exceptions are logged and turned into a fallback result such as CMD_FAILED_ERR,
 * false, null or a caller default. Service-state listeners are told when the bound service
 * connects or is lost, and stopService shuts the reader down, unbinds and drops the binder so
 * later calls fall back to the local instance.
 */
package com.elmeno.uhf.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.elmeno.uhf.lib.services.UHFService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UHFManager {

    private static final String TAG = "NL_UHF/UHFManager";

    //读卡器状态广播
    public final static String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";
    public final static String EXTRA_UHF_STATE = "uhf_state";
    //读卡器未知状态
    public final static int UHF_STATE_NONE = -1;
    //读卡器已连接
    public final static int UHF_STATE_CONNECTED = 1;
    //读卡器未连接
    public final static int UHF_STATE_DISCONNECTED = 2;
    //读卡器正在连接
    public final static int UHF_STATE_CONNECTING = 3;
    //读卡器开始盘点
    public final static int UHF_STATE_START_INVENTORY = 4;
    //读卡器停止盘点
    public final static int UHF_STATE_STOP_INVENTORY = 5;
    //读卡器连接模组失败
    public final static int UHF_STATE_CONNECT_FAIL = 6;

    public final static int UHF_STATE_START_INVENTORY_BLE = 7;
    public final static int UHF_STATE_STOP_INVENTORY_BLE = 8;

    public final static int UHF_STATE_GUN_KEY_UP = 9;
    public final static int UHF_STATE_GUN_KEY_DOWN = 10;
    public final static int UHF_STATE_DISCONNECTED_BACKGROUND = 17; // 后台时的--未连接状态


    //UHFService绑定结果
    public final static int STATE_UHF_SERVICE_CONNECTED = 0x0201;//连接成功
    /**
     * This code and STATE_UHF_SERVICE_CONNECTED are the values that mServConnection passes to each
     * IServiceStateListener.
     */
    public final static int STATE_UHF_SERVICE_DISCONNECT = 0x0202;//连接断开
    public final static int STATE_UHF_READY = 0x0203;//模组初始化完成
    public final static int STATE_UHF_UNAVAILABLE = 0x0204;//模组不可用

    /**
     * 设备连接方式 串口连接
     */
    public final static int PLUGIN_TYPE_SERIEL = 0x01;
    /**
     * 设备连接方式 蓝牙连接
     */
    public final static int PLUGIN_TYPE_BLE = 0x02;

    /**
     * 连接方式  网络连接(需读头支持)
     */
    public final static int PLUGIN_TYPE_NETWORK = 0x03;


    /**
     * Created on the first getInstance call with that caller's context; later calls return the
     * same object and ignore their argument.
     */
    private static UHFManager mInstance;
    /**
     * Null until initObject or onServiceConnected sets it, and cleared again by stopService and
     * onServiceDisconnected, which is why every operation checks it before use.
     */
    private UHFService.MyBinder mUHFBinder;
    /**
     * Holds the result of bindService so startService binds at most once until stopService resets
     * it.
     */
    private boolean mServiceBound;
    /**
     * Local service object from UHFService.getInstance; read only by initObject, to get a binder
     * when no bound one is held.
     */
    private UHFService mUHFServiceImpl;
    /**
     * The context from the first getInstance call, used for both bindService and unbindService, so
     * the same connection is bound and unbound on one context.
     */
    private Context mContext;


    /**
     * Kept free of duplicates by registerServiceStateListener; the connection callbacks iterate
     * over a copy of it.
     */
    private List<IServiceStateListener> mServStateListenerList = new ArrayList<>();


    /**
     * Private so instances come only from getInstance.
     */
    private UHFManager(Context context) {
        mContext = context;
        mUHFServiceImpl = UHFService.getInstance(context);
    }

    public static UHFManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UHFManager(context);
        }
        return mInstance;
    }


    /**
     * 通过模块对应的路径和设备的连接方式连接模块
     *
     * @param devPathOrMacOrIp 如果为串口方式，为对应的串口路径，如/dev/ttyS4。如为蓝牙连接，为对应蓝牙设备的MAC地址;如为网络连接，则为网络设备的IP地址
     * @param pluginType       设备连接方式
     * @see #PLUGIN_TYPE_SERIEL
     * @see #PLUGIN_TYPE_BLE
     * @see #PLUGIN_TYPE_NETWORK
     */
    public void asyncConnect(String devPathOrMacOrIp, int pluginType, String deviceModel, IUHFConnectStateListener connectStateListener) {
        // Every operation starts with this check: with no bound binder, initObject takes one from
        // the local service, so calls work before startService and after stopService.
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Nothing is returned here, and an exception is only logged, so the caller learns the
            // outcome only through connectStateListener, if at all.
            mUHFBinder.asyncConnect(devPathOrMacOrIp, pluginType, deviceModel, connectStateListener);
        } catch (Exception e) {
            Log.w(TAG, "Connect failed.", e);
        }
    }


    /**
     * 断开模组
     */
    public UHFReader.READER_STATE disconnect() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Unlike the other state-returning calls, the binder returns a READER_STATE directly,
            // so no valueOf mapping is needed.
            return mUHFBinder.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "Disconnect failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 模块上电
     */
    public UHFReader.READER_STATE powerOn() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            int iState = mUHFBinder.powerOn();
            // The binder returns an int status code; UHFReader.READER_STATE.valueOf maps it to the
            // enum the caller sees.
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Power on failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }


    /**
     * 判断模块是否已上电
     */
    public boolean isPowerOn() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // False means either powered off or a failed call; the caller cannot tell these apart
            // from the result.
            return mUHFBinder.isPowerOn();
        } catch (Exception e) {
            Log.w(TAG, "Is PowerOn failed.", e);
            return false;
        }
    }

    /**
     * 判断是否建立连接(连接硬件)
     */
    public boolean isConnected() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // A thrown exception also yields false, the same as not connected.
            return mUHFBinder.isConnected();
        } catch (Exception e) {
            Log.w(TAG, "Is PowerOn failed.", e);
            return false;
        }
    }

    /**
     * 关闭模块电源
     */
    public UHFReader.READER_STATE powerOff() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            Log.d(TAG, "UHFManager.powerOff()...");
            // Same int-to-enum mapping as powerOn; stopService also calls the binder's powerOff
            // directly, without that mapping.
            int iState = mUHFBinder.powerOff();
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Power off failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 开启标签盘点
     *
     * @see #stopTagInventory
     */
    public UHFReader.READER_STATE startTagInventory() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Pairs with stopTagInventory, which stopService also calls before powering off.
            int iState = mUHFBinder.startTagInventory();
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Start tag inventory failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }


    /**
     * 获取模块当前盘点状态
     *
     * @return true已启动，false未启动
     */
    public boolean isInInventory() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // A failed call reports false, the same as not inventorying.
            return mUHFBinder.isInInventory();
        } catch (Exception e) {
            Log.w(TAG, "Is in  inventory failed.", e);
            return false;
        }
    }

    public void startService() {
        // Binds once until stopService, also when a wrapper has already set mUHFBinder through
        // initObject, so listeners receive STATE_UHF_SERVICE_CONNECTED from onServiceConnected.
        if (!mServiceBound) {
            Intent servIntent = new Intent(mContext, UHFService.class);
            // bindService returns false when the service cannot be bound, leaving mServiceBound
            // false so a later startService call tries again.
            mServiceBound = mContext.bindService(servIntent, mServConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 停止模块的读卡服务
     */
    public void stopService() {
        // mServConnection is assigned at construction and never cleared, so this check always
        // passes. Failures, such as a null binder or unbinding a connection that was never
        // bound, are logged, and the unbind and binder reset still run.
        if (mServConnection != null) {
            try {
                Log.d(TAG, "UHFManager.stopService()....");
                // The three steps run in this order inside one try; for example, if
                // stopTagInventory throws, powerOff and stopService are skipped, but the unbind
                // below still runs.
                mUHFBinder.stopTagInventory();
                mUHFBinder.powerOff();
                mUHFBinder.stopService();
            } catch (Exception e) {
                Log.w(TAG, "Stop service failed.", e);
            }
            try {
                // An explicit unbind does not trigger onServiceDisconnected, which Android calls
                // only when a bound connection is lost, so listeners receive no
                // STATE_UHF_SERVICE_DISCONNECT from this path.
                mContext.unbindService(mServConnection);
            } catch (Exception e) {
                Log.w(TAG, "Unbind service failed.", e);
            }
            mServiceBound = false;
            // Afterwards, calls fall back to the local binder through initObject.
            mUHFBinder = null;
        }
    }

    /**
     * 停止标签盘点
     * {@code startTagInventory}调用之后调用
     *
     * @see #startTagInventory
     */
    public UHFReader.READER_STATE stopTagInventory() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Same mapping and fallback as startTagInventory; calling it without a running
            // inventory still reaches the binder.
            int iState = mUHFBinder.stopTagInventory();
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Stop tag inventory failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 写标签数据
     *
     * @param bank            写分区，0：保留分区；1：epc分区；2：tid分区;3：用户区
     * @param address         写起始地址，0-128
     * @param data            写数据
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     * @see #writeTagEpcEx
     */
    public UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Bank, address, data and password pass to the binder unchanged; no range or length
            // check happens here.
            int iState = mUHFBinder.writeTagData(bank, address, data, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Write tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 写标签数据(指定天线)
     *
     * @param antId           指定天线对应的id,如果antid 为-1，则不考虑天线
     * @param bank            写分区，0：保留分区；1：epc分区；2：tid分区;3：用户区
     * @param address         写起始地址，0-128
     * @param data            写数据
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     * @see #writeTagEpcEx
     */
    public UHFReader.READER_STATE writeTagData(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // This overload differs only by the leading antId and uses the binder's ByAnt method.
            int iState = mUHFBinder.writeTagDataByAnt(antId, bank, address, data, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Write tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 写标签EPC数据，1-6为PC，6-14为EPC
     *
     * @param epcData         写EPC数据
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     * @see #writeTagData
     */
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The EPC bytes and password go to the binder's own EPC write, not through
            // writeTagData.
            int iState = mUHFBinder.writeTagEpcEx(epcData, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Write tag epc ex failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }


    /**
     * 写标签EPC数据，1-6为PC，6-14为EPC
     *
     * @param antId           指定天线对应的id,如果antid 为-1，则不考虑天线
     * @param epcData         写EPC数据
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     * @see #writeTagData
     */
    public UHFReader.READER_STATE writeTagEpcEx(int antId, byte[] epcData, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Antenna-specific form of the EPC write, mapped and guarded the same way.
            int iState = mUHFBinder.writeTagEpcExByAnt(antId, epcData, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Write tag epc ex failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 读取标签数据
     *
     * @param bank            读标签区域，0：保留分区；1：epc分区；2：tid分区；3：用户区
     * @param address         读标签区域的起始地址
     * @param blkcnt          读标签区域的长度
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     */
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Returns whatever the binder returns, or null after an exception, so callers must
            // check for null before reading the bytes.
            return mUHFBinder.GetTagData(bank, address, blkcnt, hexAccesspasswd);
        } catch (Exception e) {
            Log.w(TAG, "Get tag data failed.", e);
            return null;
        }
    }

    /**
     * 读取标签数据(指定天线)
     *
     * @param antId           指定天线对应的id,如果antid 为-1，则不考虑天线
     * @param bank            读标签区域，0：保留分区；1：epc分区；2：tid分区；3：用户区
     * @param address         读标签区域的起始地址
     * @param blkcnt          读标签区域的长度
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     */
    public byte[] GetTagData(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Same null-on-failure rule as the overload without antId.
            return mUHFBinder.GetTagDataByAnt(antId, bank, address, blkcnt, hexAccesspasswd);
        } catch (Exception e) {
            Log.w(TAG, "Get tag data failed.", e);
            return null;
        }
    }

    /**
     * 标签锁定
     *
     * @param lockObjects     锁定对象。0：Kill password；1：Access password；2：EPC memory；3：TID memory；4：User memory
     * @param lockTypes       0：Unlock，访问密码对标签可写(unlock)；1：Lock，访问密码对标签不可写。
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     */
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The lock object and lock type codes are passed as given; the mapped status shows
            // whether the lock took effect.
            int iState = mUHFBinder.LockTag(lockObjects, lockTypes, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Lock tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 标签锁定(指定天线)
     *
     * @param antId           指定天线对应的id,如果antid 为-1，则不考虑天线
     * @param lockObjects     锁定对象。0：Kill password；1：Access password；2：EPC memory；3：TID memory；4：User memory
     * @param lockTypes       0：Unlock，访问密码对标签可写(unlock)；1：Lock，访问密码对标签不可写。
     * @param hexAccesspasswd 8位的16进制访问密码字符串
     */
    public UHFReader.READER_STATE LockTag(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Antenna-specific lock, with CMD_FAILED_ERR on any exception.
            int iState = mUHFBinder.LockTagByAnt(antId, lockObjects, lockTypes, hexAccesspasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Lock tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 灭活标签
     *
     * @param destroyPasswd 8位的16进制灭活密码字符串
     */
    public UHFReader.READER_STATE destroyTag(String destroyPasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The kill password string goes to the binder unchanged.
            int iState = mUHFBinder.destroyTag(destroyPasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Destroy tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }


    /**
     * 灭活标签(指定天线)
     *
     * @param antId         指定天线对应的id,如果antid 为-1，则不考虑天线
     * @param destroyPasswd 8位的16进制灭活密码字符串
     */
    public UHFReader.READER_STATE destroyTag(int antId, String destroyPasswd) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Antenna-specific kill, mapped and guarded like destroyTag.
            int iState = mUHFBinder.destroyTagByAnt(antId, destroyPasswd);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Destroy tag failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 设置readerDev参数。
     *
     * @param paramKey   参数键值：
     *                   DevCmd
     *                   TagParam
     *                   TagOPParam
     * @param paramName  参数名字：
     *                   DevCmd：     Power
     *                                RF
     *                                TagFocus
     *                                FastID
     *                                AutoFreqHop
     *                                DisDfreq
     *                   TagParam：   QVal
     *                                Session
     *                                AntSel
     *                                Repeat
     *                                Beep
     *                   TagOPParam:  PwdLib
     *                                MemLib
     * @param sValue     参数值：
     *                   Power：      5-33
     *                   RF：         0-15
     *                   TagFocus：   0-DISABLE
     *                                1-ENABLE
     *                   FastID：     0-DISABLE
     *                                1-ENABLE
     *                   AutoFreqHop：0-DISABLE
     *                                00000000-FFFFFFFF 任意组合代表自动调频
     *                   DisDfreq：   00000000-FFFFFFFF 任意组合代表禁频
     *                   QVal：       0-15
     *                   Session：    0-3
     *                   AntSel：     0-DISABLE
     *                                1-ENABLE
     *                   Repeat：     0-DISABLE
     *                                1-ENABLE
     *                   Beep：       0-DISABLE
     *                                1-ENABLE
     *                   PwdLib：     string（8C）
     *                   MemLib：     string（16A）
     */
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        // Logged before the binder check, so every call is recorded even if it then fails; for
        // example, setParam("DevCmd", "Power", "30") logs pKey:DevCmd,pN:Power,sV:30.
        Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", paramKey, paramName, sValue));

        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The three strings are passed through unchecked; range limits such as Power 5-33 are
            // not enforced here.
            int iState = mUHFBinder.setParam(paramKey, paramName, sValue);
            return UHFReader.READER_STATE.valueOf(iState);
        } catch (Exception e) {
            Log.w(TAG, "Set params failed,paramKey : " + paramKey + ",paramName : " + paramName + ",sValue : " + sValue, e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 获取readerDev参数。
     *
     * @param paramKey  键值
     * @param paramName 参数名字
     * @param sDefValue 默认值
     */
    public String getParam(String paramKey, String paramName, String sDefValue) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // sDefValue is both handed to the binder and returned here after an exception, so the
            // caller gets the default either way on failure.
            return mUHFBinder.getParam(paramKey, paramName, sDefValue);
        } catch (Exception e) {
            Log.w(TAG, "Get param failed.", e);
            return sDefValue;
        }
    }


    /**
     * 获取全部参数
     */
    public Map<String, Object> getAllParams() {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Returns null after an exception, not an empty map.
            return mUHFBinder.getAllParams();
        } catch (Exception e) {
            Log.w(TAG, "Get all params failed", e);
            return null;
        }
    }


    /**
     * @param outputMode 0：Disable；1：Ansi；2：Wiegand。
     */
    public boolean setOutputMode(int outputMode) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // The mode int goes to the binder unchecked; false covers both a refused setting and
            // an exception.
            return mUHFBinder.setOutputMode(outputMode);
        } catch (Exception e) {
            Log.w(TAG, "Set output mode  failed", e);
            return false;
        }
    }

    public int getOutputMode() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // On an exception this returns 1, the value setOutputMode's doc lists as Ansi, so a
            // failed read looks the same as Ansi mode.
            return mUHFBinder.getOutputMode();
        } catch (Exception e) {
            Log.w(TAG, "Set output mode  failed", e);
            return 1;
        }
    }


    /**
     * 设置触发键状态
     *
     * @param trigger 触发键名称
     * @return true成功，false失败
     */
    public boolean setTrigger(String trigger, boolean on) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The trigger name is passed as given; false covers both a rejected setting and an
            // exception.
            return mUHFBinder.setTrigger(trigger, on);
        } catch (Exception e) {
            Log.w(TAG, "Set trigger  failed", e);
            return false;
        }
    }

    /**
     * 获取触发键状态
     *
     * @param trigger 触发键名称
     * @return true按下，false松开
     */
    public boolean isTriggerOn(String trigger) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // False on failure matches the released state, so a failed call reads as the key being
            // up.
            return mUHFBinder.isTriggerOn(trigger);
        } catch (Exception e) {
            Log.w(TAG, "Is trigger on  failed", e);
            return false;
        }
    }


    /**
     * 启用/停用提示音
     *
     * @param enable true为启用
     * @return true设置成功
     */
    public boolean setPromptSoundEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Returns the binder's result; an exception gives false, the same as a rejected
            // setting.
            return mUHFBinder.setPromptSoundEnable(enable);
        } catch (Exception e) {
            Log.w(TAG, "set Prompt Sound Enable  failed", e);
            return false;
        }
    }

    /**
     * 启用/停用震动提示
     *
     * @param enable true为启用
     * @return true设置成功
     */
    public boolean setPromptVibrateEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Same pattern as the sound setting: binder result, or false after an exception.
            return mUHFBinder.setPromptVibrateEnable(enable);
        } catch (Exception e) {
            Log.w(TAG, "set Prompt Vibrate Enable  failed", e);
            return false;
        }
    }

    /**
     * 启用/停用指示灯
     *
     * @param enable true为启用
     * @return true设置成功
     */
    public boolean setPromptLEDEnable(boolean enable) {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Same pattern as the other prompt setters.
            return mUHFBinder.setPromptLEDEnable(enable);
        } catch (Exception e) {
            Log.w(TAG, "set Prompt LED Enable  failed", e);
            return false;
        }
    }

    /**
     * 读取提示音是否启用
     *
     * @return true为启用，false停用
     */
    public boolean isPromptSoundEnable() {

        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // False here can mean disabled or a failed call.
            return mUHFBinder.isPromptSoundEnable();
        } catch (Exception e) {
            Log.w(TAG, "Is Prompt Sound Enable  failed", e);
            return false;
        }
    }

    /**
     * 读取震动提示是否启用
     *
     * @return true为启用，false停用
     */
    public boolean isPromptVibrateEnable() {

        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // A failed call reports the prompt as disabled.
            return mUHFBinder.isPromptVibrateEnable();
        } catch (Exception e) {
            Log.w(TAG, "Is Prompt Vibrate Enable  failed", e);
            return false;
        }
    }

    /**
     * 读取指示灯是否启用
     *
     * @return true为启用，false停用
     */
    public boolean isPromptLEDEnable() {

        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // A failed call reports the LED as disabled.
            return mUHFBinder.isPromptLEDEnable();
        } catch (Exception e) {
            Log.w(TAG, "Is Prompt LED Enable  failed", e);
            return false;
        }
    }

    /**
     * 获取读卡器设备型号
     */
    public String getUHFDeviceModel() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Null after an exception, so callers must check before using the model string.
            return mUHFBinder.getUHFDeviceModel();
        } catch (Exception e) {
            Log.w(TAG, "Get UHFModel  failed", e);
            return null;
        }
    }

    /**
     * 获取读卡器设备模块
     */
    public UHFModuleInfo getUHFModuleInfo() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Reads module information through the binder's getUHFModuleInfo; null after an
            // exception.
            return mUHFBinder.getUHFModuleInfo();
        } catch (Exception e) {
            Log.w(TAG, "Get UHF ModuleInfo  failed", e);
            return null;
        }
    }

    /**
     * 恢复出厂设置
     *
     * @return true 恢复出厂设置成功
     */
    public boolean restoreDefaultSettings() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // False covers both an unsuccessful restore and an exception.
            return mUHFBinder.restoreDefaultSettings();
        } catch (Exception e) {
            Log.w(TAG, "Restore default settings failed", e);
            return false;
        }
    }

    /**
     * 获取模块及配置等信息
     *
     * @return ModuleInfo
     */
    public UHFModuleInfo loadUHFModule() {
        if (mUHFBinder == null) {
            initObject();
        }

        try {
            // Uses the binder's loadUHFModule, a separate call from getUHFModuleInfo, with the
            // same null fallback.
            return mUHFBinder.loadUHFModule();
        } catch (Exception e) {
            Log.w(TAG, "Load uhf module failed", e);
            return null;
        }
    }


    public void registerTagInventoryListener(UHFTagInventoryListener listener) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // The listener is a Binder stub, so the service can call it back through the same
            // binder interface.
            mUHFBinder.registerTagInventoryListener(listener);
        } catch (Exception e) {
            Log.w(TAG, "Register tag inventory  failed", e);
        }
    }

    public void unRegisterTagInventoryListener(UHFTagInventoryListener listener) {
        if (mUHFBinder == null) {
            initObject();
        }
        try {
            // Exceptions are logged only, so a failed unregister goes unreported to the caller.
            mUHFBinder.unRegisterTagInventoryListener(listener);
        } catch (Exception e) {
            Log.w(TAG, "unRegister tag inventory  failed", e);
        }
    }


    /**
     * Clients subclass this and implement the IUHFTagInventoryListener callbacks; extending the
     * AIDL Stub makes each instance a Binder the service can call.
     */
    public abstract static class UHFTagInventoryListener extends IUHFTagInventoryListener.Stub {
    }


    /**
     * contains uses equals, so an equal listener registered twice is kept once.
     */
    public void registerServiceStateListener(IServiceStateListener serviceStateListener) {
        if (!mServStateListenerList.contains(serviceStateListener)) {
            mServStateListenerList.add(serviceStateListener);
        }
    }

    /**
     * Removing a listener that is not in the list does nothing.
     */
    public void unRegisterServiceStateListener(IServiceStateListener serviceStateListener) {
        if (mServStateListenerList.contains(serviceStateListener)) {
            mServStateListenerList.remove(serviceStateListener);
        }
    }

    /**
     * Android delivers these callbacks on the main thread, after bindService from startService
     * succeeds.
     */
    private ServiceConnection mServConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs the returned binder to be a UHFService.MyBinder in this process; this
            // replaces any binder set earlier by initObject.
            mUHFBinder = (UHFService.MyBinder) IUHFService.Stub.asInterface(service);
            // Each listener is called in its own try over a copy of the list, so a listener that
            // throws, registers or unregisters does not stop delivery to the others.
            for (IServiceStateListener stateListener : new ArrayList<>(mServStateListenerList)) {
                try {
                    stateListener.onServiceStateChange(STATE_UHF_SERVICE_CONNECTED);
                } catch (Exception e) {
                    Log.w(TAG, "Service state listener failed.", e);
                }
            }
        }

        // mServiceBound stays true, so startService will not bind again; the active binding gets
        // onServiceConnected again if the service restarts, and meanwhile calls fall back to
        // initObject.
        public void onServiceDisconnected(ComponentName className) {
            mUHFBinder = null;
            for (IServiceStateListener stateListener : new ArrayList<>(mServStateListenerList)) {
                try {
                    stateListener.onServiceStateChange(STATE_UHF_SERVICE_DISCONNECT);
                } catch (Exception e) {
                    Log.w(TAG, "Service state listener failed.", e);
                }
            }
        }
    };

    // 未绑定服务时，直接使用本地服务实例提供的Binder
    private void initObject() {
        // onBind is called directly on the local object, not through Android, so no binding or
        // listener notification takes place, and a later onServiceConnected overwrites this
        // binder.
        if (mUHFBinder == null) {
            mUHFBinder = (UHFService.MyBinder) mUHFServiceImpl.onBind(null);
        }

    }


    /**
     * A plain Java interface, not a Binder stub, passed as an ordinary object to the binder's
     * asyncConnect.
     */
    public interface IUHFConnectStateListener {

        /**
         * @param msg 连接状态
         */
        void onConnectStateChange(int msg);
    }


}
