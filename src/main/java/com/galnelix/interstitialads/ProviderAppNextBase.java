/*
 * Passes the client's "consent" parameter to Appnext as "true" or "false"; when the parameter is
 * absent, Appnext is left untouched.
 */
package com.galnelix.interstitialads;

import com.galnelix.common.AdToAppContext;
import com.appnext.base.Appnext;

public abstract class ProviderAppNextBase {

    public static void initConsent(AdToAppContext adToAppContext) {
        String targetingData = adToAppContext.getTargetingParam("consent");

        if ( targetingData != null) {
            boolean isEnabled = Boolean.parseBoolean(targetingData);
            Appnext.setParam("consent", String.valueOf(isEnabled));
        }
    }
}
