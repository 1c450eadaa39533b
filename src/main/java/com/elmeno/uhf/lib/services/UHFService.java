/*
 * Runs an Android bound service whose single binder object picks a reader adapter for UHF tag work
 * and forwards tag calls to it. asyncConnect marks the state as connecting, then on a background
 * thread tries candidate adapters (by remembered model, requested model, plugin type or address
 * form) and keeps the first that reports OK in mUHFAdapter. Tag, inventory and parameter methods
 * read mUHFAdapter; when it is null they return null, false or a failure code. Every state change
 * goes through sendStateChange, which drops the adapter on disconnect and failure states and posts
 * the state to a handler thread that calls the client listener and sends a broadcast. A battery
 * receiver is registered only while an inventory runs, and it passes the battery temperature to
 * the adapter.
 */
package com.elmeno.uhf.lib.services;

import aidc.uhf.pda.args_comm.NLApisModule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.IUHFService;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFCommonParams;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.ConnectionManager;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NLUrf520APIAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520Adapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2BleAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionBleUHFAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionUHFAdapter;
import com.elmeno.uhf.lib.scanner.ScanSettings;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uhf service entry point.
 */
public class UHFService extends Service {
    private static final String TAG = "NL_UHF/UHFService";

    /**
     * Number of connect attempts asyncConnect makes. With 1, the loop calls doConnect once,
     * tryConnectCount becomes 1, and the retry sleep is never reached because 1 < 1 is false.
     */
    private static final int RE_CONNECT_TIMES = 1;
    static {
        // Runs once, when the class is loaded, before any service or binder object exists.
        NLApisModule.nlUrmSdkInit(null);
    }
    /**
     * Set in onCreate and cleared in onDestroy; MyBinder.stopService uses it to call stopSelf.
     */
    private static UHFService mUHFService;
    private UHFSettingService mSettingsService;
    /**
     * Set either by the private constructor or by onCreate; onBind passes it to
     * MyBinder.getInstance.
     */
    private Context mContext;
    private UHFModuleInfo mUHFModuleInfo;
    private MyBinder myBinder;

    public UHFService() {
    }

    private UHFService(Context context) {
        mContext = context;
    }

    /**
     * Returns the object recorded by onCreate if the framework has created the service; otherwise
     * it builds one through the private constructor, with only mContext set and outside the
     * framework lifecycle.
     */
    public static UHFService getInstance(Context context) {
        if (mUHFService == null) {
            mUHFService = new UHFService(context);
        }
        return mUHFService;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is what onBind hands to the binder; MyBinder keeps the context
        // from the first getInstance call only.
        mContext = getApplicationContext();
        mUHFService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind().");
        // Serializes concurrent binds. MyBinder.mInstance is never reset, so after onDestroy nulls
        // myBinder a later bind gets the same binder object, with its adapters and state thread.
        synchronized (this) {
            if (myBinder == null) {
                myBinder = MyBinder.getInstance(mContext);
            }
            return myBinder;
        }
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind().");
        return super.onUnbind(intent);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting here also powers the module off when the adapter reports OK or when no
        // adapter is held.
        if (myBinder != null) {
            myBinder.disconnect();
        }
        myBinder = null;
        mUHFService = null;
    }

    /**
     * Remote interface implementation. It owns the connected adapter, the three candidate adapter
     * arrays, the connect state and the state-reporting thread, and all of these live as long as
     * the process.
     */
    public static class MyBinder extends IUHFService.Stub {
        /**
         * Process-wide singleton, created lazily and never cleared.
         */
        private static MyBinder mInstance;
        /**
         * The adapter that last connected, or null. Most methods copy it into a local first, so
         * that if another thread clears it between the null check and the call, the call does not
         * dereference null.
         */
        private UHFBaseAdapter mUHFAdapter;
        private Context mCtx;
        private UHFSettingService mSettingsService;
        private UHFManager.IUHFConnectStateListener mConnectStateListener;
        /**
         * Serial candidates in the order doConnectOriginal tries them; it stops at the first one
         * that returns OK.
         */
        private UHFBaseAdapter[] mUHFNativeAdapterList;
        /**
         * Starts empty, so the BLE loops make no attempt unless initAdapters replaces it.
         */
        private UHFBaseAdapter[] mUHFBLEAdapterList = new UHFBaseAdapter[0];
        /**
         * Candidates tried in order for PLUGIN_TYPE_NETWORK.
         */
        private UHFBaseAdapter[] mUHFNetWorkAdapterList;
        private final List<IUHFTagInventoryListener> mClientCallbackList = new ArrayList<>();
        /**
         * -1 before any connect. It becomes CONNECTING in asyncConnect, then CONNECTED or
         * CONNECT_FAIL when the connect thread finishes, and it is the only guard against starting
         * a second connect thread.
         */
        private int mConnectState = -1;
        private Handler mStateHandler;
        private ResultSender mResultSender;
        /**
         * Model name read from the adapter right after a successful connect; getUHFDeviceModel
         * maps it to the name it reports.
         */
        private String mOriginModelName;

