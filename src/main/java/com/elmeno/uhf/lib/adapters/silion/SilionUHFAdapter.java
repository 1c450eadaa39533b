/*
 * Drives a serial UHF RFID reader module through the SDK's Reader and RfidPower objects as a
 * UHFSerialBaseAdapter. connect powers the module on, opens the port and applies stored settings;
 * disconnect stops reading and powers it off. ready() must run first, since it starts the
 * HandlerThreads whose handlers carry the reading loops and stop requests. Inventory runs in
 * smart, quick or normal mode, chosen from the settings service, and each mode delivers
 * Reader.TAGINFO batches to sendResult, which converts them to TagInfo for the ResultSender.
 * mConnected, mReadingState, mForceStoped and mStartReadTime are shared between caller threads,
 * the handler threads and SDK callbacks, while setParam and getParam translate string keys and
 * JSON or comma-separated values into SDK parameter structures.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;
import com.pow.api.cls.RfidPower;
import com.uhf.api.cls.ErrInfo;
import com.uhf.api.cls.R2000Command;
import com.uhf.api.cls.ReadExceptionListener;
import com.uhf.api.cls.ReadListener;
import com.uhf.api.cls.Reader;
import com.uhf.api.cls.Reader.READER_ERR;
import com.zguang.api.comm.linuxcomm;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silion UHF适配器
 *
 */

public class SilionUHFAdapter extends UHFSerialBaseAdapter {

	private static final String TAG = "NL_UHF/SilionUHFAdapter";
	/**
	 * mRfidPower switches module power and can supply the serial path used for firmware update;
	 * mReader is the SDK handle that every tag and parameter call goes through.
	 */
	protected RfidPower mRfidPower;
	protected Reader mReader;
	private RfidPower.PDATYPE mPdaType = RfidPower.PDATYPE.valueOf(0);
	/**
	 * Module name read from the hardware details in initReader; null until a reader init succeeds,
	 * and consulted by the model checks in getInventoryOption, setParam, set_INV_POLICY and
	 * isSmartMode.
	 */
	private String mUHFDeviceModel;

	private Context mContext;
	private UHFSettingService mSettingsService;
	private SoundPool soundPool;
	/**
	 * Cached link state: set by a successful connect or hardware probe and cleared by a successful
	 * disconnect; the tag operations refuse to run while it is false.
	 */
	private boolean mConnected;
	/**
	 * Path of the current connection, reused by retryInventory, doUpdateFirmware and
	 * doResetDefaultSettings to reconnect; emptied on a successful disconnect.
	 */
	private String mDevPath;
	private UHFModuleInfo mModuleInfo;
	private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
	private HandlerThread mReadingHandlerThread;
	/**
	 * READING is set by the read loops and by an accepted smart-mode start; doStopReading and a
	 * loop that finds the stop flag set it back to IDLE.
	 */
	private enum ReadingState {
		IDLE,
		READING
	}

	private ReadingState mReadingState = ReadingState.IDLE;

	/**
	 * Set by doStopReading and cleared by startTagInventory and retryInventory; each read loop
	 * checks it on entry and goes idle instead of rescheduling itself.
	 */
	private boolean mForceStoped = false;
	/**
	 * Counters for the escalating recovery in retryInventory; startTagInventory resets both.
	 */
	private int mTryInventoryFailCount = 0;
	private int mTryPowOnOffCount = 0;

	/**
	 * Prevents the smart-mode read listeners from being added twice; doStopReading removes them
	 * and clears it.
	 */
	private boolean mHasListenerRegisted = false;

	/**
	 * Start of the current inventory session, stamped by the first read after a stop and sent with
	 * every result batch; doStopReading resets it to 0.
	 */
	private long mStartReadTime = 0;

	/**
	 * Creates the SDK objects and a fixed table of three inventory policies that set_INV_POLICY
	 * reads and getParam returns for INV_POLICY_DATA. Each entry holds a policy number, read and
	 * write power, and the value set_INV_POLICY forwards as INV_QUICK_MODE_EX; if building the
	 * table throws, mDefaultPolicyData stays null.
	 */
	public SilionUHFAdapter(Context context, UHFSettingService settingsService, ResultSender resultSender) {
		mContext = context;
		mReader = new Reader();
		mRfidPower = new RfidPower(mPdaType);
		this.mSettingsService = settingsService;
		mResultSender = resultSender;

		try {
			JSONArray tmpArray = new JSONArray();
			JSONObject mode0 = new JSONObject();
			mode0.put("inv_policy", "0");
			mode0.put("inv_policy_read_power", "3300");
			mode0.put("inv_policy_write_power", "2000");
			mode0.put("inv_policy_fae_mode", "2");
			JSONObject mode1 = new JSONObject();
			mode1.put("inv_policy", "1");
			mode1.put("inv_policy_read_power", "3300");
			mode1.put("inv_policy_write_power", "2000");
			mode1.put("inv_policy_fae_mode", "2");

			JSONObject mode2 = new JSONObject();
			mode2.put("inv_policy", "2");
			mode2.put("inv_policy_read_power", "3300");
			mode2.put("inv_policy_write_power", "2000");
			mode2.put("inv_policy_fae_mode", "8");

			tmpArray.put(mode0);
			tmpArray.put(mode1);
			tmpArray.put(mode2);
			mDefaultPolicyData = tmpArray;

		}catch (Exception e ){}
	}


