/*
 * Drives WelvaRexBridge's ID-card and liveness flows under Robolectric. Each test calls a bridge
 * method and reads the activity it started from the host's shadow. It then plays the returning
 * screen by passing a result code and intent to the React context. The context forwards that
 * result to its activity listeners, which is how the bridge hears back and calls the JS callback,
 * whose first argument lands in answer.
 */
package com.draderio.zsd.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.zsd.utils.Base64;
import com.draderio.zsd.utils.LFSpUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.R;
import com.welvarex.liveness.ui.LivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelvaRexBridgeTest {
    /**
     * Ten card values in the order the answer's keys read them: the first eight are the front's
     * name, sex, nation, year, month, day, address and ID number, and the last two are the back's
     * issuing authority and validity.
     */
    private static final String[] FIELDS = {"张三", "男", "汉", "1990", "1", "2", "北京市东城区",
            "110101199001020011", "北京市公安局东城分局", "2010.01.01-2030.01.01"};

    private Activity host;
    private ReactApplicationContext ctx;
    private WelvaRexBridge bridge;
    /**
     * The map last given to a JS callback; each scan or launch overwrites it.
     */
    private ReadableMap answer;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Makes host the current activity, so the screens the bridge starts show up in host's
        // shadow.
        ctx.onHostResume(host);
        bridge = new WelvaRexBridge(ctx);
    }

    /**
     * Asks the bridge to scan one side (0 front, 1 back) and returns the activity it started for a
     * result, or null when it started none.
     */
    private IntentForResult scan(int side) {
        WritableMap options = Arguments.createMap();
        options.putInt("side", side);
        bridge.startIDCardSide(options, args -> answer = (ReadableMap) args[0]);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /**
     * Returns what a finished activity set with setResult to the bridge, under the request code it
     * was started with.
     */
    private void handBack(IntentForResult started, Activity finished) {
        ctx.onActivityResult(host, started.requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void scannedSidesAnswerTheirFields() {
        byte[] image = {1, 2, 3};
        // The same scan result is sent for both sides; only the mode chosen at launch decides
        // which of the ten values reach the answer.
        Intent scanned = new Intent().putExtra("com.sensetime.card.scanResult", new IDCard(FIELDS))
                .putExtra("com.sensetime.card.rectifiedImage", image);

        IntentForResult front = scan(0);
        assertEquals(IDCardActivity.class.getName(), front.intent.getComponent().getClassName());
        assertEquals(IDCardRecognizer.Mode.FRONT, front.intent.getSerializableExtra("com.sensetime.idcard.recognizeMode"));
        // Result code 1 is passed directly, as a scanner that read the card would, and gives an
        // answer with code 1 and the front's fields.
        ctx.onActivityResult(host, front.requestCode, 1, scanned);
        assertEquals(1, answer.getInt("code"));
        ReadableMap result = answer.getMap("result");
        String[] keys = {"strName", "strSex", "strNation", "strYear", "strMonth", "strDay", "strAddress", "strID"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(FIELDS[i], result.getString(keys[i]));
        }
        // On both sides the rectified image comes back encoded with the app's Base64 helper.
        assertEquals(Base64.encode(image), result.getString("imgOriginCroped"));

        IntentForResult back = scan(1);
        assertEquals(IDCardRecognizer.Mode.BACK, back.intent.getSerializableExtra("com.sensetime.idcard.recognizeMode"));
        ctx.onActivityResult(host, back.requestCode, 1, scanned);
        result = answer.getMap("result");
        assertEquals(FIELDS[8], result.getString("strAuthority"));
        assertEquals(FIELDS[9], result.getString("strValidity"));
        assertEquals(Base64.encode(image), result.getString("imgOriginCroped"));
    }

    @Test
    public void unknownSideAndMissingCameraAnswerErrors() {
        // Side 2 is neither front nor back, so nothing starts and the callback is answered at once
        // with code 0 and a message naming the value passed.
        assertNull(scan(2));
        assertEquals(0, answer.getInt("code"));
        assertEquals("调用传参未知：0为正面，1为背面。而传入参数为 2", answer.getString("errorMsg"));

        IntentForResult started = scan(0);
        // Under Robolectric the scanner finishes during setup, and the result it leaves is
        // reported to JS as the camera-unavailable error.
        Activity scanner = Robolectric.buildActivity(IDCardActivity.class, started.intent).setup().get();
        assertTrue(scanner.isFinishing());
        handBack(started, scanner);
        assertEquals(0, answer.getInt("code"));
        assertEquals("相机不可用", answer.getString("errorMsg"));
    }

    private IntentForResult startLiveness() {
        bridge.startLiveness(args -> answer = (ReadableMap) args[0]);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void refusedLicenceShowsFailureDialogAndCancelAnswersFailure() {
        IntentForResult started = startLiveness();
        // The motions are space-separated and their order may vary between launches, so they are
        // sorted before comparing; each of the four must appear exactly once.
        String[] sequence = started.intent.getStringExtra("com.welvarex.liveness.motionSequence").split(" ");
        Arrays.sort(sequence);
        assertArrayEquals(new String[]{"BLINK", "MOUTH", "NOD", "YAW"}, sequence);

        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class, started.intent).setup().get();
        assertEquals(4, ((ViewGroup) liveness.findViewById(R.id.viewGroup)).getChildCount());
        assertEquals(View.VISIBLE, liveness.findViewById(R.id.wait_time_notice).getVisibility());
        // With the licence refused, the activity shows its wait notice and opens a failure dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Trying again still meets the refused licence once the countdown ends.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The second button gives up: the activity finishes and the bridge answers with code 0 and
        // the authentication-failed message.
        dialog.findViewById(android.R.id.button2).performClick();
        assertTrue(liveness.isFinishing());
        handBack(started, liveness);
        assertEquals(0, answer.getInt("code"));
        assertEquals("认证失败", answer.getString("errorMsg"));
    }

    @Test
    public void givenResultPathIsKeptOnEveryLaunch() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/liveness/";
        Intent intent = startLiveness().intent.putExtra("com.welvarex.liveness.resultPath", path);
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(LivenessActivity.class, intent).setup();
            assertEquals(path, LivenessActivity.resultPath);
        }
    }

    @Test
    public void sequenceIsSavedOrDefaultWhenRandomIsOff() {
        // With random order off, the bridge sends the four motions in a fixed order until a
        // sequence is saved under liveness_settings, which it then sends as stored.
        LFSpUtils.setUseRandomSequence(ctx, false);
        assertEquals("BLINK MOUTH NOD YAW", startLiveness().intent.getStringExtra("com.welvarex.liveness.motionSequence"));
        ctx.getSharedPreferences("liveness_settings", 0).edit().putString("saved_sequence", "NOD YAW").apply();
        assertEquals("NOD YAW", startLiveness().intent.getStringExtra("com.welvarex.liveness.motionSequence"));
    }

    @Test
    public void passedLivenessAnswersSavedResultAndFaceInBase64() throws Exception {
        IntentForResult started = startLiveness();
        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class, started.intent).setup().get();
        // Behind the licence check: what the activity is handed once the engine passes.
        LFLivenessSDK.LFLivenessImageResult face = new LFLivenessSDK(liveness).new LFLivenessImageResult();
        face.image = new byte[]{4, 5, 6};
        // Passes encrypted tar bytes, null as the second argument and one face image; the answer
        // must carry the tar bytes and the face image in Base64.
        liveness.saveResultAndFinish(new byte[]{7, 8}, null, new LFLivenessSDK.LFLivenessImageResult[]{face});
        handBack(started, liveness);
        // The answer may come later from another thread: each pass sleeps 10 ms and runs queued
        // main-looper work, for at most 500 passes (about five seconds).
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answer.getInt("code"));
        assertEquals(Base64.encode(new byte[]{7, 8}), answer.getMap("result").getString("encryTarData"));
        assertEquals(Base64.encode(face.image), answer.getMap("result").getString("faceImage"));
    }
}
