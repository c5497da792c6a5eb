/*
 * Stand-in for the ID-card scanner SDK's recognizer (not served by any reachable registry): only
 * the side to recognize, which the bridge hands to IDCardActivity.
 */
package com.sensetime.idcard;

public class IDCardRecognizer {
    public enum Mode {
        FRONT, BACK
    }
}
