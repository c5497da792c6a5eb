/*
 * Robolectric tests of TestActivity. One starts the activity, waits for its copy of the bundled
 * PDF to reach full size, then clicks a button and checks the page toast. The other checks how
 * numeric ids become directory paths.
 */
package com.draderio.zsd.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.draderio.zsd.R;
import com.draderio.zsd.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void buttonShowsTheBundledSample() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long size;
        try (InputStream in = app.getAssets().open("sample.pdf")) {
            size = in.readAllBytes().length;
        }
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        File copy = new File(FileUtils.getStorageDir(app), "sample.pdf");
        // Polls up to 500 times at 10 ms each, about five seconds, until the copy is at least as
        // long as the asset. If it never gets there, the click below runs anyway.
        for (int i = 0; i < 500 && copy.length() < size; i++) {
            Thread.sleep(10);
        }
        activity.findViewById(R.id.button1).performClick();
        assertEquals("1 / 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toDirectoryPathSplitsThePaddedId() {
        // 59057 is left-padded to 0000059057 and cut into five two-digit parts, each followed by a
        // slash; null gives the empty string.
        assertEquals("00/00/05/90/57/", new TestActivity().toDirectoryPath(59057));
        assertEquals("", new TestActivity().toDirectoryPath(null));
    }
}
