// Stand-in for React Native's ReadableMap (React Native's native JS engine cannot load on a desktop
// JVM): the read side of a map handed over from JavaScript. Only the members the app calls.
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    /** True when the key is absent or holds null. */
    boolean isNull(String name);

    String getString(String name);

    double getDouble(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableType getType(String name);
}
