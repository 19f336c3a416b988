package com.cysano.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's settings in one preferences file. A value is read back as the boxed type of its
 * default (Boolean, Integer, Long, Float or String), which is also the type it was stored as.
 */
public class Preferences {

    private static final String FILE_NAME = "common_preferences";

    private static final Preferences sharedPreference = new Preferences();

    public static Preferences getSharedPreference() {
        return sharedPreference;
    }

    private SharedPreferences file() {
        return Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of the key, or the default when it was never stored.
     */
    public Object getValue(String key, Object defaultValue) {
        SharedPreferences sp = file();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else {
            return sp.getString(key, (String) defaultValue);
        }
    }

    /**
     * Stores the value under its own type; a null value removes the key.
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = file().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
