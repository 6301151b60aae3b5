/*
 * Turns each InterstitialListener callback into one string appended to a public list, so tests can
 * compare whole event sequences with List equality and clear the list between steps.
 */
package com.galnelix.interstitialads;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's listener in tests: each event as "event:adType:provider".
 */
public class RecordingListener implements InterstitialListener {

    public final List<String> events = new ArrayList<>();

    @Override
    public void onInterstitialLoaded(String adType, String provider) {
        events.add("loaded:" + adType + ":" + provider);
    }

    @Override
    public void onInterstitialStarted(String adType, String provider) {
        events.add("started:" + adType + ":" + provider);
    }

    @Override
    public void onInterstitialClicked(String adType, String provider) {
        events.add("clicked:" + adType + ":" + provider);
    }

    @Override
    public void onInterstitialClosed(String adType, String provider) {
        events.add("closed:" + adType + ":" + provider);
    }

    @Override
    public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
        // Reward events differ from the rest: the provider comes first, then currency name and
        // value, with no ad type.
        events.add("rewarded:" + provider + ":" + currencyName + ":" + currencyValue);
    }

    @Override
    public void onInterstitialFailedToShow(String adType, String provider) {
        events.add("failed:" + adType + ":" + provider);
    }
}
