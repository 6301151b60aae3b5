/*
 * End-to-end Robolectric test of the CysaRel playable-ad flow against the local AdServer: request,
 * present, play in WebActivity, close after the countdown, then reload automatically. Callbacks go
 * to a Recorder, and AdServer hits show which tracking URLs fired. A second test covers a failed
 * request followed by a present with nothing loaded.
 */
package com.cysarel;

import static com.cysarel.Recorder.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysarel.presenter.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CysaRelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder rec = new Recorder();

    private static boolean hit(String prefix) {
        return AdServer.getHits().stream().anyMatch(h -> h.startsWith(prefix));
    }

    @Test
    public void requestPresentPlayCloseAndLoadAgain() throws Exception {
        AdServer.start();
        CysaRel ads = CysaRel.init(app, "app");
        ads.setAutoLoadAd(true);
        ads.requestCysaRel("playable-unit", rec);
        waitFor(() -> rec.events.contains("loaded"));
        ads.presentPlayableAD("playable-unit", rec);
        // A presented ad is used up: the unit cannot be presented again until a new load.
        assertFalse(ads.canPresentAd("playable-unit"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records the started intent, so the test builds the activity from that
        // intent itself.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The test expects the root view to hold the WebView at index 0 and the close button at
        // index 2.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) screen.getChildAt(0);
        View close = screen.getChildAt(2);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        assertTrue(new String(Files.readAllBytes(Paths.get(url.substring(7)))).contains("ZPLAYAds.onInstallSelected()"));
        waitFor(() -> hit("/track/present?unit=playable-unit&replay_num=0"));

        // the page has loaded: the close button counts down 5 s before it takes a click
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        close.performClick();
        assertTrue(activity.isFinishing());
        // No finished or click event is expected; the reward is reported before closed.
        assertEquals(asList("loaded", "start", "reward", "closed"), rec.events);
        // Either order of the query parameters is accepted.
        waitFor(() -> hit("/track/landing_page_dismiss?unit=playable-unit&replay_num=0&landing_page=")
                || hit("/track/landing_page_dismiss?unit=playable-unit&landing_page=&replay_num=0"));
        // auto-load: the closed ad's unit is requested again
        waitFor(() -> Collections.frequency(rec.events, "loaded") == 2);
        assertTrue(ads.canPresentAd("playable-unit"));
    }

    @Test
    public void failedRequestAndPresentWithoutAd() throws Exception {
        AdServer.start();
        CysaRel ads = CysaRel.init(app, "app");
        // The server answers an empty unit name with 404, which arrives through onLoadFailed.
        ads.requestCysaRel("", rec);
        waitFor(() -> !rec.events.isEmpty());
        assertFalse(ads.canPresentAd(""));
        ads.presentPlayableAD("", rec);
        // Presenting with no loaded ad reports onAdsError with code -1.
        assertEquals(asList("failed 404 unknown ad unit", "error -1"), rec.events);
    }
}
