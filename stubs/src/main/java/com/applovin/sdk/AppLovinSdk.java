// Stand-in for the AppLovin SDK: a plain replacement so the project's code runs; not the real SDK.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final AppLovinAdService mAdService;

    private AppLovinSdk(String sdkKey) {
        mAdService = new AppLovinAdService(sdkKey);
    }

    /**
     * A new object every call, unlike AppLovin's shared instance.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public void setPluginVersion(String version) {
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
