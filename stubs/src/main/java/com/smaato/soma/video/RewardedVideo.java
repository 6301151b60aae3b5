// Stand-in for the Smaato SDK: a plain replacement so the project's code runs; not the real SDK.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class RewardedVideo {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdSettings mAdSettings = new AdSettings();
    private RewardedVideoListener mListener;
    private boolean mReady;

    public RewardedVideo(Context context) {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        mListener = listener;
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    /** Posts onReadyToShow, or onFailedToLoadAd while the publisher or adspace id is unset (0). */
    public void asyncLoadNewBanner() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the ids are checked; Smaato fetches an ad and can fail for lack of fill.
                mReady = mAdSettings.getPublisherId() != 0 && mAdSettings.getAdspaceId() != 0;
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onReadyToShow();
                } else {
                    mListener.onFailedToLoadAd();
                }
            }
        });
    }

    public boolean isReadyToShow() {
        return mReady;
    }

    /** Uses up the ready video and posts its whole play, from onWillShow to onWillClose. */
    public void show() {
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                // The full play, quartiles included, comes in one post; Smaato spaces it over the
                // video.
                mListener.onWillShow();
                mListener.onRewardedVideoStarted();
                mListener.onFirstQuartileCompleted();
                mListener.onSecondQuartileCompleted();
                mListener.onThirdQuartileCompleted();
                mListener.onRewardedVideoCompleted();
                mListener.onWillClose();
            }
        });
    }

    /** Drops the listener and any ready video; callbacks still posted are not delivered. */
    public void destroy() {
        mListener = null;
        mReady = false;
    }
}