	/**
	 * Must run before any inventory call, because it creates the handlers that startTagInventory
	 * and stopTagInventory post to, each on its own foreground-priority HandlerThread. It also
	 * loads the sample named beep51 from the host package's raw resources.
	 */
	@Override
	public void ready()  {

		soundPool = new SoundPool(10,AudioManager.STREAM_RING,5);
		int audioId = mContext.getResources().getIdentifier("beep51", "raw", mContext.getPackageName());
		soundPool.load(mContext,audioId,1);

		mReadingHandlerThread = new HandlerThread("ReadingHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		mReadingHandlerThread .start();
		// Normal and quick reading rounds run on this looper, so rounds, retries and restarts from
		// the loops run one after another.
		mOperHandler = new OperateHandler(mReadingHandlerThread .getLooper());
		 mStopInventoryHandlerThread = new HandlerThread("SenderHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		mStopInventoryHandlerThread.start();
		// Stop requests get a separate looper, so they do not wait in the reading thread's queue.
		mStopInventoryHandler = new StopInventoryHandler(mStopInventoryHandlerThread.getLooper());

		mInventoryIntervalHandlerThread = new HandlerThread("InventoryIntervalHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		mInventoryIntervalHandlerThread.start();
		mInventoryIntervalHandler = new OperateHandler(mInventoryIntervalHandlerThread.getLooper());

		Log.d(TAG,"Adapater ready completed.");
	}

	/**
	 * Fails early when module type detection fails; otherwise powers up and initializes the port,
	 * and only then records the path, marks the link up and applies stored parameters. The
	 * returned state is that of the last step tried, so a parameter failure reports CMD_FAILED_ERR
	 * while mConnected is already true.
	 */
	@Override
	public UHFReader.READER_STATE connect(String devPath) {
		if( !detectModuleType()){
			return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
		}
		Log.d(TAG,"Enter connect, devpath: "  + devPath);
		READER_STATE state = doPowerOn(devPath);

		if (state == READER_STATE.OK_ERR) {
			mDevPath = devPath;

			mConnected = true;
			state = doInitReaderParams();

		}
		Log.d(TAG,"Connect uhf device,state: " + state.name());
		return state;
	}

	/**
	 * Stops reading, closes the port and powers down; path and link flag are cleared only when
	 * power-down reports success, so after a failed power-down the adapter still counts as
	 * connected.
	 */
	@Override
	public READER_STATE disconnect() {
		READER_STATE state = doPowerOff();
		if (state == READER_STATE.OK_ERR) {
			mDevPath = "";
			mConnected = false;
		}
		Log.d(TAG,"Disconnect state: " + state.name());
		return state;
	}

	private int count = 0;
	/**
	 * Returns the cached flag when it is set; otherwise probes the module by reading its hardware
	 * details, which can turn the flag on. An exception during the probe leaves the flag as it
	 * was.
	 */
	@Override
	public boolean isConnected() {
		if (mConnected) {
			return mConnected;
		}
		Log.d(TAG,"Enter isConnected()");

		try {
			Reader.HardwareDetails val = new Reader.HardwareDetails(mReader);
			Reader.READER_ERR er = mReader.GetHardwareDetails(val);
			if( er == Reader.READER_ERR.MT_OK_ERR){
				String deviceModel = val.module.toString();
				mConnected = true;
				Log.d(TAG,"Get Reader model : " + deviceModel);
			}else{
				mConnected = false;
			}
		}catch (Exception e){
			Log.w(TAG,"Check connection state failed.",e);
		}
		return mConnected;
	}

	/**
	 * Synchronized on this adapter, the same lock doPowerOff and firmware update take. A call
	 * while READING returns OK_ERR without doing anything; otherwise the stop flag and both retry
	 * counters are reset before the mode-specific start.
	 */
	@Override
	public READER_STATE startTagInventory() {
		synchronized (this) {
			if( ! mConnected){
				Log.w(TAG,"Reader is disconnect,can't start inventory.");
				 return UHFReader.READER_STATE.INVALID_READER_HANDLE;
			}
			if (mReadingState == ReadingState.READING) {
				return UHFReader.READER_STATE.OK_ERR;
			}
			Log.d(TAG, "----startTagInventory----");
			mForceStoped = false;
			mTryInventoryFailCount = 0;
			mTryPowOnOffCount = 0;

			return doTagInventory();
		}
	}

	/**
	 * Asynchronous: it only posts the stop to its thread and returns OK_ERR at once, so
	 * isInInventory may still report true briefly. It also resets mInvPercent, the low byte of the
	 * inventory option.
	 */
	@Override
	public READER_STATE stopTagInventory() {
		mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
		mInvPercent = 0;
		return READER_STATE.OK_ERR;
	}

	@Override
	public boolean isInInventory() {
		return mConnected && mReadingState == ReadingState.READING;
	}

	/**
	 * Reads blkcnt blocks of two bytes each from the bank on antenna 1 with a 1000 ms timeout,
	 * e.g. blkcnt 6 gives a 12-byte buffer. Returns null when disconnected or on any SDK error;
	 * the parsed password goes to the SDK as is, with no four-zero-byte replacement.
	 */
	@Override
	public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
		if( ! mConnected){
			Log.w(TAG,"GetTagData failed, reader is not connect.");
			return null;
		}
		int ant = 1;
		byte[] data = new byte[blkcnt*2];

		byte[] bytePasswd = UHFReader.Str2Hex(hexAccesspasswd);
		READER_ERR er = mReader.GetTagData(ant, (char)bank, address, blkcnt, data, bytePasswd, (short)1000);
		if (er == READER_ERR.MT_OK_ERR) {
			return data;
		}
		return null;
	}

	/**
	 * The antenna id is ignored; each ByAnt variant here delegates to the single-antenna call,
	 * which always uses antenna 1.
	 */
	@Override
	public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
		return GetTagData( bank,  address,  blkcnt,  hexAccesspasswd);
	}

	/**
	 * Translates the app-level Lock_Obj and Lock_Type bit masks into SDK values. The object mask
	 * ORs the SDK bit of each selected object; the type mask applies one lock type to every
	 * selected object. Example: ACCESS_PASSWD and BANK1 with LOCK give objects ACCESS_PASSWD|BANK1
	 * and types ACCESS_PASSWD_LOCK|BANK1_LOCK.
	 */
	@Override
	public READER_STATE LockTag(int lockObject, int lockType, String hexAccesspasswd) {
		if( ! mConnected){
			Log.w(TAG,"LockTag failed, reader is not connect.");
			return UHFReader.READER_STATE.INVALID_READER_HANDLE;
		}
		// The caller's Binder identity is cleared for the SDK call and restored after it, so the
		// module is accessed under this process's identity.
		long id = Binder.clearCallingIdentity();

		int targetLlockObj = 0;
		if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) {
			targetLlockObj |= Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value();
		}
		if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) {
			targetLlockObj |= Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value();
		}
		if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) {
			targetLlockObj |= Reader.Lock_Obj.LOCK_OBJECT_BANK1.value();
		}
		if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) {
			targetLlockObj |= Reader.Lock_Obj.LOCK_OBJECT_BANK2.value();
		}
		if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) {
			targetLlockObj |= Reader.Lock_Obj.LOCK_OBJECT_BANK3.value();
		}

		// When lockType carries several type bits, LOCK wins over UNLOCK and UNLOCK over
		// PERM_LOCK; with none of them the type mask stays 0.
		int tartgetLockType = 0;
		if ((lockType & UHFReader.Lock_Type.LOCK.value()) > 0) {
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.ACCESS_PASSWD_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.KILL_PASSWORD_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK1_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK2_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK3_LOCK.value();
			}
		}else if ((lockType & UHFReader.Lock_Type.UNLOCK.value()) > 0) {
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.ACCESS_PASSWD_UNLOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.KILL_PASSWORD_UNLOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK1_UNLOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK2_UNLOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK3_UNLOCK.value();
			}
		} else if ((lockType & UHFReader.Lock_Type.PERM_LOCK.value()) > 0) {
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.ACCESS_PASSWD_PERM_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.KILL_PASSWORD_PERM_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK1_PERM_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK2_PERM_LOCK.value();
			}
			if ((lockObject & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) {
				tartgetLockType |= Reader.Lock_Type.BANK3_PERM_LOCK.value();
			}
		}
		int ant = 1;
		byte[] pwdb = null;
		pwdb = UHFReader.Str2Hex(hexAccesspasswd);
		// A password that cannot be parsed becomes four zero bytes.
		pwdb = (pwdb == null) ? (new byte[4]) : pwdb;

		// The masks are narrowed to byte and short for the SDK, which keeps only their low 8 and
		// 16 bits.
		READER_ERR er = mReader.LockTag(ant, (byte)targetLlockObj, (short)tartgetLockType, pwdb, (short)1000);
		Binder.restoreCallingIdentity(id);
		// SDK errors map to READER_STATE by numeric value; the tag and parameter calls in this
		// adapter all use this mapping.
		return UHFReader.READER_STATE.valueOf(er.value());
	}


	@Override
	public READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
		return LockTag(lockObjects, lockTypes, hexAccesspasswd);
	}

	/**
	 * Sends a kill command on antenna 1 with the given password, four zero bytes if it cannot be
	 * parsed, and a 1000 ms timeout, with the Binder identity cleared around the call.
	 */
	@Override
	public READER_STATE destroyTag(String hexAccesspasswd) {
		if( ! mConnected){
			Log.w(TAG,"destroyTag failed, reader is not connect.");
			return UHFReader.READER_STATE.INVALID_READER_HANDLE;
		}
		long id = Binder.clearCallingIdentity();

		int ant = 1;
		byte[] kpwdb = UHFReader.Str2Hex(hexAccesspasswd);
		kpwdb =  ((kpwdb == null) ? (new byte[4]) : kpwdb);

		READER_ERR er = mReader.KillTag(ant, kpwdb, (short)1000);

		Binder.restoreCallingIdentity(id);
		return UHFReader.READER_STATE.valueOf(er.value());
	}

	@Override
	public READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
		return destroyTag( hexAccesspasswd);
	}


	/**
	 * Returns the values held by the settings service, not values read from the module; null if
	 * the service throws.
	 */
	@Override
	public Map<String, Object> getAllParams() {
		try {
			return mSettingsService.getAllSettings();
		}catch (Exception e){
			Log.w(TAG,"Get all params  failed.",e);
		}
		return null;
	}

	/**
	 * Writes every byte of data at the address in the bank on antenna 1, passing the byte length
	 * to the SDK, then logs the request and the result.
	 */
	@Override
	public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
		if( ! mConnected){
			Log.w(TAG,"writeTagData failed, reader is not connect.");
			return UHFReader.READER_STATE.INVALID_READER_HANDLE;
		}
		int ant = 1;
		byte[] bytePasswd = UHFReader.Str2Hex(hexAccesspasswd);
		bytePasswd = (bytePasswd == null) ? (new byte[4]) : bytePasswd;
		int datalen = data.length;
		READER_ERR er = mReader.WriteTagData(ant, (char)bank, address, data, datalen, bytePasswd, (short)1000);

		Log.d(TAG, "writeTagData bank:= " + bank);
		Log.d(TAG, "writeTagData address:= " + address);
		Log.d(TAG, "writeTagData data:= " + HexUtil.bytesToHexString(data));
		Log.d(TAG, "writeTagData er:= " + er.name());
		return UHFReader.READER_STATE.valueOf(er.value());
	}

	@Override
	public READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
		return writeTagData( bank,  address,  data,  hexAccesspasswd);
	}

	/**
	 * Writes a new EPC of epcData.length bytes on antenna 1; the parsed password goes to the SDK
	 * unchanged, even when it is null.
	 */
	@Override
	public READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
		if( ! mConnected){
			Log.w(TAG,"writeTagEpcEx failed, reader is not connect.");
			return UHFReader.READER_STATE.INVALID_READER_HANDLE;
		}
		int ant = 1;
		int epclen = epcData.length;
		byte[] bytePasswd = UHFReader.Str2Hex(hexAccesspasswd);
		READER_ERR er = mReader.WriteTagEpcEx(ant, epcData, epclen, bytePasswd, (short)1000);
		Log.d(TAG, "writeTagEpcEx er = " + er.name());
		return UHFReader.READER_STATE.valueOf(er.value());
	}

	@Override
	public READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
		return writeTagEpcEx( epcData,  hexAccesspasswd);
	}

	/**
	 * Turns any exception from the reset sequence into false.
	 */
	@Override
	public boolean restoreDefaultSettings() {
		Log.w(TAG,"##--- Enter restore default settings...");
		try {
			boolean suc = doResetDefaultSettings();
			return suc;
		}catch (Exception e){
			Log.w(TAG,"unRegister listener failed.",e);
		}
		return false;
	}

	/**
	 * Builds module info only while connected, else returns null. When the UHFConstants device
	 * check passes and it supplies config entries, the first entry seeds the info; otherwise an
	 * empty UHFModuleInfo is used. The module type is the name stored by initReader, and the
	 * result is cached in mModuleInfo.
	 */
	@Override
	public UHFModuleInfo loadModuleInfo() {
		boolean available = mConnected;
		if (available) {
			UHFModuleInfo resInfo = new UHFModuleInfo();
			if (UHFConstants.isNewlandPDA()) {
				List<UHFConfigInfo> configInfos = UHFConstants.getNewlandUHFConfigs();
				if (configInfos != null && configInfos.size() > 0) {
					UHFConfigInfo config = configInfos.get(0);
					resInfo = new UHFModuleInfo(config);
				}
			}else{
				resInfo = new UHFModuleInfo();
			}
			String modelName = getUHFDeviceModel();
			resInfo.moduleType = modelName;
			UHFConstants.getDeviceAliaName(modelName);

			mModuleInfo = resInfo;
			return resInfo;
		}
		return null;
	}

	@Override
	public boolean isDeviceAvailable() {
		return mConnected;
	}


	@Override
	public String getUHFDeviceModel() {
		return mUHFDeviceModel;
	}

	/**
	 * Loads on first use and keeps the cached object afterwards, so it stays null until a call
	 * happens while connected and is not rebuilt after a later reconnect.
	 */
	@Override
	public UHFModuleInfo getUHFModuleInfo() {
		if (mModuleInfo == null) {
			loadModuleInfo();
		}
		return mModuleInfo;
	}

	@Override
	public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {
		mOnUHFDeviceStateChangeListener = stateListener;
	}

	/**
	 * Flashes a firmware file over a raw serial link while the SDK reader is closed, broadcasting
	 * progress intents, then in finally powers the module back up and reapplies parameters. Needs
	 * a live connection, a non-empty path and an existing file; returns OK_ERR only when progress
	 * reaches 1 with no error from the worker, IO_ERR otherwise.
	 */
	@Override
	public READER_STATE doUpdateFirmware(String romFilePath)  {
		if (mDevPath == null || !mConnected){
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		String serial_path = mDevPath;
		if (TextUtils.isEmpty(serial_path)) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		Log.d(TAG, "doUpdateFirmware: " + romFilePath);
		File romFile = new File(romFilePath);
		if (!romFile.exists()) {
			Log.d(TAG, "doUpdateFirmware file not exists: " + romFilePath);
			return READER_STATE.INVALID_PARA;
		}
		final String ROM_UPDATE_ACTION = "com.elmeno.intent.action.ROM_UPDATE";
		final  String EXTRA_PROGRESS =  "progress";
		final  String EXTRA_STATE = "state";
		Intent updateIntent = new Intent(ROM_UPDATE_ACTION);
		Reader.READER_ERR err = Reader.READER_ERR.MT_OK_ERR;
		String devstr = "";
		int baudrate = 115200;
		String serialportPath = mDevPath;
		int re = 0;
		linuxcomm lreader = null;
		String serialInfo = "";
		try {
			// 1. close serial port
			if (mRfidPower.GetType() != RfidPower.PDATYPE.NONE)
				serialportPath = mRfidPower.GetDevPath();
			// When the power object reports a type other than NONE, its own device path replaces
			// mDevPath for the flashing link; the SDK reader is closed so the port can be opened
			// directly.
			if(mReader !=null && (mConnected)){
				mReader.CloseReader();
			}
			mRfidPower.PowerUp();
			lreader = new linuxcomm();
			String[] parscom = null;
			// A path of the form device:baud is split; without a colon 115200 is used. Example:
			// P:921600 opens P at 921600.
			if (serialportPath.contains(":")) {
				parscom = serialportPath.split(":");
				devstr = parscom[0].trim();
				baudrate = Integer.parseInt(parscom[1]);
			} else
				devstr = serialportPath;

			serialInfo = "(" + devstr + " " + String.valueOf(baudrate) + ")";
			re = lreader.OpenComm(devstr, baudrate);
			// Returning here still runs the finally block, which powers the module up again and
			// reinitializes it.
			if (re != 0) {
				Log.w(TAG,"Open serial dev: " + devstr + ", failed: " + re + ", baudrate: " + baudrate);
				return READER_STATE.IO_ERR;
			}
			lreader.InitStream();
			// The updater reads and writes through these static streams, so they must be set
			// before the worker thread starts; finally closes them.
			R2000Command.is = lreader.getInputStream();
			R2000Command.os = lreader.getOutputStream();
			final float[] finalVal = new float[1];
			final READER_ERR[] suberr = new READER_ERR[1];
			suberr[0] = READER_ERR.MT_OK_ERR;
			// The update runs on its own thread, writing progress into finalVal[0] and failure
			// into suberr[0]; the one-element arrays let the anonymous Runnable share state with
			// this method.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						R2000Command.Updatebyserial(romFilePath,finalVal);
					} catch (Exception e){
						Log.w(TAG,"R2000Command.Updatebyserial failed.",e);
						suberr[0] = READER_ERR.MT_OTHER_ERR;
					}
				}
			}).start();
			// Polls every 500 ms: progress 0.42 is reported as 42 and broadcast once it is above
			// 0, and the loop ends when the worker flags an error or progress reaches 1.0.
			while (true) {
				err = suberr[0];
				if (err != READER_ERR.MT_OK_ERR){
					break;
				}
				float fprogress = finalVal[0];
				int progress = (int)(fprogress*100);
				Log.d(TAG, "Upgrade progress: " + progress);
				if (progress > 0){
					updateIntent.putExtra(EXTRA_PROGRESS, progress);
					updateIntent.putExtra(EXTRA_STATE, "processing");
					mContext.sendBroadcast(updateIntent);
				}
				if (fprogress >= 1) {
					break;
				}
				Thread.sleep(500);
			}
		} catch (Exception e) {
			err = READER_ERR.MT_OTHER_ERR;
			Log.w(TAG, "Update firmware failed,info: " + serialInfo, e);
		}finally {
			try {
				if (R2000Command.is != null) {
					R2000Command.is.close();
				}
				if (R2000Command.os != null) {
					R2000Command.os.close();
				}

				if (lreader != null)
					lreader.CloseStream();
			}catch (Exception e){
			}
			// Reconnects to mDevPath whatever the update outcome; mConnected then reflects whether
			// that power-on succeeded, and parameters are reapplied only if it did.
			mConnected = doPowerOn(mDevPath) == READER_STATE.OK_ERR;
			if (mConnected) {
				doInitReaderParams();
			}
		}
		// The final broadcast carries state fail or ok on the same intent, so the last progress
		// extra is still attached.
		if (err != READER_ERR.MT_OK_ERR) {
			updateIntent.putExtra(EXTRA_STATE, "fail");
			mContext.sendBroadcast(updateIntent);
			Log.w(TAG,"Update firmware failed, err: " + err.toString() + ", msg: " + serialInfo);
		}else{
			Log.w(TAG,"Update firmware success. err: " + err.toString());
			updateIntent.putExtra(EXTRA_STATE, "ok");
			mContext.sendBroadcast(updateIntent);
		}

		if (err == READER_ERR.MT_OK_ERR) {
			return READER_STATE.OK_ERR;
		} else {
			return READER_STATE.IO_ERR;
		}
	}

	@Override
	public void destroy() {
		// Powers down if connected, then ends the handler threads' loopers, releases the sound
		// pool and drops the state listener.
		if (mConnected) {
			disconnect();
		}
		if( mReadingHandlerThread != null ) {
			mReadingHandlerThread.quit();
		}
		if( mStopInventoryHandlerThread != null ) {
			mStopInventoryHandlerThread.quit();
		}
		if( mInventoryIntervalHandlerThread != null ) {
			mInventoryIntervalHandlerThread.quit();
		}
		if( soundPool != null ) {
			soundPool.release();
			soundPool = null;
		}
		mOnUHFDeviceStateChangeListener = null;
	}

	@Override
	public void setBatteryTemperature(int temperature) {
		super.setBatteryTemperature(temperature);
	}

	/**
	 * Opens the port and identifies the module. A path without a baud suffix is tried at 921600
	 * and then at 115200, e.g. P becomes P:921600 then P:115200; a path with a colon is used as
	 * given. On success the module name from the hardware details is stored in mUHFDeviceModel;
	 * any exception returns CMD_FAILED_ERR.
	 */
	private READER_STATE initReader(String devPath) {
		Log.d(TAG, "Enter init reader..." + devPath);
		int ant = 1;
		Reader.READER_ERR er = Reader.READER_ERR.MT_CMD_FAILED_ERR;
		try {

			if( ! devPath.contains(":")) {
				er = mReader.InitReader_Notype(devPath + ":" + BAUDRATE_921600, ant);
				Log.d(TAG, "Init reader: " + devPath + ":" + BAUDRATE_921600 + ", er: " + er.name());
				if( er != Reader.READER_ERR.MT_OK_ERR){
					er = mReader.InitReader_Notype(devPath + ":" + BAUDRATE_115200, ant);
					Log.d(TAG, "Init reader: " + devPath + ":" + BAUDRATE_115200 + ", er: " + er.name());
				}
			}else{
				er = mReader.InitReader_Notype(devPath, ant);
				Log.d(TAG, "Init reader: " + devPath + ", er: " + er.name());
			}
			if (er == Reader.READER_ERR.MT_OK_ERR) {
				Log.d(TAG,"Init reader success.");
				Reader.HardwareDetails val = new Reader.HardwareDetails(mReader);
				er = mReader.GetHardwareDetails(val);
				if (er == Reader.READER_ERR.MT_OK_ERR) {
					Log.d(TAG,"Read device type success.");
					mUHFDeviceModel = val.module.toString();

					Log.d(TAG,"Module_Type : " + val.module.toString());
					Log.d( TAG,"MaindBoard_Type : " + val.board.toString());
					Log.d( TAG,"Reader_Type : " + val.logictype.toString());
				}
			}
			Log.d(TAG,"Init reader state : " + er + "," + (er == READER_ERR.MT_OK_ERR));

			// If reading hardware details fails after a good init, that error is returned, so
			// doPowerOn treats the reader as not ready and powers it down.
			return READER_STATE.valueOf(er.value());
		} catch (Exception ex) {
			Log.w(TAG,"Init reader faild.",ex);
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Powers up and initializes; on any failure it closes the port and powers down again, so a
	 * failed connect leaves the module unpowered.
	 */
	private READER_STATE doPowerOn(String devPath) {

		//打开电源
		boolean blen = mRfidPower.PowerUp();

		READER_STATE state = blen ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;

		if (state == READER_STATE.OK_ERR) {
			state = initReader(devPath);
		}
		if (state != READER_STATE.OK_ERR) {
			if (mReader != null) {
				mReader.CloseReader();
			}
			blen = mRfidPower.PowerDown();
			Log.d(TAG, "Init reader failed,close reader port,blen: " + blen);
		}
		return state;
	}

	/**
	 * Stops reading first, outside the lock, then closes the port and cuts power under the adapter
	 * lock that startTagInventory also takes. Only the power-down result decides the returned
	 * state.
	 */
	private READER_STATE doPowerOff() {
		doStopReading();
		synchronized (this){
			if (mReader != null) {
				mReader.CloseReader();          //关闭串口
			}
			boolean blen = mRfidPower.PowerDown();          //关闭电源
			try {
				Log.d(TAG, "UHF disconnect complete,state : " + blen);
				READER_STATE state = blen ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;
				Log.d(TAG, "UHF pown off , state : " + state.toString());
				return state;
			} catch (Exception e) {
				Log.d(TAG,"Do disconnect failed.", e);
			}
			return READER_STATE.CMD_FAILED_ERR;
		}
	}

	/**
	 * Sets TAG_SEARCH_MODE to 0 on the module, then passes this adapter to the settings service so
	 * it can apply stored parameters. The ParamSet result is not checked; only an exception makes
	 * this return CMD_FAILED_ERR.
	 */
	private READER_STATE doInitReaderParams() {

		Log.d(TAG, "Do init reader params...");
		try {
			int[] value = new int[1];
			value[0] = 0;

			mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, value);
			mSettingsService.effectParams(this);
			return READER_STATE.OK_ERR;
		} catch (Exception ex) {
			Log.d( TAG,"Init uhf reader params failed.",ex);
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * The worker in startInventoryInterval loops while mInventoryInterval is above 0; the flag
	 * keeps a second worker from starting.
	 */
	private boolean mIsInvetoryInterval = false;
	private long mInventoryInterval = 0;

	/**
	 * Starts only while an inventory is running and no worker exists. Each round stops reading,
	 * sleeps mInventoryInterval ms and starts again, e.g. 1000 gives one-second pauses between
	 * runs; stopInventoryInterval ends the loop after the current sleep by setting the interval to
	 * 0.
	 */
	private void startInventoryInterval(){
		if( ! isInInventory()){
			return;
		}
		if (mIsInvetoryInterval){
			return;
		}
		mIsInvetoryInterval = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (mInventoryInterval > 0) {
						doStopReading();
						Log.d(TAG, "Start inventory interval: " + mInventoryInterval + "ms.");
						Thread.sleep(mInventoryInterval);
						doTagInventory();
					}
				}catch (Exception e){

				}
				mIsInvetoryInterval = false;
			}
		}).start();
	}

	private void stopInventoryInterval(){
		mInventoryInterval = 0;
		Log.d(TAG,"Stop inventory interval.");
	}

	/**
	 * Picks the mode from the settings service, checking smart first, then quick, else normal.
	 * Smart and quick start at once and return the SDK result; normal only posts the first read
	 * message and returns OK_ERR, with errors surfacing later through retryInventory.
	 */
	private READER_STATE doTagInventory() {
		READER_STATE er = READER_STATE.OK_ERR;
		boolean isSmartMode = mSettingsService.isSmartMode();
		boolean isQuickMode = mSettingsService.isQuickMode();
		if (isSmartMode) {
			er = doInventoryBySmartMode();
		} else if (isQuickMode) {
			er = doInventoryByQuickMode();
		} else {
			mOperHandler.sendEmptyMessage(OperateHandler.MSG_START_READING_BY_NORMAL);
		}
		return er;
	}

	/**
	 * Starts continuous reading on antenna 1 and, on success, posts the quick-mode polling loop to
	 * the reading thread. On failure the SDK error is returned and nothing is posted; if quick
	 * mode was switched off in the meantime, nothing starts and OK_ERR is returned.
	 */
	private READER_STATE doInventoryByQuickMode() {
		READER_STATE ret_er = READER_STATE.OK_ERR;
		int[] uants = new int[]{1};
		boolean quickMode = mSettingsService.isQuickMode();
		if (quickMode) {
			int option = getInventoryOption();
			READER_ERR er = mReader.AsyncStartReading(uants, uants.length, option);
			Log.d(TAG,"Inventory by QuickMode start, er: " + er.toString() + ",option: " + option);
			if( er != READER_ERR.MT_OK_ERR ) {
			    ret_er = READER_STATE.valueOf(er.value());
            }else{
				mOperHandler.sendEmptyMessage(OperateHandler.MSG_START_READING_BY_QUICK_MODE);
			}
		}

		return ret_er;
	}

	/**
	 * Smart mode delivers tags through the RL callback instead of a polling loop. The
	 * INV_SMART_MODE setting is matched against IT_MODE ordinals, and a value matching none of the
	 * listed modes keeps IT_MODE_CT. READING is set only when the SDK accepts the start; a refusal
	 * is logged with the SDK's detailed error text and returned.
	 */
	private READER_STATE doInventoryBySmartMode() {
		boolean isSmartMode = mSettingsService.isSmartMode();
		if (isSmartMode) {
			if (!mHasListenerRegisted) {
				mReader.addReadListener(RL);
				mReader.addReadExceptionListener(REL);
				mHasListenerRegisted = true;
			}
			Map<String, Object> settings = mSettingsService.getAllSettings();
			int iSmartmode = (int) settings.get("INV_SMART_MODE");
			Reader.IT_MODE enumSmartMode = Reader.IT_MODE.IT_MODE_CT;
			if (iSmartmode == Reader.IT_MODE.IT_MODE_CT.ordinal()) {
				enumSmartMode = Reader.IT_MODE.IT_MODE_CT;
			}
			if (iSmartmode == Reader.IT_MODE.IT_MODE_S2.ordinal()) {
				enumSmartMode = Reader.IT_MODE.IT_MODE_S2;
			}
			if (iSmartmode == Reader.IT_MODE.IT_MODE_E7.ordinal()) {
				enumSmartMode = Reader.IT_MODE.IT_MODE_E7;
			}
			if (iSmartmode == Reader.IT_MODE.IT_MODE_E7v2.ordinal()) {
				enumSmartMode = Reader.IT_MODE.IT_MODE_E7v2;
			}
			if (iSmartmode == Reader.IT_MODE.IT_MODE_E7CT.ordinal()) {
				enumSmartMode = Reader.IT_MODE.IT_MODE_E7CT;
			}
			int[] uants = new int[]{
					1
			};
			int option = getInventoryOption();
			Log.d(TAG,"Start doInventoryBySmartMode...");
			READER_ERR er = mReader.AsyncStartReading_IT(enumSmartMode, uants, uants.length, option);
			Log.d(TAG,"Do start inventory,AsyncStartReading_IT,smart_mode: " + enumSmartMode + ", option: " + option + ", err: " + er.toString());
			if (er != READER_ERR.MT_OK_ERR) {
				ErrInfo ei = new ErrInfo();
				mReader.GetLastDetailError(ei);
				Log.w(TAG,"Inventory by smart mode failed: " + ei.errstr);
			} else {
				mReadingState = ReadingState.READING;
			}
			// The stamp stays until doStopReading resets it to 0.
			if (mStartReadTime == 0) {
				mStartReadTime = System.currentTimeMillis();
			}
			return READER_STATE.valueOf(er.value());
		}
		return READER_STATE.CMD_FAILED_ERR;
	}


	/**
	 * Low byte of the option word built by getInventoryOption; stopTagInventory resets it to 0.
	 */
	private int mInvPercent = 0;
	/**
	 * Builds a flag byte from settings: 0x02 when INV_FIELD_RSSI is non-zero, 0x08 for
	 * INV_FIELD_FREQUENCE, 0x40 for INV_FIELD_PROTOCAL and 0x80 when embedded data is configured;
	 * 0x01 and 0x04 are never set. The flags form the high byte and mInvPercent the low byte.
	 * Example: RSSI and frequency on with percent 0 give 0x0A and option 0x0A00; on an isSLR1200
	 * model 0x10 is added, giving 0x0A10.
	 */
	private int getInventoryOption() {
		Map<String, Object> settings  = mSettingsService.getAllSettings();
		int rssi =  settings.containsKey("INV_FIELD_RSSI") ? (int) settings.get("INV_FIELD_RSSI") : 0;
		int frequnce = settings.containsKey("INV_FIELD_FREQUENCE") ? (int) settings.get("INV_FIELD_FREQUENCE") : 0;
		int protocal =  settings.containsKey("INV_FIELD_PROTOCAL") ? (int) settings.get("INV_FIELD_PROTOCAL") : 0;

		boolean embedDataOn = isEmbedEnable();

		boolean readcount = false;
		boolean brssi = rssi != 0;
		boolean readant = false;
		boolean bfrequnce = frequnce != 0;
		boolean bprotocal = protocal != 0;

		int metaflag = 0;
		if (readcount) {
			metaflag |= 0x01;
		}
		if (brssi) {
			metaflag |= 0x02;
		}
		if (readant) {
			metaflag |= 0x04;
		}
		if (bfrequnce) {
			metaflag |= 0x08;
		}
		if (bprotocal) {
			metaflag |= 0x40;
		}
		if (embedDataOn) {
			metaflag |= 0x80;
		}
		Log.d(TAG,"readcount:" + readcount + ", brssi:" + brssi + ", readant:" + readant +", bfrequnce:" + bfrequnce + ", bprotocal:" + bprotocal + ", embedDataOn:" + embedDataOn);
		int option = 0x0000;
		option = ((metaflag << 8) | mInvPercent);
		Log.d(TAG,"--Inventory percent: " + mInvPercent);
		if (UHFConstants.isSLR1200(mUHFDeviceModel)) {
			option |= 0x10;
		}

		return option;
	}

	/**
	 * True only when the stored TAG_EMBEDEDDATA JSON parses and has bytecnt above 0; a missing
	 * setting or unparsable text yields false.
	 */
	private boolean isEmbedEnable() {
		try {
			Map<String, Object> settings = mSettingsService.getAllSettings();
			String sValue = (String) settings.get("TAG_EMBEDEDDATA");
			JSONObject jsItem = new JSONObject(sValue);
			int bank = jsItem.optInt("bank");
			String accessPwd = jsItem.optString("accesspwd");
			int bytecnt = jsItem.optInt("bytecnt");
			int startaddr = jsItem.optInt("startaddr");
			if (bytecnt <= 0) {
				return false;
			}
			return true;
		}catch (Exception e){
		}
		return false;
	}

	/**
	 * One round of the normal-mode loop on the reading thread: a blocking inventory on antenna 1
	 * for INV_TIME_OUT ms (default 50), a fetch of each tag found, delivery, and a repost of
	 * itself after INV_INTERVAL ms (default 50). An SDK error hands over to retryInventory without
	 * reposting; an exception is logged and the loop still reposts.
	 */
	private void doStartReadingByNormalMode() {
		// Checked on entry, so a round that was already queued before doStopReading still ends the
		// loop.
		if( mForceStoped){
			Log.d(TAG,"Reading is stoped.");
			mReadingState = ReadingState.IDLE;
			return;
		}
		try {
			if (mStartReadTime == 0) {
				mStartReadTime = System.currentTimeMillis();
			}
			Reader.TAGINFO[] tagInfos = null;
			int[] uants = new int[]{1};
			int[] tagcnt = new int[1];
			tagcnt[0] = 0;
			long readTimeout = mSettingsService.getLongParamValue("INV_TIME_OUT",
					"PARAM_INV_TIME_OUT", 50L);
			READER_ERR er = mReader.TagInventory_Raw(uants, uants.length, (short) readTimeout, tagcnt);
			// READING is set even when the call failed, so isInInventory stays true during
			// retries.
			mReadingState = ReadingState.READING;
			if (er != READER_ERR.MT_OK_ERR) {
				Log.w(TAG,"Reading error : er = " + er.name());
				retryInventory();
				return;
			} else if (tagcnt[0] > 0) {

				int tagCount = tagcnt[0];
				tagInfos = new Reader.TAGINFO[tagCount];

				// If a fetch fails midway the loop stops and the remaining slots stay null;
				// sendResult keeps those nulls in place.
				for (int i = 0; i < tagCount; i++) {
					Reader.TAGINFO tfs = new Reader.TAGINFO(mReader);
					// With the SCAN_ALPS_ANDROID_CUIUS2 power type, a 10 ms pause precedes each
					// fetch.
					if( mRfidPower.GetType() == RfidPower.PDATYPE.SCAN_ALPS_ANDROID_CUIUS2 ){
						try {
							Thread.sleep(10);
						}catch (InterruptedException e){
							e.printStackTrace();
						}
					}
					er = mReader.GetNextTag(tfs);
					if (er != READER_ERR.MT_OK_ERR) {
						Log.w(TAG, "--GetNextTag failed, er: " + er.name());
						break;
					}
					String epcstr = (tfs.EpcId == null ? null : Reader.bytes_Hexstr(tfs.EpcId));
					if( epcstr.length() < 24){
						epcstr = String.format("%-" + 24 + "s", epcstr);
					}
					if (er == READER_ERR.MT_OK_ERR) {
						tagInfos[i] = tfs;
					}
				}
				promptAndSendResult(tagInfos);
				// When isOEMGuangZhouFuLe() holds, one batch of tags stops the inventory and the
				// round is not reposted.
				if (isOEMGuangZhouFuLe()){
					stopTagInventory();
					return;
				}
			}
		} catch (Exception ex) {
			Log.w(TAG,"Start reading failed.",ex);
		}
		long intevalTime = mSettingsService.getLongParamValue("INV_INTERVAL",
				"PARAM_INV_INTERVAL_TIME", 50L);
		mOperHandler.sendEmptyMessageDelayed(OperateHandler.MSG_START_READING_BY_NORMAL, intevalTime);
	}

	/**
	 * Quick-mode counterpart of the normal loop: the module reads continuously after
	 * AsyncStartReading, and each round only drains the buffered tags, counted by
	 * AsyncGetTagCount, before reposting itself after INV_INTERVAL ms (default 50).
	 */
	private void doStartReadingByQuickMode() {
		if( mForceStoped){
			Log.d(TAG,"Reading is stoped.");
			mReadingState = ReadingState.IDLE;
			return;
		}
		try {
			if (mStartReadTime == 0) {
				mStartReadTime = System.currentTimeMillis();
			}
			Reader.TAGINFO[] tagInfos = null;
			int[] uants = new int[]{1};
			int[] tagcnt = new int[1];
			tagcnt[0] = 0;
			long readTimeout = mSettingsService.getLongParamValue("INV_TIME_OUT",
					"PARAM_INV_TIME_OUT", 50L);

			READER_ERR er = mReader.AsyncGetTagCount(tagcnt);
			mReadingState = ReadingState.READING;
			if (er != READER_ERR.MT_OK_ERR) {
				Log.w(TAG,"Reading error : er = " + er.name());
				retryInventory();
				return;
			} else if (tagcnt[0] > 0) {
				int tagCount = tagcnt[0];
				tagInfos = new Reader.TAGINFO[tagCount];
				for (int i = 0; i < tagCount; i++) {
					Reader.TAGINFO tfs = new Reader.TAGINFO(mReader);
					er = mReader.AsyncGetNextTag(tfs);
					if (er != READER_ERR.MT_OK_ERR) {
						Log.w(TAG,"--AsyncGetNextTag failed, er: " + er.name());
						break;
					}
					String epcstr = (tfs.EpcId == null ? null : Reader.bytes_Hexstr(tfs.EpcId));
					if( epcstr.length() < 24){
						epcstr = String.format("%-" + 24 + "s", epcstr);
					}
					if (er == READER_ERR.MT_OK_ERR) {
						tagInfos[i] = tfs;
					}
				}
				promptAndSendResult(tagInfos);
				if (isOEMGuangZhouFuLe()){
					stopTagInventory();
					return;
				}
			}
		} catch (Exception ex) {
			Log.w(TAG,"Start reading failed.",ex);
		}
		long intevalTime = mSettingsService.getLongParamValue("INV_INTERVAL",
				"PARAM_INV_INTERVAL_TIME", 50L);
		mOperHandler.sendEmptyMessageDelayed(OperateHandler.MSG_START_READING_BY_QUICK_MODE, intevalTime);
	}

	/**
	 * Escalating recovery called from the read loops on SDK errors. Failures 1 to 6 each restart
	 * the inventory, raising mTryInventoryFailCount to 6; the seventh sees 6 > 5, power-cycles the
	 * module and resets that count. After four power cycles mTryPowOnOffCount is 4, and the next
	 * escalation stops the inventory and resets it. Any exception ends the attempt without a log.
	 */
	private void retryInventory(){
		try {
			final int MAX_INV_FAIL_COUNT = 5;
			final int MAX_POWER_ON_OFF_COUNT = 3;
			if (mTryInventoryFailCount > MAX_INV_FAIL_COUNT) {
				Log.w(TAG,"-- mTryInventoryFailCount > MAX_INV_FAIL_COUNT : " + MAX_INV_FAIL_COUNT);
				if  (mTryPowOnOffCount > MAX_POWER_ON_OFF_COUNT){
					Log.w(TAG,"-- mTryPowOnOffCount > MAX_POWER_ON_OFF_COUNT : " + MAX_POWER_ON_OFF_COUNT + ", will stop inventory.");
					stopTagInventory();
					mTryPowOnOffCount = 0;
					return;
				}
				Log.w(TAG,"Inventory error, try Power off / on switch.");
				// The power cycle runs on the reading thread: disconnect stops reading, which sets
				// mForceStoped, and powers off, then connect reopens mDevPath after 500 ms; this
				// branch does not start reading again itself.
				disconnect();
				Thread.sleep(500);
				connect(mDevPath);
				mTryPowOnOffCount ++;
				mTryInventoryFailCount = 0;
			} else {
				Log.w(TAG,"Inventory error, try restart inventory.");
				mTryInventoryFailCount ++;
				// The stop is posted to the stop thread, then after 50 ms the flag is cleared and
				// reading starts again on this thread; the pause gives doStopReading, which sets
				// the flag, time to run before it is cleared.
				mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
				Thread.sleep(50);
				mForceStoped = false;
				doTagInventory();
			}
		}catch (Exception e){}
	}

	/**
	 * Stops whichever mode the settings service reports at this moment. It first resets the
	 * session time, sets the stop flag and removes pending read rounds, so a round already running
	 * ends at its next entry check.
	 */
	private void doStopReading() {

		Log.d(TAG,"Enter doStopReading...");
		mStartReadTime = 0;
		mForceStoped = true;
		if (mOperHandler != null) {
			mOperHandler.removeMessages(OperateHandler.MSG_START_READING_BY_NORMAL);
			mOperHandler.removeMessages(OperateHandler.MSG_START_READING_BY_QUICK_MODE);
		}
		Reader.READER_ERR er = null;

		boolean isSmartMode = mSettingsService.isSmartMode();
		if (isSmartMode) {
			// In smart mode the read listeners are removed and Reset_IT is called on every stop.
			er = mReader.AsyncStopReading_IT();
			mReader.removeReadListener(RL);
			mReader.removeReadExceptionListener(REL);
			mReader.Reset_IT();
			mHasListenerRegisted = false;
		} else if (mSettingsService.isQuickMode()) {
			Log.d(TAG, "stop---");
			er = mReader.AsyncStopReading();
		} else {
			er = mReader.StopReading();
		}
		// IDLE is set whatever the SDK returned.
		mReadingState = ReadingState.IDLE;
		Log.d(TAG,"Do stop reading complete,state : " + er+ "," + (er ==  READER_ERR.MT_OK_ERR));
	}

	/**
	 * Restore sequence: disconnect, clear the saved settings, power-cycle through PowerSwitch with
	 * 200 ms waits, then reconnect to the previous path so defaults apply. If the reader was not
	 * connected beforehand, clearing alone decides the result.
	 */
	private boolean doResetDefaultSettings() {
		boolean suc = false;
		try {
			String devPath = mDevPath;
			boolean wasConnected = mConnected;
			READER_STATE er = READER_STATE.OK_ERR;
			if (mConnected) {
				er = disconnect();
			}
			// If disconnect failed, the saved settings are kept and that failed state becomes the
			// result.
			if (er == READER_STATE.OK_ERR) {
				suc = mSettingsService.clearSavedUHFSettings();
				if (suc && wasConnected) {
					PowerSwitch.powerOff();
					Thread.sleep(200);
					PowerSwitch.powerOn();
					Thread.sleep(200);
					er = connect(devPath);
					Log.d(TAG, "Reconnect on restore default, state: " + er.name());
				} else if (!suc) {
					er = READER_STATE.CMD_FAILED_ERR;
				}
			}
			Log.d(TAG, "Reset default settings complete, state: " + er.name());
			// A failed reconnect after a successful clear still makes the restore return false.
			suc = er == READER_STATE.OK_ERR;
			// The state listener is told 1 only on a successful restore with a reconnect.
			if (mOnUHFDeviceStateChangeListener != null && suc && wasConnected) {
				mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, UHFManager.UHF_STATE_CONNECTED);
			}
			return suc;
		} catch (Exception e) {
			Log.w(TAG,"Do reset default settings failed.", e);
		}
		return false;
	}

	/**
	 * Smart-mode callback from the SDK: each batch goes straight to the result sender, and when
	 * isOEMGuangZhouFuLe() holds, the first batch stops the inventory.
	 */
	ReadListener RL = new ReadListener() {
		@Override
		public void tagRead(Reader r, Reader.TAGINFO[] tag) {
			promptAndSendResult(tag);
			if (isOEMGuangZhouFuLe()){
				try {
					stopTagInventory();
				}catch (Exception e){}
			}
		}

	};

	/**
	 * Only logs; a smart-mode read error does not reach retryInventory.
	 */
	ReadExceptionListener REL = new ReadExceptionListener() {
		@Override
		public void tagReadException(Reader reader, Reader.READER_ERR re) {

			Log.w(TAG,"Read tag exeception: " + re.toString());
		}
	};

	/**
	 * Converts SDK tags to TagInfo, replacing a null protocol with SL_TAG_PROTOCOL_NONE and
	 * mapping it by numeric value. Null entries and entries that fail to convert stay null at the
	 * same index, so the output keeps the input length. The Bundle carries mStartReadTime under
	 * extra_start_reading_time.
	 */
	private void sendResult(Reader.TAGINFO[] tags) {
		if (tags == null || tags.length == 0) {
			return;
		}
		// Shallow copy: the TAGINFO objects are shared, so the protocol replacement below writes
		// into the caller's objects.
		Reader.TAGINFO[] newTags = Arrays.copyOf(tags,tags.length);
		TagInfo[] nls_TagInfos = new TagInfo[newTags.length];

		for (int i = 0;i < newTags.length;i++){
			Reader.TAGINFO tag = newTags[i];
			try {
				if (tag != null) {
					tag.protocol = (tag.protocol == null ? Reader.SL_TagProtocol.SL_TAG_PROTOCOL_NONE : tag.protocol);
					TagInfo.SL_TagProtocol nls_TagProtocol = TagInfo.SL_TagProtocol.valueOf(tag.protocol.value());
					TagInfo nls_Tag = new TagInfo(tag.AntennaID, tag.Frequency, tag.TimeStamp, tag.EmbededDatalen, tag.EmbededData, tag.Res, tag.Epclen, tag.PC, tag.CRC, tag.EpcId, tag.Phase, nls_TagProtocol, tag.ReadCnt, tag.RSSI);
					nls_TagInfos[i] = nls_Tag;
				}
			}catch (Exception e){
				Log.w(TAG,"Parse taginfo failed.",e);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putLong( "extra_start_reading_time",mStartReadTime);

		mResultSender.sendResult( nls_TagInfos ,bundle );
	}

	/**
	 * Plays sample id 1 at the ring stream's current-to-maximum volume ratio, e.g. volume 5 of 7
	 * gives about 0.71 on both channels; soundPool must have been created by ready().
	 */
	private void performPrompt() {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_RING);
		float volumnRatio = audioCurrentVolumn/audioMaxVolumn;
		soundPool.play(1,volumnRatio,volumnRatio,0,0,1);
	}

	/**
	 * Only delivers non-empty batches; it plays no sound.
	 */
	private void promptAndSendResult(Reader.TAGINFO[] tagInfos) {
		if( tagInfos != null && tagInfos.length > 0 ) {
			sendResult(tagInfos);
		}
	}

	/**
	 * Maps the string keys used by getParam to SDK parameter ids; an unknown key gives null, which
	 * loadIntArrayParamsModule turns into CMD_FAILED_ERR.
	 */
	private Reader.Mtr_Param getMtrParamKey(String uhfParamKey){
		if(  "POTL_GEN2_SESSION".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
		}
		if(  "POTL_GEN2_Q".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
		}
		if(  "POTL_GEN2_TAGENCODING".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
		}
		if(  "POTL_GEN2_MAXEPCLEN".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
		}
		if(  "RF_ANTPOWER".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
		}
		if(  "RF_MAXPOWER".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
		}
		if(  "RF_MINPOWER".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
		}
		if(  "TAG_FILTER".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
		}
		if(  "TAG_EMBEDEDDATA".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
		}
		if(  "READER_CONN_ANTS".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
		}
		if(  "READER_AVAILABLE_ANTPORTS".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
		}
		if(  "READER_IS_CHK_ANT".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
		}
		if(  "READER_IP".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_READER_IP;
		}
		if(  "FREQUENCY_REGION".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
		}
		if(  "FREQUENCY_HOPTABLE".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
		}
		if(  "POTL_GEN2_BLF".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
		}
		if(  "POTL_GEN2_WRITEMODE".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
		}
		if(  "POTL_GEN2_TARGET".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
		}
		if(  "TAGDATA_UNIQUEBYANT".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
		}
		if(  "TAGDATA_UNIQUEBYEMDDATA".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
		}
		if(  "TAGDATA_RECORDHIGHESTRSSI".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
		}
		if(  "RF_HOPTIME".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
		}
		if(  "RF_LBT_ENABLE".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
		}
		if(  "POTL_ISO180006B_BLF".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
		}
		if(  "POTL_GEN2_TARI".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
		}
		if(  "TAG_SEARCH_MODE".equals(uhfParamKey) ){
			return Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE;
		}
		return null;
	}

	/**
	 * Runs reading work on the looper it is given: normal and quick rounds repost themselves,
	 * interval messages alternate stop and start, and a restart stops, waits and starts again.
	 */
	private class OperateHandler extends Handler {

		public static final int MSG_START_READING_BY_NORMAL = 1;
		public static final int MSG_START_READING_BY_QUICK_MODE = 2;

		public static final int MSG_START_START_INVENTORY_INTERVAL = 3;
		public static final int MSG_RESTART_INVENTORY = 4;

		public OperateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_START_READING_BY_NORMAL:
					doStartReadingByNormalMode();
					break;
				case MSG_START_READING_BY_QUICK_MODE:
					doStartReadingByQuickMode();
					break;
				// Each message flips between reading and pausing and schedules the next, so with
				// an interval of 500 the reader runs 500 ms, pauses 500 ms, and so on until
				// mInventoryInterval is 0.
				case MSG_START_START_INVENTORY_INTERVAL:
					if (isInInventory()) {
						doStopReading();
					}else{
						doTagInventory();
					}
					if( mInventoryInterval > 0){
						Log.d(TAG, "Do inventory interval: " + mInventoryInterval + "ms.");
						sendEmptyMessageDelayed(MSG_START_START_INVENTORY_INTERVAL, mInventoryInterval);
					}
					break;
				// A restart waits 200 ms on this thread between stop and start; exceptions are
				// dropped.
				case MSG_RESTART_INVENTORY:
					try {
						Log.d(TAG, "---Begin restart inventory------");
						doStopReading();
						Thread.sleep(200);
						doTagInventory();
					} catch (Exception e) {

					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Created in ready() and null until then.
	 */
	private OperateHandler mOperHandler;
	private HandlerThread mStopInventoryHandlerThread;
	private StopInventoryHandler mStopInventoryHandler;

	private OperateHandler mInventoryIntervalHandler;
	private HandlerThread mInventoryIntervalHandlerThread;

	/**
	 * Runs doStopReading on its own looper, so stop requests from any thread do not wait behind
	 * queued reading rounds.
	 */
	private class StopInventoryHandler extends Handler{

		public static final int MSG_STOP_INVENTORY = 1;
		public StopInventoryHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what){
				case MSG_STOP_INVENTORY:
					doStopReading();
					break;
				default:break;
			}
		}
	}

	/**
	 * Baud rates initReader tries, in this order, for a path with no baud suffix.
	 */
	private final  String BAUDRATE_921600 = "921600";
	private final  String  BAUDRATE_115200 = "115200";

	private JSONArray mDefaultPolicyData;

	/**
	 * Dispatches by key to a module setter or to helpers that write back through the settings
	 * service. Every if is checked in turn; the result stays INVALID_PARA for an unknown key or
	 * when a branch throws before assigning. Comma lists become int arrays, JSON values go to the
	 * structure setters.
	 */
	@Override
	public UHFReader.READER_STATE setParam(String paramKey, String subParamName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("paramKey:%s,subParamName:%s,sValue:%s", paramKey, subParamName, sValue));
		if( ! mConnected){
			Log.w(TAG,"setparam failed, reader is not connect.");
			return UHFReader.READER_STATE.INVALID_READER_HANDLE;
		}
		UHFReader.READER_STATE state = UHFReader.READER_STATE.INVALID_PARA;
		try {
			if( paramKey.equals("POTL_GEN2_SESSION") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION,iValueArray);
			}

			if( paramKey.equals("POTL_GEN2_Q") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q,iValueArray);
				Log.d(TAG,"set MTR_PARAM_POTL_GEN2_Q,value: " + Arrays.toString(iValueArray) + ",state: " + state.toString());
			}

			if( paramKey.equals("POTL_GEN2_TAGENCODING") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING,iValueArray);
			}

			if( paramKey.equals("POTL_GEN2_MAXEPCLEN") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN,iValueArray);
			}

			if( paramKey.equals("RF_ANTPOWER") ){
				state =	set_PARAM_RF_ANTPOWER(sValue);
			}

			if( paramKey.equals("TAG_FILTER") ){
				state =	set_PARAM_TAG_FILTER(subParamName,sValue);
			}

			if( paramKey.equals("TAG_EMBEDEDDATA") ){
				state =	set_PARAM_TAG_EMBEDEDDATA(subParamName,sValue);
			}

			if( paramKey.equals("TAG_INVPOTL") ){
				state =	set_PARAM_TAG_INVPOTL(subParamName,sValue);
			}

			if( paramKey.equals("READER_IS_CHK_ANT") ){
				int[] iValueArray =UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT,iValueArray);
			}
			if( paramKey.equals("READER_IP") ){
				state =	set_PARAM_READER_IP(subParamName,sValue);
			}

			if( paramKey.equals("FREQUENCY_REGION") ){
				state =	set_FREQUENCY_REGION(subParamName,sValue);
			}

			if( paramKey.equals("FREQUENCY_HOPTABLE") ){
				state =	set_FREQUENCY_HOPTABLE(subParamName,sValue);
			}

			if( paramKey.equals("POTL_GEN2_BLF") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF,iValueArray);
			}

			if( paramKey.equals("POTL_GEN2_WRITEMODE") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE,iValueArray);
			}

			if( paramKey.equals("POTL_GEN2_TARGET") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET,iValueArray);
			}

			if( paramKey.equals("TAGDATA_UNIQUEBYANT") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT,iValueArray);
			}

			if( paramKey.equals("TAGDATA_UNIQUEBYEMDDATA") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA,iValueArray);
			}

			if( paramKey.equals("TAGDATA_RECORDHIGHESTRSSI") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI,iValueArray);
			}

			if( paramKey.equals("RF_HOPTIME") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME,iValueArray);
			}

			if( paramKey.equals("RF_LBT_ENABLE") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE,iValueArray);
			}

			if( paramKey.equals("POTL_GEN2_TARI") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI,iValueArray);
			}

			if( paramKey.equals("TAG_SEARCH_MODE") ){
				int[] iValueArray = UHFConstants.convertToIntArray(sValue,",");
				state =	setIntArrayParam(paramKey,Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE,iValueArray);
			}

			// Applied only for an isSIM7100 model; on other models the key leaves INVALID_PARA.
			if( paramKey.equals("INV_SMART_MODE_PARAMS")) {
				if (UHFConstants.isSIM7100(mUHFDeviceModel)){
					state = set_SmartMode_Params("PARAM_INV_SMART_MODE_PARAMS",sValue);
				}
			}

			if( paramKey.equals("INV_QUICK_MODE")) {
				state = set_PARAM_INV_QUICK_MODE( subParamName,sValue);
			}

			if( paramKey.equals("INV_QUICK_MODE_EX")) {
				state = set_INV_QUICK_MODE_EX( subParamName,sValue);
			}

			if( paramKey.equals("INV_POLICY") ) {
				state = set_INV_POLICY("PARAM_INV_POLICY",sValue);
			}
			// The update holds the adapter lock, so startTagInventory and doPowerOff wait until it
			// finishes.
			if( paramKey.equals("FIRMWARE_UPDATE") ) {
				synchronized (this){
					String romFilePath = sValue;
					state = doUpdateFirmware(romFilePath);
				}
			}

			if( paramKey.equals("FAST_ID") ) {
				state = set_FAST_ID_param(sValue);
			}

			if( paramKey.equals("INV_CLEAR_CACHE")){
				state = clear_INV_CACHE(sValue);
			}

		} catch (Exception ex) {

		}

		return state;
	}

	/**
	 * Reads current values from the module and falls back to sDefValue when a read fails or the
	 * key is unknown. Int-array keys are primed with -1 or 0 before the SDK read; TEMPTURE returns
	 * null on a failed read instead of the default, and INV_POLICY_DATA returns the constructor's
	 * policy table.
	 */
	@Override
	public String getParam(String paramKey, String subParamName ,String sDefValue) {
		String sValue = sDefValue;
		try {
			int[] outArrayDatas = null;
			if( "POTL_GEN2_SESSION".equals(paramKey) || "POTL_GEN2_Q".equals(paramKey)
					|| "POTL_GEN2_TAGENCODING".equals(paramKey)
					|| "POTL_GEN2_MAXEPCLEN".equals(paramKey)
					|| "POTL_GEN2_BLF".equals(paramKey) || "POTL_GEN2_WRITEMODE".equals(paramKey)
					|| "POTL_GEN2_TARGET".equals(paramKey) || "TAGDATA_UNIQUEBYANT".equals(paramKey)
					|| "TAGDATA_UNIQUEBYEMDDATA".equals(paramKey)
					|| "TAGDATA_RECORDHIGHESTRSSI".equals(paramKey) || "POTL_ISO180006B_BLF".equals(paramKey)
					|| "POTL_GEN2_TARI".equals(paramKey) ) {
				outArrayDatas = new int[]{
						-1
				};
			}

			if( "RF_MAXPOWER".equals(paramKey) || "RF_MINPOWER".equals(paramKey)
					|| "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "TAG_SEARCH_MODE".equals(paramKey) ) {
				outArrayDatas = new int[1];
			}

			if (outArrayDatas != null) {
				READER_STATE er = loadIntArrayParamsModule(paramKey, subParamName, outArrayDatas);
				if (er == READER_STATE.OK_ERR) {
					String result = UHFConstants.converToString(outArrayDatas);
					sValue = result == null ? sValue : result;
				}
			}

			if ("RF_ANTPOWER".equals(paramKey)) {
				sValue = load_PARAM_RF_ANTPOWER_Module();
			}
			if ("TAG_FILTER".equals(paramKey)) {
				sValue = load_PARAM_TAG_FILTER_Module();
			}
			if ("TAG_EMBEDEDDATA".equals(paramKey)) {
				sValue = load_PARAM_TAG_EMBEDEDDATA_Module();
			}
			if ("READER_CONN_ANTS".equals(paramKey)) {
				sValue = load_PARAM_READER_CONN_ANTS_Module();
			}
			if ("READER_IP".equals(paramKey)) {
				sValue = load_PARAM_READER_IP_Module();
			}
			if ("FREQUENCY_REGION".equals(paramKey)) {
				sValue = load_PARAM_FREQUENCY_REGION_Module();
			}
			if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
				sValue = load_PARAM_FREQUENCY_HOPTABLE_Module();
			}
			// The antenna count is fixed at 1, matching the single antenna every call here uses.
			if ("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(subParamName)) {
				sValue = "1";
			}
			if ("REGION_CERTIFICATION".equals(paramKey) ){
				sValue = load_Region_Verification_Module();
			}

			if ("MODULE_INFO".equals(paramKey) ){

				sValue =  load_Hardware_Module_Info();
                Log.i(TAG, "getParam: " + String.format("module_info:%s end", sValue));
			}
			if ("TEMPTURE".equals(paramKey) ){
				try {
					int[] val = new int[1];
					val[0] = 0;
					READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE, val);
					if( er == READER_ERR.MT_OK_ERR ) {
						return String.valueOf(val[0]);
					}else{
						Log.d(TAG,"Get tempture failed : " + er.toString());
					}
					return null;
				}catch (Exception e){
				}
			}

			if ("INV_POLICY_DATA".equals(paramKey)){
				sValue = mDefaultPolicyData.toString();
			}
			return sValue;
		}catch (Exception e){
            Log.w(TAG, "Get param failed, paramKey : " + paramKey + " , paramName : " + subParamName, e);
		}
		return sValue;
	}


	/**
	 * Sends the array unchanged; a null or empty array, e.g. from an unparsable comma list,
	 * returns CMD_FAILED_ERR without touching the module.
	 */
	private READER_STATE setIntArrayParam(String paramKey,Reader.Mtr_Param mtrParam,int[] iValueArray) {
		try{
			if( iValueArray != null && iValueArray.length > 0 ){
				READER_ERR er = mReader.ParamSet(mtrParam, iValueArray);
				Log.d(TAG,"Set int array param: " + paramKey + ", iValueArray: " + Arrays.toString(iValueArray) + ",er: " + er.name());
				return  READER_STATE.valueOf(er.value());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * A null value clears the filter by passing null to the SDK. Otherwise the JSON gives bank,
	 * startaddr, hex fdata and isInvert; flen is counted in bits, so the two bytes of E200 give
	 * 16. A missing isInvert makes getInt throw, and the method returns INVALID_PARA.
	 */
	private READER_STATE set_PARAM_TAG_FILTER(String paramName,String sValue) {
		Log.d(TAG,"Enter set_PARAM_TAG_FILTER...");
		try {
			Reader.TagFilter_ST tagFilter = null;
			if (sValue == null) {
				tagFilter = null;
			} else {
				JSONObject jsFilter = new JSONObject(sValue);
				tagFilter = new Reader.TagFilter_ST(mReader);
				tagFilter.bank = jsFilter.optInt("bank");
				tagFilter.startaddr = jsFilter.optInt("startaddr");
				String sHexData = jsFilter.optString("fdata");
				if( sHexData != null ) {
					byte[] fdata = UHFReader.Str2Hex(sHexData);
					tagFilter.fdata = fdata;
					tagFilter.flen = (fdata.length * 8);
				}
				//设置筛选规则
				tagFilter.isInvert = jsFilter.getInt("isInvert");
				Log.d(TAG, "set_PARAM_TAG_FILTER, tagFilter.bank:=" + tagFilter.bank + ", tagFilter.startaddr:=" + tagFilter.startaddr + ", sHexData:=[" + sHexData + "], tagFilter.flen:=" + tagFilter.flen);
			}

			READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter);
			Log.d(TAG, "set_PARAM_TAG_FILTER,er:=" + er.name());
			return READER_STATE.valueOf(er.value());
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_TAG_FILTER failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}




	/**
	 * Takes a JSON array of {antid, readPower, writePower}. The module's antcnt decides how many
	 * entries are read, or the array length when the module cannot be read; an array shorter than
	 * antcnt throws and returns CMD_FAILED_ERR. Zero keeps the module's current value, and values
	 * under 100 are scaled by 100, e.g. 30 becomes 3000 while 3300 stays.
	 */
	private READER_STATE set_PARAM_RF_ANTPOWER(String sValue) {
		Log.d(TAG,"Enter set_PARAM_RF_ANTPOWER...");
	    if( TextUtils.isEmpty(sValue) ){
	    	return READER_STATE.INVALID_PARA;
	    }
		try {
			Reader.AntPowerConf powerConf =  new Reader.AntPowerConf( mReader);
			READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
			powerConf = er == Reader.READER_ERR.MT_OK_ERR ? powerConf : null;
			JSONArray antPowerJSArray = new JSONArray(sValue);
			int len = (powerConf == null ? antPowerJSArray.length():powerConf.antcnt);
			Reader.AntPower[] antPowers = new  Reader.AntPower[len];

			for (int i =0;i < len;i++) {
				JSONObject jsItem = antPowerJSArray.getJSONObject(i);
				Reader.AntPower antPower = new Reader.AntPower( mReader);
				antPower.antid = jsItem.optInt("antid");
				int readPower = jsItem.optInt("readPower");
				int writePower = jsItem.optInt("writePower");

				// a zero power keeps the module's current value
				if ( readPower == 0 ) {
					if (powerConf != null) {
						readPower = powerConf.Powers[i].readPower;
						Log.d(TAG, "module-read power:=" + readPower);
					}
				}
				if ( writePower == 0 ) {
					if (powerConf != null) {
						writePower = powerConf.Powers[i].writePower;
						Log.d(TAG, "module-write power:=" + writePower);
					}
				}
				readPower = readPower < 100 ? (readPower * 100) : readPower;
				writePower = writePower <100 ? (writePower * 100) : writePower;

				antPower.readPower = (short)readPower;
				antPower.writePower = (short)writePower;

				antPowers[ i ] = antPower;
			}
			if (powerConf == null) {
				powerConf = new Reader.AntPowerConf(mReader);
			}
			powerConf.antcnt = antPowers.length;
			powerConf.Powers = antPowers;
			Log.d(TAG, "--setAntPower, powerConf.readPower:=" + powerConf.Powers[0].readPower + ",powerConf.writePower:=" + powerConf.Powers[0].writePower);
			er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
			Log.d(TAG, "--setAntPower,FAE setting result:=" + er.name());
			// When the module rejects the powers, values are taken again from the JSON, scaled the
			// same way and capped at 3000, e.g. 3300 becomes 3000; zeros are not replaced by
			// module values here. Because powerConf.Powers is the same array as antPowers,
			// refilling it changes what the second ParamSet sends.
			if( er != Reader.READER_ERR.MT_OK_ERR) {
				for (int i =0;i < len;i++) {
					JSONObject jsItem = antPowerJSArray.getJSONObject(i);
					Reader.AntPower antPower = new Reader.AntPower( mReader);
					antPower.antid = jsItem.optInt("antid");
					int readPower = (short)jsItem.optInt("readPower");
					int writePower = (short)jsItem.optInt("writePower");
					readPower = readPower < 100 ? (readPower * 100) : readPower;
					writePower = writePower <100 ? (writePower * 100) : writePower;
					int maxReadPower = 3000;
					int maxWritePower = 3000;
					readPower = readPower > maxReadPower ? maxReadPower : readPower;
					writePower = writePower > maxWritePower ? maxWritePower : writePower;
					jsItem.putOpt("readPower",readPower);
					jsItem.putOpt("writePower",writePower);
					antPower.readPower = (short)readPower;
					antPower.writePower = (short)writePower;

					antPowers[ i ] = antPower;
				}
				er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
				if( er == READER_ERR.MT_OK_ERR){
					sValue = antPowerJSArray.toString();
				}
			}
			return READER_STATE.valueOf(er.value());
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_RF_ANTPOWER failed.",e);
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * A null value, or sub-param PARAM_CLEAR with value 1, clears embedded data by passing null.
	 * Otherwise bank, startaddr, bytecnt and a hex access password come from the JSON, with
	 * missing numbers read as 0.
	 */
	private READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramName,String sValue) {
		Log.d(TAG,"Enter set_PARAM_TAG_EMBEDEDDATA...");
		try {
			Reader.EmbededData_ST embededData = null;
			if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
				embededData = null;
			} else {
				embededData = new Reader.EmbededData_ST(mReader);
				JSONObject jsItem = new JSONObject(sValue);
				embededData.bank = jsItem.optInt("bank");
				embededData.startaddr = jsItem.optInt("startaddr");
				embededData.bytecnt = jsItem.optInt("bytecnt");
				String sHexAccessPasswd = jsItem.optString("accesspwd");
				if( sHexAccessPasswd != null ){
					byte[] fdata = UHFReader.Str2Hex(sHexAccessPasswd);
					embededData.accesspwd = fdata;
				}
			}
			READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededData);
			return  READER_STATE.valueOf(er.value());
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_TAG_EMBEDEDDATA failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * Turns a comma list of protocol numbers into an inventory protocol set, each entry with
	 * weight 30; empty input returns INVALID_PARA without calling the module.
	 */
	private READER_STATE set_PARAM_TAG_INVPOTL(String paramName,String sValue) {
		Log.d(TAG,"Enter set_PARAM_TAG_INVPOTL...");
		try {
			if( ! TextUtils.isEmpty(sValue)) {
				int[] invPotlItems = UHFConstants.convertToIntArray(sValue, ",");
				Reader.Inv_Potls_ST ipst = new Reader.Inv_Potls_ST(mReader);

				Reader.Inv_Potl[] ipts = new Reader.Inv_Potl[invPotlItems == null ? 0 : invPotlItems.length];
				for (int i = 0; i < ipts.length; i++) {
					Reader.Inv_Potl ipt = new Reader.Inv_Potl(mReader);
					ipt.potl = Reader.SL_TagProtocol.valueOf(invPotlItems[i]);
					ipt.weight = 30;
					ipts[i] = ipt;
				}
				ipst.potls = ipts;
				ipst.potlcnt = ipts.length;
				READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, ipst);
				return UHFReader.READER_STATE.valueOf(er.value());
			}
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_TAG_INVPOTL failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * Expects JSON with hex strings under ip, mask and gateway, the same shape
	 * load_PARAM_READER_IP_Module returns.
	 */
	private READER_STATE set_PARAM_READER_IP(String subParamName,String sValue) {
		Log.d(TAG,"Enter set_PARAM_READER_IP...");
	    if( TextUtils.isEmpty(sValue) ){
	    	return READER_STATE.INVALID_PARA;
	    }
		try {
			JSONObject jsItem = new JSONObject(sValue);
			Reader.Reader_Ip readerIp = new Reader.Reader_Ip(mReader);
			String sHexIp = jsItem.optString("ip");
			String sHexMask = jsItem.optString("mask");
			String sHexGateway = jsItem.optString("gateway");
			if( sHexIp != null ){
				byte[] byteIP = UHFReader.Str2Hex(sHexIp);
				readerIp.ip = byteIP;
			}
			if( sHexMask != null ){
				byte[] byteMask = UHFReader.Str2Hex(sHexMask);
				readerIp.mask = byteMask;
			}
			if( sHexGateway != null ){
				byte[] byteGateWay = UHFReader.Str2Hex(sHexGateway);
				readerIp.gateway = byteGateWay;
			}
			READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_READER_IP,readerIp );
			return  READER_STATE.valueOf(er.value());
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_READER_IP failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}


	/**
	 * Accepts only a digit string. The number goes through Region_Conf.valueOf and then the chain
	 * below; a region missing from the chain is sent as RG_NONE.
	 */
	private READER_STATE set_FREQUENCY_REGION(String paramName,String sValue) {
		Log.d(TAG,"Enter set_FREQUENCY_REGION...");
		try {
			if( sValue != null && TextUtils.isDigitsOnly(sValue)) {
				Reader.Region_Conf region_conf = Reader.Region_Conf.RG_NONE;
				int iValue = Integer.parseInt(sValue);
				Reader.Region_Conf uRegionConf = Reader.Region_Conf.valueOf(iValue);
				Log.d(TAG, "Region_Conf: " + uRegionConf.toString());
				if (uRegionConf == Reader.Region_Conf.RG_EU) {
					region_conf = Reader.Region_Conf.RG_EU;
				}else if (uRegionConf == Reader.Region_Conf.RG_EU2) {
					region_conf = Reader.Region_Conf.RG_EU2;
				}else if (uRegionConf == Reader.Region_Conf.RG_EU3) {
					region_conf = Reader.Region_Conf.RG_EU3;
				}else if (uRegionConf == Reader.Region_Conf.RG_KR) {
					region_conf = Reader.Region_Conf.RG_KR;
				} else if (uRegionConf == Reader.Region_Conf.RG_NA) {
					region_conf = Reader.Region_Conf.RG_NA;
				} else if (uRegionConf == Reader.Region_Conf.RG_NONE) {
					region_conf = Reader.Region_Conf.RG_NONE;
				} else if (uRegionConf == Reader.Region_Conf.RG_OPEN) {
					region_conf = Reader.Region_Conf.RG_OPEN;
				} else if (uRegionConf == Reader.Region_Conf.RG_PRC) {
					region_conf = Reader.Region_Conf.RG_PRC;
				}else if (uRegionConf == Reader.Region_Conf.RG_PRC2) {
					region_conf = Reader.Region_Conf.RG_PRC2;
				}else if (uRegionConf == Reader.Region_Conf.RG_IN) {
					region_conf = Reader.Region_Conf.RG_IN;
				}
				Log.d(TAG, "Real Region_Conf: " + region_conf.name());
				READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region_conf);
				return  READER_STATE.valueOf(er.value());
			}
		}catch (Exception e){
			Log.w(TAG,"set_FREQUENCY_REGION failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * Takes a comma list of hop-table values; when it cannot be parsed, the structure is sent with
	 * its default contents.
	 */
	private READER_STATE set_FREQUENCY_HOPTABLE(String paramName,String sValue) {
		Log.d(TAG,"Enter set_FREQUENCY_HOPTABLE...");
		try {
			Reader.HoptableData_ST hoptableData = new Reader.HoptableData_ST(mReader);
			int[] htbs = UHFConstants.convertToIntArray(sValue,",");
			if( htbs != null ){
				int lenhtb = htbs.length;
				hoptableData.htb = htbs;
				hoptableData.lenhtb = lenhtb;
			}
			READER_ERR er = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE,hoptableData);
			return  READER_STATE.valueOf(er.value());
		}catch (Exception e){
			Log.w(TAG,"set_FREQUENCY_HOPTABLE failed.",e);
		}
		return READER_STATE.INVALID_PARA;
	}

	/**
	 * Value 0 or a non-digit string does nothing and returns OK_ERR. Otherwise read power in the
	 * stored RF_ANTPOWER JSON is set to the first RF_MAXPOWER value (3000 when unset), and the
	 * inventory interval to 0 ms, both through the settings service. With no stored JSON, one
	 * entry per PARAM_ANTS_GROUP antenna gets the max read and write power, e.g. ants {1,2} give
	 * antid 1 and 2.
	 */
	private READER_STATE set_PARAM_INV_QUICK_MODE(String subParamName, String sValue) {

		Log.d(TAG,"Enter set_PARAM_INV_QUICK_MODE...");
		int iValue = 0;
		if( sValue != null && TextUtils.isDigitsOnly(sValue) ){
			iValue = Integer.parseInt(sValue);
		}

		if (iValue == 0) {
			return READER_STATE.OK_ERR;
		}
		Map<String, Object> settings = mSettingsService.getAllSettings();
		Object obj = settings.get("PARAM_ANTS_GROUP");
		int[] ants = new int[]{1};
		if (obj != null){
			ants = (int[]) obj;
		}
		int antCount = ants.length;

		obj =  settings.get("RF_MAXPOWER");
		int[] mp = null;
		if (obj != null){
			mp = (int[]) obj;

		}else{
			mp = new int[]{3000,3000};
		}
		int maxReadPower = mp[0];
		int maxWritePower = mp.length > 1 ? mp[1] : maxReadPower;
		try {
			String sJSONArray = (String) settings.get("RF_ANTPOWER");
			JSONArray jsArray = new JSONArray();
			int readPower = maxReadPower;
			int writePower = maxWritePower;
			if( sJSONArray != null ){
				jsArray = new JSONArray(sJSONArray);
				int count = jsArray.length();
				for(int i =0;i < count;i++){
					JSONObject jobj = jsArray.optJSONObject(i);
					jobj.put("readPower", readPower);
				}
			}else{
				for (int i = 0; i < antCount; i++) {
					JSONObject jobj = new JSONObject();
					int antid = i + 1;
					jobj.put("antid", antid);
					jobj.put("readPower", readPower);
					jobj.put("writePower", writePower);
					jsArray.put(jobj);
				}
			}
			String sRFPowerValue = jsArray.toString();
			READER_STATE er = mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sRFPowerValue);
			if (er == READER_STATE.OK_ERR) {
				er = mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
				if (er == READER_STATE.OK_ERR) {
					Log.d(TAG, "set_PARAM_INV_QUICK_MODE(),set inventory interval time : 0 ms ");
				}
			}
			return er;
		}catch (Exception e){
			Log.w(TAG,"set_PARAM_INV_QUICK_MODE failed.",e);
		}
		return  READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Always writes -1 to INV_SMART_MODE first, which the smart-mode check in this class reads as
	 * off. Values then select a Gen2 session or smart mode: 1 session 0, 3 session 1, 4 session 1
	 * plus IT_MODE_E7CT, 5 IT_MODE_S2, 6 IT_MODE_E7, 7 IT_MODE_E7v2; 0 and 2 set nothing more, and
	 * 0 reports OK_ERR even if the reset failed.
	 */
	private READER_STATE set_INV_QUICK_MODE_EX(String subParamName,String sValue) {
		Log.d(TAG,"Enter set_INV_QUICK_MODE_EX...");
		READER_STATE er = READER_STATE.CMD_FAILED_ERR;
		int iValue = 0;
		if( sValue != null && TextUtils.isDigitsOnly(sValue) ){
			iValue = Integer.parseInt(sValue);
		}

		er = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", "-1");

		if (iValue == 0) {
			er = READER_STATE.OK_ERR;
		} else if (iValue == 1) {
			int session = 0;
			er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
		}else if(iValue == 2){
			// nothing beyond clearing the smart mode
		}else if(iValue == 3){
			int session = 1;
			er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
		}else if(iValue == 4){
			int session = 1;
			er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
			if (er == READER_STATE.OK_ERR) {
				int smartMode = Reader.IT_MODE.IT_MODE_E7CT.ordinal();
				er = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(smartMode));
			}
		}else if(iValue == 5){
			int smartMode = Reader.IT_MODE.IT_MODE_S2.ordinal();
			er = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(smartMode));
		}else if(iValue == 6){
			int smartMode = Reader.IT_MODE.IT_MODE_E7.ordinal();
			er = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(smartMode));
		}else if (iValue == 7) {
			int smartMode = Reader.IT_MODE.IT_MODE_E7v2.ordinal();
			er = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(smartMode));
		}else if (iValue == 8){
			Reader.CustomParam_ST cpst = new Reader.CustomParam_ST(mReader);
			cpst.ParamName = "Reader/Ex10fastmode";
			byte[] vals = new byte[22];
			vals[0] = (byte)1;
			vals[1] = (byte)20;
			for (int i =0;i < 20; i++){
				vals[2+i] = (byte)0;
			}

			cpst.ParamVal = vals;
			READER_ERR err = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM,cpst);
			Log.d(TAG, "set E7 quick mode,err: " + err.toString());
			er = READER_STATE.valueOf(err.value());
		}

		if (er == READER_STATE.OK_ERR && iValue != 8) {
			Reader.CustomParam_ST cpst = new Reader.CustomParam_ST(mReader);
			cpst.ParamName = "Reader/Ex10fastmode";
			byte[] vals  = new byte[22];
			vals[0] = (byte)0;
			vals[1] = (byte)20;
			for ( int i =0;  i < 20; i++ ) {
				vals[2+i] = (byte)0;
			}
			cpst.ParamVal = vals;
			READER_ERR err = mReader.ParamSet( Reader.Mtr_Param.MTR_PARAM_CUSTOM,cpst);
			er = READER_STATE.valueOf(err.value());
		}
		// Any non-zero value that got this far also sets the inventory interval to 0 ms; e.g.
		// value 5 ends with smart mode S2, the custom parameter's first byte 0 and interval 0.
		if (er == READER_STATE.OK_ERR && iValue > 0){
			er = mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
			if (er == READER_STATE.OK_ERR) {
				Log.d(TAG, "set inventory interval time : 0 ms ");
			}
		}
		return er;
	}
	/**
	 * Splits a comma list into per-mode values: indexes 0 to 4 for IT_MODE_CT, 5 to 8 for
	 * IT_MODE_S2 and 5 to 9 for IT_MODE_E7, so S2 and E7 share their leading values. It stops at
	 * the first mode the SDK rejects. copyOfRange pads with zeros past the end, but a list shorter
	 * than 5 values throws at the second slice once the first call succeeds, and CMD_FAILED_ERR is
	 * returned.
	 */
	private READER_STATE set_SmartMode_Params(String paramName,String sValue) {
		if( TextUtils.isEmpty(sValue) ){
			return  READER_STATE.CMD_FAILED_ERR;
		}
		int[] iValues = UHFConstants.convertToIntArray(sValue,",");
		if( iValues == null || iValues.length == 0){
			return  READER_STATE.CMD_FAILED_ERR;
		}
		try {
			int []sub1 = Arrays.copyOfRange(iValues, 0,5);
			Object []objs1 = new Object[sub1.length];
			for(int i=0;i < sub1.length;i++){
				objs1[i] = sub1[i];
			}
			boolean suc = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_CT,objs1);
			if( suc ){
				int []sub2 = Arrays.copyOfRange(iValues, 5,9);
				Object []objs2 = new Object[sub2.length];
				for(int i=0;i < sub2.length;i++){
					objs2[i] = sub2[i];
				}
				suc = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_S2,objs2);
			}

			if( suc ){
				int []sub3 = Arrays.copyOfRange(iValues, 5,10);
				Object []objs3 = new Object[sub3.length];
				for(int i=0;i < sub3.length;i++){
					objs3[i] = sub3[i];
				}
				suc = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_E7,objs3);
			}
			return suc ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;
		}catch (Exception ex){
			Log.w(TAG,"set smart mode params failed.",ex);
		}
		return  READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Looks the policy number up in the constructor's table and forwards its quick-mode value to
	 * INV_QUICK_MODE_EX through the settings service. Powers are 3000/2000 except on an isSIM7100
	 * model, which uses the table values, and are stored via set_PARAM_RF_ANTPOWER(String,
	 * String). Example: policy 2 on an isSIM7100 model sets quick mode 8 and powers 3300/2000; an
	 * unknown policy such as 5 returns CMD_FAILED_ERR.
	 */
	private READER_STATE set_INV_POLICY(String paramName,String sValue) {
		// Only non-empty digit strings reach the table lookup; anything else fails at once.
		if( TextUtils.isEmpty(sValue) || ! TextUtils.isDigitsOnly(sValue) ){
			return  READER_STATE.CMD_FAILED_ERR;
		}
		READER_STATE er = READER_STATE.CMD_FAILED_ERR;

		String sInvMode = "";
		int readPower = -1;
		int writePower = -1;
		int iValue = Integer.parseInt(sValue);
		try {
			JSONArray jsonArray = mDefaultPolicyData;
			int len = jsonArray.length();
			for( int i =0;i < len;i++ ){
				JSONObject jobj = jsonArray.optJSONObject(i);
				String sPolicy = jobj.optString("inv_policy");
				int iPolicy = Integer.parseInt(sPolicy);
				if( iPolicy == iValue){
					String sReadPower = jobj.optString("inv_policy_read_power");
					String sWritePower = jobj.optString("inv_policy_write_power");
					String faeMode = jobj.optString("inv_policy_fae_mode");
					sInvMode = faeMode;
					readPower = Integer.parseInt(sReadPower);
					writePower = Integer.parseInt(sWritePower);
					break;
				}
			}
		}catch (Exception e){
		}
		if(TextUtils.isEmpty(sInvMode)){
			return READER_STATE.CMD_FAILED_ERR;
		}
		er = mSettingsService.setParam("INV_QUICK_MODE_EX","PARAM_INV_QUICK_MODE",sInvMode);
		int [] powers = new int[]{3000,2000};
		if ( !UHFConstants.isSIM7100(mUHFDeviceModel)) {
			readPower = powers[0];
			writePower = powers[1];
		}else{
			powers[0] = readPower;
			powers[1] = writePower;
		}
		if( er == READER_STATE.OK_ERR ){
			er = set_PARAM_RF_ANTPOWER(String.valueOf(powers[0]), String.valueOf(powers[1]));
			if (er == READER_STATE.OK_ERR) {
				readPower = powers[0];
				writePower = powers[1];
				// Policies 0 and 1 also set Gen2 session, tag encoding and target; policy 2 leaves
				// them as they are, and these three results are not checked.
				if (iValue == 0) {
					mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "0");
					mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "113");
					mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "2");
				} else if (iValue == 1) {
					mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "1");
					mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "107");
					mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "0");
				}
			}
		}
		Log.d(TAG, "set_INV_POLICY,er:" + er.name() + " policy: " + sValue + ", sInvMode: " + sInvMode + ", read power: " + readPower + ", write power:" + writePower);
		return er;
	}

	/**
	 * Updates the stored RF_ANTPOWER JSON through the settings service rather than the module. A
	 * null or non-digit argument becomes -1 and leaves that field unchanged in existing entries;
	 * with nothing stored, both powers are required and one entry is built per PARAM_ANTS_GROUP
	 * antenna, e.g. two antennas with 3000 and 2000 give entries with antid 1 and 2.
	 */
	public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sReadPower,String sWritePower) {
		Map<String, Object> settings = mSettingsService.getAllSettings();
		Object obj = settings.get("PARAM_ANTS_GROUP");
		int[] ants = new int[]{1};
		if (obj != null){
			ants = (int[]) obj;
		}
		int antCount = ants.length;
		try {

			String sJSONArray = (String) settings.get("RF_ANTPOWER");
			JSONArray jsArray = new JSONArray();
			int readPower = sReadPower != null && TextUtils.isDigitsOnly(sReadPower) ? Integer.parseInt(sReadPower):-1;
			int writePower = sWritePower != null && TextUtils.isDigitsOnly(sWritePower) ? Integer.parseInt(sWritePower): -1;
			if( sJSONArray != null ){
				jsArray = new JSONArray(sJSONArray);
				int count = jsArray.length();
				for(int i =0;i < count;i++){
					JSONObject jobj = jsArray.optJSONObject(i );
					if( readPower != -1 ) {
						jobj.put("readPower", readPower);
					}
					if( writePower != -1 ) {
						jobj.put("writePower", writePower);
					}
				}
			}else{
				if( readPower == -1 || writePower == -1 ){
					return UHFReader.READER_STATE.CMD_FAILED_ERR;
				}
				for (int i = 0; i < antCount; i++) {
					JSONObject jobj = new JSONObject();
					int antid = i + 1;
					jobj.put("antid", antid);
					jobj.put("readPower", readPower);
					jobj.put("writePower", writePower);
					jsArray.put(jobj);
				}
			}
			String sRFPowerValue = jsArray.toString();
			return mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sRFPowerValue);

		}catch (Exception e){
			Log.w(TAG,"set_PARAM_RF_ANTPOWER  ant power failed.",e);
		}
		return  READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Only the value 1 turns the custom tagcustomcmd/fastid parameter on; any other digit string
	 * or non-digit text sends 0.
	 */
	private READER_STATE set_FAST_ID_param(String sValue) {
		int iValue = -1;
		if( TextUtils.isDigitsOnly(sValue) ){
			iValue = Integer.parseInt(sValue);
		}

		READER_STATE er = READER_STATE.CMD_FAILED_ERR;
		try{
			Reader.CustomParam_ST cpara = new Reader.CustomParam_ST(mReader);
			cpara.ParamName = "tagcustomcmd/fastid";
			cpara.ParamVal = new byte[1];
			cpara.ParamVal[0] = (byte)(iValue == 1 ? 1 : 0);
			Reader.READER_ERR ret = mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cpara);
			er = READER_STATE.valueOf(ret.value());
		}catch (Exception e){
		}
		return er;

	}

	/**
	 * Used by clear_INV_CACHE: false for an isSLR1200 model, otherwise true whenever
	 * INV_SMART_MODE is present and not -1. doTagInventory uses the settings service's own
	 * smart-mode check instead.
	 */
	private boolean isSmartMode() {
		Log.d(TAG,"Enter isSmartMode...");
		if (UHFConstants.isSLR1200(mUHFDeviceModel)){
			return false;
		}
		Map<String, Object> settings = mSettingsService.getAllSettings();
		Object obj = settings.get("INV_SMART_MODE");
		int iSmart = -1;
		if (obj != null){
			iSmart = (int) obj;
		}
		Log.d(TAG, "isSmartMode : " + iSmart);
		if( iSmart != -1){
			return true;
		}
		return false;
	}

	/**
	 * Resets the smart-mode cache only for value 1 while smart mode is on, and reports OK_ERR in
	 * every case.
	 */
	private READER_STATE clear_INV_CACHE(String sValue) {
		if( isSmartMode() && "1".equals(sValue)){
			Log.d(TAG,"Clear inv cache...");
			mReader.Reset_IT();
		}
		return READER_STATE.OK_ERR;
	}


	/**
	 * Fills outArrayDatas in place from the module, so the caller's primed values remain when the
	 * read fails; an unknown key returns CMD_FAILED_ERR.
	 */
	private READER_STATE loadIntArrayParamsModule(String paramKey,String subParamName, int[] outArrayDatas) {
		Log.d(TAG,"Enter loadIntArrayParams...");
		Log.d(TAG,"Load int array params, paramKey : " + paramKey + ",arrayDataLength:" + outArrayDatas.length);
		try {
			Reader.Mtr_Param mtr_paramKey = getMtrParamKey(paramKey);
			if (mtr_paramKey != null) {
				READER_ERR er = mReader.ParamGet(mtr_paramKey, outArrayDatas);
				if (er == READER_ERR.MT_OK_ERR) {
					Log.d(TAG,"loadIntArrayParamsModule success value : " + Arrays.toString(outArrayDatas));
				} else {
					Log.d(TAG, "loadIntArrayParamsModule failed.paramKey : " + paramKey + ", mtr_paramKey : " + mtr_paramKey +", er : " + er.toString());
				}
				return READER_STATE.valueOf(er.value());
			}
		} catch (Exception e) {
			Log.w(TAG,"set_FREQUENCY_HOPTABLE failed.",e);
		}
		return READER_STATE.CMD_FAILED_ERR;
	}

	/**
	 * Returns the module's antenna powers as JSON in the shape set_PARAM_RF_ANTPOWER accepts, or
	 * null when the read fails or reports no antennas.
	 */
	private String load_PARAM_RF_ANTPOWER_Module() {
		Log.d(TAG,"Enter load_PARAM_RF_ANTPOWER_Module...");
		Reader.AntPowerConf antPowerConf = new Reader.AntPowerConf(mReader);
		READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER,antPowerConf);
		if( er == READER_ERR.MT_OK_ERR ){
			Reader.AntPower[] powers = antPowerConf.Powers;
			int len = antPowerConf.antcnt;
			if( powers != null && len > 0 ) {
				JSONArray antPowerJSArray = new JSONArray();
				for (int i = 0; i < len; i++) {
					Reader.AntPower antPower = powers[i];
					JSONObject antPowerJS;
					try {
						antPowerJS = new JSONObject();
						antPowerJS.put("antid", antPower.antid);
						antPowerJS.put("readPower", antPower.readPower);
						antPowerJS.put("writePower", antPower.writePower);
						antPowerJSArray.put(antPowerJS);
					} catch (Exception e) {

					}
				}
				return antPowerJSArray.toString();
			}
		}
		return null;
	}

	/**
	 * Null when the read fails or no filter is set (flen 0). fdata is cut to flen/8 bytes, e.g.
	 * flen 16 keeps 2 bytes, and returned as hex with the other filter fields.
	 */
	private String load_PARAM_TAG_FILTER_Module() {
		Log.d(TAG,"Enter load_PARAM_TAG_FILTER...");
		Reader.TagFilter_ST filter = new Reader.TagFilter_ST(mReader);
		READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER,filter);
		if( er == READER_ERR.MT_OK_ERR ){
			int bank = filter.bank;
			byte[] fdata = filter.fdata;
			int len = filter.flen;
			if( len > 0 ) {
				fdata = Arrays.copyOf(fdata, (len / 8));
				String sHexFdata = UHFReader.bytes_Hexstr(fdata);
				int startaddr = filter.startaddr;
				int isInvert = filter.isInvert;
				try {
					JSONObject jsItem = new JSONObject();
					jsItem.put("bank", bank);
					jsItem.put("fdata", sHexFdata);
					jsItem.put("flen", len);
					jsItem.put("startaddr", startaddr);
					jsItem.put("isInvert", isInvert);
					return jsItem.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns bank, hex access password, bytecnt and startaddr as JSON, the shape
	 * set_PARAM_TAG_EMBEDEDDATA reads, or null when the read fails.
	 */
	private String load_PARAM_TAG_EMBEDEDDATA_Module() {
		Log.d(TAG,"Enter load_PARAM_TAG_EMBEDEDDATA...");
		READER_ERR er = READER_ERR.MT_CMD_FAILED_ERR;
		Reader.EmbededData_ST embededData =  new Reader.EmbededData_ST( mReader);
		try {
			er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA,embededData);
		}catch (Exception e){
			e.printStackTrace();
		}

		if( er == READER_ERR.MT_OK_ERR ){
			int bank = embededData.bank;
			byte[] accesspwd = embededData.accesspwd;
			int bytecnt = embededData.bytecnt;
			String sHexAccesspwd = ( accesspwd == null ? null : UHFReader.bytes_Hexstr(accesspwd) );
			int startaddr = embededData.startaddr;
			try{
				JSONObject jsItem = new JSONObject();
				jsItem.put("bank",bank);
				jsItem.put("accesspwd",sHexAccesspwd);
				jsItem.put("bytecnt",bytecnt);
				jsItem.put("startaddr",startaddr);
				return jsItem.toString();

			}catch (Exception e){
				Log.w(TAG,"load_PARAM_TAG_EMBEDEDDATA failed.",e);
			}
		}
		return null;
	}

	/**
	 * Returns the connected antennas cut to antcnt and joined by UHFConstants.converToString, or
	 * null when the read fails or reports none.
	 */
	private String load_PARAM_READER_CONN_ANTS_Module() {
		Log.d(TAG,"Enter load_PARAM_READER_CONN_ANTS_Module...");
		Reader.ConnAnts_ST connAnts = new Reader.ConnAnts_ST(mReader);
		Reader.READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS,connAnts);
		if( er == READER_ERR.MT_OK_ERR ){
			int[] connectedants = connAnts.connectedants;
			int antcnt = connAnts.antcnt;
			if( antcnt > 0 && connectedants != null) {
				connectedants = Arrays.copyOf(connectedants,antcnt);
				String sConnectedants = UHFConstants.converToString(connectedants);
				Log.d(TAG,"Available ants : " + Arrays.toString(connectedants));
				return sConnectedants;
			}
		}
		return null;
	}

	/**
	 * Hex-encodes ip, mask and gateway into the JSON shape set_PARAM_READER_IP accepts; null when
	 * the read fails.
	 */
	private String load_PARAM_READER_IP_Module() {
		Log.d(TAG,"Enter load_PARAM_READER_IP_Module...");
		Reader.Reader_Ip readerIp = new Reader.Reader_Ip(mReader);
		Reader.READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_IP,readerIp);
		if( er == READER_ERR.MT_OK_ERR ){
			String sHexIP = HexUtil.bytesToHexString(readerIp.ip);
			String sHexMask = HexUtil.bytesToHexString(readerIp.mask);
			String sHexGateway = HexUtil.bytesToHexString(readerIp.gateway);
			try {

				JSONObject jsItem = new JSONObject();
				jsItem.put("ip",sHexIP);
				jsItem.put("mask",sHexMask);
				jsItem.put("gateway",sHexGateway);
				Log.d(TAG,"load_PARAM_READER_IP_Module success. result : " + jsItem.toString());
				return jsItem.toString();
			}catch (Exception e){
				Log.w(TAG,"load_PARAM_READER_IP_Module failed.",e);
			}
		}else {
			Log.d(TAG,"load_PARAM_READER_IP_Module failed. er : " + er.toString());
		}
		return null;
	}


	/**
	 * Returns the region's numeric value as text, the same form set_FREQUENCY_REGION parses; null
	 * when the read fails.
	 */
	private String load_PARAM_FREQUENCY_REGION_Module() {
		Log.d(TAG,"Enter load_PARAM_FREQUENCY_REGION_Module...");
		Reader.Region_Conf[] regionConfs = new Reader.Region_Conf[1];
		READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION,regionConfs);
		if( er == READER_ERR.MT_OK_ERR ){
			Reader.Region_Conf conf = regionConfs[0];
			if( conf != null ){
				int regionId = conf.value();
                Log.d(TAG,"Get from module, FREQUENCY_REGION:" + regionId);
				return String.valueOf(regionId);
			}
		}
		return null;
	}

	/**
	 * Returns the hop table cut to lenhtb entries as joined text, or null when it is empty or
	 * cannot be read.
	 */
	private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
		Log.d(TAG,"Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");
		Reader.HoptableData_ST hdst = new Reader.HoptableData_ST(mReader);
		Reader.READER_ERR er = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE,hdst);
		if( er == READER_ERR.MT_OK_ERR ){
			int[] htb = hdst.htb;
			int lenhtb = hdst.lenhtb;
			if( lenhtb > 0 ){
				htb = Arrays.copyOf(htb, lenhtb);
				String shtb = UHFConstants.converToString(htb);
				Log.d(TAG,"hoptable : " + Arrays.toString(htb));
				return shtb;
			}
		}else {
			Log.d(TAG,"load_PARAM_FREQUENCY_HOPTABLE_Module failed.er : " + er.toString() );
		}
		return null;
	}

	/**
	 * Reads a spec object from the module and reports its region as a number; when none comes
	 * back, the value of RG_PRC is returned.
	 */
	private String load_Region_Verification_Module() {
		Reader.SpecObject val = new Reader.SpecObject(mReader);
		mReader.SpecParamsForReader(0,false,val);
		Reader.Region_Conf region = (Reader.Region_Conf)val.Val();
		region = region == null?Reader.Region_Conf.RG_PRC:region;
		return String.valueOf(region.value());
	}

	/**
	 * Builds a text block of version fields, empty when hardware details cannot be read. If the
	 * custom reader/moduleinfo read fails, the software and hardware versions from the reader
	 * version parameter are used instead.
	 */
	private String load_Hardware_Module_Info() {
		Reader.HardwareDetails val = new Reader.HardwareDetails(mReader);
		Reader.READER_ERR er = mReader.GetHardwareDetails(val);
		String module_infos = "";
		if (er == Reader.READER_ERR.MT_OK_ERR) {
			String bootver = "";
			String hardver = "";
			String firmdata = "";
			String firmver = "";
			Reader.CustomParam_ST cpara = new Reader.CustomParam_ST(mReader);
			cpara.ParamName = "reader/moduleinfo";
			Reader.READER_ERR ret = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cpara);
			if (ret != Reader.READER_ERR.MT_OK_ERR){
				Reader.ReaderVersion rdrver = new Reader.ReaderVersion(mReader);
                mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_VERSION, rdrver);
				module_infos = "softwareVer: " + rdrver.softwareVer 
						+"\r\nhardwareVer: " + rdrver.hardwareVer;                        
			}else {
				// Sixteen bytes from offset 28 of the custom value form four groups of four bytes,
				// labelled bootver, hardver, firmdat and firmver in the output, each byte rendered
				// by Reader.bytes_Hexstr and joined with dots.
				byte[] binhv = new byte[16];
				System.arraycopy(cpara.ParamVal, 28, binhv, 0, 16);
				byte[] temp = new byte[1];

				int p = 0;
				temp[0] = binhv[p++];
				bootver = bootver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				bootver = bootver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				bootver = bootver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				bootver = bootver + Reader.bytes_Hexstr(temp);

				temp[0] = binhv[p++];
				hardver = hardver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				hardver = hardver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				hardver = hardver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				hardver = hardver + Reader.bytes_Hexstr(temp);

				temp[0] = binhv[p++];
				firmdata = firmdata + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmdata = firmdata + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmdata = firmdata + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmdata = firmdata + Reader.bytes_Hexstr(temp);

				temp[0] = binhv[p++];
				firmver = firmver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmver = firmver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmver = firmver + Reader.bytes_Hexstr(temp) + ".";
				temp[0] = binhv[p++];
				firmver = firmver + Reader.bytes_Hexstr(temp);

				module_infos = "bootver: " + bootver 
						+ "\r\nhardver: " + hardver 
						+ "\r\nfirmdat: "+ firmdata
						+ "\r\nfirmver: " + firmver;
			}
		}
		return module_infos;
	}

}
