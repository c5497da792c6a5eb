/*
 * Runs the liveness check as a state machine driven by camera preview frames. Two flags set the
 * phase: overlap while looking for a face, and detecting while a motion is checked; frames are
 * ignored when neither is set. onResume reads the motions and session settings from the activity's
 * intent extras, creates the engine once and opens the camera; onPause releases the camera and
 * onDestroy the engine. The engine session begins on the first processed frame and ends on a pass,
 * a lost face or a failure. Callers advance each motion through startDetection and get every event
 * through the single OnLivenessCallBack.
 */
package com.welvarex.liveness.ui;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.zsd.utils.ErrorHandle;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.util.LFSensorManager;
import com.welvarex.liveness.util.LivenessUtils;

import java.io.IOException;

/**
 * Camera preview of the liveness check. Frames and sensor data go to LFLivenessSDK; the outcome
 * goes to LivenessActivity as event values: first it looks for a face (5001 when found), then,
 * after each startDetection, checks the current motion and tells the next one, or the results
 * (-2044447951) after the last. A lost face starts over (5000); a refused licence or an engine
 * error (-2044447950) or no camera (-2044447949) fails.
 */
public class FaceOverlapFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "FaceOverlapFragment";
    public static final int EVENT_WAIT = 5000;
    public static final int EVENT_START = 5001;
    public static final int EVENT_PASSED = -2044447951;
    public static final int EVENT_FAILED = -2044447950;
    public static final int EVENT_NO_CAMERA = -2044447949;

    public interface OnLivenessCallBack {
        void onLivenessDetect(int value, int index, byte[] result, byte[] video,
                              LFLivenessSDK.LFLivenessImageResult[] imageResults);
    }

    private OnLivenessCallBack callBack;
    private LFLivenessSDK sdk;
    /**
     * True only when the default licence was accepted; it gates onResume, startDetection and the
     * sensor input.
     */
    private boolean engineReady;
    /**
     * The complexity and output-type values ORed together, passed to beginSession.
     */
    private int sessionInfo;
    private LFLivenessSDK.LFLivenessMotion[] motions;
    /**
     * Index into motions of the motion being checked; it is reset to 0 when the face is lost.
     */
    private int motionIndex;
    private boolean sessionBegun;
    /**
     * Starts true so that the first frames look for a face before any motion is checked.
     */
    private boolean overlap = true;
    private boolean detecting;
    private Camera camera;
    /**
     * The camera sensor's orientation in degrees, passed along with each frame.
     */
    private int orientation;
    private Camera.Size previewSize;
    /**
     * Null until the surface is created and again after it is destroyed; the preview starts only
     * when both this and the camera exist.
     */
    private SurfaceHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    /**
     * The licence is checked first: without an accepted licence the engine has no handle and the
     * check fails before the camera opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Setup runs once per fragment instance; a resume after a pause only reopens the camera.
        if (sdk == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            // Precondition: the launching intent carries the motion sequence, complexity and
            // outType extras.
            motions = LivenessUtils.parseMotions(extras.getString("com.welvarex.liveness.motionSequence"));
            sessionInfo = LFLivenessSDK.LFLivenessComplexity.getComplexityByValue(extras.getString("complexity")).getValue()
                    | LFLivenessSDK.LFLivenessOutputType.getOutputTypeByValue(extras.getString("outType")).getValue();
            sdk = new LFLivenessSDK(getActivity());
            // initDefaultLicense returns 0 when the licence is accepted; any other code leaves the
            // engine unusable for this fragment.
            engineReady = sdk.initDefaultLicense() == 0;
        }
        // A refused licence fails again on every resume, before any camera is opened.
        if (!engineReady) {
            fail(EVENT_FAILED);
        } else if (!openCamera()) {
            fail(EVENT_NO_CAMERA);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping so that no frame arrives for a camera that
            // is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling it lets the next onResume open a camera again, because openCamera returns
            // early while one is held.
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sdk != null) {
            sdk.release();
        }
    }

    /**
     * Prefers the front camera; false when there is none or it can't be opened.
     */
    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Takes the first camera as a fallback and then any front camera, so with two front
            // cameras the last one wins. Example: back at 0 and front at 1 gives 1, and a lone
            // back camera gives 0.
            if (id < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        if (id < 0) {
            return false;
        }
        // Reloads info for the chosen id, because the loop left it holding the last camera's data.
        Camera.getCameraInfo(id, info);
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            ErrorHandle.handle(TAG, e);
            return false;
        }
        orientation = info.orientation;
        previewSize = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        camera.setPreviewCallback(this);
        // Does nothing if the surface is not ready yet; surfaceCreated then starts the preview.
        startPreview();
        return true;
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                ErrorHandle.handle(TAG, e);
                // A display that cannot be attached is reported the same way as a missing camera.
                fail(EVENT_NO_CAMERA);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are skipped after a face is found and before startDetection, and also after a
        // pass or a failure.
        if (!overlap && !detecting) {
            return;
        }
        if (!sessionBegun) {
            // A session begins on the first processed frame, and again after a lost face has ended
            // one.
            sessionBegun = sdk.beginSession(sessionInfo);
            if (!sessionBegun) {
                fail(EVENT_FAILED);
                return;
            }
        }
        LFLivenessSDK.LFStatus status = sdk.processFrame(data, previewSize.width, previewSize.height, orientation,
                detecting ? motions[motionIndex] : LFLivenessSDK.LFLivenessMotion.NONE);
        boolean faceMissed = status.getStatusCode() == LFLivenessSDK.LFDetectStatus.TRACKING_MISSED.getValue();
        // Any status other than a missed face counts as found; overlap then turns off and frames
        // are skipped until startDetection.
        if (overlap) {
            if (!faceMissed) {
                overlap = false;
                report(EVENT_START, 0, null, null, null);
            }
        } else if (status.getSucceeded()) {
            detecting = false;
            if (++motionIndex < motions.length) {
                report(motions[motionIndex].getValue(), motionIndex, null, null, null);
            } else {
                finishSession();
            }
        } else if (faceMissed) {
            endSession();
            detecting = false;
            overlap = true;
            motionIndex = 0;
            report(EVENT_WAIT, 0, null, null, null);
        } else if (status.getStatusCode() != LFLivenessSDK.LFDetectStatus.DETECTING.getValue()) {
            fail(EVENT_FAILED);
        }
    }

    private void finishSession() {
        endSession();
        byte[] result = null;
        byte[] video = null;
        LFLivenessSDK.LFLivenessImageResult[] images = null;
        try {
            result = sdk.getLivenessResult();
            images = sdk.getImageResults();
            video = sdk.getVideoResult();
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        // motionIndex equals motions.length here, so the index reported is the last motion's.
        report(EVENT_PASSED, motionIndex - 1, result, video, images);
    }

    private void endSession() {
        if (sessionBegun) {
            sdk.endSession();
            sessionBegun = false;
        }
    }

    /**
     * Stops looking and reports the failure with what the engine recorded, if anything.
     */
    private void fail(int value) {
        // Clearing both flags makes later frames return early.
        overlap = false;
        detecting = false;
        byte[] result = null;
        // A result is fetched only when a session was running, and only after endSession has run.
        if (sessionBegun) {
            endSession();
            try {
                result = sdk.getLivenessResult();
            } catch (Exception e) {
                ErrorHandle.handle(TAG, e);
            }
        }
        report(value, motionIndex, result, null, null);
    }

    private void report(int value, int index, byte[] result, byte[] video,
                        LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        // Events are dropped while no callback is set.
        if (callBack != null) {
            callBack.onLivenessDetect(value, index, result, video, imageResults);
        }
    }

    /**
     * Checks the current motion from the next frame on; without an engine or camera it fails
     * again.
     */
    public void startDetection() {
        // Each call checks the engine and the camera again, so the same failure can be reported
        // more than once.
        if (!engineReady) {
            fail(EVENT_FAILED);
        } else if (camera == null) {
            fail(EVENT_NO_CAMERA);
        } else {
            detecting = true;
        }
    }

    public void startOverlap() {
        // Sets only the flag; motionIndex and any session keep their state.
        overlap = true;
    }

    public void stopOverlap() {
        overlap = false;
    }

    public void setLivenessCallBack(OnLivenessCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Passes a reading of one of LFSensorManager's sensors to the engine as "x y z".
     */
    public void pushSensorData(int type, float[] values) {
        if (!engineReady) {
            return;
        }
        // The sensor type's position in SENSOR_TYPES picks the LFWrapperSequentialInfo with that
        // ordinal, so both lists must keep the same order; an unknown type is ignored, and values
        // needs at least three entries.
        for (int i = 0; i < LFSensorManager.SENSOR_TYPES.length; i++) {
            if (LFSensorManager.SENSOR_TYPES[i] == type) {
                try {
                    sdk.addSequentialInfo(LFLivenessSDK.LFWrapperSequentialInfo.values()[i].getValue(),
                            values[0] + " " + values[1] + " " + values[2]);
                } catch (Exception e) {
                    ErrorHandle.handle(TAG, e);
                }
            }
        }
    }
}
