/*
 * Callbacks the SDK makes to the app as interstitial and rewarded ads load, start, get clicked,
 * close, pay a reward or fail to show.
 */
package com.galnelix.interstitialads;

/**
 * The app's callbacks for interstitial and rewarded ads. Each carries the ad type and the name of
 * the provider that sent it.
 */
public interface InterstitialListener {

    void onInterstitialLoaded(String adType, String provider);

    void onInterstitialStarted(String adType, String provider);

    void onInterstitialClicked(String adType, String provider);

    void onInterstitialClosed(String adType, String provider);

    /**
     * Unlike the other callbacks, this one has no ad type; it carries the provider and the
     * reward's currency name and value.
     */
    void onRewardedCompleted(String provider, String currencyName, String currencyValue);

    /**
     * @param provider null when no provider had an ad to show
     */
    void onInterstitialFailedToShow(String adType, String provider);
}
