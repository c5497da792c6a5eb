/*
 * Stand-in for the data-import SDK's fingerprint result (SDK not served by any reachable registry):
 * the digest and the device facts it was made from.
 */
package com.ralvetec.client.fp.android.controller;

import java.util.Map;

public class FingerPrintData {
    private final String fingerPrint;
    private final Map<String, String> sourceMap;

    public FingerPrintData(String fingerPrint, Map<String, String> sourceMap) {
        this.fingerPrint = fingerPrint;
        this.sourceMap = sourceMap;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public Map<String, String> getSourceMap() {
        return sourceMap;
    }
}
