/*
 * Stand-in for the data-import SDK's device fingerprint (SDK not served by any reachable registry):
 * reads facts from the device and digests them with SHA-256; no fingerprint server is asked.
 */
package com.ralvetec.client.fp.android.fingerprint;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FRMS {
    private static final FRMS INSTANCE = new FRMS();
    private Context context;

    public static FRMS getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getFingerPrint(Context context, FingerCallBack callBack) {
        if (this.context == null) {
            callBack.onFailed(new FingerprintException("FRMS not initialised"));
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("brand", Build.BRAND);
        facts.put("model", Build.MODEL);
        facts.put("osVersion", Build.VERSION.RELEASE);
        facts.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        facts.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        facts.put("network", network == null ? "none" : network.getTypeName());
        facts.put("nbasestaion", neighbouringCells(context));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(facts.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            callBack.onSuccess(new FingerPrintData(hex.toString(), facts));
        } catch (NoSuchAlgorithmException e) {
            callBack.onFailed(new FingerprintException(e.getMessage()));
        }
    }

    /** The cells seen besides the serving one, or "" when none are seen or may be read. */
    private static String neighbouringCells(Context context) {
        StringBuilder cells = new StringBuilder();
        try {
            List<CellInfo> all = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
            for (CellInfo cell : all == null ? Collections.<CellInfo>emptyList() : all) {
                if (!cell.isRegistered()) {
                    cells.append(cells.length() == 0 ? "" : ";").append(cell);
                }
            }
        } catch (SecurityException e) {
            return "";
        }
        return cells.toString();
    }
}
