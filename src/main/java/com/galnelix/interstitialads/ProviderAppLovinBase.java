/*
 * Base for AppLovin interstitial providers, where T is the provider-specific ad object built by a
 * subclass. init creates the AppLovin SDK from the application context, applies the client's
 * consent targeting parameter, builds the ad object through initInterstitialAd and calls
 * loadInterstitialAd when nothing is ready. The class is also the AppLovin load, playback and
 * display listener: load results are kept in mLoadedAd and reported to the base as success or
 * failure, display maps to start and hiding maps to close.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class ProviderAppLovinBase<T>
        extends InterstitialProviderBase
        implements AppLovinAdLoadListener,
        AppLovinAdVideoPlaybackListener,
        AppLovinAdDisplayListener {
    /**
     * Tag for the debug logs written by the playback and display callbacks.
     */
    protected static final String TAG = "ProviderAppLovin";

    /** Application context the AppLovin SDK was created with. */
    protected WeakReference<Context> mContext = new WeakReference<>(null);

    /**
     * Built in init together with mContext; while either is missing, the next init builds the SDK
     * again.
     */
    protected AppLovinSdk mSdk;
    /**
     * Built by initInterstitialAd; while it is null, updateProviderSDK ignores lifecycle events.
     */
    protected T mInterstitialAd;
    /**
     * Last ad handed over by adReceived; failedToReceiveAd sets it back to null.
     */
    protected AppLovinAd mLoadedAd;

    public ProviderAppLovinBase(String adType, Map<String, AdProviderDTO> providers, InterstitialAdsManager interstitialAdsManager) {
        super(adType, providers, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity) {

        // Create AppLovin SDK
        if (mContext.get() == null || mSdk == null) {
            // The application context is used, so the SDK and the weak reference do not hold the
            // activity.
            Context context = activity.getApplicationContext();
            mContext = new WeakReference<>(context);
            mSdk = AppLovinSdk.getInstance(getProvider().getAppKey(), new AppLovinSdkSettings(context), context);
            try {
                // Any Throwable is caught here, so an SDK without this call only logs a warning
                // and init goes on.
                mSdk.setPluginVersion("unity-6.1.1");
            } catch (Throwable throwable) {
                AdsATALog.w(String.format("#PROVIDER =%s=(%s) AppLovin SDK may be out of date. Please consider updating to the latest version.",
                        getProvider().getProviderName(), mAdType), throwable);
            }
            // Consent is set only when the client gave the "consent" parameter;
            // Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
            // is passed as no consent.
            String targetingData = interstitialAdsManager.getAdToAppContext()
                    .getTargetingParam("consent");

            if ( targetingData != null) {
                AppLovinPrivacySettings.setHasUserConsent(Boolean.parseBoolean(targetingData), context);
            }
            AdsATALog.i(String.format("#PROVIDER =%s=(%s) SDK CREATED", getProvider().getProviderName(), mAdType));
            // A new SDK gets a new ad object, so one built on an earlier SDK is not reused.
            mInterstitialAd = initInterstitialAd();
        }

        // Covers the case where the SDK was kept but the ad object was never built.
        if (mInterstitialAd == null) {
            mInterstitialAd = initInterstitialAd();
        }

        // A load is started only when the base reports nothing available, so repeated init calls
        // do not stack loads.
        if (!isAvailable()) {
            loadInterstitialAd();
        }

    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

        // Before the ad object exists there is nothing to resume.
        if (mInterstitialAd == null) {
            return;
        }
        switch (action) {
            case RESUME:
                // Resume goes back through initializeProviderSDK of the base class; destroy and
                // pause change nothing here.
                initializeProviderSDK(activity);
                break;
            case DESTROY:
                break;
            case PAUSE:
                break;
        }
    }

    /**
     * AppLovin callbacks
     */
    @Override
    public void adReceived(AppLovinAd ad) {
        // The received ad is kept for later display before the base is told the load succeeded.
        mLoadedAd = ad;
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        mLoadedAd = null;
        // The numeric AppLovin error code is passed on as text, e.g. 204 becomes "204".
        loadFail(String.valueOf(errorCode));
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        String logMessage = "=%s=(%s) video playback Began";
        Log.d(TAG, String.format(logMessage, getProvider().getProviderName(), mAdType));
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad,
                                   double percentPlayed,
                                   boolean fullyWatched) {
        String logMessage = "=%s=(%s) video playback Ended %s";
        // Only for the log: a fully watched video prints "full", otherwise the percentage, e.g.
        // 42.5 prints "42.5".
        String isFullWatched = fullyWatched ? "full" : String.valueOf(percentPlayed);
        Log.d(TAG, String.format(logMessage, getProvider().getProviderName(), mAdType, isFullWatched));
    }

    /**
     * The following methods are from the AppLovinAdDisplayListener interface.
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        Log.d(TAG, String.format("=%s=(%s) ad displayed", getProvider().getProviderName(), mAdType));
        // Display is reported to the base as the start of the ad.
        start();
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        Log.d(TAG, String.format("=%s=(%s) ad hidden", getProvider().getProviderName(), mAdType));
        // Hiding the ad is reported to the base as its closing.
        close();
    }

    /**
     * Builds the provider-specific ad object; called from init after the SDK exists.
     */
    protected abstract T initInterstitialAd();

    /**
     * Starts a load; init calls it whenever isAvailable returns false.
     */
    protected abstract void loadInterstitialAd();
}
