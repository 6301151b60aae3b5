// Stand-in for the AppLovin SDK: a plain replacement so the project's code runs; not the real SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    /** The error code a load gets when the SDK key is empty. */
    private static final int ERROR_INVALID_SDK_KEY = -300;

    private final String mSdkKey;

    AppLovinAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    /** Posts adReceived with a new ad, or failedToReceiveAd when the SDK key is empty. */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        // Ignores the size and checks only the key, unlike the real service, which fetches an ad
        // from AppLovin's servers.
        final boolean ok = !TextUtils.isEmpty(mSdkKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(ERROR_INVALID_SDK_KEY);
                }
            }
        });
    }
}
