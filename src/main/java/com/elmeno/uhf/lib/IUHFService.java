/*
 * Declares the calls that the UHF reader service offers its clients: reading, writing, locking and
 * killing tags, power and inventory control, string-keyed parameters, trigger, output-mode and
 * prompt settings, and module details. Each of the five tag calls also has a ByAnt form that takes
 * an antenna id first. Inventory results do not come back from startTagInventory; they arrive
 * through an IUHFTagInventoryListener passed to registerTagInventoryListener. Stub attaches an
 * implementation to a Binder under one descriptor string, and asInterface finds the implementation
 * again by that string.
 */
package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The UHF service's interface, implemented by UHFService.MyBinder.
 */
public interface IUHFService extends IInterface {
    /**
     * hexAccesspasswd is the access password as hex text, the same form that every password
     * argument below takes.
     */
    byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) throws RemoteException;
    byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) throws RemoteException;
    int LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) throws RemoteException;
    int LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) throws RemoteException;
    int destroyTag(String hexAccesspasswd) throws RemoteException;
    int destroyTagByAnt(int antId, String hexAccesspasswd) throws RemoteException;
    Map<String, Object> getAllParams() throws RemoteException;
    boolean isInInventory() throws RemoteException;
    boolean isPowerOn() throws RemoteException;
    int powerOff() throws RemoteException;
    boolean isDeviceAvailable() throws RemoteException;
    int powerOn() throws RemoteException;
    int setParam(String paramKey, String paramName, String sValue) throws RemoteException;
    int startTagInventory() throws RemoteException;
    int stopTagInventory() throws RemoteException;
    int writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) throws RemoteException;
    int writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) throws RemoteException;
    int writeTagEpcEx(byte[] epcData, String hexAccesspasswd) throws RemoteException;
    int writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) throws RemoteException;
    String getParam(String paramKey, String paramName, String sDefValue) throws RemoteException;
    boolean setTrigger(String trigger, boolean on) throws RemoteException;
    boolean isTriggerOn(String trigger) throws RemoteException;
    /**
     * A listener stays registered until it is passed to unRegisterTagInventoryListener.
     */
    void registerTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException;
    void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException;
    int getOutputMode() throws RemoteException;
    boolean setOutputMode(int outputMode) throws RemoteException;
    boolean setPromptLEDEnable(boolean enable) throws RemoteException;
    boolean setPromptSoundEnable(boolean enable) throws RemoteException;
    boolean setPromptVibrateEnable(boolean enable) throws RemoteException;
    boolean isPromptLEDEnable() throws RemoteException;
    boolean isPromptSoundEnable() throws RemoteException;
    boolean isPromptVibrateEnable() throws RemoteException;
    String getUHFDeviceModel() throws RemoteException;
    UHFModuleInfo getUHFModuleInfo() throws RemoteException;
    boolean restoreDefaultSettings() throws RemoteException;
    UHFModuleInfo loadUHFModule() throws RemoteException;
    void setUHFType(int type) throws RemoteException;
    void stopService() throws RemoteException;

    /**
     * A subclass supplies all the interface methods; Stub only adds the Binder identity.
     */
    abstract class Stub extends Binder implements IUHFService {
        /**
         * The key under which attachInterface stores this object and under which
         * queryLocalInterface looks it up, so the two must match.
         */
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFService";

        public Stub() {
            // Without this call, queryLocalInterface would find nothing, and asInterface would
            // return null even inside this process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local interface when the binder lives in this process, else null.
         */
        public static IUHFService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This returns the attached object only when obj is a Binder of this process; a proxy
            // to another process gives null.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // If something other than an IUHFService was attached under this descriptor, the
            // result is null instead of a ClassCastException.
            return local instanceof IUHFService ? (IUHFService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so handing it out needs no wrapper.
            return this;
        }
    }
}
