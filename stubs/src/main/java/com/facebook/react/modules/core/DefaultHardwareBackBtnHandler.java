// Stand-in for React Native's DefaultHardwareBackBtnHandler (its native JS engine can't load on a
// desktop JVM): what a host activity does with a back press JavaScript does not handle.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
