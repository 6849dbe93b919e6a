/*
 * Registers a React Native native module named PollfishManager; its constructor reads the app id
 * from the string resource POLLFISH_APP_ID and keeps it in APP_ID.
 */
package com.tordatia.ssg.ads;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.tordatia.ssg.R;

public class PollfishManager extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "PollfishManager";
    private static final String TAG = "PollfishManager";

    private final String APP_ID;

    public PollfishManager(ReactApplicationContext context) {
        super(context);
        this.APP_ID = context.getResources().getString(R.string.POLLFISH_APP_ID);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
