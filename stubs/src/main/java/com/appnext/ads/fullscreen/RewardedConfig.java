// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.ads.fullscreen;

public class RewardedConfig {
    public void setMute(boolean mute) {
    }

    public void setOrientation(String orientation) {
    }
}
