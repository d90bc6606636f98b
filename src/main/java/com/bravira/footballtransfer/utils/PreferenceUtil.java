/*
 * Reads and writes int settings in one private SharedPreferences file. Both methods open that file
 * by the same name, so a value stored by setPreference is what getPreference later returns for
 * that key.
 */
package com.bravira.footballtransfer.utils;

import android.content.Context;

/**
 * Int values kept in the app's SharedPreferences file "footballtransfer".
 */
public class PreferenceUtil {
    private static final String PREFERENCES = "footballtransfer";

    public static int getPreference(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setPreference(Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
