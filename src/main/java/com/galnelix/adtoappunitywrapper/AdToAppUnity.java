package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.galnelix.adbanner.BannerListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.gui.OnConsentDialogListener;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InterstitialListener;
import com.unity3d.player.UnityPlayer;

/**
 * <b>Ad to App - Unity Plugin: </b> This is a wrapper class for interaction with the AdToApp Android SDK to be used in UNITY applications.
 */
public class AdToAppUnity {

    public static final String REWARDED = "rewarded";
    public static final String INTERSTITIAL = "interstitial";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String NATIVE = "native";
    public static final String BANNER = "banner";

    /**
     * Null passes through unchanged, so each caller decides what null means. showInterstitial
     * treats it as interstitial, while start and hasInterstitial reject it before calling this.
     */
    private static String normalizeContentType(String adContentType) {
        return adContentType == null ? null : adContentType.toLowerCase();
    }

    /**
     * Initializes the SDK. This function has three sections: first, it extracts the requested ad types from the input parameter. Then it
     * builds the AdToApp SDK initialization API call and finally it calls it.
     * 
     * @param mainActivity: this is a reference to the unity main activity of your app.
     * @param supportedContentTypes Available strings that you can specify: "image", "interstitial", "video", "rewarded", "native" and "banner" as delimited string values.
     * @param sdkKey: The sdk key passed to the AdToApp SDK.
     */

    public static void start(Activity mainActivity, String supportedContentTypes, String sdkKey) {
        // This logs before the null check, so a null argument still appears in the debug output.
        LogDebugMessage(String.format("initializeSDK(adContentTypes:%s, sdkKey:%s)", supportedContentTypes, sdkKey));
        if (supportedContentTypes == null) {
            throw new NullPointerException("adContentType cannot be null");
        }
        // Each recognised name sets one bit: image 1, video 2, interstitial 4, rewarded 8, native
        // 16, banner 32. For example, "image,video" gives 3 and "banner;rewarded" gives 40.
        int adContentTypes = 0;
        String lContentTypes = normalizeContentType(supportedContentTypes);

        // Matching is by substring on the lowered input. Any delimiter, any order and any letter
        // case work, and a name repeated twice sets its bit only once.
        if (lContentTypes.contains(BANNER.toLowerCase())) {
            adContentTypes |= AdToApp.BANNER;
            LogDebugMessage("initializing BANNER content type");
        }

        if (lContentTypes.contains(NATIVE.toLowerCase())) {
            adContentTypes |= AdToApp.NATIVE;
            LogDebugMessage("initializing NATIVE content type");
        }

        if (lContentTypes.contains(INTERSTITIAL.toLowerCase())) {
            adContentTypes |= AdToApp.INTERSTITIAL;
            LogDebugMessage("initializing INTERSTITIAL content type");
        }

        if (lContentTypes.contains(IMAGE.toLowerCase())) {
            adContentTypes |= AdToApp.IMAGE;
            LogDebugMessage("initializing IMAGE content type");
        }

        if (lContentTypes.contains(VIDEO.toLowerCase())) {
            adContentTypes |= AdToApp.VIDEO;
            LogDebugMessage("initializing VIDEO content type");
        }

        if (lContentTypes.contains(REWARDED.toLowerCase())) {

            adContentTypes |= AdToApp.REWARDED;
            LogDebugMessage("initializing REWARDED content type");
        }

        // If no name matched, the SDK is not initialized and no error is raised.
        if (adContentTypes != 0) {
            AdToApp.initializeSDK(mainActivity, sdkKey, adContentTypes);
        }
    }

    /**
     * Enables the collection of device info data (this is a background service for obtaining device/app information to better target the right offers for you).
     * 
     * @param enabled: {@code true} to enable collection, {@code false} to disable it.
     */

    public static void enableDeviceInfoCollect(boolean enabled) {
        LogDebugMessage("set device info enable: " + enabled);
        AdToApp.setDeviceInfoCollectionEnabled(enabled);
    }

    /**
     * Enables logs to be written to the console.
     * 
     * @param enable: {@code true} to enable logging, {@code false} to disable logging.
     */

    public static void setLogging(boolean enable) {
        // The flag is set before logging. Enabling therefore prints this line, and disabling
        // suppresses it.
        _debugLog = enable;
        LogDebugMessage("setLogging: " + enable);
        AdToApp.setLogging(enable);
    }

    /**
     * Enables/disables test mode.
     * 
     * @param enabled: {@code true} to enable test mode, {@code false} to disable test mode.
     */