        /**
         * initAdapters must run before initOthers, and mStateHandler stays null until initOthers
         * runs, so no state can be sent during adapter construction.
         */
        private MyBinder(Context context) {
            mCtx = context;
            initAdapters();
            initOthers();
        }

        public static MyBinder getInstance(Context context){
            if (mInstance == null) {
                mInstance = new MyBinder(context);
            }
            return mInstance;
        }
        public void initAdapters() {
            Log.d(TAG, "--------------------Start init adapters--------------------");
            // One settings service is shared by every adapter, by the result sender and by the
            // binder's getParam and setParam.
            mSettingsService = new UHFSettingService(mCtx, null);
            mResultSender = new ResultSender(mCtx, mSettingsService);
            List<UHFBaseAdapter> nativeAdapterList = new ArrayList<>();
            // The position in this list sets the connect priority for serial and path-based
            // connects.
            nativeAdapterList.add(new NLUrm500APIAdapter(mCtx,mSettingsService,mResultSender));//First
            nativeAdapterList.add(new NlUrf520_SerialAdapter(mCtx, mSettingsService,mResultSender));
            nativeAdapterList.add(new NlUrf100_SerialAdapter(mCtx, mSettingsService,mResultSender));

            // The Silion serial adapter and both BLE adapters exist only inside the inner UHF
            // service. Otherwise mUHFBLEAdapterList stays empty.
            if (UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                nativeAdapterList.add(new SilionUHFAdapter(mCtx, mSettingsService,mResultSender));
                mUHFBLEAdapterList = new UHFBaseAdapter[]{
                                new NLUrm300V2BleAdapter(mCtx, mSettingsService, mResultSender),
                                new SilionBleUHFAdapter(mCtx, mSettingsService, mResultSender)
                };
            }

            // The list already holds at least three adapters here, so mUHFNativeAdapterList is
            // always assigned.
            if (nativeAdapterList.size() > 0) {
                mUHFNativeAdapterList = new UHFBaseAdapter[nativeAdapterList.size()];
                mUHFNativeAdapterList = nativeAdapterList.toArray(mUHFNativeAdapterList);
            }
            mUHFNetWorkAdapterList = new UHFBaseAdapter[] {
                    new NLUrf520APIAdapter(mCtx,mSettingsService,mResultSender),
                    new NlUrf520Adapter(mCtx,mSettingsService,mResultSender)
            };
            Log.d(TAG, "--------------------End init adapters--------------------");
        }
        private void initOthers() {
            Log.d(TAG,"--------------------Start init others--------------------");
            // The thread is started once and never quit; its looper delivers every state message
            // in the order it was posted.
            HandlerThread handlerThread = new HandlerThread("StateHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            mStateHandler = new StateHandler(handlerThread.getLooper());
            Log.d(TAG,"--------------------End init others--------------------");
        }

        /**
         * The lock covers only the state checks and the thread start, not the connect itself; the
         * CONNECTING state is what turns away overlapping calls. The listener is replaced on every
         * call, including calls that return early, so the latest caller receives the next state
         * reports.
         */
        public void asyncConnect(final String devPathOrBTMacOrIp, final int pluginType, final String deviceModel, final UHFManager.IUHFConnectStateListener connectStateListener) {
            synchronized (this) {
                Log.d(TAG, "======================================Start asyncConnect======================================");
                Log.d(TAG, "---asyncConnect(),info:= " + devPathOrBTMacOrIp + " " + pluginType + " " + deviceModel + " " + connectStateListener);
                mConnectStateListener = connectStateListener;
                // A caller that is already connected gets CONNECTED re-sent to its newly set
                // listener instead of a new connection.
                if (isConnected()) {
                    Log.d(TAG, "---asyncConnect(), already connected,return.");
                    sendStateChange(UHFManager.UHF_STATE_CONNECTED);
                    Log.d(TAG, "======================================End asyncConnect======================================");
                    return;
                }
                if (mConnectState == UHFManager.UHF_STATE_CONNECTING) {
                    sendStateChange(UHFManager.UHF_STATE_CONNECTING);
                    Log.d(TAG, "---asyncConnect(), It's connecting,return.");
                    Log.d(TAG, "======================================End asyncConnect======================================");
                    return;
                }
                // Set inside the lock before the thread starts, so a second call made during the
                // connect takes the early-return branch above.
                mConnectState = UHFManager.UHF_STATE_CONNECTING;
                sendStateChange(UHFManager.UHF_STATE_CONNECTING);

                new Thread(() -> {
                    // Power is switched on before any attempt and switched off again below only
                    // when every attempt fails.
                    PowerSwitch.powerOn();
                    UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
                    int tryConnectCount = 0;
                    // Stops as soon as an attempt returns OK_ERR or the attempt count reaches
                    // RE_CONNECT_TIMES; otherwise it waits 500 ms between attempts.
                    while (er != UHFReader.READER_STATE.OK_ERR && tryConnectCount < RE_CONNECT_TIMES) {
                        er = doConnect(devPathOrBTMacOrIp, pluginType, deviceModel);
                        tryConnectCount++;
                        if (er != UHFReader.READER_STATE.OK_ERR && tryConnectCount < RE_CONNECT_TIMES) {
                            Log.d(TAG, "asyncConnect(), connect retry count: " + tryConnectCount);
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //Set device state change callback to adapter.
                    if (mUHFAdapter != null) {
                        // Lets the adapter report its own state changes through sendStateChange,
                        // so a device lost later clears mUHFAdapter the same way a disconnect
                        // does.
                        mUHFAdapter.setOnUHFDeviceStateChangeListener(mOnUHFStateChangeListener);
                    }
                    Log.d(TAG, "asyncConnect(), " + String.format("Connected adapter:= %s, er:= %s", mUHFAdapter, er.name()));
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        // The raw model name is captured once, while connected, so
                        // getUHFDeviceModel can later map it without asking the adapter.
                        mOriginModelName = mUHFAdapter.getUHFDeviceModel(); // Stores origin modelName;
                        Log.d(TAG, "asyncConnect(), origin model name:= " + mOriginModelName);
                    } else {
                        PowerSwitch.powerOff();
                    }
                    // The final state is written before it is sent, so isConnected and a later
                    // asyncConnect see the result as soon as listeners hear of it.
                    mConnectState = (er == UHFReader.READER_STATE.OK_ERR)
                            ? UHFManager.UHF_STATE_CONNECTED
                            : UHFManager.UHF_STATE_CONNECT_FAIL;
                    sendStateChange(mConnectState);
                    Log.d(TAG, "======================================End asyncConnect======================================");
                }).start();
            }
        }
        /**
         * Unregisters the battery receiver first, so no temperature update reaches an adapter that
         * is going away. With no adapter, the result UNKNOWN_READER_TYPE is turned into OK_ERR, so
         * power is still switched off but no DISCONNECTED state is sent. If the adapter's
         * disconnect fails, the adapter stays referenced and power stays on.
         */
        public UHFReader.READER_STATE disconnect() {
            Log.d(TAG,"Enter disconnect....");
            unRegisterBatteryStateReceiver();
            isConnected();
            UHFBaseAdapter adapter = mUHFAdapter;
            UHFReader.READER_STATE er = adapter == null ? UHFReader.READER_STATE.UNKNOWN_READER_TYPE : adapter.disconnect();
            if (er == UHFReader.READER_STATE.OK_ERR) {
                mUHFAdapter = null;
                // The DISCONNECTED state also passes through sendStateChange, which clears
                // mUHFAdapter and unregisters the receiver again; both are harmless repeats.
                sendStateChange(UHFManager.UHF_STATE_DISCONNECTED);
            } else if (adapter == null) {
                Log.d(TAG, "Disconnect complete, cause by uhf adapter is null.");
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (er == UHFReader.READER_STATE.OK_ERR) {
                PowerSwitch.powerOff();
            }
            return er;
        }

        @Override
        public byte[] GetTagData(final int bank, final int address, final int blkcnt, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? null
                    : adapter.GetTagData(bank, address, blkcnt, hexAccesspasswd);
        }
        @Override
        public byte[] GetTagDataByAnt(int antId, final int bank, final int address, final int blkcnt, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? null
                    : adapter.GetTagDataByAnt(antId, bank, address, blkcnt, hexAccesspasswd);
        }
        @Override
        public int LockTag(final int lockObjects, final int lockTypes, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.LockTag(lockObjects, lockTypes, hexAccesspasswd).value();
        }
        @Override
        public int LockTagByAnt(int antId, final int lockObjects, final int lockTypes, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.LockTagByAnt(antId, lockObjects, lockTypes, hexAccesspasswd).value();
        }
        @Override
        public int destroyTag(String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.destroyTag(hexAccesspasswd).value();
        }
        @Override
        public int destroyTagByAnt(int antId, String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.destroyTagByAnt(antId, hexAccesspasswd).value();
        }
        @Override
        public Map<String, Object> getAllParams() throws RemoteException {
            if (mSettingsService == null) {
                Log.d(TAG, "getAllParams(), SettingsService is null");
            }
            return mSettingsService == null ? null : mSettingsService.getAllSettings();
        }
        @Override
        public boolean isInInventory() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? false : adapter.isInInventory();
        }
        @Override
        public boolean isPowerOn() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? false : adapter.isConnected();
        }
        public boolean isConnected() {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? false : adapter.isConnected();
        }
        @Override
        public int powerOff() throws RemoteException {
            Log.d(TAG, "Enter powerOff()...");
            return disconnect().value();
        }

        @Override
        public boolean isDeviceAvailable() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null
                    ? false
                    : adapter.isDeviceAvailable();
        }

