// Stand-in for the AppLovin SDK: a plain replacement so the project's code runs; not the real SDK.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /**
     * This stub ignores both the SDK and the context; the real create builds a dialog bound to
     * them.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
