/*
 * Registers the step counter's native module with React Native. Each call to createNativeModules
 * builds a new StepCounterModule bound to the given React context.
 */
package com.tordatia.ssg.stepcounter;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * React package that exposes the StepCounterModule.
 */
public class StepCounterPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new StepCounterModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list, so this package adds no native UI components.
    return Collections.emptyList();
  }

}
