/*
 * Stand-in for React Native (its bridge is native code for devices and does not load on the JVM):
 * a plain pure-Java replacement with only what this app calls.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
