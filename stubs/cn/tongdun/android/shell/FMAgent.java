/*
 * Stand-in for the device-risk SDK (not served by any reachable registry): the black box is the
 * facts it reads from the device, as JSON, encoded in Base64. No risk server is asked.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FMAgent {

    public static String onEvent(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject facts = new JSONObject();
        try {
            facts.put("brand", Build.BRAND);
            facts.put("model", Build.MODEL);
            facts.put("os", Build.VERSION.RELEASE);
            facts.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            facts.put("package", context.getPackageName());
            facts.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(facts.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
