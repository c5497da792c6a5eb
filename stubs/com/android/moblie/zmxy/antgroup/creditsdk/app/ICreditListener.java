/*
 * Stand-in for the credit-authorization SDK's listener (SDK not served by any reachable registry).
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {
    void onComplete(Bundle result);

    void onError(Bundle result);

    void onCancel();
}
