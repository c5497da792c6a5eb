/*
 * Connects push messaging to JavaScript under the module name UmengBridge. getUMengDeviceToken
 * registers the device with PushAgent and, only on success, installs a handler that re-emits each
 * notification's raw payload as the "UMengMessageNotification" device event. setAlias and
 * removeAlias change aliases under the alias type "APP". As a lifecycle listener, the module swaps
 * in a plain UmengMessageHandler when the host is destroyed, so notifications stop reaching JS.
 */
package com.draderio.zsd.bridge;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmengBridge extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = UmengBridge.class.getSimpleName();
    private ReactApplicationContext mReactContext;


    public UmengBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "UmengBridge";
    }

    /**
     * JS receives the event only if a listener for eventName is subscribed on DeviceEventEmitter.
     * data may be null.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap data) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    @ReactMethod
    public void init() {
    }

    @ReactMethod
    public void getUMengDeviceToken(final Callback callback) {
        PushAgent mPushAgent = PushAgent.getInstance(mReactContext.getApplicationContext());
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("deviceToken", deviceToken);
                callback.invoke(deviceToken);
                // Called on every successful registration, each time installing a new forwarding
                // handler.
                registerMessageNotification();
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("onFailure + ", s);
                callback.invoke("error");
            }
        });
    }

    public void registerMessageNotification() {
        PushAgent mPushAgent = PushAgent.getInstance(mReactContext);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // super runs first, so the library's default notification handling still happens
                // before the payload is forwarded.
                super.dealWithNotificationMessage(context, uMessage);
                Log.d(TAG, "dealWithNotificationMessage: " + uMessage.getRaw().toString());
                WritableMap params = Arguments.createMap();
                // JS receives the raw payload in its string form under "msg" and must parse it
                // itself.
                params.putString("msg", uMessage.getRaw().toString());
                sendEvent(mReactContext, "UMengMessageNotification", params);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    public void unregisterMessageNotification() {
        PushAgent mPushAgent = PushAgent.getInstance(mReactContext);
        // Replacing the forwarding handler with a default one stops notifications from being
        // emitted to JS.
        UmengMessageHandler messageHandler = new UmengMessageHandler();
        mPushAgent.setMessageHandler(messageHandler);
    }

    @ReactMethod
    public void setAlias(String alias, final Callback callback) {
        PushAgent mPushAgent = PushAgent.getInstance(mReactContext.getApplicationContext());
        // Exclusive alias under type "APP". JS only learns isSuccess, and the library's message
        // text is dropped.
        mPushAgent.addExclusiveAlias(alias, "APP", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                callback.invoke(isSuccess);
            }
        });
    }

    @ReactMethod
    public void removeAlias(String alias, final Callback callback) {
        PushAgent mPushAgent = PushAgent.getInstance(mReactContext.getApplicationContext());
        mPushAgent.removeAlias(alias, "APP", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                callback.invoke(isSuccess);
            }
        });
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        unregisterMessageNotification();
    }

}
