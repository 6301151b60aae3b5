/*
 * An immutable triple of provider name, app id and app key; AdToApp builds one per ad-type entry
 * of a provider, so several of these share one provider's name.
 */
package com.galnelix.common;

/**
 * One provider's ids for one ad type, as the SDK key's settings give them.
 */
public class AdProviderDTO {

    private final String providerName;
    private final String appId;
    private final String appKey;

    public AdProviderDTO(String providerName, String appId, String appKey) {
        this.providerName = providerName;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
