// Stand-in: the PDA platform's scan settings store, read and written by reflection.
package com.elmeno.android.scan;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The platform keeps its scan and UHF settings among Android's global settings.
 */
public class ScanSettings {

    public static class Global {

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.Global.putString(resolver, name, value);
        }

        public static String getString(ContentResolver resolver, String name, String defaultValue) {
            String value = Settings.Global.getString(resolver, name);
            return value == null ? defaultValue : value;
        }
    }
}
