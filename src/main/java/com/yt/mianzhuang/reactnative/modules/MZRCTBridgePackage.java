/*
 * Lets React Native load MZRCTBridgeModule. When a bridge is set up it calls createNativeModules,
 * which returns a new list holding one new module bound to that bridge's context.
 */
package com.yt.mianzhuang.reactnative.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 MZRCTBridgeModule 交给 React Native，JS 端以 NativeModules.MZRCTBridge 调用。
 */
public class MZRCTBridgePackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<NativeModule>();
		modules.add(new MZRCTBridgeModule(reactContext));
		return modules;
	}
}
