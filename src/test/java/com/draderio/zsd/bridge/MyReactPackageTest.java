/*
 * Checks that MyReactPackage builds its native modules and that their JS names are exactly these
 * eight.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyReactPackageTest {

    @Test
    public void registersEveryModuleUnderItsJsName() {
        // Comparing sets ignores order, and it would also pass if two modules shared a name. A
        // missing or extra name still fails.
        Set<String> names = new HashSet<>();
        for (NativeModule module : new MyReactPackage().createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()))) {
            names.add(module.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("UmengBridge", "ZhimaSDKBridge", "SettingModule", "MoxieSDKBridge",
                "PDFViewer", "WelvaRexBridge", "TongDunBridge", "HotdogBridge")), names);
    }
}
