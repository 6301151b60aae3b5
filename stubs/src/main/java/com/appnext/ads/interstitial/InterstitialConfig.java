// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.ads.interstitial;

public class InterstitialConfig {
    private String mCreativeType;

    public void setAutoPlay(boolean autoPlay) {
    }

    /**
     * Ignored here, where Appnext mutes the ad's video.
     */
    public void setMute(boolean mute) {
    }

    public void setCreativeType(String creativeType) {
        mCreativeType = creativeType;
    }

    public String getCreativeType() {
        return mCreativeType;
    }

    public void setBackButtonCanClose(boolean canClose) {
    }
}
