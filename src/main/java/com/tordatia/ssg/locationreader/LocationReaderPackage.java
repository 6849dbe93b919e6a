/*
 * Registers the location bridge module with React Native. One LocationReaderModule is created for
 * each React context, and no view managers are provided.
 */
package com.tordatia.ssg.locationreader;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocationReaderPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module, and with it a new LocationManager and store.
    return Arrays.<NativeModule>asList(new LocationReaderModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
