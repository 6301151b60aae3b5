// Stand-in for the Smaato SDK: a plain replacement so the project's code runs; not the real SDK.
package com.smaato.soma.video;

public interface RewardedVideoListener {
    void onReadyToShow();

    void onFailedToLoadAd();

    void onWillShow();

    void onRewardedVideoStarted();

    void onFirstQuartileCompleted();

    void onSecondQuartileCompleted();

    void onThirdQuartileCompleted();

    void onRewardedVideoCompleted();

    void onWillOpenLandingPage();

    void onWillClose();
}
