// Stand-in for React Native's ReactApplication (its native JS engine can't load on a desktop JVM):
// the Application gives the host that owns the app's React instance.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
