package com.ralvetec.hotdog.bundle;

import android.content.Context;

import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ReactBundleManager {

    private static final ReactBundleManager INSTANCE = new ReactBundleManager();
    public static String nativeDir;
    public static String versionDirPattern;
    public static String zipPathPattern;
    public static String diffPathPattern;

    public static ReactBundleManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        nativeDir = new File(context.getFilesDir(), "hotdog").getPath();
        versionDirPattern = nativeDir + "/{version}";
        zipPathPattern = versionDirPattern + "/bundle.zip";
        diffPathPattern = versionDirPattern + "/bundle.diff";
    }

    /**
     * Writes the version's zip and unpacks it into the version's folder.
     */
    public boolean saveBundleZip(byte[] data, String version) throws IOException {
        File zip = new File(zipPathPattern.replace("{version}", version));
        FileUtils.write(data, zip);
        FileUtils.unzip(zip, zip.getParentFile());
        return true;
    }

    /**
     * Keeps a patch against the source version's zip, for PatchUtils.
     */
    public boolean saveBundleDiff(byte[] data, String sourceVersion) throws IOException {
        FileUtils.write(data, new File(diffPathPattern.replace("{version}", sourceVersion)));
        return true;
    }

    /**
     * Reload type "0": the version is the active bundle now; otherwise it waits for the next start.
     */
    public void reloadBundle(String version, String reloadType) {
        VersionManager.addVersion(version);
        if ("0".equals(reloadType)) {
            HotdogManager.getInstance().getSharedPreferences().edit().putString("key_bundle_version", version)
                    .remove("key_cache_bundle_version").apply();
        }
    }
}
