/*
 * Builds one provider object per settings entry that has this manager's ad type, keeping the
 * settings' order, and then acts as a waterfall. Both availability and showing take the first
 * provider whose isAvailable returns true. Providers report back through the package-private on*
 * methods, which add the ad type and provider name and pass each event to the app's listener when
 * one is set. Reward completion also reads the reward values from AdToApp at the moment it fires.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.RewardedAdValues;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.rewarded.RewardedProviders;
import com.galnelix.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The providers of one ad type ("interstitial", "image", "video", "reward" or "native"), in the
 * order the settings list them. The first available provider shows.
 */
public class InterstitialAdsManager {

    /**
     * The rewarded type's name; AdToApp uses it as a type name too, and the constructor routes it
     * to RewardedProviders.
     */
    public static final String REWARD = "reward";

    private final String mAdType;
    private final AdToAppContext mAdToAppContext;
    /**
     * Order is priority: the first entry that is available wins.
     */
    private final List<InterstitialProviderBase> mProviders = new ArrayList<>();
    private InterstitialListener mListener;

    /**
     * @param providers each provider's settings by provider name, in the settings' order; a
     *                  provider takes part when its map has this ad type
     */
    public InterstitialAdsManager(String adType, AdToAppContext adToAppContext,
                                  Map<String, Map<String, AdProviderDTO>> providers) {
        mAdType = adType;
        mAdToAppContext = adToAppContext;
        for (Map.Entry<String, Map<String, AdProviderDTO>> entry : providers.entrySet()) {
            // Providers without this ad type are skipped; for example, a provider listing only
            // "video" joins the video manager but not the interstitial one.
            if (!entry.getValue().containsKey(adType)) {
                continue;
            }
            // The reward type uses RewardedProviders' own factory, and every other type goes
            // through createProvider.
            InterstitialProviderBase provider = REWARD.equals(adType)
                    ? RewardedProviders.create(entry.getKey(), adType, entry.getValue(), this)
                    : createProvider(entry.getKey(), entry.getValue());
            // A null from either factory is logged and skipped, so a manager can end up with no
            // providers at all.
            if (provider == null) {
                AdsATALog.w(String.format("#PROVIDER =%s=(%s) is unknown or not installed", entry.getKey(), adType));
            } else {
                mProviders.add(provider);
            }
        }
    }

    private InterstitialProviderBase createProvider(String name, Map<String, AdProviderDTO> providerDTOMap) {
        // Names match exactly, including case; AppLovin is built without a check, the others only
        // when their isProviderInstalled returns true.
        switch (name) {
            case "AppLovin":
                return new ProviderAppLovin(mAdType, providerDTOMap, this);
            case "Appnext":
                return ProviderAppnext.isProviderInstalled() ? new ProviderAppnext(mAdType, providerDTOMap, this) : null;
            case "MoPub":
                return ProviderMoPub.isProviderInstalled() ? new ProviderMoPub(mAdType, providerDTOMap, this) : null;
            case "ZplayAds":
                return ProviderZplayAds.isProviderInstalled() ? new ProviderZplayAds(mAdType, providerDTOMap, this) : null;
            default:
                return null;
        }
    }

    public String getAdType() {
        return mAdType;
    }

    public AdToAppContext getAdToAppContext() {
        return mAdToAppContext;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    /**
     * Initializes every provider. A provider whose init throws is logged and left out of the
     * waterfall, since it never becomes available.
     */
    public void initialize(Activity activity) {
        for (InterstitialProviderBase provider : mProviders) {
            // Only RuntimeException is caught, so one failing provider does not stop the others
            // from initializing.
            try {
                provider.initializeProviderSDK(activity);
            } catch (RuntimeException e) {
                AdsATALog.w(String.format("#PROVIDER =%s=(%s) INIT FAILED", provider.getProvider().getProviderName(), mAdType), e);
            }
        }
    }

    public boolean isAvailable() {
        return getAvailableProvider() != null;
    }

    private InterstitialProviderBase getAvailableProvider() {
        // With providers [A, B] where only B is available, B is returned; when both are, A is.
        for (InterstitialProviderBase provider : mProviders) {
            if (provider.isAvailable()) {
                return provider;
            }
        }
        return null;
    }

    public void showAd() {
        InterstitialProviderBase provider = getAvailableProvider();
        if (provider == null) {
            AdsATALog.w(String.format("#MANAGER (%s) no ad to show", mAdType));
            // A null provider name tells the listener that no provider was available.
            onShowFailed(null);
            return;
        }
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) SHOW", provider.getProvider().getProviderName(), mAdType));
        // Any later events for this show arrive through the provider's calls to the callbacks
        // below.
        provider.showAd();
    }

    public void updateProviders(ProviderUpdateAction action, Activity activity) {
        for (InterstitialProviderBase provider : mProviders) {
            // Every provider gets the action, whether it is available or not.
            provider.updateProviderSDK(action, activity);
        }
    }

    /**
     * Provider events, handed on to the app's listener
     */
    void onLoaded(InterstitialProviderBase provider) {
        if (mListener != null) mListener.onInterstitialLoaded(mAdType, provider.getProvider().getProviderName());
    }

    void onStarted(InterstitialProviderBase provider) {
        if (mListener != null) mListener.onInterstitialStarted(mAdType, provider.getProvider().getProviderName());
    }

    void onClicked(InterstitialProviderBase provider) {
        if (mListener != null) mListener.onInterstitialClicked(mAdType, provider.getProvider().getProviderName());
    }

    void onClosed(InterstitialProviderBase provider) {
        if (mListener != null) mListener.onInterstitialClosed(mAdType, provider.getProvider().getProviderName());
    }

    void onRewardCompleted(InterstitialProviderBase provider) {
        // Read at reward time, so the values of the latest initializeSDK apply; the object is
        // never null, but its name and value can be null or empty. Unlike the other events, this
        // one passes no ad type.
        RewardedAdValues reward = AdToApp.getRewardedAdValues();
        if (mListener != null) mListener.onRewardedCompleted(provider.getProvider().getProviderName(), reward.getName(), reward.getValue());
    }

    void onShowFailed(String providerName) {
        // providerName can be null, which is what showAd passes when nothing is available.
        if (mListener != null) mListener.onInterstitialFailedToShow(mAdType, providerName);
    }
}
