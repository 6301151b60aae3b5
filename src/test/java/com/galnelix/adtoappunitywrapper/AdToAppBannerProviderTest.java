/*
 * Robolectric tests of the Unity wrapper's banner calls. Banners are added to the activity's
 * content view, with sizes and positions parsed from strings; they load a URL, open clicked links
 * in an outside activity, and refresh only while the activity is resumed. setUp starts the wrapper
 * with a demo key and records banner callbacks, and each test reads placement from the last child
 * of the content view.
 */
package com.galnelix.adtoappunitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.adbanner.AdBannerView;
import com.galnelix.adbanner.BannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdToAppBannerProviderTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToAppUnity.start(activity, "banner", "demo-sdk-key");
        // Every test starts at interval 0; only the refresh test raises it.
        AdToAppUnity.setBannerRefreshInterval(0);
        AdToAppUnity.setBannerListeners(new BannerListener() {
            public void onBannerLoad() { events.add("load"); }
            public void onBannerFailedToLoad() { events.add("failed"); }
            public void onBannerClicked() { events.add("clicked"); }
        });
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private AdBannerView lastBanner() {
        return (AdBannerView) content().getChildAt(content().getChildCount() - 1);
    }

    @Test
    public void showBannerPlacesLoadsAndOpensClicksOutside() {
        // The x of 10 and y of 20 become the left and top margins, and "300x250" becomes the width
        // and height.
        AdToAppUnity.showBanner(activity, 10, 20, "300x250");

        AdBannerView banner = lastBanner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(250, params.height);
        assertEquals("http://localhost:18089/banner", shadowOf(banner).getLastLoadedUrl());
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "http://localhost:18089/banner");

        // Returning true keeps the link out of the banner; it opens instead as a VIEW intent in a
        // new task, and the click is reported after the load.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://localhost:18089/offer"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:18089/offer", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("load", "clicked"), events);
    }

    @Test
    public void positionDigitsGiveGravityAndUnknownDigitGivesNone() {
        // Each digit of "h;v" chooses 0 for left or top, 1 for center and 2 for right or bottom;
        // an unknown digit, as in "2;9", leaves the whole gravity 0, not just its own axis.
        String[] positions = {"0;0", "1;1", "2;2", "2;9"};
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.CENTER, Gravity.RIGHT | Gravity.BOTTOM, 0};
        for (int i = 0; i < positions.length; i++) {
            AdToAppUnity.showBannerAtPosition(activity, positions[i]);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastBanner().getLayoutParams();
            assertEquals(positions[i], gravities[i], params.gravity);
            // Without a size string the banner is 320x50.
            assertEquals(320, params.width);
            assertEquals(50, params.height);
        }
        AdToAppUnity.showBannerAtPosition(activity, "1;2", "728x90");
        assertEquals(728, lastBanner().getLayoutParams().width);
    }

    @Test
    public void malformedSizeOrPositionThrowsAndPlacesNothing() {
        // Sizes split on a lowercase x: "320" gives one part and fails on the index, and "320X50"
        // fails to parse as a number.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AdToAppUnity.showBanner(activity, 0, 0, "320"));
        assertThrows(NumberFormatException.class, () -> AdToAppUnity.showBanner(activity, 0, 0, "320X50"));
        // Positions need a ';': "1" has no second part, and ";1" has an empty first part whose
        // digit cannot be read.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AdToAppUnity.showBannerAtPosition(activity, "1"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> AdToAppUnity.showBannerAtPosition(activity, ";1"));
        // Each call throws before any banner is added.
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void refreshRunsOnlyWhileResumedAndStopsWhenRemoved() {
        AdToAppUnity.showBanner(activity, 0, 0);
        AdBannerView banner = lastBanner();
        // Reports the first load; the 30 s interval is set only after it.
        shadowOf(banner).performSuccessfulPageLoadClientCallbacks();
        AdToAppUnity.setBannerRefreshInterval(30);

        idleFor(30);
        assertEquals(List.of("load"), events);
        // While paused, 90 s pass with no new event, and the banner's WebView is paused.
        AdToAppUnity.onPause(activity);
        idleFor(90);
        assertEquals(1, events.size());
        assertTrue(shadowOf(banner).wasOnPauseCalled());
        AdToAppUnity.onResume(activity);
        idleFor(30);
        // After resume, the 30 s wait and the manual loadNextBanner bring the total to three
        // events.
        AdToAppUnity.loadNextBanner();
        idleFor(0);
        assertEquals(3, events.size());

        // Removing the banners empties the content view and destroys the banner, and no further
        // event follows in the next 90 s.
        AdToAppUnity.removeAllBanners(activity);
        idleFor(90);
        assertEquals(0, content().getChildCount());
        assertTrue(shadowOf(banner).wasDestroyCalled());
        assertEquals(3, events.size());
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running tasks that fall due in that time; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
