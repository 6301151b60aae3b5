/*
 * Concrete ad page. It loads a local HTML file when the ad has one and its page URL otherwise, and
 * it shows the counting-down close button once the page finishes. A page script can call
 * onInstallSelected to start the install. Closing sends the dismissal report and closed status
 * once, whether it comes from the close button or from destruction.
 */
package com.cysarel.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cysarel.StatusNotifier;
import com.cysarel.constants.StatusCode;

public class WebActivity extends BaseWebActivity {

    /**
     * Set by notifyAdClosed so onDestroy does not send the closed status and dismissal report a
     * second time.
     */
    private boolean hasSendAdCloseEvent;

    private class JavascriptBridge {
        /**
         * Bridge methods are called off the UI thread, so the work is posted to it through the
         * WebView.
         */
        @JavascriptInterface
        public void onInstallSelected() {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    actionInstall();
                }
            });
        }
    }


    private void actionInstall() {
        reportVideoPageClicked();
        startInstall();
        StatusNotifier.getInstance().notifyStatus(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }


    private void notifyAdClosed() {
        hasSendAdCloseEvent = true;
        StatusNotifier.getInstance().notifyStatus(mTag, StatusCode.PRESENT_AD_CLOSED);
    }


    private void notifyAdRewarded() {
        StatusNotifier.getInstance().notifyStatus(mTag, StatusCode.PRESENT_SUCCESSFUL);
        notifyAdClosed();
    }


    @Override
    @NonNull
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<>(new JavascriptBridge(), "ZPLAYAds");
    }


    @Override
    void onCloseButtonClicked() {
        // Custom-reward ads report only closing, while others report success and then closing.
        // Either way hasSendAdCloseEvent is true before finish, so onDestroy adds nothing.
        if (mAdsResponse.isCustomReward()) {
            notifyAdClosed();
        } else {
            notifyAdRewarded();
        }
        reportLandingPageDismissed(null);
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the base class already finished the activity when no ad content was found
        if (mAdsResponse == null) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mAdsResponse.getLocalHtmlPath())) {
            mWebview.loadUrl(mAdsResponse.getPageUrl());
        } else {
            mWebview.loadUrl("file://" + mAdsResponse.getLocalHtmlPath());
        }
        reportAdPresent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving without the close button, for example Back while the page is still
        // loading. mAdsResponse is null when the base class finished early, and then nothing is
        // reported.
        if (!hasSendAdCloseEvent && mAdsResponse != null) {
            reportLandingPageDismissed(null);
            notifyAdClosed();
        }
    }


    @SuppressWarnings("EmptyMethod")
    @Override
    void onForceCloseButtonClicked() {

    }


    @Override
    void onPageFinished(String url) {
        mLoadingView.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        // An empty style selects the top-right portrait placement, with the countdown.
        showCloseButton("", true);
        StatusNotifier.getInstance().notifyStatus(mTag, StatusCode.PRESENT_VIDEO_START);
    }


}
