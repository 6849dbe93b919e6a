package com.tordatia.ssg;

import com.facebook.react.ReactActivity;

/**
 * The activity that hosts the React Native app.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "SSG";
    }
}
