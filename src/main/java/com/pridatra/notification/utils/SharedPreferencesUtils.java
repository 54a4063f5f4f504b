/*
 * Process-wide singleton around one private preferences file that the notification code uses for
 * its settings: enable flag, install time, skip hours and language. get picks the typed getter
 * from the runtime type of the default value, and save picks the typed putter from the data's
 * type. Writes are applied asynchronously.
 */
package com.pridatra.notification.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferencesUtils sUtils;

    private SharedPreferencesUtils(Context context) {

        // The file name is the package name followed by ".v2.playerprefs".
        sharedPreferences = context.getSharedPreferences(String.format("%s.v2.playerprefs", context.getPackageName()), Context.MODE_PRIVATE);
    }

    private SharedPreferences sharedPreferences;

    public static SharedPreferencesUtils getInstance(Context context) {
        // The first caller's context fixes the preferences file for the rest of the process; later
        // contexts are ignored.
        if (sUtils == null) {
            sUtils = new SharedPreferencesUtils(context);
        }
        return sUtils;
    }

    public void clear(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * A null default, or one of a type other than String, Boolean, Long, Float and Integer,
     * returns null. If the key holds a different type from the default, SharedPreferences throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {

        Object object = null;

        if (defaultValue instanceof String) {
            object = sharedPreferences.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            object = sharedPreferences.getBoolean(key, (boolean) defaultValue);
        }
        if (defaultValue instanceof Long) {
            object = sharedPreferences.getLong(key, (long) defaultValue);
        }
        if (defaultValue instanceof Float) {
            object = sharedPreferences.getFloat(key, (float) defaultValue);
        }
        if (defaultValue instanceof Integer) {

            // Integer defaults pass through their string form and String2Int, which gives back the
            // same int value.
            int value = 0;
            value = Utils.String2Int(defaultValue.toString());
            object = sharedPreferences.getInt(key, value);
        }

        if (object == null) {
            return null;
        } else {
            return (T) object;
        }
    }

    /**
     * Writes one key with the putter matching data's type and applies it asynchronously; null or
     * any other type leaves the edit empty, and that empty edit is still applied.
     */
    public synchronized void save(String key, Object data) {
        SharedPreferences.Editor sp = sharedPreferences.edit();
        if (data instanceof String) {
            sp.putString(key, data.toString());
        }
        if (data instanceof Boolean) {
            sp.putBoolean(key, (Boolean) data);
        }
        if (data instanceof Long) {
            sp.putLong(key, (Long) data);
        }
        if (data instanceof Float) {
            sp.putFloat(key, (Float) data);
        }
        if (data instanceof Integer) {
            sp.putInt(key, (Integer) data);
        }

        sp.apply();
    }
}
