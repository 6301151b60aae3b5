// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.AppnextAdCreativeType;

public class Interstitial extends Ad {
    private final InterstitialConfig mConfig;

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        super(placementId);
        mConfig = config;
    }

    /** For tests: the config the ad was made with. */
    public InterstitialConfig getConfig() {
        return mConfig;
    }

    @Override
    protected AppnextAdCreativeType getCreativeType() {
        return "static".equals(mConfig.getCreativeType())
                ? AppnextAdCreativeType.STATIC : AppnextAdCreativeType.VIDEO;
    }
}
