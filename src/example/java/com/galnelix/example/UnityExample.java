/*
 * Drives the AdToAppUnity wrapper end to end inside a Robolectric test, making the calls a Unity
 * game's scripts would make and printing every return value and listener event with a "[unity]"
 * prefix. play() builds the shared setup first: a local ad server, an accelerometer registered
 * with the shadow sensor manager, and an activity stored in UnityPlayer.currentActivity, all
 * before start() is called. The helpers rely on that order. playPlayableAd reads the activity that
 * the previous show started, and playBanners reads the banners back from the activity's content
 * view. idle() advances the main looper between steps so that posted callbacks reach the
 * listeners.
 */
package com.galnelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.deviceinfo.common.DeviceInfo;
import com.cysarel.presenter.WebActivity;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.adtoappunitywrapper.AdToAppUnity;
import com.galnelix.gui.OnConsentDialogListener;
import com.galnelix.interstitialads.InterstitialListener;
import com.mopub.common.MoPub;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * The example: plays a Unity game's part under Robolectric. It calls AdToAppUnity as the game's
 * scripts would and prints each call's result and each listener event; where Robolectric has no
 * browser it plays the page's part (page loaded, the page's buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * The application shared by the helpers: its shadow records started activities, and its
     * package manager is given the market resolver in playPlayableAd.
     */
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Set by the interstitial listener once the playable provider reports a load; play() polls it
     * to stop waiting after start().
     */
    private boolean playableLoaded;

    /**
     * Every printed line gets the same prefix, so the output can be told apart from SDK log lines,
     * which ShadowLog also sends to standard output.
     */
    private static void say(String line) {
        System.out.println("[unity] " + line);
    }

    /**
     * First runs whatever is already due on the main looper, then moves its clock forward by the
     * given seconds and runs what falls due. idle(0) only drains pending work, while idle(1) or
     * idle(30) lets delayed tasks such as countdowns fire.
     */
    private static void idle(long seconds) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Prints each interstitial event; only onInterstitialLoaded has a side effect.
     */
    private final InterstitialListener listener = new InterstitialListener() {
        public void onInterstitialLoaded(String adType, String provider) {
            // The |= keeps the flag true once set, so later loads by other providers cannot clear
            // it.
            playableLoaded |= "ZplayAds".equals(provider);
            say("  listener: loaded " + adType + " by " + provider);
        }

        public void onInterstitialStarted(String adType, String provider) {
            say("  listener: started " + adType + " by " + provider);
        }

        public void onInterstitialClicked(String adType, String provider) {
            say("  listener: clicked " + adType + " by " + provider);
        }

        public void onInterstitialClosed(String adType, String provider) {
            say("  listener: closed " + adType + " by " + provider);
        }

        public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
            say("  listener: reward completed by " + provider + ": " + currencyValue + " " + currencyName);
        }

        public void onInterstitialFailedToShow(String adType, String provider) {
            say("  listener: failed to show " + adType + " (provider " + provider + ")");
        }
    };

    private final BannerListener bannerListener = new BannerListener() {
        public void onBannerLoad() {
            say("  banner listener: loaded");
        }

        public void onBannerFailedToLoad() {
            say("  banner listener: failed to load");
        }

        public void onBannerClicked() {
            say("  banner listener: clicked");
        }
    };

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to standard output, so SDK log lines appear between the
        // printed results.
        ShadowLog.stream = System.out;
        // Started before start() because the ads and pages requested afterwards are fetched from
        // it; it is stopped at the end of play().
        AdServer.start();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor registered, the SENSORS map from DeviceInfo would be empty and its
        // collection would end in onFailed; the accelerometer gives it one entry, keyed by its
        // name.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("accelerometer");
        shadowOf(sensors).addSensor(accelerometer);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first AdToAppUnity call, as a Unity player would have it set.
        UnityPlayer.currentActivity = activity;

        say("getVersion() = " + AdToAppUnity.getVersion());
        AdToAppUnity.setLogging(true);
        AdToAppUnity.setTestMode(true);
        AdToAppUnity.setTargetingParam("consent", "true");
        AdToAppUnity.enableDeviceInfoCollect(true);
        // The listeners are set before start(), so that load events following start() can reach
        // them.
        AdToAppUnity.setInterstitialListener(listener);
        AdToAppUnity.setBannerListeners(bannerListener);
        say("start(activity, \"interstitial,image,video,rewarded,banner\", \"demo-sdk-key\")");
        AdToAppUnity.start(activity, "interstitial,image,video,rewarded,banner", "demo-sdk-key");
        // Waits up to 100 rounds of 50 ms (about 5 s) for the playable provider's load. Each round
        // drains the main looper, because load callbacks are posted there. If no load arrives, the
        // loop simply ends and play() goes on.
        for (int i = 0; i < 100 && !playableLoaded; i++) {
            idle(0);
            Thread.sleep(50);
        }
        say("MoPub consent after start: " + MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        // Asks about every type passed to start() plus two that were not, so the printout also
        // shows the answer for types that were never requested.
        for (String type : new String[]{"interstitial", "image", "video", "rewarded", "banner", "native", "popup"}) {
            say("hasInterstitial(\"" + type + "\") = " + AdToAppUnity.hasInterstitial(type));
        }

        say("initConsentDialog + showConsentDialog()");
        AdToAppUnity.initConsentDialog(activity, new OnConsentDialogListener() {
            public void OnAgree() {
                say("  consent listener: agreed");
            }

            public void OnDisagree() {
                say("  consent listener: disagreed");
            }
        });
        AdToAppUnity.showConsentDialog();
        // The looper is drained so the dialog is showing before the latest AlertDialog is looked
        // up and its positive button is clicked.
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        say("  dialog: \"" + shadowOf(dialog).getMessage() + "\"; the user taps Yes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        say("showConsentDialog() again");
        // The second call runs after consent was given; its outcome shows only in the log.
        AdToAppUnity.showConsentDialog();

        // each show takes the first available provider, and the shown one is loading its next ad
        say("showInterstitialAd()");
        AdToAppUnity.showInterstitialAd();
        // The single interstitial show is the one whose playable ad screen playPlayableAd drives,
        // so no other activity may be started between them.
        show("interstitial", 1);
        playPlayableAd();
        show("image", 2);
        show("video", 2);
        show("rewarded", 4);
        // Read after the four rewarded shows.
        say("getRewardedCurrency() = " + AdToAppUnity.getRewardedCurrency()
                + ", getRewardedValue() = " + AdToAppUnity.getRewardedValue());

        playBanners(activity);

        AdToAppUnity.onPause(activity);
        // getLastLifecycleCall tells which lifecycle call MoPub received last, so each print shows
        // whether the wrapper passed pause or resume on.
        say("onPause(activity): MoPub heard " + MoPub.getLastLifecycleCall());
        AdToAppUnity.onResume(activity);
        // Drained before the second read, so that any work onResume posted has run.
        idle(0);
        say("onResume(activity): MoPub heard " + MoPub.getLastLifecycleCall());

        // getInfo returns null for a kind not collected yet, so these reads depend on an earlier
        // collection having finished; a null map would throw on keySet() or values().
        DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
        say("device info COMMON: " + deviceInfo.getInfo(DeviceInfo.INFO_ENUM.COMMON).keySet()
                + ", system properties " + deviceInfo.getInfo(DeviceInfo.INFO_ENUM.COMMON).get("properties"));
        say("device info SENSORS: " + deviceInfo.getInfo(DeviceInfo.INFO_ENUM.SENSORS).values());
        AdToAppUnity.setLogging(false);
        say("setLogging(false), then an unknown key: nothing is logged");
        // With logging off, this start() runs the unknown-key path without SDK output.
        AdToAppUnity.start(activity, "video", "no-such-key");
        AdServer.stop();
    }

    /** Shows before idling, so each show finds the ones before it loading their next ad. */
    private void show(String type, int times) {
        // All shows of one batch are issued before a single idle(0), so no posted callback runs
        // between them.
        for (int i = 0; i < times; i++) {
            say("showInterstitial(\"" + type + "\")");
            AdToAppUnity.showInterstitial(type);
        }
        idle(0);
    }

    /** Android's and the page's part of the playable ad that the last show opened. */
    private void playPlayableAd() throws Exception {
        // Takes the intent of the activity the last show started. It would be null, and
        // getComponent() would throw, if no show had started one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        say("  started " + intent.getComponent().getShortClassName());
        // Robolectric does not launch activities by itself, so the ad screen is built here from
        // the captured intent.
        WebActivity ad = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The screen's root view sits under the content view. Its children are used by index: 0 is
        // the page's WebView and 2 is the close button, so these indexes follow the screen's
        // layout order.
        ViewGroup screen = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) screen.getChildAt(0);
        say("  page: " + shadowOf(page).getLastLoadedUrl() + "; the page finishes loading");
        // No page really loads under Robolectric, so the screen's own WebViewClient is told that
        // the URL it last loaded has finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idle(0);

        // Registers an activity for ACTION_VIEW on the market URI, so the install step finds
        // something to start; without it the package manager resolves nothing for that intent.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "Market";
        market.activityInfo.applicationInfo = app.getApplicationInfo();
        Uri marketUri = Uri.parse("market://details?id=com.example.playable");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, marketUri), market);
        say("  the user taps the page's install button");
        // Fetches the page's JavaScript bridge from the shadow WebView and calls its install
        // method by reflection, as the page's script would. setAccessible allows the call even
        // when the bridge's class is not accessible from here.
        Object bridge = shadowOf(page).getJavascriptInterface("ZPLAYAds");
        Method install = bridge.getClass().getMethod("onInstallSelected");
        install.setAccessible(true);
        install.invoke(bridge);
        idle(0);
        say("  opened " + shadowOf(app).getNextStartedActivity().getData());

        FrameLayout closeButton = (FrameLayout) screen.getChildAt(2);
        // Child 1 of the close button is its countdown text. Each round taps once, prints whether
        // the tap was taken, and advances the clock 1 s, until the text is hidden.
        TextView count = (TextView) closeButton.getChildAt(1);
        while (count.getVisibility() == View.VISIBLE) {
            say("  close button counts down: " + count.getText() + "; a tap is taken: " + closeButton.performClick());
            idle(1);
        }
        say("  the user taps the close button");
        closeButton.performClick();
        idle(0);
        say("  ad screen finishing: " + ad.isFinishing());
        // Gives background threads half a second, since idle() only runs the main looper.
        Thread.sleep(500);
    }

    private void playBanners(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        say("showBanner(activity, 10, 20, \"320x50\")");
        AdToAppUnity.showBanner(activity, 10, 20, "320x50");
        say("showBannerAtPosition(activity, \"1;2\")");
        AdToAppUnity.showBannerAtPosition(activity, "1;2");
        // The two banners just added are the last two children of the content view, so the loop
        // starts at childCount - 2. For each one it prints the layout params and finishes its page
        // load by hand.
        for (int i = content.getChildCount() - 2; i < content.getChildCount(); i++) {
            WebView banner = (WebView) content.getChildAt(i);
            FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) banner.getLayoutParams();
            say("  banner " + place.width + "x" + place.height + " px, margins " + place.leftMargin + "," + place.topMargin
                    + ", gravity 0x" + Integer.toHexString(place.gravity) + ", page " + shadowOf(banner).getLastLoadedUrl());
            shadowOf(banner).getWebViewClient().onPageFinished(banner, shadowOf(banner).getLastLoadedUrl());
        }
        idle(0);
        // The first of the two banners, the one placed by showBanner.
        WebView first = (WebView) content.getChildAt(content.getChildCount() - 2);
        say("  the user taps the first banner's link");
        // A tap on a link inside the page is played by calling shouldOverrideUrlLoading directly;
        // the activity started for the link is printed next.
        shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "http://localhost:18089/app");
        idle(0);
        say("  opened " + shadowOf(app).getNextStartedActivity().getData());
        say("setBannerRefreshInterval(30), then 30 s pass");
        AdToAppUnity.setBannerRefreshInterval(30);
        // The first banner is given successful page-load callbacks before the clock moves 30 s
        // past the new refresh interval.
        shadowOf(first).performSuccessfulPageLoadClientCallbacks();
        idle(30);
        say("loadNextBanner()");
        AdToAppUnity.loadNextBanner();
        idle(0);
        // Counting children before and after shows how many views removeAllBanners took away,
        // including any added by the refresh or by loadNextBanner.
        int before = content.getChildCount();
        AdToAppUnity.removeAllBanners(activity);
        idle(0);
        say("removeAllBanners(activity): " + (before - content.getChildCount()) + " banners removed");
    }
}
