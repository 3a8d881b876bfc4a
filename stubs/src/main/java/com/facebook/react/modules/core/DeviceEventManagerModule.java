// Stand-in for React Native's DeviceEventManagerModule (its native JS engine can't load on a
// desktop JVM): holds the emitter interface for events sent to JavaScript.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
