package com.draderio.zsd.utils;

import android.text.TextUtils;

import java.util.List;

public class LFCommonUtils {
    /**
     * Motion names joined with spaces, e.g. "BLINK MOUTH NOD YAW".
     */
    public static String joinSequence(List<String> sequence) {
        return TextUtils.join(" ", sequence);
    }
}
