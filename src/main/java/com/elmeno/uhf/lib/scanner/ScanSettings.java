/*
 * Reaches the device's scanner settings service entirely through reflection, so this code builds
 * and runs whether or not that service's classes exist. getCache reads the scanner's settings map.
 * Global resolves key names and values from the service's constants class when Global is first
 * loaded, then reads and writes single settings through the service's own Global getString and
 * putString. Each method catches Exception and falls back to a default, an empty map or false, so
 * a device without the service degrades to defaults instead of crashing. The int and long
 * accessors store numbers as decimal strings and parse them back.
 */
package com.elmeno.uhf.lib.scanner;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ScanSettings {
    public final static String TAG = "ScanSettings";
    /**
     * Looks up the service instance through getInstance, then calls getScanSettings on it. The
     * cast checks only that the result is a HashMap, not its key and value types. A missing class
     * or method, or a failing call, gives a fresh empty map, so callers cannot tell an absent
     * service from empty settings.
     */
    public static HashMap<String, String> getCache() {

        try {
            Class<?> gClass = Class.forName("com.elmeno.android.scan.ScanManager");
            Method inst = gClass.getMethod("getInstance");
            Object scanMgr = inst.invoke(gClass);
            Method method = gClass.getMethod("getScanSettings");
            return (HashMap<String, String>) method.invoke(scanMgr);
        } catch (Exception e) {
            Log.w(TAG, "Get scanner settings cache failed.", e);
            return new HashMap<String, String>();
        }
    }

    /**
     * Its constants are computed in static initializers through the helpers below, so they hold
     * the service's values when its constants class is present and the literal fallbacks
     * otherwise.
     */
    public static class Global {
        ///////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////  Settings keys and values (begin)////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /** Trigger mode for main scan trigger.*/
        public static final String TRIGGER_MODE_MAIN = getStringFieldValue("TRIGGER_MODE_MAIN", "trigger_mode_main");
        /** Trigger mode for left scan trigger */
        public static final String TRIGGER_MODE_LEFT = getStringFieldValue("TRIGGER_MODE_LEFT", "trigger_mode_left");
        /** Trigger mode for right scan trigger */
        public static final String TRIGGER_MODE_RIGHT = getStringFieldValue("TRIGGER_MODE_RIGHT", "trigger_mode_right");
        /** Trigger mode for back scan trigger */
        public static final String TRIGGER_MODE_BACK = getStringFieldValue("TRIGGER_MODE_BACK", "trigger_mode_back");

        /** turn on trigger*/
        public static final int VALUE_TRIGGER_ON = getIntFieldValue("VALUE_TRIGGER_ON",1);
        /** turn off trigger */
        public static final int VALUE_TRIGGER_OFF = getIntFieldValue("VALUE_TRIGGER_OFF",0);

        ///////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////  Settings keys and values (end) /////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////


        private static int getIntFieldValue(String key, int default_value) {
            // Reads a static int field; Field.getInt ignores its object argument for static
            // fields. A missing class or field, or a field that cannot be read as an int, returns
            // default_value without logging.
            try {
                Class<?> values_class = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = values_class.getDeclaredField(key);
                return field.getInt(values_class);
            } catch (Exception e) {
                return default_value;
            }
        }

        private static long getLongFieldValue(String key, long default_value) {
            try {
                Class<?> values_class = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = values_class.getDeclaredField(key);
                return field.getLong(values_class);
            } catch (Exception e) {
                Log.w("TAG", e);
                return default_value;
            }
        }

        /**
         * Field.get ignores its argument for a static field, so passing key does no harm there. A
         * non-static field or a non-String value fails instead and yields default_value.
         */
        private static String getStringFieldValue(String key, String default_value) {
            try {
                Class<?> values_class = Class.forName("com.elmeno.android.scan.ScanSettingValues");
                Field field = values_class.getDeclaredField(key);
                return (String) field.get(key);
            } catch (Exception e) {
                return default_value;
            }
        }

        /**
         * Forwards to the service's Global.putString and returns its result. False means either
         * that the service reported failure or that the reflective call could not be made, and
         * only the latter is logged here.
         */
        public static boolean putString(ContentResolver resolver, String name, String value) {
            try {
                Class<?> gClass = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                Method method = gClass.getMethod("putString", ContentResolver.class, String.class, String.class);
                return (boolean) method.invoke(gClass, resolver, name, value);
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            try {
                // Numbers are stored as their decimal text, so 42 is written as "42", which getInt
                // parses back.
                String sValue = String.valueOf(value);
                return ScanSettings.Global.putString(resolver, name, sValue);
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        public static boolean putLong(ContentResolver resolver, String name, long value) {
            try {
                String sValue = String.valueOf(value);
                return ScanSettings.Global.putString(resolver, name, sValue);
            } catch (Exception e) {
                Log.w(TAG, "Can't set key " + name, e);
                return false;
            }
        }

        /** Query a string setting value. */
        public static String getString(ContentResolver resolver, String name, String defaultValue) {
            try {
                Class<?> gClass = Class.forName("com.elmeno.android.scan.ScanSettings$Global");
                Method method = gClass.getMethod("getString", ContentResolver.class, String.class, String.class);
                return (String) method.invoke(gClass, resolver, name, defaultValue);
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return defaultValue;
            }
        }

        /** Query an int setting value. */
        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            try {
                // A null default marks an absent key, so a missing setting and a failed query both
                // return defaultValue instead of reaching the parse.
                String sValue = ScanSettings.Global.getString(resolver, name, null);
                if (sValue == null) {
                    return defaultValue;
                }
                // Text that is not a decimal int, such as "3000000000" or "1.5", throws
                // NumberFormatException, which is caught below and gives defaultValue.
                return Integer.parseInt(sValue);
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return defaultValue;
            }
        }

        /** Query a long setting value. */
        public static long getLong(ContentResolver resolver, String name, long defaultValue) {
            try {
                String sValue = ScanSettings.Global.getString(resolver, name, null);
                if (sValue == null) {
                    return defaultValue;
                }
                // Accepts values beyond int range, so "3000000000" written by putLong reads back
                // here, while getInt would return its default.
                return Long.parseLong(sValue);
            } catch (Exception e) {
                Log.w(TAG, "query " + name + " failed!", e);
                return defaultValue;
            }
        }
    }
}
