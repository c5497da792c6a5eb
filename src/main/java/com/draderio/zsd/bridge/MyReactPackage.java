/*
 * Registers the app's native modules with React Native. createNativeModules builds a fresh
 * instance of each of the eight bridge modules for the given context. The package adds no JS
 * modules and no view managers.
 */
package com.draderio.zsd.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.draderio.zsd.SettingModule;
import com.ralvetec.hotdog.HotdogBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Constructors run here. This means listener registration and SDK setup, such as that in
        // MoxieSDKBridge, PDFBridge, UmengBridge and ZhimaSDKBridge, happen when React Native asks
        // this package for its modules.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UmengBridge(reactContext));
        modules.add(new ZhimaSDKBridge(reactContext));
        modules.add(new SettingModule(reactContext));
        modules.add(new MoxieSDKBridge(reactContext));
        modules.add(new PDFBridge(reactContext));
        modules.add(new WelvaRexBridge(reactContext));
        modules.add(new TongDunBridge(reactContext));
        modules.add(new HotdogBridge(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // An empty list means JS-side modules come only from the native modules above.
        return Collections.emptyList();
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
