package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMap (React Native's native JS engine cannot load on a
 * desktop JVM): the read side of a map handed over from JavaScript. Only the members the app calls.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    double getDouble(String name);

    int getInt(String name);
}
