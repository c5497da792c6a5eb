/*
 * Logs a throwable at error level; a null message is logged as null.
 */
package com.ralvetec.hotdog.utils;

import android.util.Log;

public class ErrorHandle {

    public static void handle(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
