/*
 * Wraps one private preferences file and stores or reads values by key. The typed setter or getter
 * is picked from the runtime class of the value being stored, or of the default being read. A
 * value has to be read back with a default of the same type it was stored as, because the typed
 * getters throw on a mismatched stored type.
 */
package com.veldedex.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private SharedPreferences mSharedPreferences;

    public SPUtil(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under its own type: String, Integer, Boolean, Float or Long, anything else as text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Strings, null and every other class end up here. String.valueOf turns null into the
            // text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right afterwards already sees the new value.
        editor.apply();
    }

    /**
     * Reads the value with the type of the default value.
     */
    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defaultValue);
        }
        // A String, null or other default reads the value as text, so get(key, "") returns "" for
        // a missing key.
        return mSharedPreferences.getString(key, String.valueOf(defaultValue));
    }
}
