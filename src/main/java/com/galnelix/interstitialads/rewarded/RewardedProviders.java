/*
 * Builds a rewarded-ad provider from its configured name, and returns null rather than a provider
 * whose SDK is absent.
 */
package com.galnelix.interstitialads.rewarded;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialProviderBase;
import com.galnelix.interstitialads.ProviderZplayAds;

import java.util.Map;

/**
 * Creates the rewarded providers, whose install checks are visible in this package only.
 */
public class RewardedProviders
{
	/**
	 * @return the provider for the name, or null when it is unknown or its SDK is not installed
	 */
	public static InterstitialProviderBase create(String name, String adType,
			Map<String, AdProviderDTO> adProviderMap, InterstitialAdsManager adsManager)
	{
		// Names must match exactly, including case; a null name throws NullPointerException, as
		// any switch on a String does.
		switch(name)
		{
			case "Appnext":
				// The install check runs before the constructor, so a provider is never built when
				// its SDK is absent.
				return ProviderAppnext.isProviderInstalled() ? new ProviderAppnext(adType, adProviderMap, adsManager) : null;
			case "MoPub":
				return ProviderMoPub.isProviderInstalled() ? new ProviderMoPub(adType, adProviderMap, adsManager) : null;
			case "Smaato":
				return ProviderSmaato.isProviderInstalled() ? new ProviderSmaato(adType, adProviderMap, adsManager) : null;
			case "ZplayAds":
				return ProviderZplayAds.isProviderInstalled() ? new ProviderZplayAds(adType, adProviderMap, adsManager) : null;
			default:
				return null;
		}
	}
}
