/*
 * Stand-in for the ID-card scanner SDK's screen (not served by any reachable registry; the camera
 * recognizer is not rebuilt): it shows the scan tips, finishes with result code 2 when the device
 * has no camera, and with 0 (RESULT_CANCELED) when the user backs out.
 */
package com.sensetime.idcard;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

public class IDCardActivity extends Activity {
    public static final int RESULT_CAMERA_NOT_AVAILABLE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Camera.getNumberOfCameras() == 0) {
            setResult(RESULT_CAMERA_NOT_AVAILABLE);
            finish();
            return;
        }
        TextView tips = new TextView(this);
        tips.setText(getIntent().getStringExtra("com.sensetime.card.scanTips"));
        setContentView(tips);
    }
}
