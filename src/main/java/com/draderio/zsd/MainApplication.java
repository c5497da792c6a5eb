package com.draderio.zsd;

import android.app.Application;

import com.ralvetec.hotdog.HotdogManager;

/**
 * The app's Application: readies the hot-update module at start.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HotdogManager.getInstance().init(this);
    }
}
