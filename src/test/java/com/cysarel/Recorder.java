/*
 * Test listener for both the CysaRel load and play callbacks. It appends one word per callback to
 * events in call order and provides a shared wait helper.
 */
package com.cysarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: records the SDK's callbacks as words. */
public class Recorder implements PlayPreloadingListener, PlayLoadingListener {
    public final List<String> events = new ArrayList<>();

    /** Runs main-looper work until {@code condition} holds (background requests: at most 5 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idle then a 20 ms sleep, about 5 s; idling first runs callbacks
        // already posted to main before any waiting.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    public void onLoadFinished() {
        events.add("loaded");
    }

    public void onLoadFailed(int errorCode, String msg) {
        events.add("failed " + errorCode + " " + msg);
    }

    public void onVideoStart() {
        events.add("start");
    }

    public void onVideoFinished() {
        events.add("finished");
    }

    public void cysaRelIncentive() {
        events.add("reward");
    }

    public void onLandingPageInstallBtnClicked() {
        events.add("click");
    }

    public void onAdClosed() {
        events.add("closed");
    }

    public void onAdsError(int errorCode, String msg) {
        // Only the code is recorded, so expected entries read like error -1.
        events.add("error " + errorCode);
    }
}
