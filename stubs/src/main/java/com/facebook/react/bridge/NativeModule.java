// Stand-in for React Native's NativeModule (its native JS engine can't load on a desktop JVM):
// a Java module JavaScript reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
