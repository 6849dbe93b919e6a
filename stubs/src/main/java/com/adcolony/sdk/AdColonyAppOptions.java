// Stand-in for the AdColony SDK's AdColonyAppOptions (plain ad-SDK stand-in): the app's options,
// among them which privacy frameworks apply and their consent strings.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final int PORTRAIT = 0;

    private int appOrientation = 2;
    private final Map<String, Boolean> frameworksRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public AdColonyAppOptions setAppOrientation(int appOrientation) {
        this.appOrientation = appOrientation;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworksRequired.put(framework.toUpperCase(), required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consentStrings.put(framework.toUpperCase(), consentString);
        return this;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        return Boolean.TRUE.equals(frameworksRequired.get(framework.toUpperCase()));
    }

    public String getPrivacyConsentString(String framework) {
        return consentStrings.get(framework.toUpperCase());
    }
}
