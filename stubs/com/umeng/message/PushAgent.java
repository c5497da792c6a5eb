/*
 * Stand-in for the push SDK's agent (push service not served by any reachable registry): the device
 * token is a SHA-256 of the Android id and package, kept in SharedPreferences; aliases are kept
 * there by type; the push channel hands messages in through deliverMessage.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final SharedPreferences prefs;
    private UmengMessageHandler handler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            callback.onFailure("no network", "the device has no active network");
            return;
        }
        String token = prefs.getString("device_token", null);
        if (token == null) {
            String facts = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(facts.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                token = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                callback.onFailure("no digest", e.getMessage());
                return;
            }
            prefs.edit().putString("device_token", token).apply();
        }
        // In this stub the callback runs on the calling thread before register returns; Umeng's
        // agent gets the token from its push service over the network.
        callback.onSuccess(token);
    }

    public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callBack) {
        prefs.edit().putString("alias_" + type, alias).apply();
        // This stub always reports success; Umeng's agent reports its push service's answer, which
        // can be a failure.
        callBack.onMessage(true, "alias set");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (!alias.equals(prefs.getString("alias_" + type, null))) {
            callBack.onMessage(false, "alias not set");
            return;
        }
        prefs.edit().remove("alias_" + type).apply();
        callBack.onMessage(true, "alias removed");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    /** How the push channel hands a notification message (JSON) to the current handler. */
    public void deliverMessage(String json) throws JSONException {
        UMessage message = new UMessage(new JSONObject(json));
        UmengMessageHandler current = handler;
        new Handler(Looper.getMainLooper()).post(() -> current.dealWithNotificationMessage(context, message));
    }
}
