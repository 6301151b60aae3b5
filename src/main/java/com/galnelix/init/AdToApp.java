/*
 * Starts the SDK from a JSON settings asset and routes app calls to per-type managers.
 * initializeSDK clears the previous managers and banner URL and reads the settings. It stores the
 * reward values, and the banner URL when the BANNER bit is set, then builds one
 * InterstitialAdsManager per requested type bit, gives each the stored listener and initializes
 * them in type order. Later calls look the managers up by type name: showing, availability,
 * listener changes and pause or resume all go through that map. All state is static, so only one
 * SDK key is active at a time.
 */
package com.galnelix.init;

import android.app.Activity;
import android.content.Context;

import com.android.deviceinfo.common.DeviceInfo;
import com.android.deviceinfo.common.listeners.DeviceInfoListener;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.RewardedAdValues;
import com.galnelix.gui.GdprConsentDialogWindow;
import com.galnelix.gui.OnConsentDialogListener;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.logger.AdsATALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry points. The settings of an SDK key are the asset adtoapp/&lt;sdkKey&gt;.json.
 */
public class AdToApp {

    /**
     * Bit flags combined with | for initializeSDK: IMAGE | VIDEO is 3, and 63 asks for every type.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int INTERSTITIAL = 4;
    public static final int REWARDED = 8;
    public static final int NATIVE = 16;
    public static final int BANNER = 32;

    /** The ad types with a manager, by content type bit */
    private static final int[] TYPE_BITS = {INTERSTITIAL, IMAGE, VIDEO, REWARDED, NATIVE};
    /**
     * Parallel to TYPE_BITS: the same index gives the manager's name, so INTERSTITIAL (4) maps to
     * "interstitial"; both arrays must keep the same length and order.
     */
    private static final String[] TYPE_NAMES = {"interstitial", "image", "video", InterstitialAdsManager.REWARD, "native"};

    private static final String DEVICE_INFO_REQUEST = "AdToApp";

    private static final AdToAppContext sAdToAppContext = new AdToAppContext();
    /**
     * LinkedHashMap keeps insertion order, so managers are initialized and updated in TYPE_BITS
     * order.
     */
    private static final Map<String, InterstitialAdsManager> sManagers = new LinkedHashMap<>();
    private static InterstitialListener sInterstitialListener;
    /**
     * Starts as a pair of nulls so that getRewardedAdValues never returns null, even before any
     * settings are read.
     */
    private static RewardedAdValues sRewardedAdValues = new RewardedAdValues(null, null);
    private static String sBannerUrl;
    private static Context sContext;
    private static boolean sDeviceInfoCollectionEnabled;

    /**
     * Starts the SDK for the content types (the bits above) with the SDK key's settings. A new
     * call replaces the ads of the one before.
     */
    public static void initializeSDK(Activity activity, String sdkKey, int adContentTypes) {
        AdsATALog.i(String.format("#SDK initializeSDK(sdkKey:%s, adContentTypes:%d)", sdkKey, adContentTypes));
        // Cleared before reading, so an unknown key leaves no managers and no banner URL rather
        // than the previous key's.
        sManagers.clear();
        sBannerUrl = null;
        JSONObject settings = readSettings(activity, sdkKey);
        if (settings == null) {
            AdsATALog.e(String.format("#SDK unknown sdk key: %s, nothing is started", sdkKey));
            return;
        }
        // The application context is kept rather than the activity, so the static field holds no
        // activity; a non-null value also tells setDeviceInfoCollectionEnabled that the SDK has
        // started.
        sContext = activity.getApplicationContext();

        JSONObject reward = settings.optJSONObject("reward");
        if (reward != null) {
            // optString gives "" for a missing name or value, not null.
            sRewardedAdValues = new RewardedAdValues(reward.optString("name"), reward.optString("value"));
        }
        JSONObject banner = settings.optJSONObject("banner");
        if ((adContentTypes & BANNER) != 0 && banner != null) {
            // With a null default, a banner object without a url leaves sBannerUrl null, so
            // isAvailableAd("banner") stays false.
            sBannerUrl = banner.optString("url", null);
        }

        Map<String, Map<String, AdProviderDTO>> providers = readProviders(settings);
        for (int i = 0; i < TYPE_BITS.length; i++) {
            // For example, adContentTypes 12 (INTERSTITIAL | REWARDED) builds the "interstitial"
            // and "reward" managers; BANNER has no manager here.
            if ((adContentTypes & TYPE_BITS[i]) != 0) {
                InterstitialAdsManager manager = new InterstitialAdsManager(TYPE_NAMES[i], sAdToAppContext, providers);
                // The listener set before initializeSDK is passed on, so it also gets the provider
                // events.
                manager.setInterstitialListener(sInterstitialListener);
                sManagers.put(TYPE_NAMES[i], manager);
            }
        }
        // A separate loop, so every manager is in the map before any provider starts initializing.
        for (InterstitialAdsManager manager : sManagers.values()) {
            manager.initialize(activity);
        }

        // Collection only runs here if it was enabled before this call.
        if (sDeviceInfoCollectionEnabled) {
            collectDeviceInfo();
        }
    }

