// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

/** What the interstitial and the rewarded video share: callbacks, load and show. */
public abstract class Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private boolean mLoaded;
    private OnAdClicked mOnAdClicked;
    private OnAdClosed mOnAdClosed;
    private OnAdError mOnAdError;
    private OnAdLoaded mOnAdLoaded;
    private OnAdOpened mOnAdOpened;

    protected Ad(String placementId) {
        mPlacementId = placementId;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        mOnAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        mOnAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        mOnAdError = callback;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        mOnAdLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        mOnAdOpened = callback;
    }

    /** Posts adLoaded, or adError when the placement id is empty. */
    public void loadAd() {
        // Fails only on an empty id; Appnext fetches an ad over the network and can fail.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mLoaded = false;
                    mOnAdError.adError("No Ads");
                    return;
                }
                mLoaded = true;
                mOnAdLoaded.adLoaded(mPlacementId, getCreativeType());
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** Uses up the loaded ad and posts adOpened, the video's end (if any), then onAdClosed. */
    public void showAd() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Opened, end and closed come in one post; Appnext spaces them over the user's
                // viewing.
                mOnAdOpened.adOpened();
                onShown();
                mOnAdClosed.onAdClosed();
            }
        });
    }

    /** For tests: the user taps the ad; posts adClicked. */
    public void click() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnAdClicked.adClicked();
            }
        });
    }

    protected AppnextAdCreativeType getCreativeType() {
        return AppnextAdCreativeType.VIDEO;
    }

    /** Runs between opened and closed while the ad is shown. */
    protected void onShown() {
    }
}
