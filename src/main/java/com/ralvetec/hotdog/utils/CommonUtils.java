/*
 * Small helpers for the hot-update code: the app's versionName, read through the context that
 * HotdogManager holds, and MD5 digests as lower-case hex.
 */
package com.ralvetec.hotdog.utils;

import android.content.Context;

import com.ralvetec.hotdog.HotdogManager;

import java.security.MessageDigest;

public class CommonUtils {

    /**
     * The app's versionName, or null when it can't be read.
     */
    public static String getAppVersion() {
        Context context = HotdogManager.getInstance().getContext();
        try {
            // Needs HotdogManager.init to have run, because the context comes from it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorHandle.handle("CommonUtils", e);
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits and prints a negative byte unsigned: 0x0f gives 0f
            // and -1 gives ff, so a 16-byte MD5 becomes 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
