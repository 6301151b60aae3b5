/*
 * A process-wide, synchronized lookup of trackers by tag. CysaRel adds an entry when a load
 * completes and removes it only in onAdClosed, so a tag that was loaded but never closed stays
 * registered.
 */
package com.cysarel.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded ads by tracker tag, where the screen finds the ad it was opened for.
 */
public class AdTrackerRegistry {
    private static final AdTrackerRegistry sInstance = new AdTrackerRegistry();

    private final Map<String, AdTracker> mTrackers = new HashMap<>();

    public static AdTrackerRegistry getInstance() {
        return sInstance;
    }

    public synchronized void register(AdTracker tracker) {
        mTrackers.put(tracker.getTag(), tracker);
    }

    public synchronized AdTracker getTracker(String tag) {
        return mTrackers.get(tag);
    }

    /**
     * Returns the removed tracker, or null when the tag is unknown or was already removed, in
     * which case onAdClosed skips the reload.
     */
    public synchronized AdTracker remove(String tag) {
        return mTrackers.remove(tag);
    }
}
