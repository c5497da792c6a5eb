/*
 * Stand-in for React Native (its bridge is native code for devices and does not load on the JVM):
 * a plain pure-Java replacement with only what this app calls.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /** A map in plain Java, as JS objects cross the bridge. */
    private static class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public boolean hasKey(String name) {
            return containsKey(name);
        }

        @Override
        public String getString(String name) {
            return (String) get(name);
        }

        @Override
        public int getInt(String name) {
            return ((Number) get(name)).intValue();
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) get(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) get(name);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putMap(String key, WritableMap value) {
            put(key, value);
        }
    }
}
