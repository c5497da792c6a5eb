/*
 * Opens PDFViewerActivity from JavaScript under the module name "PDFViewer" and reports the
 * viewer's string result back. open stores the callback and starts the viewer for a result with
 * REQUEST_OPEN. Because the module registers itself as an activity event listener,
 * onActivityResult receives the outcome and hands a non-empty "result" extra to the stored
 * callback once.
 */
package com.draderio.zsd.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.draderio.zsd.activity.PDFViewerActivity;

public class PDFBridge extends ReactContextBaseJavaModule implements ActivityEventListener {

    public static final String TAG = "PDFBridge";
    private static final int REQUEST_OPEN = 1001;
    private Callback mCallback;

    public PDFBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "PDFViewer";
    }

    @ReactMethod
    public void open(ReadableMap data, Callback callback) {
        // A null map returns before the callback is stored. A missing or empty "data" value stores
        // the callback but starts nothing, so the callback stays pending.
        if (data == null) {
            return;
        }
        mCallback = callback;
        String value = null;
        if (data.hasKey("data")) {
            value = data.getString("data");
        }
        if (!TextUtils.isEmpty(value)) {
            Intent intent = new Intent(getCurrentActivity(), PDFViewerActivity.class);
            intent.putExtra("data", value);
            // docName and title are optional extras, added only when JS supplies them.
            if (data.hasKey("docName")) {
                intent.putExtra("docName", data.getString("docName"));
            }

            if (data.hasKey("title")) {
                intent.putExtra("title", data.getString("title"));
            }

            getCurrentActivity().startActivityForResult(intent, REQUEST_OPEN);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The viewer always sets a non-empty result; no Intent means it closed before setting one.
        String result = intent == null ? null : intent.getStringExtra("result");
        // The request code is not compared with REQUEST_OPEN, so any result carrying a non-empty
        // "result" string answers the pending callback.
        if (mCallback != null && !TextUtils.isEmpty(result)) {
            mCallback.invoke(result);
            mCallback = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
