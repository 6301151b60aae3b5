/*
 * Adapts the Smaato rewarded-video SDK to the shared provider base. init creates one RewardedVideo
 * on the application context, registers this object as its listener, sets the publisher and
 * adspace ids parsed from the provider's appId and appKey, and then loads. Listener callbacks map
 * to base-class hooks; the quartile and will-show events are only logged. A DESTROY update
 * releases the SDK object and clears the field, so the next init builds a new one.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;
import android.util.Log;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialProviderBase;
import com.smaato.soma.AdSettings;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;

import java.util.Map;

public class ProviderSmaato extends InterstitialProviderBase implements RewardedVideoListener
{
	private RewardedVideo mRewardedVideo;
	private final String TAG = "ProviderSmaato:Reward";
	
	public ProviderSmaato(String adType, Map<String, AdProviderDTO> adProviderMap, InterstitialAdsManager adsManager) {
		super(adType, adProviderMap, adsManager);
	}
	
	static boolean isProviderInstalled()
	{
		try
		{
			Class.forName("com.smaato.soma.video.RewardedVideo");
        	return true;
		}
		catch(ClassNotFoundException ce)
		{
			return false;
		}
	}
	
	@Override
    protected void init(Activity activity)
    {
    	// The SDK object and its settings are created only once; later calls only attempt a load.
    	if(mRewardedVideo == null) {
    		mRewardedVideo = new RewardedVideo(activity.getApplicationContext());
    		mRewardedVideo.setRewardedVideoListener(this);
    		setAdSettings(mRewardedVideo.getAdSettings());
    	}
    	
    	loadAd();
    }
	
	private void setAdSettings(AdSettings adSettings) {
		// Both ids must be decimal integers; otherwise Integer.parseInt throws
		// NumberFormatException, which propagates out of init.
		adSettings.setPublisherId(Integer.parseInt(getProvider().getAppId()));
		adSettings.setAdspaceId(Integer.parseInt(getProvider().getAppKey()));
	}
	
	private void loadAd() {
		// No request is made when no video object exists or one is already ready, so a ready ad is
		// not replaced.
		if(mRewardedVideo == null || mRewardedVideo.isReadyToShow()) {
			return;
		}
		mRewardedVideo.asyncLoadNewBanner();
	}
	
	@Override
	public boolean isAvailable() {
		return super.isAvailable()
				&& mRewardedVideo != null
				&& mRewardedVideo.isReadyToShow();
	}
	
	@Override
	public void showAd()
	{
		// When the video has been destroyed or was never created, the failure goes to the base
		// class instead of throwing.
		if(mRewardedVideo == null) {
			showFailed();
			return;
		}
		mRewardedVideo.show();
	}
	
	//update SDK
	@Override
    public void updateProviderSDK(ProviderUpdateAction updateAction, Activity activity)
    {
    	// Once destroyed or before init, no update action has any effect; while a video exists,
    	// only DESTROY acts.
    	if(mRewardedVideo == null) {
    		return;
    	}
    	
    	switch(updateAction) {
    	case RESUME:
    		break;
    		
    	case START:
    		break;
    		
    	case STOP:
    		break;
    		
    	case DESTROY:
    		destroy();
    		break;
    	}
    }
    
    private void destroy() {
    	if(mRewardedVideo != null) {
    		mRewardedVideo.destroy();
    		// Clearing the field lets the next init create a new RewardedVideo.
    		mRewardedVideo = null;
    	}
    }

	@Override
	public void onRewardedVideoStarted()
	{
		start();
	}

	@Override
	public void onFirstQuartileCompleted()
	{
		Log.d(TAG, "onFirstQuartileCompleted");
	}

	@Override
	public void onSecondQuartileCompleted()
	{
		Log.d(TAG, "onSecondQuartileCompleted");
	}

	@Override
	public void onThirdQuartileCompleted()
	{
		Log.d(TAG, "onThirdQuartileCompleted");
	}

	@Override
	public void onRewardedVideoCompleted()
	{
		rewardComplete();
	}

	@Override
	public void onReadyToShow()
	{
		// Readiness is reported as a successful load.
		loadSuccess();
	}

	@Override
	public void onWillShow()
	{
		Log.d(TAG, "onWillShow");
	}

	@Override
	public void onWillOpenLandingPage()
	{
		// Opening the landing page is counted as a click.
		click();
	}

	@Override
	public void onWillClose()
	{
		// No new load starts here; loadAd is only called from init.
		close();
	}

	@Override
	public void onFailedToLoadAd()
	{
		// Smaato gives no reason here, so the base class receives a fixed message.
		loadFail("Failed to load!");
	}
}
