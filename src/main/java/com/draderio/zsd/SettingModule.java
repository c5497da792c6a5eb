/*
 * Declares the React Native module that JS reaches as SettingModule; it adds no methods, so only
 * its name and the base context are exposed.
 */
package com.draderio.zsd;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module "SettingModule", registered by MyReactPackage.
 */
public class SettingModule extends ReactContextBaseJavaModule {

    public SettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SettingModule";
    }
}
