/*
 * Checks that when the default licence is refused (a non-zero init result), beginSession fails and
 * a frame sent anyway is reported as tracking missed.
 */
package com.welvarex.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LFLivenessSDKTest {

    @Test
    public void refusedLicenceLeavesNoSession() {
        LFLivenessSDK sdk = new LFLivenessSDK(RuntimeEnvironment.getApplication());
        assertNotEquals(0, sdk.initDefaultLicense());
        assertFalse(sdk.beginSession(0));
        assertEquals(LFLivenessSDK.LFDetectStatus.TRACKING_MISSED.getValue(),
                sdk.processFrame(new byte[6], 2, 2, 0, LFLivenessSDK.LFLivenessMotion.BLINK).getStatusCode());
    }
}
