/*
 * Stand-in for com.tencent.mmkv.MMKV, the key-value store. Its served AAR holds only Android
 * native code, which cannot load here, so it is not used. This class keeps the values for real
 * in the app's SharedPreferences file named by the store's id, and commits each write at once so
 * that another process of the app reads it. Only the members the app calls are here.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    /** Opens the store so that every process of the app shares it. */
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Must run before the first mmkvWithID: keeps the application context. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The store named by id. In multi-process mode the preferences are opened with
     * MODE_MULTI_PROCESS, so a process reloads the file written by another one.
     */
    @SuppressWarnings("deprecation")
    public static MMKV mmkvWithID(String id, int mode) {
        int prefsMode = Context.MODE_PRIVATE;
        if (mode == MULTI_PROCESS_MODE) {
            prefsMode |= Context.MODE_MULTI_PROCESS;
        }
        return new MMKV(appContext.getSharedPreferences(id, prefsMode));
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** 0 when the key is absent. */
    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /** null when the key is absent. */
    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    /** Each encode returns whether the value was written. */
    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /** The same as encode(key, value), in the SharedPreferences.Editor style. */
    public MMKV putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
