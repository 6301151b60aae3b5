// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Posts onRewardedVideoLoadSuccess, or onRewardedVideoLoadFailure when the id is empty or the
     * SDK was not initialized when the load was asked for.
     */
    public static void loadRewardedVideo(final String adUnitId) {
        final boolean initialized = MoPub.isSdkInitialized();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Decided without fetching; MoPub requests a video and can fail for lack of fill.
                boolean ok = initialized && !TextUtils.isEmpty(adUnitId);
                if (ok) {
                    sLoaded.add(adUnitId);
                }
                if (sListener == null) {
                    return;
                }
                if (ok) {
                    sListener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    sListener.onRewardedVideoLoadFailure(adUnitId, initialized
                            ? MoPubErrorCode.MISSING_AD_UNIT_ID : MoPubErrorCode.SDK_NOT_INITIALIZED);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    /** Uses up the unit's video and posts started, completed, closed; a playback error without one. */
    public static void showRewardedVideo(final String adUnitId) {
        final boolean had = sLoaded.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener == null) {
                    return;
                }
                if (!had) {
                    sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                // The whole play comes in one post; MoPub spreads these over the user's viewing.
                sListener.onRewardedVideoStarted(adUnitId);
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                sListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    /** For tests only, through MoPub.resetForTests(): forgets the listener and loaded videos. */
    public static void resetForTests() {
        sLoaded.clear();
        sListener = null;
    }
}
