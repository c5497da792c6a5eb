/*
 * Checks that TongDunBridge's black-box string depends on the device model by reading it before
 * and after the model changes.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;


import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TongDunBridgeTest {

    private String blackBox(TongDunBridge bridge) {
        String[] result = new String[1];
        // The helper returns right after the call, so the bridge must answer before getBlackBox
        // returns or the test sees null.
        bridge.getBlackBox(args -> result[0] = (String) args[0]);
        return result[0];
    }

    @Test
    public void blackBoxFollowsTheDevice() {
        TongDunBridge bridge = new TongDunBridge(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        ShadowBuild.setModel("Pixel A");
        String first = blackBox(bridge);
        ShadowBuild.setModel("Pixel B");
        // The first value must be non-empty, and a new model must give a different value, so a
        // result reused from the first call fails here.
        assertFalse(first.isEmpty());
        assertNotEquals(first, blackBox(bridge));
    }
}
