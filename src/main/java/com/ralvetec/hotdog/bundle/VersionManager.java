/*
 * Tracks bundle versions in the hot-update preferences: the active one under key_bundle_version,
 * and a comma-joined list of kept versions under key_versions. addVersion appends without
 * duplicates, and rollbackToVersion cuts the list after a given entry. containsVersion checks the
 * disk rather than the preferences, so ReactBundleManager.init must have set the path pattern
 * first.
 */
package com.ralvetec.hotdog.bundle;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The versions on disk in the order they were made active, kept under key_versions.
 */
public class VersionManager {

    private static SharedPreferences sp() {
        return HotdogManager.getInstance().getSharedPreferences();
    }

    public static String getCurrentVersion() {
        // Falls back to the app's versionName until a bundle version has been made active.
        return sp().getString("key_bundle_version", CommonUtils.getAppVersion());
    }

    public static boolean containsVersion(String version) {
        return new File(ReactBundleManager.zipPathPattern.replace("{version}", version)).isFile();
    }

    /**
     * The versions to keep on disk.
     */
    public static List<String> getAllVersions() {
        // An empty stored string gives an empty list, because TextUtils.split returns an empty
        // array for it; copying into an ArrayList makes the list growable.
        return new ArrayList<>(Arrays.asList(TextUtils.split(sp().getString("key_versions", ""), ",")));
    }

    static void addVersion(String version) {
        List<String> versions = getAllVersions();
        if (!versions.contains(version)) {
            versions.add(version);
            save(versions);
        }
    }

    /**
     * Drops the versions made active after the given one.
     */
    public static void rollbackToVersion(String version) {
        List<String> versions = getAllVersions();
        int index = versions.indexOf(version);
        if (index >= 0) {
            // Example: with the list a,b,c and version b, the index is 1, so a,b are kept; a
            // version not in the list leaves it unchanged.
            save(versions.subList(0, index + 1));
        }
    }

    private static void save(List<String> versions) {
        sp().edit().putString("key_versions", TextUtils.join(",", versions)).apply();
    }
}
