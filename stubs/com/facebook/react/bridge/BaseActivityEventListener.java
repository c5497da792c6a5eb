/*
 * Stand-in for React Native (its bridge is native code for devices and does not load on the JVM):
 * a plain pure-Java replacement with only what this app calls.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public class BaseActivityEventListener implements ActivityEventListener {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
