/*
 * Reads and writes the liveness motion settings in a private SharedPreferences file, fetched anew
 * through getSp on each call.
 */
package com.draderio.zsd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Liveness motion sequence settings.
 */
public class LFSpUtils {
    private static final String SP_NAME = "liveness_settings";
    private static final String KEY_USE_RANDOM_SEQUENCE = "use_random_sequence";
    private static final String KEY_SAVED_SEQUENCE = "saved_sequence";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setUseRandomSequence(Context context, boolean useRandom) {
        // apply commits in the background, but a read right after it already sees the new value
        // from memory.
        getSp(context).edit().putBoolean(KEY_USE_RANDOM_SEQUENCE, useRandom).apply();
    }

    public static boolean isUseRandomSequence(Context context) {
        // Random sequence stays off until it is set to true.
        return getSp(context).getBoolean(KEY_USE_RANDOM_SEQUENCE, false);
    }

    public static String getSavedSequence(Context context) {
        // Null when no sequence has been stored under this key.
        return getSp(context).getString(KEY_SAVED_SEQUENCE, null);
    }
}
