// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {
    private OnVideoEnded mOnVideoEnded;

    public RewardedVideo(Context context, String placementId, RewardedConfig config) {
        super(placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        mOnVideoEnded = callback;
    }

    /** The video plays to its end while shown. */
    @Override
    protected void onShown() {
        // Every show ends the video; Appnext waits for real playback.
        mOnVideoEnded.videoEnded();
    }
}
