// Stand-in for React Native's ReactPackage (its native JS engine can't load on a desktop JVM):
// a package creates the native modules JavaScript can call.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