    public static void setTestMode(boolean enabled) {
        LogDebugMessage("setTestMode: " + enabled);
        AdToApp.setTestMode(enabled);
    }

    /**
     * Sets the value of a specific user segment field for targeting purposes.
     * 
     * @param fieldName: set the name of a user segment field.
     * @param fieldValue: set the value of a user segment field.
     */

    public static void setTargetingParam(String fieldName, String fieldValue) {
        LogDebugMessage(String.format("setTargetingParam: %s => %s", fieldName, fieldValue));
        AdToApp.setTargetingParam(fieldName, fieldValue);
    }

    /**
     * Retrieves the currency of rewarded ads.
     * 
     * @return {@link String}
     */

    public static String getRewardedCurrency() {
        return AdToApp.getRewardedAdValues().getName();
    }

    /**
     * Retrieves the value that the user gains from a rewarded ad.
     * 
     * @return {@link String}
     */

    public static String getRewardedValue() {
        return AdToApp.getRewardedAdValues().getValue();
    }

    /**
     * Shows an Interstitial Ad to the user.
     * 
     * @param adContentType "interstitial", "image", "video" or "rewarded" values.
     */

    public static void showInterstitial(String adContentType) {
        LogDebugMessage("showInterstitialAd: " + adContentType);
        final String adType = normalizeContentType(adContentType);

        // The work is posted to the UI thread of the current Unity activity. This method returns
        // before the SDK call runs.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                // Null or "interstitial" uses the SDK default. "rewarded" is sent to the SDK as
                // "reward". Any other value is silently ignored.
                if (adType == null || adType.equals(INTERSTITIAL.toLowerCase()))
                    AdToApp.showInterstitialAd();
                else if (adType.equals(IMAGE.toLowerCase()))
                    AdToApp.showInterstitialAd("image");
                else if (adType.equals(VIDEO.toLowerCase()))
                    AdToApp.showInterstitialAd("video");
                else if (adType.equals(REWARDED.toLowerCase()))
                    AdToApp.showInterstitialAd("reward");

            }
        });
    }

    /**
     * Shows an Interstitial Ad to the user.
     */

    public static void showInterstitialAd() {
        LogDebugMessage("showInterstitialAd");
        // The call is queued on the UI thread, so the ad is requested after this method returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                AdToApp.showInterstitialAd();
            }
        });
    }

    /**
     * Checks whether an ad was called and it's ready to be shown.
     * 
     * @param adContentType: "interstitial", "image", "video", "rewarded", "banner" or "native".
     * 
     * @return {@code true}: if there is an ad, {@code false} : if there is no ad
     */

    public static boolean hasInterstitial(String adContentType) {
        LogDebugMessage("hasInterstitial: " + adContentType);
        // Unlike showInterstitial, null is rejected here instead of meaning interstitial.
        if (adContentType == null) {
            throw new NullPointerException("adContentType cannot be null");
        }
        String type = normalizeContentType(adContentType);

        // This check runs on the caller's thread, not the UI thread.
        if (type.equals(INTERSTITIAL.toLowerCase()))
            return AdToApp.isAvailableAd("interstitial");
        if (type.equals(IMAGE.toLowerCase()))
            return AdToApp.isAvailableAd("image");
        if (type.equals(VIDEO.toLowerCase()))
            return AdToApp.isAvailableAd("video");
        // The SDK expects "reward", not "rewarded".
        if (type.equals(REWARDED.toLowerCase()))
            return AdToApp.isAvailableAd("reward");
        if (type.equals(BANNER.toLowerCase()))
            return AdToApp.isAvailableAd("banner");
        if (type.equals(NATIVE.toLowerCase()))
            return AdToApp.isAvailableAd("native");

        // Unrecognised types report false rather than throwing.
        return false;
    }

    /**
     * This function connects the listener to the Interstitial Ad to indicate when an interstitial ad is loaded, shown to the user, played to the end etc.
     * 
     * @param interstitialListener: this is the listener that must be implemented by the developers.
     */

    public static void setInterstitialListener(final InterstitialListener interstitialListener) {
        LogDebugMessage("setInterstitialListener");
        // Registration happens on the UI thread after this method returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                AdToApp.setInterstitialListener(interstitialListener);
            }
        });
    }

    /**
     * Initializes the consent dialog.
     * 
     * @param activity: Reference to the activity where you want to display the dialog.
     * @param onConsentDialogListener: Callback listener for ads on consent dialog.
     */

    public static void initConsentDialog(Activity activity, OnConsentDialogListener onConsentDialogListener) {
        LogDebugMessage("initConsentDialog");
        AdToApp.initConsentDialog(activity, onConsentDialogListener);
    }

    /**
     * This function initiates showing the consent dialog.
     */

    public static void showConsentDialog() {
        LogDebugMessage("showConsentDialog");
        AdToApp.showConsentDialogWindow();
    }

    public static void showBanner(final Activity activity, final int x, final int y) {
        AdToAppBannerProvider.showBanner(activity, x, y);
    }

    public static void showBanner(final Activity activity, final int x, final int y, final String type) {
        // type must be "WIDTHxHEIGHT"; see parseBannerSize for how it fails otherwise.
        Pair<Integer, Integer> size = parseBannerSize(type);
        AdToAppBannerProvider.showBanner(activity, x, y, size.first, size.second);
    }

    public static void showBannerAtPosition(final Activity activity, final String position) {
        // position must be "H;V"; an unknown digit reaches the provider as (null, null).
        Pair<String, String> pos = parsePosition(position);
        AdToAppBannerProvider.showBannerAtPosition(activity, pos.first, pos.second);
    }

    public static void showBannerAtPosition(final Activity activity, final String position, final String type) {
        Pair<Integer, Integer> size = parseBannerSize(type);
        Pair<String, String> pos = parsePosition(position);
        AdToAppBannerProvider.showBannerAtPosition(activity, pos.first, pos.second, size.first, size.second);
    }

    public static void setBannerListeners(final BannerListener bannerListener) {
        AdToAppBannerProvider.setBannerListeners(bannerListener);
    }

    public static void removeAllBanners(final Activity activity) {
        AdToAppBannerProvider.removeAllBanners(activity);
    }

    public static void loadNextBanner() {
        AdToAppBannerProvider.loadNextBanner();

    }

    public static void setBannerRefreshInterval(final double refreshInterval) {
        AdToAppBannerProvider.setBannerRefreshInterval(refreshInterval);
    }

    public static void onPause(final Activity activity) {
        AdToApp.onPause(activity);
        // The SDK is paused first and the banners second. onResume uses the same order.
        AdToAppBannerProvider.actionAllBanners(activity, ProviderUpdateAction.PAUSE);
    }

    public static void onResume(final Activity activity) {
        AdToApp.onResume(activity);
        AdToAppBannerProvider.actionAllBanners(activity, ProviderUpdateAction.RESUME);
    }

    /**
     * Off by default, so LogDebugMessage writes nothing until setLogging(true) is called.
     */
    private static boolean _debugLog = false;

    public static void LogDebugMessage(String message) {
        if (_debugLog)
            Log.d("AdToAppUnityWrapper", message);
    }

    // Parses "WIDTHxHEIGHT" into (width, height).
    private static Pair<Integer, Integer> parseBannerSize(String size) {
        // "320x50" gives (320, 50). The string is split only on a lowercase x. A missing separator
        // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException, and both propagate to the caller.
        String[] bs = size.split("x");

        int width = Integer.parseInt(bs[0]);
        int height = Integer.parseInt(bs[1]);

        return Pair.create(width, height);
    }

    // Parses "H;V" (each digit 0, 1 or 2) into (horizontal, vertical) gravity names; (null, null) if unknown.
    private static Pair<String, String> parsePosition(String position) {
        // "1;2" gives ("CENTER_HORIZONTAL", "BOTTOM"). Only the first character of each part is
        // read, so "10;2" behaves like "1;2". A missing ';' throws ArrayIndexOutOfBoundsException,
        // and an empty part throws StringIndexOutOfBoundsException.
        String[] pos = position.split(";");

        char vCh = pos[1].charAt(0);
        char hCh = pos[0].charAt(0);
        String v, h;

        // The vertical digit is checked first. An unknown digit in either part returns (null,
        // null), which callers pass on unchanged.
        switch (vCh) {
        case '2':
            v = "BOTTOM";
            break;
        case '0':
            v = "TOP";
            break;
        case '1':
            v = "CENTER_VERTICAL";
            break;
        default:
            return Pair.create(null, null);
        }

        switch (hCh) {
        case '0':
            h = "LEFT";
            break;
        case '2':
            h = "RIGHT";
            break;
        case '1':
            h = "CENTER_HORIZONTAL";
            break;
        default:
            return Pair.create(null, null);
        }

        // The pair is ordered (horizontal, vertical), the reverse of the order in which the
        // switches run.
        return Pair.create(h, v);
    }

    /**
     * Retrieves the version of the AdToApp Unity Wrapper.
     * 
     * @return {@link String}
     */

    public static String getVersion() {
        return "4.6.8.3";
    }

}
