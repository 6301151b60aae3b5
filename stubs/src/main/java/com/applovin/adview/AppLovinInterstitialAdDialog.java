// Stand-in for the AppLovin SDK: a plain replacement so the project's code runs; not the real SDK.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdVideoPlaybackListener mPlaybackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        mPlaybackListener = listener;
    }

    /** Posts a full show: displayed, playback began, playback ended (100%, fully watched), hidden. */
    public void showAndRender(final AppLovinAd ad) {
        // The real SDK displays the ad and reports what the user does; this stub fires one fixed,
        // fully watched show in a single post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDisplayListener.adDisplayed(ad);
                mPlaybackListener.videoPlaybackBegan(ad);
                mPlaybackListener.videoPlaybackEnded(ad, 100, true);
                mDisplayListener.adHidden(ad);
            }
        });
    }
}
