/*
 * AppLovin interstitial provider. init builds a dialog that uses this object as its display and
 * playback listener, and ads are fetched through the SDK's ad service with this object as the load
 * listener. Each loaded ad is shown once, and the next ad is requested as soon as it is shown.
 */
package com.galnelix.interstitialads;

import com.galnelix.common.AdProviderDTO;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;

import java.util.Map;

/**
 * AppLovin interstitial provider: the base is the dialog's display and playback listener and the
 * ad service's load listener.
 */
public class ProviderAppLovin extends ProviderAppLovinBase<AppLovinInterstitialAdDialog> {

    public ProviderAppLovin(String adType, Map<String, AdProviderDTO> providers, InterstitialAdsManager interstitialAdsManager) {
        super(adType, providers, interstitialAdsManager);
    }

    @Override
    protected AppLovinInterstitialAdDialog initInterstitialAd() {
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(mSdk, mContext.get());
        dialog.setAdDisplayListener(this);
        dialog.setAdVideoPlaybackListener(this);
        return dialog;
    }

    @Override
    protected void loadInterstitialAd() {
        mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
    }

    @Override
    public boolean isAvailable() {
        // Available only when initialized and a loaded ad is waiting; it stays false from showAd
        // until a later load stores a new ad in mLoadedAd.
        return super.isAvailable() && mLoadedAd != null;
    }

    /**
     * An ad is shown once: the next one is requested as this one starts.
     */
    @Override
    public void showAd() {
        AppLovinAd ad = mLoadedAd;
        // Cleared before showing so isAvailable turns false and the same ad cannot be shown twice.
        mLoadedAd = null;
        mInterstitialAd.showAndRender(ad);
        loadInterstitialAd();
    }
}
