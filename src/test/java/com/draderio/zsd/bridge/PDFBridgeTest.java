/*
 * Tests PDFBridge.open end to end under Robolectric. The helper sends a JS-style argument map and
 * lets the bridge start the viewer for a result. It runs PDFViewerActivity on that intent until
 * the viewer sets a result, then hands the result back through the React context so the callback
 * fills answer. The tests check the answer text, the page toast, the title, the latest dialog, the
 * close button, a failing open and an open that starts nothing.
 */
package com.draderio.zsd.bridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.draderio.zsd.R;
import com.draderio.zsd.activity.PDFViewerActivity;
import com.draderio.zsd.utils.Base64;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PDFBridgeTest {

    private Activity host;
    private ReactApplicationContext ctx;
    private PDFBridge bridge;
    private PDFViewerActivity viewer;
    /**
     * One-slot holder the callbacks write into; it stays null if the bridge never answers, which
     * the empty-data test checks.
     */
    private final String[] answer = new String[1];

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.onHostResume(host);
        bridge = new PDFBridge(ctx);
    }

    /** Calls open as JS would, runs the viewer it starts and hands its result back to the host. */
    private String open(String data) throws Exception {
        WritableMap map = Arguments.createMap();
        map.putString("data", data);
        map.putString("title", "合同");
        // The callback keeps its first argument as a String.
        bridge.open(map, args -> answer[0] = (String) args[0]);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        viewer = Robolectric.buildActivity(PDFViewerActivity.class, started.intent).setup().get();
        // Sleeping lets other work progress, and idling runs whatever was posted to the main
        // looper. The loop stops once the viewer has set a result intent, or after 500 rounds of
        // about 10 ms each.
        for (int i = 0; i < 500 && shadowOf(viewer).getResultIntent() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // One more idle drains tasks queued after the last check, before the result is read.
        shadowOf(getMainLooper()).idle();
        // The request code from the started intent is passed back unchanged so the bridge can
        // match its own request.
        ctx.onActivityResult(host, started.requestCode, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        return answer[0];
    }

    @Test
    public void openShowsThePdfAndAnswersSuccess() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            // Four blank pages, so on the first page the viewer's toast reads 1 / 4.
            for (int i = 0; i < 4; i++) {
                document.addPage(new PDPage());
            }
            document.save(pdf);
        }
        assertEquals("打开pdf成功", open(Base64.encode(pdf.toByteArray())));
        assertEquals("1 / 4", ShadowToast.getTextOfLatestToast());
        TextView title = viewer.findViewById(R.id.titleTv);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("合同", title.getText().toString());
        // No dialog the viewer showed may remain open once the PDF is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        viewer.findViewById(R.id.closeReader).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void openOfSomethingNotAPdfAnswersFailure() throws Exception {
        // Plain text in Base64 still goes to the viewer, which must return a result carrying the
        // failure string.
        assertEquals("打开pdf失败", open(Base64.encode("just text".getBytes())));
    }

    @Test
    public void emptyDataOpensNothingAndNoResultAnswersNothing() {
        WritableMap map = Arguments.createMap();
        map.putString("data", "");
        bridge.open(map, args -> answer[0] = (String) args[0]);
        // Empty data starts no activity at all.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // A cancelled result with no intent must not trigger the callback either, so answer stays
        // null.
        ctx.onActivityResult(host, 1001, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }
}
