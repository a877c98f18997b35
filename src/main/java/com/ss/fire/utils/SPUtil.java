/*
 * Stores values in one private preferences file. Booleans keep their type, and any other value is
 * saved as its String.valueOf text. A read picks getBoolean or getString by the type of the
 * default, so a number put earlier comes back as a String and needs parsing by the caller.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in one preferences file; the default's type picks how a value is read.
 */
public class SPUtil {
    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later get in the same process already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
