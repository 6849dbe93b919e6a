// Stand-in for the Google Mobile Ads MobileAds (plain ad-service stand-in): the process-wide request
// configuration.
package com.google.android.gms.ads;

public class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
