/*
 * Stand-in for React Native (its bridge is native code for devices and does not load on the JVM):
 * a plain pure-Java replacement with only what this app calls.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArrayList<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    /** Plays JS: receives every call made on a module from getJSModule. */
    private InvocationHandler jsReceiver;

    public ReactContext(Context base) {
        super(base);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setJSReceiver(InvocationHandler receiver) {
        jsReceiver = receiver;
    }

    /**
     * Calls on the returned module go only to the receiver set with setJSReceiver, are dropped
     * when none is set, and always return null; React Native's ReactContext, which has no
     * setJSReceiver, hands such calls to its running JavaScript instance.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    if (jsReceiver != null) {
                        jsReceiver.invoke(proxy, method, args);
                    }
                    return null;
                }));
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
