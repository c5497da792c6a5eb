/*
 * Stand-in for the data-import SDK's fingerprint error (SDK not served by any reachable registry).
 */
package com.ralvetec.client.fp.android.entity;

public class FingerprintException extends Exception {
    public FingerprintException(String message) {
        super(message);
    }
}
