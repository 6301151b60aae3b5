/*
 * Robolectric tests of WebActivity driven directly rather than through the SDK's request path. An
 * AdTracker is built from a JSON ad response and registered, and the activity is started with the
 * tracker's tag. The Recorder is registered with StatusNotifier under the same tag, so it receives
 * the activity's callbacks. The tests cover an unknown tag, the close countdowns, and how the
 * install button chooses between the market, app and download URLs, checked through started
 * intents, tracking hits on the local AdServer and toasts.
 */
package com.cysarel.presenter;

import static com.cysarel.Recorder.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.cysarel.Recorder;
import com.cysarel.StatusNotifier;
import com.cysarel.ad.AdTracker;
import com.cysarel.ad.AdTrackerRegistry;
import com.cysarel.ad.AdsResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Tracking base on the local AdServer's port; the recorded hits come back with replay_num=0
     * appended.
     */
    private static final String TRACK = "http://localhost:18089/track/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder rec = new Recorder();

    private WebActivity show(String tag) {
        StatusNotifier.getInstance().register(tag, rec);
        // The tag travels in the EXTRA_PARC extra, and the activity looks up the ad and the
        // listener by it.
        Intent intent = new Intent(app, WebActivity.class).putExtra(BaseWebActivity.EXTRA_PARC, tag);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private WebActivity showAd(String json) throws Exception {
        AdTracker tracker = new AdTracker("unit", new AdsResponse(new JSONObject(json)));
        AdTrackerRegistry.getInstance().register(tracker);
        WebActivity activity = show(tracker.getTag());
        // Building the activity moves the tracker to STATE_SHOWN during setup.
        assertEquals(AdTracker.STATE_SHOWN, tracker.getState());
        // Simulates the page finishing its load, which produces the start event; idle then runs
        // whatever that posted.
        shadowOf(activity.mWebview).getWebViewClient().onPageFinished(activity.mWebview, "page");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page's install button: ZPLAYAds.onInstallSelected(). */
    private static void install(WebActivity activity) throws Exception {
        Object bridge = shadowOf(activity.mWebview).getJavascriptInterface("ZPLAYAds");
        Method method = bridge.getClass().getMethod("onInstallSelected");
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        method.setAccessible(true);
        method.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resolvable(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        info.activityInfo.applicationInfo = app.getApplicationInfo();
        // Registers an activity for ACTION_VIEW of this URL so that it resolves; registrations
        // accumulate within a test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private Uri nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    @Test
    public void noAdForTagIsAnError() {
        WebActivity activity = show("gone");
        // No tracker is registered under this tag, so the activity finishes at once and reports
        // error -1.
        assertTrue(activity.isFinishing());
        assertEquals(asList("error -1"), rec.events);
    }

    @Test
    public void customRewardClosesWithoutReward() throws Exception {
        WebActivity activity = showAd("{\"custom_reward\":true,\"custom_reward_countdown\":2,\"close_countdown\":9}");
        // The tap closes after the 2 s reward countdown even though the close countdown is 9 s,
        // and a custom reward means no reward event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.mCountDownCloseButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(asList("start", "closed"), rec.events);
    }

    @Test
    public void closeShownWithoutCountDownTakesATap() throws Exception {
        AdTracker tracker = new AdTracker("unit", new AdsResponse(new JSONObject("{}")));
        AdTrackerRegistry.getInstance().register(tracker);
        WebActivity activity = show(tracker.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without onPageFinished no start event is sent, and a close button shown without a
        // countdown takes the first tap, reporting reward and then closed.
        activity.showCloseButton("", false);
        activity.mCountDownCloseButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(asList("reward", "closed"), rec.events);
    }

    @Test
    public void installOpensMarketOrDownloadAndReportsClick() throws Exception {
        AdServer.start();
        resolvable("market://details?id=game");
        install(showAd("{\"market_url\":\"market://details?id=game\",\"app_url\":\"http://a/app\","
                + "\"tracking\":{\"video_click\":[\"" + TRACK + "video_click?unit=install\"]}}"));
        // The resolvable market URL is opened, the click is reported to the listener and the
        // video_click URL is tracked.
        assertEquals(Uri.parse("market://details?id=game"), nextStarted());
        assertEquals(asList("start", "click"), rec.events);
        waitFor(() -> AdServer.getHits().contains("/track/video_click?unit=install&replay_num=0"));

        // download type: the app URL opens nothing, so the download does (and is reported)
        resolvable("http://a/game.apk");
        install(showAd("{\"download_type\":true,\"app_url\":\"game://open\",\"download_url\":\"http://a/game.apk\","
                + "\"tracking\":{\"download_start\":[\"" + TRACK + "download_start?unit=install\"]}}"));
        assertEquals(Uri.parse("http://a/game.apk"), nextStarted());
        waitFor(() -> AdServer.getHits().contains("/track/download_start?unit=install&replay_num=0"));

        // nothing opens
        install(showAd("{\"download_type\":true,\"app_url\":\"game://open\"}"));
        // With only an app URL that resolves to nothing, no activity starts and a toast reports
        // the failure.
        assertNull(nextStarted());
        assertEquals("Download app failed", ShadowToast.getTextOfLatestToast());
    }
}
