/*
 * Stand-in for the push SDK's registration callback (push service not served by any reachable registry).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String error, String detail);
}
