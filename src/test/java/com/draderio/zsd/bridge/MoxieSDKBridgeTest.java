/*
 * Drives MoxieSDKBridge through a resumed Robolectric host. start sends a request map and runs the
 * activity the bridge launches, using its intent. It then feeds that activity's result back
 * through the React context and returns what the bridge passed to JS. The other tests call bridge
 * methods through call and check the channel read from the APK signing block and the fingerprint
 * map.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralvetec.client.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MoxieSDKBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private Activity activity;
    private MoxieSDKBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host makes it the context's current activity, which is where start later
        // looks for the started intent.
        ctx.onHostResume(activity);
        bridge = new MoxieSDKBridge(ctx);
    }

    private ReadableMap start(String taskType, boolean quitOnLoginDone) {
        WritableMap in = Arguments.createMap();
        in.putString("userid", "u1");
        in.putString("apikey", "key");
        in.putString("taskType", taskType);
        if (quitOnLoginDone) {
            // When the flag is true the key is present but holds false, so the login-done test
            // shows that the key's presence alone changes the outcome.
            in.putBoolean("quitOnLoginDone", false);
        }
        Object[] out = new Object[1];
        // Only the first callback argument is kept, and start reads it as a ReadableMap.
        bridge.startMoxieSDK(in, args -> out[0] = args[0]);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity sdk = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        // Forwards the launched activity's result code and intent under the same request code, as
        // Android would on return.
        ctx.onActivityResult(activity, started.requestCode, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        return (ReadableMap) out[0];
    }

    /**
     * Returns every argument of a callback that fires before the method returns; if the bridge
     * answers later, this returns null.
     */
    private Object[] call(java.util.function.Consumer<com.facebook.react.bridge.Callback> method) {
        Object[][] out = new Object[1][];
        method.accept(args -> out[0] = args);
        return out[0];
    }

    @Test
    public void startReturnsTheImportResult() {
        ReadableMap result = start("carrier", false);
        assertEquals(1, result.getInt("code"));
        assertEquals("carrier", result.getString("taskType"));
        assertFalse(result.getString("taskId").isEmpty());
        assertEquals("import done", result.getString("message"));
    }

    @Test
    public void taskTypesAreMapped() {
        // Short JS names are mapped to longer ones, while carrier in the first test passes through
        // unchanged.
        assertEquals("shixincourt", start("shixin", false).getString("taskType"));
        assertEquals("zhixingcourt", start("zhixing", false).getString("taskType"));
        assertEquals("bank", start("onlinebank", false).getString("taskType"));
    }

    @Test
    public void quitOnLoginDoneCountsByPresence() {
        assertEquals("login done", start("carrier", true).getString("message"));
    }

    @Test
    public void channelComesFromTheApkSigningBlock() throws Exception {
        // The code path is the app's (resource) APK: packaging inserts the block before its
        // central directory; the original is put back afterwards.
        Path apk = Paths.get(app.getPackageCodePath());
        byte[] orig = Files.readAllBytes(apk);
        // With no signing block in the APK yet, the bridge falls back to unknown_android.
        assertEquals("unknown_android", call(bridge::getSubChannel)[0]);

        // A ZIP end record ends with the 4-byte central directory offset and a 2-byte comment
        // length, so with no comment the offset sits 6 bytes from the end.
        int cd = ByteBuffer.wrap(orig).order(ByteOrder.LITTLE_ENDIAN).getInt(orig.length - 6);
        byte[] json = "{\"channel\":\"store7\"}".getBytes("UTF-8");
        // Block layout: an 8-byte size, then one pair (8-byte length, 4-byte id, 20-byte JSON), a
        // second 8-byte size and the 16-byte magic. That gives 8 + 12 + 20 + 8 + 16 = 64 bytes.
        int block = 8 + 12 + json.length + 8 + 16;
        ByteBuffer b = ByteBuffer.allocate(orig.length + block).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields store 56, the block minus its leading size field, and the pair length
        // is 4 + 20 = 24. The central directory moves up by 64 bytes, so its offset in the end
        // record is rewritten to cd + 64.
        b.put(orig, 0, cd).putLong(block - 8).putLong(4 + json.length).putInt(0x71777777).put(json)
                .putLong(block - 8).put("APK Sig Block 42".getBytes("US-ASCII"))
                .put(orig, cd, orig.length - cd).putInt(orig.length + block - 6, cd + block);
        Files.write(apk, b.array());
        try {
            assertEquals("store7", call(bridge::getSubChannel)[0]);
        } finally {
            // Restoring in finally keeps the altered APK from reaching later tests even when the
            // assertion fails.
            Files.write(apk, orig);
        }
    }

    @Test
    public void fingerprintDigestsDeviceFacts() {
        Object[] result = call(bridge::getFingerprint);
        ReadableMap map = (ReadableMap) result[1];
        assertEquals(1, result[0]);
        // The fingerprint must be exactly 64 lowercase hex characters, i.e. 32 bytes of digest,
        // and the key checks below are case-exact.
        assertTrue(map.getString("fingerPrint").matches("[0-9a-f]{64}"));
        assertEquals("android", map.getString("platform"));
        assertEquals(Build.MODEL, map.getString("model"));
        assertTrue(map.hasKey("nBasestaion"));
        assertFalse(map.hasKey("nbasestaion"));
    }
}
