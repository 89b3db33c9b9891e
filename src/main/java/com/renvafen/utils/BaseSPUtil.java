/*
 * Wraps one private preferences file named at construction. It reads booleans and Strings with
 * defaults and writes them with apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences base: an unset String reads as "". */
public class BaseSPUtil {
    protected SharedPreferences sp;

    public BaseSPUtil(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void saveData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * Removes only the given key; other entries in the file stay.
     */
    public void clear(String key) {
        sp.edit().remove(key).apply();
    }
}
