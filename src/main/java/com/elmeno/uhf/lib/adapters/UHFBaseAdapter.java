/*
 * Abstract base that every reader adapter extends: subclasses implement inventory, tag
 * read/write/lock/kill, parameter, firmware and connection operations, while this class supplies
 * the shared pieces. Listener registration is forwarded to mResultSender, which subclasses must
 * assign; until they do, register and unregister calls do nothing. selfWakeUpWait and
 * selfWakeUpNotify share CONNECT_LOCK, so one thread can block for a bounded time until another
 * thread signals it. getSystemProperties reads Android system properties through reflection,
 * because android.os.SystemProperties is not part of the public SDK.
 */
package com.elmeno.uhf.lib.adapters;

import android.util.Log;

import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * base class
 */
public abstract class UHFBaseAdapter {
	/**
	 * Joins the base and runtime class names, e.g. "UHFBaseAdapter-SilionUHFAdapter" for that
	 * subclass, so each log line shows which adapter wrote it; it is an instance field because
	 * getClass() needs an instance.
	 */
	private final  String TAG = UHFBaseAdapter.class.getSimpleName() + "-" + getClass().getSimpleName();	
	private Object CONNECT_LOCK = new Object();
	protected ResultSender mResultSender;
	//电池当前的温度
	protected int mBatteryTemperature = 0;

	public UHFBaseAdapter() {
		Log.d(TAG, "UHFBaseAdapter: " + getClass().getSimpleName());
	}

	/**
	 * A null listener or an unassigned sender means nothing happens; exceptions from the sender
	 * are logged, not thrown, so callers never see a registration failure.
	 */
	public final void registerTagInventoryListener(IUHFTagInventoryListener listener) {
		try {
			if (listener != null && mResultSender != null) {
				mResultSender.registerInventoryListener(listener);
			}
		} catch (Exception e) {
			Log.w(TAG, "register listener failed.", e);
		}
	}
	public final void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) {
		try {
			if (listener != null && mResultSender != null) {
				mResultSender.removeInventoryListener(listener);
			}
		} catch (Exception e) {
			Log.w(TAG, "unRegister listener failed.", e);
		}
	}
	public abstract UHFReader.READER_STATE startTagInventory();
	public abstract UHFReader.READER_STATE stopTagInventory();
	public abstract boolean isConnected();	
	
	public abstract UHFReader.READER_STATE LockTag(int myUserLockBank, int myUserLockMode, String myUserAccessPassword);
	public abstract UHFReader.READER_STATE LockTagByAnt(int myUserAnt, int myUserLockBank, int myUserLockMode, String myUserAccessPassword);

	public abstract UHFReader.READER_STATE writeTagData(int myUserBank, int myUserStartAddress, byte[] myUserWriteData, String myUserAccessPassword);
	public abstract UHFReader.READER_STATE writeTagDataByAnt(int myUserAnt, int myUserBank, int myUserStartAddress, byte[] myUserWriteData, String myUserAccessPassword);

	public abstract byte[] GetTagData(int myUserBank, int myUserStartAddress, int myUserLen, String myUserAccessPassword);
	public abstract byte[] GetTagDataByAnt(int myUserAnt, int myUserBank, int myUserStartAddress, int myUserLen, String myUserAccessPassword);
	
	public abstract UHFReader.READER_STATE writeTagEpcEx(byte[] EpcWriteBuffer, String myUserAccessPassword);
	public abstract UHFReader.READER_STATE writeTagEpcExByAnt(int myUserAnt, byte[] EpcWriteBuffer, String myUserAccessPassword);

	public abstract UHFReader.READER_STATE destroyTag(String myUserAccessPassword);
	public abstract UHFReader.READER_STATE destroyTagByAnt(int myUserAnt, String myUserAccessPassword);
	
	public abstract boolean isInInventory();
	
	public abstract boolean isDeviceAvailable();
	public abstract UHFModuleInfo loadModuleInfo();
	public abstract UHFModuleInfo getUHFModuleInfo();
	public abstract String getUHFDeviceModel();
	public abstract Map<String, Object> getAllParams();
	public abstract String getParam(String group, String key, String defVal);
	public abstract UHFReader.READER_STATE setParam(String group, String key, String content);
	public abstract boolean restoreDefaultSettings();

	public abstract UHFReader.READER_STATE doUpdateFirmware(String romFilePath);

	public abstract UHFReader.READER_STATE connect(String devPathOrMacOrIp);
	public abstract void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener);
	public abstract UHFReader.READER_STATE disconnect();
	
	public abstract void ready();
	public abstract void destroy();
	
	/**
	 * Compares the persist.sys.oem.id property with a fixed id; an absent or unreadable property
	 * yields null here, which gives false.
	 */
	public boolean isOEMGuangZhouFuLe() {
		return "GuangZhouFuLe".equals(getSystemProperties("persist.sys.oem.id", null));
	}

	/**  
	 * Brief 设置电池当前的温度
	 * @param temperature 电池当前的温度
	 */  
	public void setBatteryTemperature(int temperature){
		// Only stores the value; subclasses read mBatteryTemperature themselves.
		mBatteryTemperature = temperature;
	}

	/**
	 * defValue is passed on as the property's own default, and any reflection failure (class or
	 * method absent, invocation error) is printed and also returns defValue, so callers cannot
	 * tell a missing property from a failed lookup.
	 */
	public static String getSystemProperties(String name, String defValue) {
		String value = defValue;
		try {
			Class cls = Class.forName("android.os.SystemProperties");
			Method hideMethod = cls.getMethod("get", new Class[] { String.class, String.class });
			value = (String) hideMethod.invoke(cls, new Object[] { name, defValue });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 5000 ms, i.e. five seconds.
	 */
	protected final int TIMEOUT_CONNECT = 5000;

	/**
	 * Returns the same way whether it was woken by selfWakeUpNotify or the timeout ran out, so
	 * callers must recheck state to know which happened. A timeout of 0 waits with no limit under
	 * Object.wait, and an interrupt is printed and swallowed.
	 */
	protected void selfWakeUpWait(int timeout) {
		synchronized (CONNECT_LOCK) {
			try {
				Log.i(TAG,"selfWakeUpWait: "+timeout+"ms" + String.format("CONNECT_LOCK ins ",CONNECT_LOCK));
				CONNECT_LOCK.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * notify wakes at most one waiting thread; if none is waiting, the signal is lost and a later
	 * selfWakeUpWait runs its full timeout.
	 */
	protected void selfWakeUpNotify() {
		synchronized (CONNECT_LOCK) {
			Log.i(TAG,"selfWakeUpNotify: " + Thread.currentThread().getName() + String.format("CONNECT_LOCK ins ", CONNECT_LOCK));
			CONNECT_LOCK.notify();
		}
	}
}
