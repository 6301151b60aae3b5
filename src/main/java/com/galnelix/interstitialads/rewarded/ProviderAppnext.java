/*
 * Adapts the Appnext rewarded-video SDK to the shared interstitial provider base. init builds one
 * RewardedVideo with the provider's app key, wires the SDK callbacks to the base-class hooks
 * (loadSuccess, loadFail, click, close, rewardComplete), sets consent, and requests an ad when
 * none is ready. Closing an ad starts the next load, so a fresh ad is fetched after each show.
 * isAvailable combines the base-class state with the SDK's own loaded flag. showAd expects init to
 * have run first.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialProviderBase;
import com.galnelix.interstitialads.ProviderAppNextBase;
import com.galnelix.logger.AdsATALog;
import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import java.util.Map;

public final class ProviderAppnext extends InterstitialProviderBase
{
	/**
	 * Checks the classpath for the Appnext rewarded class so the provider can be skipped when the
	 * SDK is not bundled.
	 */
	static boolean isProviderInstalled()
	{
		try
		{
            Class.forName("com.appnext.ads.fullscreen.RewardedVideo");
        	return true;
		}
		catch(ClassNotFoundException ce)
		{
			return false;
		}
	}

	public ProviderAppnext(String adType,
            Map<String, AdProviderDTO> adProviderMap,
            InterstitialAdsManager adsManager)
	{
		super(adType, adProviderMap, adsManager);
	}
	
	// Reward fields
	private RewardedVideo rewarded_ad;
	// Reward methods
	@Override
	protected void init(Activity activity)
	{
		// Setup runs only on the first call: the SDK object, callbacks and consent are created
		// once, and later calls only trigger a load when needed.
		if (rewarded_ad == null) {
			String appKey = this.getProvider().getAppKey();
			RewardedConfig config = new RewardedConfig();
			// customize config
			config.setMute(false);
			config.setOrientation("automatic");
			// The SDK object is given the application context, so it is not tied to the activity
			// passed in.
			rewarded_ad = new RewardedVideo(activity.getApplicationContext(), appKey, config);
			// Callbacks are attached before the first loadAd below, so the first load's success or
			// error reaches the base class.
			initCallbacks();
			ProviderAppNextBase.initConsent(this.interstitialAdsManager.getAdToAppContext());
		}
		
		// A load starts only when isAvailable is false, which includes the SDK reporting no loaded
		// ad, so an ad that is already loaded is not requested again.
		if(!this.isAvailable()) {
			loadNextAd();
		}
	}
	
	private void initCallbacks() {
		if(rewarded_ad==null) {
			return;
		}
	
		rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
	
		    public void videoEnded(){
		    	AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD COMPLETED", getProvider().getProviderName(), mAdType));
		    	rewardComplete();
		    }
	
		});
		
		rewarded_ad.setOnAdClickedCallback (new OnAdClicked() {
	
		    public void adClicked(){
		    	AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD CLICKED", getProvider().getProviderName(), mAdType));
		    	click();
		    }
	
		});
		
		rewarded_ad.setOnAdClosedCallback (new OnAdClosed() {
	
		    public void onAdClosed(){
		    	AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD CLOSED", getProvider().getProviderName(), mAdType));
		    	// close is reported first, then a new load begins so another ad can be ready for
		    	// the next show.
		    	close();
		        loadNextAd();
		    }
	
		});
		
		rewarded_ad.setOnAdErrorCallback(new OnAdError() {
	
		    public void adError(String error){
		    	AdsATALog.w(String.format("#PROVIDER =%s=(%s) AD ERROR(error:%s)", getProvider().getProviderName(), mAdType, error));
		    	loadFail(error);
		    }
	
		});
		
		rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
	
		    public void adLoaded(String bannerId, AppnextAdCreativeType creativeType){
		    	AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD LOADED(bannerId:%s, creativeType:%s)", getProvider().getProviderName(), mAdType, bannerId, creativeType));
		        loadSuccess();
		    }
	
		});
		
		// Opening is only logged; it calls no base-class hook.
		rewarded_ad.setOnAdOpenedCallback(new OnAdOpened() {
	
		    public void adOpened(){
		    	AdsATALog.d(String.format("#PROVIDER =%s=(%s) AD OPENED", getProvider().getProviderName(), mAdType));
		    }
	
		});
	}
	
	private void loadNextAd() {
		// rewarded_ad is null until init has run, so a load request before that does nothing.
		if(rewarded_ad == null) {
			return;
		}
		
		rewarded_ad.loadAd();
	}
	
	@Override
	public boolean isAvailable() {
		// All three must hold: the base class allows it, the SDK object exists, and the SDK
		// reports a loaded ad.
		return super.isAvailable()
				&& rewarded_ad != null
				&& rewarded_ad.isAdLoaded();
	}

	@Override
	public void showAd()
	{
		// Requires init to have created rewarded_ad.
		this.rewarded_ad.showAd();
	}

	@Override
    public void updateProviderSDK(ProviderUpdateAction updateAction,
            Activity activity)
    {
		// While the provider is not initialized nothing is refreshed; on RESUME the SDK setup runs again
		// through initializeProviderSDK.
		if(this.initializationState == NOT_INITIALIZED) {
			return;
		}
		// Only RESUME has an effect, by rerunning the provider SDK initialisation; every other
		// action is ignored.
		switch(updateAction)
		{
			case RESUME:
				this.initializeProviderSDK(activity);
				break;
			
			default:
				break;

		}
    }
}
