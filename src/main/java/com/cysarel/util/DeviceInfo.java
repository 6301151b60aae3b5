/*
 * Keeps one shared, lazily created holder for the user agent string, which stays null until some
 * caller sets it.
 */
package com.cysarel.util;

import android.content.Context;

/**
 * What the SDK's requests tell about the device: the WebView's user agent.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;

    private String mUserAgent;

    /**
     * Synchronized so that two threads racing on the first call still get the same instance.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}
