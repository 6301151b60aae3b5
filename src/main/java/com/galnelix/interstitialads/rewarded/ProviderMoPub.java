/*
 * Rewarded-video variant of the MoPub interstitial provider, reusing its MoPub setup. init
 * registers this object as the static rewarded listener and starts a load. The provider's appId
 * serves as the ad unit id for loading, availability checks and showing. Each MoPub rewarded
 * callback is forwarded to the matching base-class hook, and closing an ad starts the next load.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Map;
import java.util.Set;

public class ProviderMoPub extends com.galnelix.interstitialads.ProviderMoPub implements
		MoPubRewardedVideoListener
{
	/**
	 * Checks the classpath for MoPub's rewarded class so the provider can be skipped when that
	 * part of the SDK is absent.
	 */
	public static boolean isProviderInstalled()
	{
		try
		{
			Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
			return true;
		}
		catch(ClassNotFoundException ce)
		{
			return false;
		}
	}
	
	public ProviderMoPub(String adType,
            Map<String, AdProviderDTO> adProviderMap,
            InterstitialAdsManager adsManager)
	{
		super(adType, adProviderMap, adsManager);
	}

	@Override
	protected void init(Activity activity)
	{
		// Shared MoPub setup from the parent runs first; this object then becomes the rewarded
		// listener before the first load, so the load result is delivered here.
		this.initMoPub(activity, true);
		
		// The listener is registered through a static SDK call rather than on an instance.
		MoPubRewardedVideos.setRewardedVideoListener(this);
		loadAd();
	}
	
	@Override
	protected void loadAd() {
		AdsATALog.i("#PROVIDER =MoPub=(" + getAdType() + ") load ad.");
		MoPubRewardedVideos.loadRewardedVideo(getProvider().getAppId());
	}
	
	@Override
	public boolean isAvailable() {
		// Availability needs both this provider's INITIALIZED state and MoPub holding a video for
		// this ad unit.
		return (this.initializationState == INITIALIZED)
				&& MoPubRewardedVideos.hasRewardedVideo(this.getProvider().getAppId());
	}

	@Override
	public void showAd()
	{
		MoPubRewardedVideos.showRewardedVideo(getProvider().getAppId());
	}

	@Override
	public void onRewardedVideoLoadSuccess(@NonNull String adUnitId)
	{
		loadSuccess();
	}

	@Override
	public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode)
	{
		// The message combines the numeric code, the code's name and the unit id, in the form
		// "[code] NAME; unitId".
		loadFail(String.format("[%s] %s; %s",
				errorCode.getIntCode(),
				errorCode.toString(),
				adUnitId));
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId)
	{
		start();
	}

	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode)
	{
		showFailed(String.format("[%s] %s; %s",
				errorCode.getIntCode(),
				errorCode.toString(),
				adUnitId));
	}

	@Override
	public void onRewardedVideoClicked(@NonNull String adUnitId) {
		click();
	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId)
	{
		close();
		// Requests a replacement right after close so the next show can have a video.
		loadAd();
	}
	
	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
			@NonNull MoPubReward reward)
	{
		// The MoPub reward argument is not used; completion alone triggers rewardComplete.
		rewardComplete();
	}

}
