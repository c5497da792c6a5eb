package com.welvarex.liveness.util;

import com.draderio.zsd.utils.FileUtils;
import com.welvarex.liveness.LFLivenessSDK;

import java.io.File;

public class LivenessUtils {

    /**
     * Splits a sequence written by LFCommonUtils.joinSequence, e.g. "BLINK MOUTH NOD YAW".
     */
    public static String[] parseMotionSequence(String sequence) {
        return sequence.trim().split("\\s+");
    }

    public static LFLivenessSDK.LFLivenessMotion[] parseMotions(String sequence) {
        String[] names = parseMotionSequence(sequence);
        LFLivenessSDK.LFLivenessMotion[] motions = new LFLivenessSDK.LFLivenessMotion[names.length];
        for (int i = 0; i < names.length; i++) {
            motions[i] = LFLivenessSDK.LFLivenessMotion.valueOf(names[i].toUpperCase());
        }
        return motions;
    }

    /**
     * Writes the bytes to dir/name and returns that path; null bytes or a failed write give null.
     */
    public static String saveBytes(byte[] bytes, String dir, String name) {
        if (bytes == null) {
            return null;
        }
        new File(dir).mkdirs();
        String path = new File(dir, name).getAbsolutePath();
        return FileUtils.writeToFile(bytes, path) ? path : null;
    }

    /**
     * Removes the directory and everything below it.
     */
    public static void deleteDirectory(String dir) {
        File file = new File(dir);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getPath());
            }
        }
        file.delete();
    }
}
