/*
 * Holds one loaded ad response together with its unit and a state. The tag is the unit id, a dash
 * and a random UUID, as in "u1-<uuid>", so two loads of one unit never share registry or notifier
 * entries.
 */
package com.cysarel.ad;

import java.util.UUID;

/**
 * One loaded ad of an ad unit, known to the screen by its tag. States: 0 no ad (set by the
 * screen), {@link #STATE_READY}, {@link #STATE_SHOWN}.
 */
public class AdTracker {
    public static final int STATE_READY = 1;
    public static final int STATE_SHOWN = 18;

    private final String mTag;
    private final String mAdUnitId;
    private final AdsResponse mAdsResponse;
    /**
     * A tracker starts ready, since CysaRel creates one only after a successful load.
     */
    private int mState = STATE_READY;

    public AdTracker(String adUnitId, AdsResponse adsResponse) {
        mTag = adUnitId + "-" + UUID.randomUUID();
        mAdUnitId = adUnitId;
        mAdsResponse = adsResponse;
    }

    /**
     * Does nothing for null, for callers whose registry lookup found no tracker.
     */
    public static void updateState(AdTracker tracker, int state) {
        if (tracker != null) {
            tracker.setState(state);
        }
    }

    public String getTag() {
        return mTag;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdsResponse getAdsResponse() {
        return mAdsResponse;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
