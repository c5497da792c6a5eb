/*
 * Stand-in for the credit-authorization SDK (not served by any reachable registry): authenticate
 * starts the stand-in authorization screen for a result, and onActivityResult hands that screen's
 * outcome to the listener.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class CreditApp {
    static final int REQUEST_CODE = 0x2d4d;
    private static CreditApp instance;
    private ICreditListener listener;

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void authenticate(Activity activity, String appId, String channel, String params, String sign,
                             Map<String, String> extras, ICreditListener listener) {
        this.listener = listener;
        Intent intent = new Intent(activity, CreditAuthActivity.class)
                .putExtra("appId", appId).putExtra("params", params).putExtra("sign", sign);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Answers only this SDK's own request: OK completes, CANCELED cancels, anything else is an error. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || instance == null || instance.listener == null) {
            return;
        }
        ICreditListener listener = instance.listener;
        instance.listener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(data == null ? null : data.getExtras());
        }
    }
}
