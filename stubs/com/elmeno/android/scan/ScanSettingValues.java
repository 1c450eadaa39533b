// Stand-in: the PDA platform's scan setting names and values, read by reflection.
package com.elmeno.android.scan;

/**
 * The names of the scan trigger settings and the values they take.
 */
public class ScanSettingValues {
    public static final String TRIGGER_MODE_MAIN = "trigger_mode_main";
    public static final String TRIGGER_MODE_LEFT = "trigger_mode_left";
    public static final String TRIGGER_MODE_RIGHT = "trigger_mode_right";
    public static final String TRIGGER_MODE_BACK = "trigger_mode_back";

    public static final int VALUE_TRIGGER_ON = 1;
    public static final int VALUE_TRIGGER_OFF = 0;
}
