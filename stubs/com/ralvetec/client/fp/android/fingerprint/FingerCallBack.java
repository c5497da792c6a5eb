/*
 * Stand-in for the data-import SDK's device fingerprint callback (SDK not served by any reachable registry).
 */
package com.ralvetec.client.fp.android.fingerprint;

import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;

public interface FingerCallBack {
    void onSuccess(FingerPrintData data);

    void onFailed(FingerprintException exception);
}
