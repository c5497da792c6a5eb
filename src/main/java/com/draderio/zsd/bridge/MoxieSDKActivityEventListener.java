/*
 * Registers itself with the React context when constructed and relays every onActivityResult,
 * without the Activity argument, to the supplied ActivityResultInterface. This is how
 * WelvaRexBridge receives scanner and liveness results.
 */
package com.draderio.zsd.bridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Description:activity回调监听代理类
 * <p>
 */
public class MoxieSDKActivityEventListener extends BaseActivityEventListener {
    private ActivityResultInterface resultListener;
    public MoxieSDKActivityEventListener(ReactApplicationContext reactContext, ActivityResultInterface resultListener) {
        /**
         * 添加onActivityResult监听接口
         */
        reactContext.addActivityEventListener(this);
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // There is no filtering by request code here; the receiver decides which results it
        // handles.
        resultListener.deliverActivityResult(requestCode, resultCode, data);
    }
}
