/*
 * Hears the states of a presented ad through StatusNotifier, by the ad's tracker tag. onAdsError
 * also comes straight from presentPlayableAD when no ready ad exists.
 */
package com.cysarel;

/**
 * Hears what happens to an ad shown by {@link CysaRel#presentPlayableAD(String, PlayLoadingListener)}.
 */
public interface PlayLoadingListener {
    void onVideoStart();

    void onVideoFinished();

    void cysaRelIncentive();

    void onLandingPageInstallBtnClicked();

    void onAdClosed();

    void onAdsError(int errorCode, String msg);
}
