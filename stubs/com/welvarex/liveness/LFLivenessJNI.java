/*
 * Stand-in for the native liveness engine (a licensed device library that cannot be had here).
 * Its licence check stays in force: no licence can be verified, so createWrapperHandle always
 * refuses, and every other call answers as the engine does without a handle.
 */
package com.welvarex.liveness;

public class LFLivenessJNI {
    /** No licence text was given (the licence file is missing). */
    public static final int ERROR_LICENSE_MISSING = -1001;
    /** The licence text could not be verified. */
    public static final int ERROR_LICENSE_REFUSED = -1002;
    /** Called without a handle. */
    public static final int ERROR_NO_HANDLE = -1003;

    private static LFLivenessJNI instance;

    public static synchronized LFLivenessJNI getInstance() {
        if (instance == null) {
            instance = new LFLivenessJNI();
        }
        return instance;
    }

    public int createWrapperHandle(String license, String detectModel, String trackModel, String livenessModel) {
        return license == null || license.trim().isEmpty() ? ERROR_LICENSE_MISSING : ERROR_LICENSE_REFUSED;
    }

    public void destroyInstance() {
        synchronized (LFLivenessJNI.class) {
            instance = null;
        }
    }

    public int cv_finance_wrapper_begin(int motionSequenceInfo) {
        return ERROR_NO_HANDLE;
    }

    public LFLivenessSDK.LFLivenessResult[] cv_finance_wrapper_input(byte[] image, int pixelFormat, int width,
            int height, int stride, int orientation, int motion, int x, int y, int z, double timestamp) {
        return null;
    }

    public void cv_finance_wrapper_end() {
    }

    public byte[] cv_finance_wrapper_get_result() {
        return null;
    }

    public LFLivenessSDK.LFLivenessImageResult[] cv_finance_wrapper_get_images(int offset, int count) {
        return new LFLivenessSDK.LFLivenessImageResult[0];
    }

    public byte[] cv_finance_wrapper_get_video() {
        return null;
    }

    public int cv_finance_wrapper_set_static_info(int key, String value) {
        return ERROR_NO_HANDLE;
    }

    public int cv_finance_wrapper_add_sequential_info(int idx, String obj) {
        return ERROR_NO_HANDLE;
    }
}
