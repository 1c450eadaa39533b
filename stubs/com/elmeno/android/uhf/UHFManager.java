// Stand-in: the PDA platform's UHF manager (prompts and triggers), reached by reflection.
package com.elmeno.android.uhf;

import android.app.ActivityThread;
import android.content.ContentResolver;

import com.elmeno.android.scan.ScanSettingValues;
import com.elmeno.android.scan.ScanSettings;

/**
 * Keeps the UHF prompt and trigger settings in the platform's settings store. A key serves
 * either the scanner or the UHF reader, so switching a UHF trigger on takes that side's key
 * from the scanner.
 */
public class UHFManager {
    private static UHFManager sInstance;

    public static synchronized UHFManager getInstance() {
        if (sInstance == null) {
            sInstance = new UHFManager();
        }
        return sInstance;
    }

    public boolean setPromptSoundEnable(boolean enable) {
        return putFlag("uhf_inv_prompt_sound", enable);
    }

    public boolean setPromptVibrateEnable(boolean enable) {
        return putFlag("uhf_inv_prompt_vibrate", enable);
    }

    public boolean setPromptLEDEnable(boolean enable) {
        return putFlag("uhf_inv_prompt_led", enable);
    }

    /**
     * @param trigger uhf_trigger_mode_main, _left, _right or _black (the back key)
     */
    public boolean setTrigger(String trigger, boolean on) {
        String scanTrigger = scanTriggerOf(trigger);
        if (scanTrigger == null) {
            return false;
        }
        if (on && !ScanSettings.Global.putString(resolver(), scanTrigger,
                String.valueOf(ScanSettingValues.VALUE_TRIGGER_OFF))) {
            return false;
        }
        return ScanSettings.Global.putString(resolver(), trigger, String.valueOf(
                on ? ScanSettingValues.VALUE_TRIGGER_ON : ScanSettingValues.VALUE_TRIGGER_OFF));
    }

    private static String scanTriggerOf(String trigger) {
        if ("uhf_trigger_mode_main".equals(trigger)) {
            return ScanSettingValues.TRIGGER_MODE_MAIN;
        }
        if ("uhf_trigger_mode_left".equals(trigger)) {
            return ScanSettingValues.TRIGGER_MODE_LEFT;
        }
        if ("uhf_trigger_mode_right".equals(trigger)) {
            return ScanSettingValues.TRIGGER_MODE_RIGHT;
        }
        if ("uhf_trigger_mode_black".equals(trigger)) {
            return ScanSettingValues.TRIGGER_MODE_BACK;
        }
        return null;
    }

    private boolean putFlag(String name, boolean enable) {
        return ScanSettings.Global.putString(resolver(), name, enable ? "1" : "0");
    }

    private static ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }
}
