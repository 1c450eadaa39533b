/*
 * Keeps one process-wide NLApisModule behind a lazily created singleton and forwards calls to it:
 * the UI Handler is stored on the module, connect and disconnect call its BLE open and close, and
 * getModuleInfo turns its device-info record into a map.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import nls.ble.uhf.args_comm.NLApisModule;
import nls.ble.uhf.args_comm.NLUrmFactoryInfoT;

public class NLBleApisManager {

    private final String TAG = NLBleApisManager.class.getSimpleName();


    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile NLBleApisManager instance;


    private NLApisModule mApisModule;

    private NLBleApisManager(){
        mApisModule = new NLApisModule();
    }


    public static NLBleApisManager getInstance() {
        if (instance == null) {
            synchronized (NLBleApisManager.class) {
                if (instance == null) {
                    instance = new NLBleApisManager();
                }
            }
        }
        return instance;
    }


    public NLApisModule getUrm500 () {
        return mApisModule;
    }


    public void setUIHandler(Handler uiHandler) {
        mApisModule.mUIHandler = uiHandler;
    }

    public Handler getUIHandler() {
        return mApisModule.mUIHandler;
    }

    /**
     * Passes the module's result code through unchanged; note the module call takes the address
     * first and the context second.
     */
    public int connect(Context context, String address) {
        return mApisModule.urmBleCommonOpen(address, context);
    }

    public int disconnect(){
        return mApisModule.urmBleCommonClose();
    }

    /**
     * Returns null when the module gives no device info; otherwise a new map with keys mid, sn and
     * fwv, where fwv is filled from moduleHwDesc.
     */
    public Map<String,String> getModuleInfo() {
        NLUrmFactoryInfoT devInfo = mApisModule.urmBleGetDevInfo();
        if (devInfo == null) {
            return null;
        }
        Map<String,String> info = new HashMap<>();
        info.put("mid", devInfo.mid);
        info.put("sn", devInfo.sn);
        info.put("fwv", devInfo.moduleHwDesc);
        return info;
    }

}
