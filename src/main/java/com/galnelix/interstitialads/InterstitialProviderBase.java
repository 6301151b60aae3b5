/*
 * Base for one ad network serving one ad type. Subclasses build and load the network's ads in
 * init, show them in showAd, and call the protected event methods from their network callbacks.
 * Each event method logs a line tagged with the provider name and ad type, then forwards to the
 * shared InterstitialAdsManager; a load failure is only logged. The provider name is looked up in
 * the settings map on every event. initializeProviderSDK must run before isAvailable can report
 * true.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;

import java.util.Map;

/**
 * One ad network for one ad type. Subclasses turn their network's callbacks into the events below,
 * which are logged and handed to the manager.
 */
public abstract class InterstitialProviderBase {

    /** initializationState: the provider's SDK is not initialized */
    protected static final int NOT_INITIALIZED = 0;
    /** initializationState: init has run */
    protected static final int INITIALIZED = 3;

    protected final String mAdType;
    protected final InterstitialAdsManager interstitialAdsManager;
    protected int initializationState = NOT_INITIALIZED;

    /**
     * Settings keyed by ad type; this provider only ever reads the entry for mAdType.
     */
    private final Map<String, AdProviderDTO> mProviders;

    public InterstitialProviderBase(String adType, Map<String, AdProviderDTO> providers, InterstitialAdsManager interstitialAdsManager) {
        this.mAdType = adType;
        this.mProviders = providers;
        this.interstitialAdsManager = interstitialAdsManager;
    }

    /**
     * Creates the network's ad objects and starts loading.
     */
    protected abstract void init(Activity activity);

    public void initializeProviderSDK(Activity activity) {
        init(activity);
        // Set only after init returns, so an exception from init leaves the provider unavailable.
        initializationState = INITIALIZED;
    }

    /**
     * The base checks only initialization; the AppLovin subclass also requires a loaded ad.
     */
    public boolean isAvailable() {
        return initializationState == INITIALIZED;
    }

    public abstract void showAd();

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
    }

    /**
     * @return the settings of this provider for its ad type
     */
    public AdProviderDTO getProvider() {
        return mProviders.get(mAdType);
    }

    public String getAdType() {
        return mAdType;
    }

    private String getProviderName() {
        return getProvider().getProviderName();
    }

    /**
     * Provider events
     */
    protected void loadSuccess() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) LOAD SUCCESS", getProviderName(), mAdType));
        interstitialAdsManager.onLoaded(this);
    }

    /**
     * Only logs: the manager gets no call when a load fails.
     */
    protected void loadFail(String error) {
        AdsATALog.w(String.format("#PROVIDER =%s=(%s) LOAD FAILED: %s", getProviderName(), mAdType, error));
    }

    protected void start() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) STARTED", getProviderName(), mAdType));
        interstitialAdsManager.onStarted(this);
    }

    /**
     * Sends the same onStarted call as start; only the log text differs.
     */
    protected void showCall() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) SHOWN", getProviderName(), mAdType));
        interstitialAdsManager.onStarted(this);
    }

    protected void click() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) CLICKED", getProviderName(), mAdType));
        interstitialAdsManager.onClicked(this);
    }

    protected void close() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) CLOSED", getProviderName(), mAdType));
        interstitialAdsManager.onClosed(this);
    }

    protected void rewardComplete() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) REWARD COMPLETED", getProviderName(), mAdType));
        interstitialAdsManager.onRewardCompleted(this);
    }

    protected void showFailed() {
        // Fixed message for the case where no ad was ready.
        showFailed("no ad to show");
    }

    protected void showFailed(String error) {
        AdsATALog.w(String.format("#PROVIDER =%s=(%s) SHOW FAILED: %s", getProviderName(), mAdType, error));
        // Unlike the other events, the manager gets the provider name rather than this instance.
        interstitialAdsManager.onShowFailed(getProviderName());
    }
}
