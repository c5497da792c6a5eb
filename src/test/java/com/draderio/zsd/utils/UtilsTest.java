/*
 * Checks that FileUtils.getStorageDir returns the app's files directory when external storage is
 * reported unmounted.
 */
package com.draderio.zsd.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void storageDirFallsBackToFilesDirWithoutExternalStorage() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(context.getFilesDir(), FileUtils.getStorageDir(context));
    }
}
