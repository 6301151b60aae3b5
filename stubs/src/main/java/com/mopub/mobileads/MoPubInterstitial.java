// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Posts onInterstitialLoaded, or onInterstitialFailed when the ad unit id is empty or the SDK
     * was not initialized when load was called.
     */
    public void load() {
        final boolean initialized = MoPub.isSdkInitialized();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decided without a network request, where MoPub fetches an ad and can fail for
                // lack of fill.
                mReady = initialized && !TextUtils.isEmpty(mAdUnitId);
                if (mReady) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, initialized
                            ? MoPubErrorCode.MISSING_AD_UNIT_ID : MoPubErrorCode.SDK_NOT_INITIALIZED);
                }
            }
        });
    }

    /** Forgets the ready ad; the interstitial is not used again. */
    public void destroy() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    /** Uses up the ready ad and posts onInterstitialShown, then onInterstitialDismissed. */
    public void show() {
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both arrive together with no click; MoPub dismisses only when the user closes
                // the ad.
                mListener.onInterstitialShown(MoPubInterstitial.this);
                mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }
}
