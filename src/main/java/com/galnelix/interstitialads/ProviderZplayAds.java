package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.CysaRel;

import java.util.Map;

/**
 * Playable ads provider. The app id initializes the SDK, and the app key is the ad unit used for
 * requests, checks and shows.
 */
public class ProviderZplayAds extends InterstitialProviderBase implements
        PlayPreloadingListener, PlayLoadingListener {

    private CysaRel ads;

    public static boolean isProviderInstalled() {
        try {
            Class.forName("com.cysarel.CysaRel");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public ProviderZplayAds(String adType, Map<String, AdProviderDTO> providerDTOMap,
                                    InterstitialAdsManager interstitialAdsManager) {
        super(adType, providerDTOMap, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity) {
        if (ads == null) {
            // Initialized once with the application context. Auto-load keeps the next ad cached
            // after one plays.
            ads = CysaRel.init(activity.getApplicationContext(), getProvider().getAppId());
            //If you want to cache the ad before the ad is played, you can turn this option on.
            ads.setAutoLoadAd(true);
        }
        // Runs on every init but requests only when no ad can be presented.
        requestInterstitial();

    }

    private void requestInterstitial() {
        //If you haven't cached the intertitial ad, you need to call this API to cache the ads.
        if (ads != null && !ads.canPresentAd(getProvider().getAppKey())) {
            ads.requestCysaRel(getProvider().getAppKey(), this);
        }
    }

    @Override
    public boolean isAvailable() {
        // Ready only when the base allows it and an ad for the app key is cached.
        return super.isAvailable()
                && ads != null && ads.canPresentAd(getProvider().getAppKey());
    }

    @Override
    public void showAd() {
        // Reported as a show failure when init has not run.
        if (ads == null) {
            showFailed();
            return;
        }
        ads.presentPlayableAD(getProvider().getAppKey(), this);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

        // Lifecycle events are ignored while the provider is not initialized.
        if (initializationState == NOT_INITIALIZED) {
            return;
        }
        switch (action) {
            case RESUME:
                //call this api in Activity onResume to cache the next ad.
                initializeProviderSDK(activity);
                break;
            case DESTROY:
                //call this api to destroy interstitial ad in Activity onDestroy.
                // The field is cleared so that the next init builds the ad object again.
                if (ads != null) {
                    ads.destroy();
                    ads = null;
                }
                break;
            case PAUSE:
                break;
        }
    }

    /**
     * ZplayAds(Playable) callbacks
     */
    @Override
    public void onLoadFinished() {
        loadSuccess();
    }

    @Override
    public void onLoadFailed(int errorCode, String msg) {
        String errorDescription = errorCode + " " + msg;
        loadFail(errorDescription);
    }

    @Override
    public void onVideoStart() {
        this.start();
    }

    @Override
    public void onVideoFinished() {
        // not used
    }

    @Override
    public void cysaRelIncentive() {
        // The incentive callback is reported as a completed reward.
        rewardComplete();
    }

    @Override
    public void onLandingPageInstallBtnClicked() {
        click();
    }

    @Override
    public void onAdClosed() {
        close();
    }

    @Override
    public void onAdsError(int errorCode, String msg) {
        String errorDescription = errorCode + " " + msg;
        // Errors during playback count as show failures, not load failures.
        showFailed(errorDescription);
    }
}
