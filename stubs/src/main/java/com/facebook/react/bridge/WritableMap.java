// Stand-in for React Native's WritableMap (its native JS engine can't load on a desktop JVM):
// a map a native method fills to hand to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putMap(String key, WritableMap value);
}
