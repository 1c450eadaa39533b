// Stand-in: the PDA platform's scan manager, reached by reflection.
package com.elmeno.android.scan;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The scanner side of the PDA: its trigger settings and the scanner models fitted. The models
 * come from the system property {@code uhf.sim.scanners} (names separated by ','); none when unset.
 */
public class ScanManager {
    private static final String[] SETTING_NAMES = {
            ScanSettingValues.TRIGGER_MODE_MAIN, ScanSettingValues.TRIGGER_MODE_LEFT,
            ScanSettingValues.TRIGGER_MODE_RIGHT, ScanSettingValues.TRIGGER_MODE_BACK};
    /** Out of the box the main and side keys scan; the back key does not. */
    private static final int[] SETTING_DEFAULTS = {
            ScanSettingValues.VALUE_TRIGGER_ON, ScanSettingValues.VALUE_TRIGGER_ON,
            ScanSettingValues.VALUE_TRIGGER_ON, ScanSettingValues.VALUE_TRIGGER_OFF};

    private static ScanManager sInstance;

    public static synchronized ScanManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScanManager();
        }
        return sInstance;
    }

    /**
     * Every scan setting by name: the stored value, else its default.
     */
    public HashMap<String, String> getScanSettings() {
        ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
        HashMap<String, String> settings = new HashMap<>();
        for (int i = 0; i < SETTING_NAMES.length; i++) {
            settings.put(SETTING_NAMES[i], ScanSettings.Global.getString(resolver, SETTING_NAMES[i],
                    String.valueOf(SETTING_DEFAULTS[i])));
        }
        return settings;
    }

    public List<String> getScannerModelList() {
        String models = System.getProperty("uhf.sim.scanners", "");
        if (TextUtils.isEmpty(models)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(models.split(",")));
    }
}
