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

    private static ScanManager sInstance;

    public static synchronized ScanManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScanManager();
        }
        return sInstance;
    }

    /**
     * The scan settings that have a value, by name.
     */
    public HashMap<String, String> getScanSettings() {
        ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
        HashMap<String, String> settings = new HashMap<>();
        for (String name : SETTING_NAMES) {
            String value = ScanSettings.Global.getString(resolver, name, null);
            if (value != null) {
                settings.put(name, value);
            }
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
