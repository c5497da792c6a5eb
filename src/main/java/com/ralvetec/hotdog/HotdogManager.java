/*
 * Holds the application context for the hot-update code in a single shared instance and opens its
 * private preferences file named hotdog. init must run first, as MainApplication does at start,
 * because getContext and getSharedPreferences depend on the stored context.
 */
package com.ralvetec.hotdog;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;

public class HotdogManager {

    private static final HotdogManager INSTANCE = new HotdogManager();
    private Context context;

    public static HotdogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called at the app's start: sets the bundle folders and makes a downloaded, waiting version active.
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        // This must come before containsVersion below, which builds its path from the patterns set
        // here.
        ReactBundleManager.init(this.context);
        // A version downloaded earlier and left waiting for the next start is promoted only if its
        // zip still exists on disk; a single edit promotes it and clears both the waiting entry
        // and its reload type.
        String waiting = getSharedPreferences().getString("key_cache_bundle_version", null);
        if (waiting != null && VersionManager.containsVersion(waiting)) {
            getSharedPreferences().edit().putString("key_bundle_version", waiting)
                    .remove("key_cache_bundle_version").remove("key_reload_type").apply();
        }
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("hotdog", Context.MODE_PRIVATE);
    }
}
