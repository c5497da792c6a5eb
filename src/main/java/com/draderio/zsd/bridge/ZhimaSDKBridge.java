/*
 * Runs the CreditApp SDK's authenticate flow from JavaScript under the module name ZhimaSDKBridge.
 * startZhimaSDK keeps the callback. excuteAuth checks sign, params and appId, then calls
 * authenticate on the shared CreditApp instance with iCreditListener. Every activity result is
 * forwarded to CreditApp.onActivityResult. The listener turns complete, error or cancel into one
 * map, and sendResult delivers that map and clears the callback.
 */
package com.draderio.zsd.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class ZhimaSDKBridge extends ReactContextBaseJavaModule implements ActivityEventListener {
    private final String TAG = "ZhimaSDKBridge";
    private Callback mZhimaCallback;
    private CreditApp mCreditApp;

    public ZhimaSDKBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        mCreditApp = CreditApp.getOrCreateInstance(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void startZhimaSDK(ReadableMap readableMap, Callback callback) {
        try {
        	// The callback is stored before validation. If sign, params or appId is missing or
        	// empty, or the SDK throws, JS gets {"result": "error"} as for a cancel.
        	mZhimaCallback = callback;
        	excuteAuth(readableMap);
        } catch (Exception e) {
            e.printStackTrace();
            iCreditListener.onCancel();
        }
    }

    /**
     * Both exceptions thrown here propagate to startZhimaSDK. There they become an onCancel
     * result.
     */
    private void excuteAuth(ReadableMap readableMap) {
    	if (readableMap == null) {
    		throw new IllegalArgumentException("readableMap is null");
    	}
    	String sign = readableMap.getString("sign");
    	String params = readableMap.getString("params");
    	String appId = readableMap.getString("appId");

        if(TextUtils.isEmpty(sign) || TextUtils.isEmpty(params) || TextUtils.isEmpty(appId)) {
    		throw new IllegalArgumentException("sign, params or appId is empty");
    	}

    	mCreditApp.authenticate(getCurrentActivity(), appId, null,
    			params, sign, null, iCreditListener);
    }

    /**
     * Created once per module and shared by every authenticate call. It reads mZhimaCallback when
     * it fires, so a newer startZhimaSDK call decides which JS callback gets the answer.
     */
    ICreditListener iCreditListener = new ICreditListener() {

        @Override
        public void onComplete(Bundle outPut) {
            WritableMap writableMap = Arguments.createMap();

            if (outPut != null) {
                // Every key is read with getString, so any non-string value reaches JS as null. A
                // null bundle still sends an empty map.
                for (String key : outPut.keySet()) {
                    writableMap.putString(key, outPut.getString(key));
                }
            }
            sendResult(writableMap);
        }

        @Override
        public void onError(Bundle outPut) {
            // Builds the same shape as onComplete, so JS must tell success and error apart from
            // the keys the SDK puts in the bundle.
            WritableMap writableMap = Arguments.createMap();

            if (outPut != null) {
                for (String key : outPut.keySet()) {
                    writableMap.putString(key, outPut.getString(key));
                }
            }
            sendResult(writableMap);
        }

        @Override
        public void onCancel() {
            WritableMap writableMap = Arguments.createMap();
            // The same {"result": "error"} map is also used for validation failures and exceptions
            // in startZhimaSDK.
            writableMap.putString("result", "error");
            sendResult(writableMap);
        }

        private void sendResult(WritableMap map) {
            // Clearing after invoking means only the first outcome per stored callback reaches JS.
            // Later outcomes are dropped.
            if (map != null && mZhimaCallback != null) {
            	mZhimaCallback.invoke(map);
            	mZhimaCallback = null;
            }
        }
    };

    @Override
    public String getName() {
        return "ZhimaSDKBridge";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result in the app is passed to the SDK's static handler, whatever its
        // request code.
        CreditApp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
