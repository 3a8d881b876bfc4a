// Stand-in for React Native's ReadableType (its native JS engine can't load on a desktop JVM):
// the kind of value a key of a ReadableMap holds.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
