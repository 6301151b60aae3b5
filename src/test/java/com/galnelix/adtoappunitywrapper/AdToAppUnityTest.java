/*
 * Drives the static AdToAppUnity entry points under Robolectric and checks each callback as the
 * exact strings RecordingListener writes. Each test starts a session from a type list and the SDK
 * key. It then idles the main looper so that load and show callbacks the provider SDKs post there
 * arrive before any assertion. The wrapper's state is static and outlives a test. So setUp gives
 * it a fresh activity and the new listener and resets MoPub, and a test that sets a targeting
 * param clears it before it returns.
 */
package com.galnelix.adtoappunitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cysarel.Recorder;
import com.cysarel.presenter.WebActivity;
import com.appnext.base.Appnext;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.RecordingListener;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdToAppUnityTest {

    /**
     * The key every session here starts with; a key the SDK does not know leaves hasInterstitial
     * false for every type, as contentTypeNamesAndKeys checks.
     */
    private static final String KEY = "demo-sdk-key";

    /**
     * JUnit makes a new test instance for each method, so this list starts empty each time; the
     * wrapper keeps the listener statically, which is why setUp registers it again.
     */
    private final RecordingListener listener = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // MoPub keeps its consent status and last lifecycle call statically, so they are cleared
        // here to keep one test's values out of the next.
        MoPub.resetForTests();
        AdToAppUnity.setInterstitialListener(listener);
    }

    private void start(String types) {
        AdToAppUnity.start(activity, types, KEY);
        // Load callbacks are posted to the main looper (AppLovinAdService.loadNextAd does this),
        // so without this idle no loaded event would be recorded yet.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startMakesOneManagerPerNamedTypeAndTheListenerHearsEachLoad() {
        // Names may be split by ';' or ',' and match in any case; REWARDED is reported with ad
        // type reward, and banner makes hasInterstitial true though no banner load is checked.
        start("Interstitial;video,REWARDED,banner");
        // containsAll rather than equals, because only the presence of each load is pinned, not
        // the order between providers.
        assertTrue(listener.events.containsAll(List.of("loaded:interstitial:AppLovin", "loaded:interstitial:MoPub",
                "loaded:video:Appnext", "loaded:video:MoPub",
                "loaded:reward:Appnext", "loaded:reward:MoPub", "loaded:reward:Smaato")));
        assertTrue(AdToAppUnity.hasInterstitial("interstitial"));
        // Lookups ignore case too, and rewarded is accepted even though the events say reward.
        assertTrue(AdToAppUnity.hasInterstitial("VIDEO"));
        assertTrue(AdToAppUnity.hasInterstitial("rewarded"));
        assertTrue(AdToAppUnity.hasInterstitial("banner"));
        // Types left out of the start list, or not supported at all, answer false.
        assertFalse(AdToAppUnity.hasInterstitial("image"));
        assertFalse(AdToAppUnity.hasInterstitial("native"));
        assertFalse(AdToAppUnity.hasInterstitial("popup"));
        // Unlike showInterstitial(null) below, a null type here is not read as a default; it
        // throws.
        assertThrows(NullPointerException.class, () -> AdToAppUnity.hasInterstitial(null));
    }

    @Test
    public void contentTypeNamesAndKeys() {
        // '|' and space are separators as well; giving image three times in mixed case still
        // yields image, and interstitial stays unavailable.
        start("image|IMAGE image");
        assertTrue(AdToAppUnity.hasInterstitial("image"));
        assertFalse(AdToAppUnity.hasInterstitial("interstitial"));

        // an unknown key starts nothing and ends the earlier session
        AdToAppUnity.start(activity, "image", "no-such-key");
        ShadowLooper.idleMainLooper();
        assertFalse(AdToAppUnity.hasInterstitial("image"));

        // no recognised name: the SDK is not called at all
        start("popup;splash");
        // Neither the unknown names nor the earlier sessions leave any of the four types
        // available.
        assertFalse(AdToAppUnity.hasInterstitial("interstitial") || AdToAppUnity.hasInterstitial("image")
                || AdToAppUnity.hasInterstitial("video") || AdToAppUnity.hasInterstitial("rewarded"));
        // A null type list is rejected with a NullPointerException rather than read as empty.
        assertThrows(NullPointerException.class, () -> AdToAppUnity.start(activity, null, KEY));
    }

    @Test
    public void showsTheFirstAvailableProviderWhichLoadsTheNext() {
        start("interstitial,video");
        // Drops the load events from start so the list holds just what the two shows produce.
        listener.events.clear();
        // A null type shows the interstitial manager, as the AppLovin events below prove, and
        // Video reaches the video manager despite its case.
        AdToAppUnity.showInterstitial(null);
        AdToAppUnity.showInterstitial("Video");
        // Both shows post their callbacks, and this idle runs them. AppLovin's dialog fires
        // displayed, playback and hidden in one post, giving started then closed, and each manager
        // then loads its next ad.
        ShadowLooper.idleMainLooper();
        // Appnext's "opened" is only logged, so its show is heard from closed on
        assertEquals(List.of("started:interstitial:AppLovin", "closed:interstitial:AppLovin", "loaded:interstitial:AppLovin",
                "closed:video:Appnext", "loaded:video:Appnext"), listener.events);

        listener.events.clear();
        // image was not in the start list, so the show fails at once and names no provider.
        AdToAppUnity.showInterstitial("image");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed:image:null"), listener.events);
    }

    @Test
    public void playableAdShowsThroughTheMediation() throws Exception {
        // The playable ZplayAds ad is fetched over HTTP from this local server; a second start in
        // the same JVM does nothing.
        AdServer.start();
        start("interstitial");
        // This load goes over the network, so one idle is not enough; the test waits until the
        // event is recorded.
        Recorder.waitFor(() -> listener.events.contains("loaded:interstitial:ZplayAds"));
        // The first show goes to the provider ahead of ZplayAds, as in the previous test; the
        // second reaches ZplayAds, which launches the WebActivity picked from the started-activity
        // queue below.
        AdToAppUnity.showInterstitial("interstitial");
        AdToAppUnity.showInterstitial("interstitial");
        ShadowLooper.idleMainLooper();
        // Forgets the first show's events so the final list holds only the playable's.
        listener.events.clear();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Building the activity from the launched intent runs its create, start and resume under
        // Robolectric.
        WebActivity ad = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The layout is read by position: the content root's first child is the ad screen, whose
        // child 0 is the WebView and child 2 the control clicked below to close.
        ViewGroup screen = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) screen.getChildAt(0);
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand
        // with the last URL the ad asked for.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        // Advancing five seconds matches the close_countdown of 5 in AdServer's ad JSON, so timed
        // steps run before the close control is clicked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.getChildAt(2).performClick();
        assertEquals(List.of("started:interstitial:ZplayAds", "rewarded:ZplayAds:Coins:10", "closed:interstitial:ZplayAds"),
                listener.events);
        // Closing finishes the ad activity as well as reporting closed.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void rewardedGivesTheSettingsCurrencyAndValue() {
        start("rewarded");
        // Appnext gives the reward, and its event carries the same currency and value that the
        // getters below return.
        AdToAppUnity.showInterstitial("rewarded");
        ShadowLooper.idleMainLooper();
        assertTrue(listener.events.contains("rewarded:Appnext:Coins:10"));
        assertEquals("Coins", AdToAppUnity.getRewardedCurrency());
        assertEquals("10", AdToAppUnity.getRewardedValue());
    }

    @Test
    public void consentReachesAppLovinAppnextAndMoPub() {
        // The param is set before start so the session hands it to each provider; it is kept
        // statically, hence the reset to null at the end.
        AdToAppUnity.setTargetingParam("consent", "true");
        start("interstitial,image");
        ShadowLooper.idleMainLooper();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals("true", Appnext.getParam("consent"));
        assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());

        // Clears MoPub's stored consent so the second check cannot see the first run's
        // EXPLICIT_YES.
        MoPub.resetForTests();
        // A value other than true, here no, reaches AppLovin as no consent and Appnext as the
        // string false.
        AdToAppUnity.setTargetingParam("consent", "no");
        start("interstitial,image");
        ShadowLooper.idleMainLooper();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals("false", Appnext.getParam("consent"));
        // without a forced GDPR, MoPub asks no consent here
        assertEquals(ConsentStatus.UNKNOWN, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        AdToAppUnity.setTargetingParam("consent", null);
    }

    @Test
    public void pauseAndResumeReachTheProviders() {
        start("video");
        // onPause reaches MoPub at once, with no idle; the idle after onResume lets posted work
        // finish before video is checked again.
        AdToAppUnity.onPause(activity);
        assertEquals("onPause", MoPub.getLastLifecycleCall());
        AdToAppUnity.onResume(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("onResume", MoPub.getLastLifecycleCall());
        // Pausing and resuming does not drop the loaded video ad.
        assertTrue(AdToAppUnity.hasInterstitial("video"));
    }

    @Test
    public void loggingTestModeAndVersion() {
        ShadowLog.clear();
        // With logging on, starting writes under both the SDK tag and the wrapper tag.
        AdToAppUnity.setLogging(true);
        start("image");
        assertFalse(ShadowLog.getLogsForTag("AdToApp").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("AdToAppUnityWrapper").isEmpty());

        ShadowLog.clear();
        AdToAppUnity.setLogging(false);
        // With logging off, the same start writes nothing under either tag.
        start("image");
        assertTrue(ShadowLog.getLogsForTag("AdToApp").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdToAppUnityWrapper").isEmpty());

        // Test mode is a flag on the shared AdToAppContext that AdToApp returns, and turning it
        // off again keeps it from leaking into other tests.
        AdToAppUnity.setTestMode(true);
        assertTrue(AdToApp.getAdToAppContext().isTestMode());
        AdToAppUnity.setTestMode(false);
        assertFalse(AdToApp.getAdToAppContext().isTestMode());
        assertEquals("4.6.8.3", AdToAppUnity.getVersion());
    }
}
