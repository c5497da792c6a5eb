/*
 * Writes byte arrays to paths and picks a folder for the app's files: getStorageDir prefers
 * Android/data/<package>/files on mounted external storage and falls back to the internal files
 * directory when that folder can't be made or marked.
 */
package com.draderio.zsd.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes the bytes to the path, replacing its content. Returns false when writing fails.
     */
    public static boolean writeToFile(byte[] data, String path) {
        // FileOutputStream truncates an existing file and fails if the parent folder is missing;
        // try-with-resources closes it on every path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            ErrorHandle.handle("FileUtils", e);
            return false;
        }
    }

    public static File getStorageDir(Context context) {
        File externalDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalDir = getExternalAppDir(context);
        }
        if (externalDir == null) {
            externalDir = context.getFilesDir();
        }
        return externalDir;
    }

    private static File getExternalAppDir(Context context) {
        File androidDir = new File(Environment.getExternalStorageDirectory(),
                "Android");
        File dataDir = new File(androidDir, "data");
        File appDir = new File(dataDir, context.getPackageName());
        File filesDir = new File(appDir, "files");
        // Only a newly made folder gets the .nomedia marker; a failure returns null, so
        // getStorageDir uses internal storage.
        if (!filesDir.exists()) {
            if (!filesDir.mkdirs()) {
                return null;
            }
            try {
                new File(filesDir, ".nomedia").createNewFile();
            } catch (IOException ignore) {
                return null;
            }
        }
        return filesDir;
    }
}
