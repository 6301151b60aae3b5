/*
 * Builds InterstitialAdsManager directly from a hand-made provider table, nested as provider name
 * to ad type to AdProviderDTO, so each test picks the providers, their order and their ids. start
 * wires the RecordingListener, initializes against the activity and idles the main looper so that
 * posted load callbacks land. The Appnext checks use reflection to reach the private mProviders
 * list and ProviderAppnext's mInterstitialAd, to read the creative type and to fire a click.
 */
package com.galnelix.interstitialads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appnext.ads.interstitial.Interstitial;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingListener listener = new RecordingListener();
    /**
     * LinkedHashMap keeps insertion order, so the manager is given the providers in the order they
     * are added here.
     */
    private final Map<String, Map<String, AdProviderDTO>> providers = new LinkedHashMap<>();

    private void provider(String name, String adType, String appId, String appKey) {
        // A second ad type under an existing name goes into that provider's inner map, as with
        // AppLovin's reward and video entries.
        providers.computeIfAbsent(name, n -> new LinkedHashMap<>()).put(adType, new AdProviderDTO(name, appId, appKey));
    }

    private InterstitialAdsManager start(String adType) {
        InterstitialAdsManager manager = new InterstitialAdsManager(adType, new AdToAppContext(), providers);
        manager.setInterstitialListener(listener);
        manager.initialize(activity);
        ShadowLooper.idleMainLooper();
        return manager;
    }

    @Test
    public void waterfallSkipsFailedUnknownAndBrokenProviders() {
        // MoPub keeps static state between tests, so it is reset before its unit is used.
        MoPub.resetForTests();
        // Smaato gets an app id that is not a number, Appnext an empty key, and Nobody a name no
        // provider has.
        provider("Smaato", "reward", "not-a-number", "1");
        provider("Appnext", "reward", "app", "");
        provider("Nobody", "reward", "app", "key");
        provider("MoPub", "reward", "unit", "");
        provider("AppLovin", "reward", "app", "key");
        provider("AppLovin", "video", "app", "key");
        InterstitialAdsManager manager = start("reward");
        // Of the five reward entries, only MoPub's reports a load.
        assertEquals(List.of("loaded:reward:MoPub"), listener.events);

        listener.events.clear();
        // The first show takes MoPub's ad and posts its callbacks, so the manager has nothing left
        // to show until it reloads.
        manager.showAd();
        assertFalse(manager.isAvailable());
        // This show fails straight away, so its failed event, with no provider, comes before the
        // first show's posted callbacks.
        manager.showAd();
        ShadowLooper.idleMainLooper();
        assertEquals("failed:reward:null", listener.events.get(0));
        assertEquals("started:reward:MoPub", listener.events.get(1));
        // Only the prefix is checked; the currency and value are not pinned here.
        assertTrue(listener.events.get(2).startsWith("rewarded:MoPub:"));
        // After closing, the manager loads MoPub's next ad.
        assertEquals(List.of("closed:reward:MoPub", "loaded:reward:MoPub"), listener.events.subList(3, 5));
    }

    @Test
    public void appnextCreativeTypeFollowsTheAdType() throws Exception {
        provider("Appnext", "interstitial", "app", "p1");
        provider("Appnext", "image", "app", "p2");
        provider("Appnext", "video", "app", "p3");
        // Each ad type gives the Appnext ad its own creative type: interstitial gives managed,
        // image gives static and video gives video.
        assertEquals("managed", creativeType(start("interstitial")));
        assertEquals("static", creativeType(start("image")));
        assertEquals("video", creativeType(start("video")));

        Interstitial ad = appnextAd(start("image"));
        listener.events.clear();
        // A click on the Appnext ad reaches the listener as clicked, with the manager's ad type,
        // image.
        ad.click();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("clicked:image:Appnext"), listener.events);
    }

    /**
     * Takes the first entry of the manager's provider list, which is Appnext because it is the
     * only provider in the table.
     */
    private static Interstitial appnextAd(InterstitialAdsManager manager) throws Exception {
        Field providersField = InterstitialAdsManager.class.getDeclaredField("mProviders");
        providersField.setAccessible(true);
        Object provider = ((List<?>) providersField.get(manager)).get(0);
        Field ad = ProviderAppnext.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        return (Interstitial) ad.get(provider);
    }

    private static String creativeType(InterstitialAdsManager manager) throws Exception {
        return appnextAd(manager).getConfig().getCreativeType();
    }
}
