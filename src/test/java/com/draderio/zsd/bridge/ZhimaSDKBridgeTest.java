/*
 * Runs ZhimaSDKBridge through the credit SDK's authorization screen under Robolectric. start
 * passes sign, params and appId to the bridge. authorize builds the screen the bridge launched,
 * presses one of its buttons and returns that screen's result through the React context, and the
 * callback's first argument is kept in out.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditAuthActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ZhimaSDKBridgeTest {
    private final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * One slot, written by the callback, holding the map it was given.
     */
    private final Object[] out = new Object[1];
    private Activity activity;
    private ZhimaSDKBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(activity);
        bridge = new ZhimaSDKBridge(ctx);
    }

    private void start(String sign) {
        WritableMap in = Arguments.createMap();
        in.putString("sign", sign);
        in.putString("params", "p=1");
        in.putString("appId", "app9");
        bridge.startZhimaSDK(in, args -> out[0] = args[0]);
    }

    /**
     * button1 authorizes, returning params and sign with a random authCode; button2 only finishes,
     * which leaves RESULT_CANCELED.
     */
    private ReadableMap authorize(int button) {
        start("s1");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(CreditAuthActivity.class, started.intent).setup().get();
        screen.findViewById(button).performClick();
        ctx.onActivityResult(activity, started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return (ReadableMap) out[0];
    }

    @Test
    public void completeReturnsTheAuthorization() {
        ReadableMap result = authorize(android.R.id.button1);
        assertEquals("p=1", result.getString("params"));
        assertEquals("s1", result.getString("sign"));
        // The code is a random UUID, so only its presence is checked.
        assertFalse(result.getString("authCode").isEmpty());
    }

    @Test
    public void cancelReturnsError() {
        assertEquals("error", authorize(android.R.id.button2).getString("result"));
    }

    @Test
    public void emptyFieldStartsNothingAndReturnsError() {
        // An empty sign is refused before any screen opens, and the error answer is given at once.
        start("");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("error", ((ReadableMap) out[0]).getString("result"));
    }
}
