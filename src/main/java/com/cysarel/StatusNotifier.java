/*
 * Maps tracker tags to the PlayLoadingListener that presented them, and turns each status code
 * into one callback. The close code removes the listener, so later codes for that tag reach no
 * one. It then calls CysaRel.onAdClosed so the tracker is forgotten and, with auto-load on, the
 * unit is loaded again.
 */
package com.cysarel;

import com.cysarel.constants.StatusCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the states of a presented ad to the listener presenting its tracker tag.
 */
public class StatusNotifier {
    private static final StatusNotifier sInstance = new StatusNotifier();

    private final Map<String, PlayLoadingListener> mListeners = new HashMap<>();

    public static StatusNotifier getInstance() {
        return sInstance;
    }

    public void register(String tag, PlayLoadingListener listener) {
        mListeners.put(tag, listener);
    }

    public void notifyStatus(String tag, int code) {
        // Close removes the entry rather than reading it, so a tag's listener lives exactly from
        // presentation to close.
        PlayLoadingListener listener = code == StatusCode.PRESENT_AD_CLOSED
                ? mListeners.remove(tag) : mListeners.get(tag);
        if (listener != null) {
            switch (code) {
                case StatusCode.PRESENT_VIDEO_START:
                    listener.onVideoStart();
                    break;
                case StatusCode.PRESENT_SUCCESSFUL:
                    listener.cysaRelIncentive();
                    break;
                case StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED:
                    listener.onLandingPageInstallBtnClicked();
                    break;
                case StatusCode.PRESENT_AD_CLOSED:
                    listener.onAdClosed();
                    break;
                // Every code without its own case reaches onAdsError, carrying the code.
                default:
                    listener.onAdsError(code, "no ad for " + tag);
                    break;
            }
        }
        // Runs even when no listener was registered for the tag, so the tracker is still removed
        // from the registry.
        if (code == StatusCode.PRESENT_AD_CLOSED) {
            CysaRel.onAdClosed(tag);
        }
    }
}
