// Stand-in for React Native's ReadableArray (its native JS engine can't load on a desktop JVM):
// an array handed over from JavaScript; the app only reads its toString(), which is JSON.
package com.facebook.react.bridge;

public interface ReadableArray {
}
