/*
 * Exercises UmengBridge with a resumed host: device-token requests, setting and removing an alias,
 * and push messages forwarded to JS as events. got collects every callback argument or event in
 * the order it arrives.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengBridgeTest {
    private final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final List<Object> got = new ArrayList<>();
    private UmengBridge bridge;

    @Before
    public void setUp() {
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        bridge = new UmengBridge(ctx);
    }

    @Test
    public void deviceTokenIsKeptOrErrorWithoutNetwork() {
        bridge.getUMengDeviceToken(args -> got.add(args[0]));
        bridge.getUMengDeviceToken(args -> got.add(args[0]));
        // Two requests on a connected device give the same non-error token.
        assertNotEquals("error", got.get(0));
        assertEquals(got.get(0), got.get(1));

        // Clearing the active network makes the next request answer the string error.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.getUMengDeviceToken(args -> got.add(args[0]));
        assertEquals("error", got.get(2));
    }

    @Test
    public void aliasIsSetAndRemovedOnce() {
        bridge.setAlias("u1", args -> got.add(args[0]));
        bridge.removeAlias("u2", args -> got.add(args[0]));
        bridge.removeAlias("u1", args -> got.add(args[0]));
        bridge.removeAlias("u1", args -> got.add(args[0]));
        // Removing u2, which was never set, and removing u1 a second time both answer false. Only
        // the set and the first matching removal answer true.
        assertEquals(List.of(true, false, true, false), got);
    }

    @Test
    public void notificationsReachJsUntilHostDestroyed() throws Exception {
        // The receiver records each JS event as its name, a space, and the msg field of its map.
        ctx.setJSReceiver((proxy, method, args) -> got.add(args[0] + " " + ((ReadableMap) args[1]).getString("msg")));
        // A token request, whose answer is ignored, comes before any message is delivered.
        bridge.getUMengDeviceToken(args -> { });
        String msg = "{\"title\":\"Hi\",\"text\":\"Bill due\"}";
        PushAgent.getInstance(ctx).deliverMessage(msg);
        // Delivery shows up in got only after the main looper runs, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("UMengMessageNotification " + msg), got);

        ctx.onHostDestroy();
        PushAgent.getInstance(ctx).deliverMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        // After the host is destroyed the same message adds nothing, so got still holds one entry.
        assertEquals(1, got.size());
    }
}
