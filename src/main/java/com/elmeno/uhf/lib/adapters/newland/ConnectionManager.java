/*
 * Keeps a process-wide record of the last connected device name and whether the last connection
 * succeeded. Both values live in one private SharedPreferences file, which the single instance
 * opens on first use. Saves go through one shared editor and use apply(), so they return before
 * the write reaches disk, while reads through the same preferences see the new value at once.
 * Helper methods check, inspect or clear any named preferences file for a given Context, and the
 * nested interface lets callers hear a connection's outcome.
 */
package com.elmeno.uhf.lib.adapters.newland;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class ConnectionManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ConnectionManager instance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String PREF_NAME = "MyPrefs";
    private static final String KEY_LAST_CONNECTED_DEVICE = "lastConnectedDevice";
    private static final String KEY_CONNECTION_SUCCESS = "connectionSuccess";

    private ConnectionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the Context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static ConnectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager(context);
                }
            }
        }
        return instance;
    }

    public void saveLastConnectedDevice(String deviceName) {
        editor.putString(KEY_LAST_CONNECTED_DEVICE, deviceName);
        editor.apply();
    }

    public void saveConnectionSuccess(boolean success) {
        editor.putBoolean(KEY_CONNECTION_SUCCESS, success);
        editor.apply();
    }

    public String getLastConnectedDevice() {
        // Returns an empty string when no device name has been saved.
        return sharedPreferences.getString(KEY_LAST_CONNECTED_DEVICE, "");
    }

    public boolean getConnectionSuccess() {
        return sharedPreferences.getBoolean(KEY_CONNECTION_SUCCESS, false);
    }

    public boolean isSharedPreferencesExists(Context context, String prefName) {
        // Looks for the XML file under shared_prefs in the app's data directory, found as the
        // parent of getFilesDir().
        File file = new File(context.getFilesDir().getParent() + "/shared_prefs/" + prefName + ".xml");
        return file.exists();
    }

    public boolean isSharedPreferencesEmpty(Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A name that has never been written reads as empty here rather than failing.
        return prefs.getAll().isEmpty();
    }

    public void clearSharedPreferences(Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public interface ConnectionCallback {
        void onConnectionSuccess(String deviceName);
        void onConnectionFailure();
    }
}
