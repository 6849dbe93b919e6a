package com.tordatia.ssg;

import android.app.Application;

import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordatia.ssg.ads.AdsPackage;
import com.tordatia.ssg.locationreader.LocationReaderPackage;
import com.tordatia.ssg.ssgmisc.SSGMiscPackage;
import com.tordatia.ssg.stepcounter.StepCounterPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The React Native application: its host lists every native package of the app. WorkManager starts
 * on first use with the configuration given here.
 */
public class MainApplication extends Application implements ReactApplication, Configuration.Provider {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new StepCounterPackage(),
                    new LocationReaderPackage(),
                    new SSGMiscPackage(),
                    new AdsPackage(),
                    new MainPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // The step-lock thresholds and the notification priority, until Remote Config answers.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
