/*
 * Returns to JavaScript, under the module name TongDunBridge, the black-box string that
 * FMAgent.onEvent produces for the React application context, invoking the callback once per
 * request.
 */
package com.draderio.zsd.bridge;

import android.content.Context;
import android.util.Log;

import cn.tongdun.android.shell.FMAgent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

class TongDunBridge extends ReactContextBaseJavaModule {
    private Context mContext;

    TongDunBridge(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return "TongDunBridge";
    }

    @ReactMethod
    public void getBlackBox(Callback callback) {
        // Runs synchronously on the calling thread. The string is logged in full and passed to JS
        // as it is.
        String blackBox = FMAgent.onEvent(mContext);
        Log.d("TongDunBridge", "getBlackBox blackBox:" + blackBox);
        callback.invoke(blackBox);
    }
}