        @Override
        public int powerOn() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.isConnected()
                    ? UHFReader.READER_STATE.OK_ERR.value()
                    : UHFReader.READER_STATE.CMD_FAILED_ERR.value();
        }

        @Override
        public int setParam(String paramKey, String paramName, String sValue) throws RemoteException {
            Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s",paramKey, paramName, sValue));
             int antPower = 33;
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null && NLUrm300V2BleAdapter.class.equals(adapter.getClass())) {
                antPower = 30;
            }
            if (adapter != null && (NLUrm500APIAdapter.class.equals(adapter.getClass()) || NLUrm300V2BleAdapter.class.equals(adapter.getClass())) && "INV_POLICY".equals(paramKey)) {
                // Rejects an empty value or one with a sign or other non-digit, for example "-1".
                // A digit string too large for int, such as "99999999999", passes this check but
                // makes parseInt throw.
                if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                    return UHFReader.READER_STATE.CMD_FAILED_ERR.value();
                }
                int policy = Integer.parseInt(sValue);
                // Written before the policy is checked, so a digit-only policy such as "5" returns
                // CMD_FAILED_ERR after the antenna power has already been changed.
                mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "[{\"antid\":1,\"readPower\":" + antPower + ",\"writePower\":" + antPower + "}]");
                // Worked case: policy "1" on the BLE adapter writes readPower and writePower 30,
                // session "1", encoding "10" and target "0", and then stores "1" under INV_POLICY.
                // Policy "2" changes only the power.
                switch (policy) {
                    case 0:
                        mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "0");
                        mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "11");
                        mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "2");
                        break;
                    case 1:
                        mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "1");
                        mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "10");
                        mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "0");
                        break;
                    case 2:
                        break;
                    default:
                        return UHFReader.READER_STATE.CMD_FAILED_ERR.value();
                }
            }
            return mSettingsService == null
                    ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : mSettingsService.setParam(paramKey, paramName, sValue).value();
        }

        @Override
        public int startTagInventory() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            if (adapter != null) {
                if (!adapter.isInInventory()) {
                    mResultSender.clearResulCache();
                    er = adapter.startTagInventory();
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        sendStateChange(UHFManager.UHF_STATE_START_INVENTORY);
                    }
                } else {
                    Log.d(TAG, "startTagInventory(),is already inventorying.");
                }
            }
            if (er == UHFReader.READER_STATE.OK_ERR) {
                registerBatteryStateReceiver();
            }
            return er.value();
        }

        @Override
        public int stopTagInventory() throws RemoteException {
            Log.d(TAG, "Enter UHFService.stopTagInventory()");
            // The receiver is unregistered before the adapter stops, whatever the stop returns; a
            // failed unregister is swallowed.
            unRegisterBatteryStateReceiver();
            UHFBaseAdapter adapter = mUHFAdapter;
            UHFReader.READER_STATE er = adapter == null
                                ? UHFReader.READER_STATE.CMD_FAILED_ERR
                                : adapter.stopTagInventory();
            Log.d(TAG, "UHFService.stopTagInventory(), er: " + er.name());
            if (er == UHFReader.READER_STATE.OK_ERR) {
                sendStateChange(UHFManager.UHF_STATE_STOP_INVENTORY);
                // The cache is cleared only after a successful stop, so a failed stop keeps the
                // results gathered so far.
                mResultSender.clearResulCache();
            }
            return er.value();
        }

        @Override
        public int writeTagData(final int bank, final int address, final byte[] data, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                                : adapter.writeTagData(bank, address, data, hexAccesspasswd).value();
        }
        @Override
        public int writeTagDataByAnt(int antId, final int bank, final int address, final byte[] data, final String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.writeTagDataByAnt(antId, bank, address, data, hexAccesspasswd).value();
        }
        @Override
        public int writeTagEpcEx(byte[] epcData, String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.writeTagEpcEx(epcData, hexAccesspasswd).value();
        }
        @Override
        public int writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value()
                    : adapter.writeTagEpcExByAnt(antId, epcData, hexAccesspasswd).value();
        }
        @Override
        public String getParam(String paramKey, String paramName, String sDefValue) throws RemoteException {
            return mSettingsService == null ? null : mSettingsService.getParam(paramKey, paramName, sDefValue);
        }

        @Override
        public boolean setTrigger(String trigger, boolean on) throws RemoteException {
            boolean success = false;
            if (UHFConstants.isNewlandPDA()) {
                success = mSettingsService.setNewlandTrigger(trigger, on);
            }
            return success;
        }
        @Override
        public boolean isTriggerOn(String trigger) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            // The settings are read under the service's own identity rather than the remote
            // caller's; the identity is restored before returning.
            long id = Binder.clearCallingIdentity();
            int iMainScan = ScanSettings.Global.VALUE_TRIGGER_ON, iLeftScan = ScanSettings.Global.VALUE_TRIGGER_ON,
                    iRightScan = ScanSettings.Global.VALUE_TRIGGER_ON, iBackScan = ScanSettings.Global.VALUE_TRIGGER_OFF;
            Map<String, String> map = ScanSettings.getCache();
            if (map != null && map.size() > 0) {
                String sMainScan = map.get(ScanSettings.Global.TRIGGER_MODE_MAIN);
                if (TextUtils.isDigitsOnly(sMainScan)) {
                    iMainScan = Integer.parseInt(sMainScan);
                }
                String sLeftScan = map.get(ScanSettings.Global.TRIGGER_MODE_LEFT);
                if (TextUtils.isDigitsOnly(sLeftScan)) {
                    iLeftScan = Integer.parseInt(sLeftScan);
                }
                String sRightScan = map.get(ScanSettings.Global.TRIGGER_MODE_RIGHT);
                if (TextUtils.isDigitsOnly(sRightScan)) {
                    iRightScan = Integer.parseInt(sRightScan);
                }
                String sBackScan = map.get(ScanSettings.Global.TRIGGER_MODE_BACK);
                if (TextUtils.isDigitsOnly(sBackScan)) {
                    iBackScan = Integer.parseInt(sBackScan);
                }
            }
            // The UHF value defaults to off when the key is absent, so an unset trigger is never
            // reported as on.
            int iUHFTriggerOn = ScanSettings.Global.getInt(mCtx.getContentResolver(), trigger, ScanSettings.Global.VALUE_TRIGGER_OFF);
            boolean uhfTriggerOn = false;
            if ("uhf_trigger_mode_main".equals(trigger)) {
                uhfTriggerOn = iUHFTriggerOn == ScanSettings.Global.VALUE_TRIGGER_ON
                        && iMainScan == ScanSettings.Global.VALUE_TRIGGER_OFF;
            }
            if ("uhf_trigger_mode_left".equals(trigger)) {
                uhfTriggerOn = iUHFTriggerOn == ScanSettings.Global.VALUE_TRIGGER_ON
                        && iLeftScan == ScanSettings.Global.VALUE_TRIGGER_OFF;
            }
            if ("uhf_trigger_mode_right".equals(trigger)) {
                uhfTriggerOn = iUHFTriggerOn == ScanSettings.Global.VALUE_TRIGGER_ON
                        && iRightScan == ScanSettings.Global.VALUE_TRIGGER_OFF;
            }
            if ("uhf_trigger_mode_black".equals(trigger)) {
                uhfTriggerOn = iUHFTriggerOn == ScanSettings.Global.VALUE_TRIGGER_ON
                        && iBackScan == ScanSettings.Global.VALUE_TRIGGER_OFF;
            }
            Binder.restoreCallingIdentity(id);
            return uhfTriggerOn;
        }

        @Override
        public void registerTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null) {
                adapter.registerTagInventoryListener(listener);
            }
        }
        @Override
        public void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null) {
                adapter.unRegisterTagInventoryListener(listener);
            }
        }

        @Override
        public int getOutputMode() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return -1;
            }
            long id = Binder.clearCallingIdentity();
            int outputMode = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_output_mode", 1);
            Binder.restoreCallingIdentity(id);
            return outputMode;
        }

        @Override
        public boolean setOutputMode(int outputMode) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            boolean suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_output_mode", outputMode);
            Binder.restoreCallingIdentity(id);
            return suc;
        }

        @Override
        public boolean setPromptLEDEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            return mSettingsService.setNewlandPromptLEDEnable(enable);
        }

        @Override
        public boolean setPromptSoundEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            return mSettingsService.setNewlandPromptSoundEnable(enable);
        }

        @Override
        public boolean setPromptVibrateEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            return mSettingsService.setNewlandPromptVibrateEnable(enable);
        }

        @Override
        public boolean isPromptLEDEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int iEnable = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_led", UHFCommonParams.INV_PROMPT.PROMPT_OFF);
            Binder.restoreCallingIdentity(id);
            return iEnable == UHFCommonParams.INV_PROMPT.PROMPT_ON;
        }

        @Override
        public boolean isPromptSoundEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int iEnable = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", UHFCommonParams.INV_PROMPT.PROMPT_ON);
            Binder.restoreCallingIdentity(id);
            return iEnable == UHFCommonParams.INV_PROMPT.PROMPT_ON;
        }

        @Override
        public boolean isPromptVibrateEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int iEnable = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", UHFCommonParams.INV_PROMPT.PROMPT_OFF);
            Binder.restoreCallingIdentity(id);
            return iEnable == UHFCommonParams.INV_PROMPT.PROMPT_ON;
        }

        @Override
        public String getUHFDeviceModel() throws RemoteException {

            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter == null || !adapter.isConnected()) {
                Log.i(TAG, "getUHFDeviceModel: is connect " + isConnected());
                return null;
            }
            String modelName = null;
            if (UHFConstants.mModelNameMap.containsKey(mOriginModelName)) {
                modelName = UHFConstants.mModelNameMap.get(mOriginModelName);
            } else {
                modelName = mOriginModelName;
            }
            return modelName == null
                    ? adapter.getUHFDeviceModel()
                    : modelName;
        }
        @Override
        public UHFModuleInfo getUHFModuleInfo() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? null : adapter.loadModuleInfo();
        }

        @Override
        public boolean restoreDefaultSettings() throws RemoteException {
            long id = Binder.clearCallingIdentity();
            boolean suc = false;
            if (UHFConstants.isNewlandPDA()) {
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_main", ScanSettings.Global.VALUE_TRIGGER_OFF);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_left", ScanSettings.Global.VALUE_TRIGGER_OFF);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_right", ScanSettings.Global.VALUE_TRIGGER_OFF);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_black", ScanSettings.Global.VALUE_TRIGGER_OFF);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", UHFCommonParams.INV_PROMPT.PROMPT_ON);
                suc = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", UHFCommonParams.INV_PROMPT.PROMPT_OFF);
            }
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null) {
                suc = adapter.restoreDefaultSettings();
            }
            Binder.restoreCallingIdentity(id);
            return suc;
        }
        @Override
        public UHFModuleInfo loadUHFModule() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return adapter == null ? null : adapter.loadModuleInfo();
        }
        @Override
        public void setUHFType(int type) throws RemoteException {
        }

        @Override
        public void stopService() throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null) {
                adapter.destroy();
            }
            mUHFAdapter = null;
            if (mUHFService != null) {
                mUHFService.stopSelf();
            }
        }
        /**
         * Called from the battery receiver with the temperature already in whole degrees.
         */
        public void setBatteryTemperature(int temperature) {
            UHFBaseAdapter adapter = mUHFAdapter;
            if (adapter != null) {
                adapter.setBatteryTemperature(temperature);
            }
        }


        /**
         * Reuses the last saved model when one exists, the last connect succeeded and the address
         * is not a MAC; otherwise it uses the model the caller passed. After the attempt it always
         * saves the model mapped from mUHFAdapter's class and the success flag, so the next call's
         * choice depends on this result.
         */
        private UHFReader.READER_STATE doConnect(String devPathOrMacOrIp, int pluginType, String deviceModel) {
            Log.d(TAG, "doConnect: " + String.format("lastDeviceModel:%s, lastConnectSuccess:%s,deviceModel :%s ",
                    getLastDeviceModel(),isLastConnectSuccess(),deviceModel));
            UHFReader.READER_STATE readerState;
            if(!TextUtils.isEmpty(getLastDeviceModel()) && isLastConnectSuccess() && !UHFConstants.strIsMac(devPathOrMacOrIp)){
                Log.d(TAG, "doConnect: direct connect");
                readerState = doConnectOriginal(devPathOrMacOrIp, pluginType, getLastDeviceModel());
            }else {
                Log.d(TAG, "doConnect: connect by deviceModel");
                readerState = doConnectOriginal(devPathOrMacOrIp, pluginType, deviceModel);
            }
            // On failure mUHFAdapter may be null, and c2m is then given null; that result is saved
            // as the last device.
            ConnectionManager.getInstance(mCtx).saveLastConnectedDevice(
                    Mapper.ClassName2DeviceModel.c2m(
                            mUHFAdapter == null ? null :
                                    mUHFAdapter.getClass()));
            ConnectionManager.getInstance(mCtx).saveConnectionSuccess(readerState == UHFReader.READER_STATE.OK_ERR );
            Log.d(TAG, "doConnect: " + String.format("devPathOrMacOrIp %s,pluginType %s,readerState %s",devPathOrMacOrIp,pluginType,readerState.name()));
            if (UHFReader.READER_STATE.OK_ERR == readerState) {
                // Only a successful address is stored in the persistent system property.
                SystemProperties.set("persist.sys.uhf.devOrMacOrIp", devPathOrMacOrIp);
            }
            return readerState;
        }

        boolean isLastConnectSuccess(){
            return ConnectionManager.getInstance(mCtx).getConnectionSuccess();
        }

        String getLastDeviceModel(){
            return ConnectionManager.getInstance(mCtx).getLastConnectedDevice();
        }

        /**
         * When a model is given, the matching model branches build a fresh adapter of their own.
         * Otherwise the plugin type chooses a candidate array, and the first adapter that returns
         * OK is stored and readied. It returns UNKNOWN_READER_TYPE when no candidate is tried or
         * the serial path is blocked.
         */
        private UHFReader.READER_STATE doConnectOriginal(String devPathOrMacOrIp, int pluginType, String deviceModel) {
            UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            boolean devFound = false;
            Log.i(TAG, "doConnect--> devPathOrMacOrIp:=" + devPathOrMacOrIp + ", pluginType:=" + pluginType +
                    ", deviceModel:=" + String.valueOf(deviceModel));
            if (!TextUtils.isEmpty(deviceModel)) {
                // This model branch runs only inside the embedding service; a failed adapter is
                // destroyed so it keeps no port open.
                if (("UR90".equals(deviceModel) || "UR90_V2.0".equals(deviceModel))
                        && UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                    //Serial UHF devices are not loaded while an external EX scanner is attached.
                    if (!canConnectSerialDevice()) {
                        Log.d(TAG, "canConnectSerialDevice 0 : ");
                        return er;
                    }
                    devFound = true;
                    SilionUHFAdapter uhfAdapter = new SilionUHFAdapter(mCtx, mSettingsService, mResultSender);
                    er = uhfAdapter.connect(devPathOrMacOrIp);
                    Log.d(TAG, "canConnectSerialDevice 5 : ");
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = uhfAdapter;
                        mUHFAdapter.ready();
                    } else {
                        uhfAdapter.destroy();
                    }
                }

                // Same pattern for URM500 models, using a new API adapter rather than the shared
                // one in the network list.
                if (UHFConstants.isURM500(deviceModel)) {
                    if (!canConnectSerialDevice()) {
                        Log.d(TAG, "canConnectSerialDevice 6 : ");
                        return er;
                    }
                    devFound = true;
                    NLUrf520APIAdapter uhfAdapter = new NLUrf520APIAdapter(mCtx, mSettingsService, mResultSender);
                    er = uhfAdapter.connect(devPathOrMacOrIp);
                    Log.d(TAG, "canConnectSerialDevice 7 : ");
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = uhfAdapter;
                        mUHFAdapter.ready();
                    } else {
                        uhfAdapter.destroy();
                    }
                }

            }

            // devFound is set only when a model branch ran, so a failed model-specific connect
            // does not fall back to scanning the arrays.
            if (!devFound) {
                if (pluginType == UHFManager.PLUGIN_TYPE_SERIEL) {
                    if (!canConnectSerialDevice()) {
                        Log.d(TAG, "canConnectSerialDevice 1 : ");
                        //Just return UNKNOWN_READER_TYPE.
                        return er;
                    }
                    // Each serial candidate that fails is disconnected before the next one is
                    // tried, so two adapters never hold the port at once.
                    for (UHFBaseAdapter uhfAdapter : mUHFNativeAdapterList) {
                        String adapterName = uhfAdapter.getClass().getSimpleName();
                        Log.d(TAG, "--Begin connect to adpater:=" + adapterName + "");
                        er = uhfAdapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "--End connect to adpater:=" + adapterName + ", er:=" + String.valueOf(er.name()));
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = uhfAdapter;
                            mUHFAdapter.ready();
                            break;
                        } else {
                            uhfAdapter.disconnect();
                        }
                    }

                } else if (pluginType == UHFManager.PLUGIN_TYPE_BLE) {
                    // BLE candidates that fail are not disconnected before the next one is tried.
                    for (UHFBaseAdapter bleAdapter : mUHFBLEAdapterList) {
                        er = bleAdapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "doConnectOriginal: " + String.format("bleAdapter:%s, er:%s",bleAdapter.getClass().getSimpleName(), er.name()));
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = bleAdapter;
                            mUHFAdapter.ready();
                            break;
                        }
                    }
                } else if (pluginType == UHFManager.PLUGIN_TYPE_NETWORK) {
                    for (UHFBaseAdapter uhfBaseAdapter : mUHFNetWorkAdapterList) {
                        er = uhfBaseAdapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "canConnectSerialDevice 10 : ");
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = uhfBaseAdapter;
                            mUHFAdapter.ready();
                            break;
                        }
                    }

                } else { //Means got connectType by path.
                    // When the plugin type is none of the three known types, the address form
                    // decides: a MAC selects the BLE list and anything else the serial list.
                    boolean isBTMac = UHFConstants.strIsMac(devPathOrMacOrIp);
                    Log.d(TAG, "doConnectOriginal: " + String.format("isBTMac:%s, devPathOrMacOrIp:%s",isBTMac, devPathOrMacOrIp));
                    if (isBTMac) {
                        for (UHFBaseAdapter bleAdapter : mUHFBLEAdapterList) {
                            Log.d(TAG, "doConnectOriginal: " + String.format("isBTMac:%s, bleAdapter:%s",isBTMac, bleAdapter.getClass().getSimpleName()));
                            er = bleAdapter.connect(devPathOrMacOrIp);
                            Log.d(TAG, "doConnectOriginal: " + String.format("isBTMac:%s, er:%s", isBTMac, er));
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = bleAdapter;
                                mUHFAdapter.ready();
                                break;
                            }
                        }
                        Log.d(TAG, "doConnectOriginal: " + String.format("isBTMac:%s, er:%s,mUHFAdapter:%s", isBTMac, er,mUHFAdapter));
                    } else {
                        if (!canConnectSerialDevice()) {
                            Log.d(TAG, "canConnectSerialDevice 2 : ");
                            return er;
                        }
                        for (UHFBaseAdapter uhfAdapter : mUHFNativeAdapterList) {
                            final String adapterName = uhfAdapter.getClass().getSimpleName();
                            Log.d(TAG, "--Begin connect to adpater:=" + adapterName + "");
                            er = uhfAdapter.connect(devPathOrMacOrIp);
                            Log.d(TAG, "--End connect to adpater:=" + adapterName + ", er:=" + String.valueOf(er.name()));
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = uhfAdapter ;
                                mUHFAdapter.ready();
                                break;
                            } else {
                                uhfAdapter.disconnect();
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "canConnectSerialDevice 3 : " + er);
            return er;
        }


        /**
         * Callers on any thread may call this; the listener call and the broadcast always run
         * later on the StateHandler thread, in posting order, so they never block the caller.
         */
        private void sendStateChange(int state){
            String sState = UHFConstants.getUHFStateNameById(state);
            Log.d(TAG, "sendStateChange: "  +  String.format("state:= %s", sState)
            );
            // States 2, 6 and 17 drop the adapter reference and the battery receiver before
            // listeners hear of them, so isConnected() is already false when the callback
            // arrives. This also applies to states the adapter reports itself through
            // mOnUHFStateChangeListener.
            switch (state){
                case UHFManager.UHF_STATE_DISCONNECTED:
                case UHFManager.UHF_STATE_CONNECT_FAIL:
                case UHFManager.UHF_STATE_DISCONNECTED_BACKGROUND:
                    if (mUHFAdapter != null) {
                        mUHFAdapter = null;
                    }
                    unRegisterBatteryStateReceiver();
            }
            // The state travels in arg1, which handleMessage reads back.
            Message.obtain(mStateHandler, StateHandler.MSG_SEND_CONNECT_STATE, state, 0).sendToTarget();
        }

        private void registerBatteryStateReceiver() {
            // Any exception while registering is swallowed, so a failed registration leaves
            // inventory running without temperature updates.
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                mCtx.registerReceiver(mBatteryStateReceiver, intentFilter);
            } catch (Exception e) {
            }
        }

        private void unRegisterBatteryStateReceiver() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; swallowing it lets stop and disconnect call this unconditionally.
            try {
                mCtx.unregisterReceiver(mBatteryStateReceiver);
            } catch (Exception e) {
            }
        }

        /**
         * Returns false only when the host is the supported PDA and the scan manager, looked up by
         * reflection, lists any of four scanner models. Any failure in the reflective lookup is
         * logged and treated as permission to connect.
         */
        private boolean canConnectSerialDevice() {
            if (UHFConstants.isNewlandPDA()) {
                try {
                    Class<?> scanMgrCls = Class.forName("com.elmeno.android.scan.ScanManager");
                    Method instance = scanMgrCls.getMethod("getInstance");
                    Object scanMgr = instance.invoke(scanMgrCls);
                    Method getScannerModelList = scanMgrCls.getMethod("getScannerModelList");
                    List<String> scannerList = (List<String>) getScannerModelList.invoke(scanMgr);
                    if (scannerList != null &&
                            (scannerList.contains("EX25")
                                    ||  scannerList.contains("EX90")
                                    ||  scannerList.contains("EX90D")
                                    ||  scannerList.contains("EMD20"))) {
                        Log.d(TAG, "EX25/EX90/EX90D/EMD20 scanner existed, do not load serial uhf device.");
                        return false;
                    }
                } catch (Exception e) {
                    Log.w("TAG", "Get api verion failed.", e);
                }
            }
            return true;
        }

        /**
         * Adapter-reported states take the same path as the binder's own, so disconnect-type
         * states from the device also clear mUHFAdapter.
         */
        private IOnUHFDeviceStateChangeListener mOnUHFStateChangeListener = new IOnUHFDeviceStateChangeListener() {
            @Override
            public void onUHFStateChanged(UHFBaseAdapter adapter, int state) {
                sendStateChange(state);
            }
        };

        /**
         * Runs on the handler thread started in initOthers.
         */
        private class StateHandler extends Handler {
            public static final int MSG_SEND_CONNECT_STATE = 0x01;

            public StateHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_CONNECT_STATE:
                        int connstate = msg.arg1;
                        if (mConnectStateListener != null) {
                            // The listener read here is whichever asyncConnect stored last, which
                            // may differ from the listener in place when the message was posted.
                            mConnectStateListener.onConnectStateChange(connstate);
                        }
                        // Sent to every receiver for this action, whether or not a listener is
                        // set.
                        Intent stateIntent = new Intent("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX");
                        stateIntent.putExtra("uhf_state", connstate);
                        mCtx.sendBroadcast(stateIntent);
                        break;
                }
            }
        }

        /**
         * Registered only between a successful inventory start and the next stop, disconnect or
         * disconnect-type state.
         */
        private BroadcastReceiver mBatteryStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Ignored when no adapter is connected, because a disconnect may race with a
                    // battery update.
                    if (isConnected()) {
                        long id = Binder.clearCallingIdentity();
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                        // The extra is in tenths of a degree Celsius, and integer division
                        // truncates it, so 315 becomes 31.
                        temperature /= 10;
                        Log.d(TAG, "Battery temperature: " + temperature);
                        MyBinder.this.setBatteryTemperature(temperature);
                        Binder.restoreCallingIdentity(id);
                    }
                }
            }
        };
    }
}