    private static JSONObject readSettings(Context context, String sdkKey) {
        try (InputStream in = context.getAssets().open("adtoapp/" + sdkKey + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies chunk by chunk until read signals the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            AdsATALog.w("#SDK settings not read for sdk key " + sdkKey, e);
            return null;
        }
    }

    /**
     * @return each provider's settings by ad type, by provider name in the settings' order
     */
    private static Map<String, Map<String, AdProviderDTO>> readProviders(JSONObject settings) {
        Map<String, Map<String, AdProviderDTO>> providers = new LinkedHashMap<>();
        JSONArray list = settings.optJSONArray("providers");
        // A missing providers array gives an empty map, so every manager is created with no
        // providers.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject provider = list.optJSONObject(i);
            String name = provider.optString("name");
            Map<String, AdProviderDTO> byAdType = new HashMap<>();
            // Every key whose value is an object counts as an ad type, and plain values such as
            // "name" fail the null check; for example,
            // {"name":"MoPub","video":{"appId":"a","appKey":"k"}} gives MoPub mapped to video,
            // which maps to (MoPub, a, k).
            for (Iterator<String> keys = provider.keys(); keys.hasNext(); ) {
                String adType = keys.next();
                JSONObject ids = provider.optJSONObject(adType);
                if (ids != null) {
                    byAdType.put(adType, new AdProviderDTO(name, ids.optString("appId"), ids.optString("appKey")));
                }
            }
            // A repeated name replaces the earlier entry but keeps that entry's first position in
            // the LinkedHashMap.
            providers.put(name, byAdType);
        }
        return providers;
    }

    public static void setDeviceInfoCollectionEnabled(boolean enabled) {
        sDeviceInfoCollectionEnabled = enabled;
        // Once the SDK has started, enabling collects at once.
        if (enabled && sContext != null) {
            collectDeviceInfo();
        }
    }

    private static void collectDeviceInfo() {
        // Results are only logged; DEVICE_INFO_REQUEST names this SDK's request in the callbacks.
        DeviceInfo.getInstance(sContext).collect(DEVICE_INFO_REQUEST, new DeviceInfoListener() {
            @Override
            public void onSuccess(String requestName, DeviceInfo.INFO_ENUM dataType) {
                AdsATALog.i(String.format("#DEVICE INFO =%s=(%s) collected", requestName, dataType));
            }

            @Override
            public void onError(String requestName, Throwable e) {
                AdsATALog.w(String.format("#DEVICE INFO =%s= collection failed", requestName), e);
            }

            @Override
            public void onFailed(String requestName) {
                AdsATALog.w(String.format("#DEVICE INFO =%s= nothing collected", requestName));
            }
        });
    }

    public static void setLogging(boolean enabled) {
        AdsATALog.setEnabled(enabled);
    }

    public static void setTestMode(boolean enabled) {
        sAdToAppContext.setTestMode(enabled);
    }

    public static void setTargetingParam(String name, String value) {
        sAdToAppContext.setTargetingParam(name, value);
    }

    public static AdToAppContext getAdToAppContext() {
        return sAdToAppContext;
    }

    /**
     * @return the rewarded currency name and value of the started SDK key's settings
     */
    public static RewardedAdValues getRewardedAdValues() {
        return sRewardedAdValues;
    }

    /**
     * @return the started SDK key's banner page, or null when banners were not started
     */
    public static String getBannerUrl() {
        return sBannerUrl;
    }

    public static void showInterstitialAd() {
        // The no-argument form shows the "interstitial" type.
        showInterstitialAd("interstitial");
    }

    public static void showInterstitialAd(String adType) {
        InterstitialAdsManager manager = sManagers.get(adType);
        if (manager == null) {
            AdsATALog.w(String.format("#SDK (%s) was not started, nothing to show", adType));
            // An unstarted type is reported to the listener as a failure with a null provider
            // name, as when no ad is available.
            if (sInterstitialListener != null) sInterstitialListener.onInterstitialFailedToShow(adType, null);
            return;
        }
        manager.showAd();
    }

    public static boolean isAvailableAd(String adType) {
        // Banners have no manager, so their availability only means that a banner URL was read.
        if ("banner".equals(adType)) {
            return sBannerUrl != null;
        }
        InterstitialAdsManager manager = sManagers.get(adType);
        return manager != null && manager.isAvailable();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        // Stored for the managers a later initializeSDK creates, and also set on the current ones.
        sInterstitialListener = listener;
        for (InterstitialAdsManager manager : sManagers.values()) {
            manager.setInterstitialListener(listener);
        }
    }

    public static void initConsentDialog(Activity activity, OnConsentDialogListener listener) {
        GdprConsentDialogWindow.getInstance().createDialog(activity, listener);
    }

    public static void showConsentDialogWindow() {
        GdprConsentDialogWindow.getInstance().show();
    }

    public static void onPause(Activity activity) {
        updateProviders(ProviderUpdateAction.PAUSE, activity);
    }

    public static void onResume(Activity activity) {
        updateProviders(ProviderUpdateAction.RESUME, activity);
    }

    /**
     * Only the managers' providers get these actions; banners get theirs through
     * AdToAppBannerProvider.actionAllBanners.
     */
    private static void updateProviders(ProviderUpdateAction action, Activity activity) {
        for (InterstitialAdsManager manager : sManagers.values()) {
            manager.updateProviders(action, activity);
        }
    }
}
