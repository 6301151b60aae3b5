/*
 * Interstitial provider for Appnext. On its first init it builds one Interstitial whose config
 * takes its creative type from the manager's ad type, wires the Appnext callbacks to the base's
 * load, click and close reports and applies consent; each init then loads when nothing is ready.
 * Availability needs the base check and the SDK's loaded flag. After an ad is closed, the next one
 * is loaded at once.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

import java.util.Map;

public final class ProviderAppnext extends InterstitialProviderBase {

    private Interstitial mInterstitialAd;

    /**
     * True only when the Appnext Interstitial class can be loaded from the classpath; a
     * ClassNotFoundException gives false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.appnext.ads.interstitial.Interstitial");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    protected ProviderAppnext(String adType, Map<String, AdProviderDTO> providerDTOMap,
                                    InterstitialAdsManager interstitialAdsManager) {
        super(adType, providerDTOMap, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity) {
        // CREATE INTERSTITIAL AD
        if (mInterstitialAd == null) {
            // The provider's app key serves as the Appnext placement id.
            String appnextInterstitialPlacementId = getProvider().getAppKey();
            InterstitialConfig config = new InterstitialConfig();
            config.setAutoPlay(true);
            config.setMute(false);
            // Chosen by getAdCreativeType from the manager's ad type.
            config.setCreativeType(getAdCreativeType());
            config.setBackButtonCanClose(true);

            mInterstitialAd = new Interstitial(activity, appnextInterstitialPlacementId, config);
            // Callbacks are attached right after construction, so the first load already reports
            // to this provider.
            initCallbacks();

            // Consent is applied only when the Interstitial is first built, not on later init
            // calls.
            ProviderAppNextBase.initConsent(interstitialAdsManager.getAdToAppContext());
        }

        // LOAD FIRST TIME NEXT
        if (!isAvailable()) {
            // Nothing is requested while an ad is already loaded and the base allows it.
            loadNextAd();
        }
    }

    private void initCallbacks() {
        if (mInterstitialAd == null) {
            return;
        }
        // Appnext callbacks
        OnAdLoaded adLoaded = new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId, AppnextAdCreativeType creativeType) {
                AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD LOADED(bannerId:%s, creativeType:%s)",
                        getProvider().getProviderName(), mAdType, bannerId, creativeType));
                // A load success is reported to the base only after logging the banner id and
                // creative type.
                loadSuccess();
            }
        };
        OnAdError adError = new OnAdError() {
            @Override
            public void adError(String error) {
                AdsATALog.w(String.format("#PROVIDER =%s=(%s) AD ERROR(error:%s)",
                        getProvider().getProviderName(), mAdType, error));
                // The Appnext error text becomes the load-failure reason.
                loadFail(error);
            }
        };
        OnAdClosed adClosed = new OnAdClosed() {
            @Override
            public void onAdClosed() {
                AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD CLOSED",
                        getProvider().getProviderName(), mAdType));
                // Closing is reported first, then a new load starts so a later show has an ad
                // ready.
                close();
                loadNextAd();
            }
        };
        OnAdClicked adClicked = new OnAdClicked() {
            @Override
            public void adClicked() {
                AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD CLICKED",
                        getProvider().getProviderName(), mAdType));
                // A click is only logged and reported to the base.
                click();
            }
        };
        OnAdOpened adOpened = new OnAdOpened() {
            @Override
            public void adOpened() {
                // Opening is only logged; the base is not told about it.
                AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD OPENED",
                        getProvider().getProviderName(), mAdType));
            }
        };

        // All five callbacks are set on the same Interstitial; building a new one would need them
        // set again.
        mInterstitialAd.setOnAdClickedCallback(adClicked);
        mInterstitialAd.setOnAdClosedCallback(adClosed);
        mInterstitialAd.setOnAdErrorCallback(adError);
        mInterstitialAd.setOnAdLoadedCallback(adLoaded);
        mInterstitialAd.setOnAdOpenedCallback(adOpened);
    }

    private void loadNextAd() {
        // Does nothing before init has built the Interstitial.
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public boolean isAvailable() {
        // All three checks must hold: the base allows the ad, the Interstitial exists and Appnext
        // reports an ad loaded.
        return  super.isAvailable()
                && mInterstitialAd != null
                && mInterstitialAd.isAdLoaded();
    }

    @Override
    public void showAd() {
        // Relies on init having built mInterstitialAd.
        mInterstitialAd.showAd();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

        // Lifecycle events are ignored while the provider is not initialized.
        if (initializationState == NOT_INITIALIZED) {
            return;
        }
        switch (action) {
            case RESUME:
                // Resume goes back through initializeProviderSDK of the base class; pause and
                // destroy keep the Interstitial as it is.
                initializeProviderSDK(activity);
                break;
            case DESTROY:
                break;
            case PAUSE:
                break;
        }
    }

    /**
     * @return appnext creative type basics on ad to app image param/config in client app
     */
    private String getAdCreativeType() {
        // Traced cases: no manager or ad type "interstitial" gives "managed", "image" gives
        // "static", and any other type, e.g. "video", gives "video".
        return interstitialAdsManager != null && !interstitialAdsManager.getAdType().equals("interstitial") ?
                interstitialAdsManager.getAdType().equals("image") ?
                        "static"
                        : "video"
                : "managed"; // NO CONFIG or plain interstitial
    }
}
