/*
 * Stand-in for the push SDK's alias tracking callback (push service not served by any reachable registry).
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
