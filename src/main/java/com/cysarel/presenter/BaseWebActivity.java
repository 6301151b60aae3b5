/*
 * Hosts a full-screen ad page in a WebView and leaves page-specific behaviour to subclasses.
 * onCreate looks up the ad by the tag in the launching Intent and finishes early when none is
 * found. Otherwise it stacks a hidden WebView, a loading spinner and a hidden close button in one
 * black FrameLayout and wires up the confirm dialog. Page events from PageWebViewClient and close
 * or force-close clicks come back through the abstract hooks. The report methods send the ad's
 * tracking URLs with a replay count attached. Subclasses must check mAdsResponse after
 * super.onCreate, since every other member assumes it is non-null.
 */
package com.cysarel.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysarel.StatusNotifier;
import com.cysarel.ad.AdTracker;
import com.cysarel.ad.AdTrackerRegistry;
import com.cysarel.ad.AdsResponse;
import com.cysarel.constants.StatusCode;
import com.cysarel.report.TrackingReporter;
import com.cysarel.util.DeviceInfo;
import com.cysarel.util.InstallHelper;
import com.cysarel.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

abstract class BaseWebActivity extends Activity {
    /**
     * Intent extra holding the tag used to look up the AdTracker in AdTrackerRegistry.
     */
    static final String EXTRA_PARC = "extra_parc";
    /**
     * Style value that makes showCloseButton place the button for a landscape layout.
     */
    static final String STYLE_LANDSCAPE = "LANDSCAPE";

    private static final String TAG = "BaseWebActivity";

    AdsResponse mAdsResponse;
    ConfirmDialog mConfirmDialog;
    CountDownCloseButton mCountDownCloseButton;

    View mLoadingView;
    String mTag;
    WebView mWebview;

    /**
     * Screen density used to turn dp sizes into pixels; it is set at the start of onCreate, before
     * any view is built.
     */
    private float density;
    /**
     * showCloseButton treats -90 as the case that moves the landscape button to the top-left; any
     * other value gives bottom-right.
     */
    int videoAngle;
    /**
     * Set by showCloseButton: 0 for the portrait placement, 1 for landscape bottom-right, 2 for
     * landscape top-left.
     */
    int currentOrientation = 0;

    private AdTracker mAdTracker;

    /**
     * Set from the description of the latest WebView error; while true, the Back key falls through
     * to the default handling.
     */
    private boolean webviewHasAccessError;


    /**
     * Builds the close button hidden, as a 30dp square with 3dp padding and 10dp margins; at
     * density 2.0 that is 60 px, 6 px and 20 px. The countdown length is the custom-reward
     * countdown for custom-reward ads and the close-button countdown otherwise, and a click calls
     * onCloseButtonClicked. Must run after mAdsResponse is set.
     */
    private void addCloseButton(ViewGroup parent) {
        mCountDownCloseButton = new CountDownCloseButton(this);
        mCountDownCloseButton.setVisibility(View.GONE);
        int padding = (int) (density * 3);
        mCountDownCloseButton.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (density * 30), (int) (density * 30));
        int margin = (int) (density * 10);
        param.setMargins(margin, margin, margin, margin);
        mCountDownCloseButton.setLayoutParams(param);
        mCountDownCloseButton.setCloseClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });

        if (mAdsResponse.isCustomReward()) {
            mCountDownCloseButton.setCount(mAdsResponse.getCustomRewardCountDown());
        } else {
            mCountDownCloseButton.setCount(mAdsResponse.getCloseButtonCountDown());
        }

        parent.addView(mCountDownCloseButton);
    }


    /**
     * Adds a 25dp spinner centred in the parent; WebActivity hides it when the page finishes, and
     * its visibility also decides how the Back key is handled.
     */
    private void addProgressBar(ViewGroup parent) {
        mLoadingView = new ProgressBar(this);
        int loadingBarSize = (int) (density * 25);
        FrameLayout.LayoutParams loadingBarParam = new FrameLayout.LayoutParams(loadingBarSize, loadingBarSize);
        loadingBarParam.gravity = Gravity.CENTER;
        parent.addView(mLoadingView, loadingBarParam);
    }


    /**
     * Creates the WebView invisible, so the page stays hidden until a subclass shows it, as
     * WebActivity does in onPageFinished. JavaScript is on, and from API 17 media may play without
     * a tap. The subclass's bridge object is exposed to page scripts under the name it returns,
     * and the WebView's default user agent string is stored in DeviceInfo.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addWebView(ViewGroup parent) {
        mWebview = new WebView(this);
        mWebview.setVisibility(View.INVISIBLE);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        Pair<Object, String> pair = getJavascriptInterfaceAndName();
        mWebview.addJavascriptInterface(pair.first, pair.second);
        mWebview.setWebViewClient(new PageWebViewClient());
        mWebview.setWebChromeClient(new ChromeClient());
        parent.addView(mWebview);
        DeviceInfo.getInstance(this).setUserAgent(mWebview.getSettings().getUserAgentString());
    }


    /**
     * Back-key hook: the WebView navigates back only when this returns true for the current URL,
     * so the default false keeps Back from changing the page.
     */
    boolean currentUrlCanBack(String url) {
        return false;
    }


    /**
     * Value sent as replay_num in every report, so by default every report carries replay_num=0.
     */
    @SuppressWarnings("WeakerAccess")
    int getCurrentReplayCount() {
        return 0;
    }


    /**
     * Supplies the object and name passed to addJavascriptInterface; it is called once, while the
     * WebView is built in onCreate.
     */
    @NonNull
    abstract Pair<Object, String> getJavascriptInterfaceAndName();

    /**
     * Reads the tag from the Intent into mTag and keeps the matching tracker in mAdTracker.
     * Returns null when there is no Intent, no tracker or no ad response. In the last two cases
     * the tracker is first passed to AdTracker.updateState with 0.
     */
    private AdsResponse getAdContent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        mTag = intent.getStringExtra(EXTRA_PARC);
        mAdTracker = AdTrackerRegistry.getInstance().getTracker(mTag);
        if (mAdTracker == null || mAdTracker.getAdsResponse() == null) {
            AdTracker.updateState(mAdTracker, 0);
            return null;
        }
        return mAdTracker.getAdsResponse();
    }


    /**
     * Assumes onCreate completed, because the button is created only there.
     */
    void hideCloseButton() {
        mCountDownCloseButton.setVisibility(View.GONE);
    }


    /**
     * The force-close choice goes to onForceCloseButtonClicked, and every dismissal, from either
     * button or otherwise, goes to onConfirmDialogDismissed. The cancel choice adds nothing to the
     * dialog's own dismiss.
     */
    private void initConfirmDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @SuppressWarnings("EmptyMethod")
            @Override
            public void onCancel() {

            }

            @Override
            public void onForceClose() {
                onForceCloseButtonClicked();
            }
        });
        mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onConfirmDialogDismissed();
            }
        });
    }


    abstract void onCloseButtonClicked();

    @SuppressWarnings("WeakerAccess")
    void onConfirmDialogDismissed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        // getAdContent also fills mTag and mAdTracker; when the Intent is missing, mTag stays
        // null.
        mAdsResponse = getAdContent();
        if (mAdsResponse == null) {
            // With no ad, the status is sent with whatever tag was read, possibly null, and the
            // activity finishes before any view exists.
            StatusNotifier.getInstance().notifyStatus(mTag, StatusCode.UNKNOWN);
            finish();
            return;
        }
        mAdTracker.setState(AdTracker.STATE_SHOWN);
        // The tag is re-read from the tracker, so later status messages use the tracker's own tag.
        mTag = mAdTracker.getTag();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                LogUtil.debug(TAG, "web contents debugging enable");
                // Remote debugging of WebView content follows LogUtil.debugEnabled; this static
                // setting applies to every WebView in the process.
                WebView.setWebContentsDebuggingEnabled(LogUtil.debugEnabled);
            } catch (IllegalArgumentException e) {
                LogUtil.error(TAG, "setWebContentsDebuggingEnabled(true) : ", e);
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        FrameLayout parent = new FrameLayout(this);
        parent.setBackgroundColor(Color.BLACK);
        parent.setLayoutParams(layoutParams);

        // Add order sets the stacking in the FrameLayout: the close button is drawn over the
        // spinner, which is drawn over the WebView. All of these and the dialog exist before
        // onCreated and the subclass's own onCreate code run.
        addWebView(parent);
        addProgressBar(parent);
        addCloseButton(parent);
        initConfirmDialog();
        setContentView(parent, layoutParams);
        onCreated();
    }


    /**
     * Hook run at the end of onCreate, after the layout is set and only when ad content was found.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onCreated() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebview stays null when onCreate returned early for lack of ad content.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }


    abstract void onForceCloseButtonClicked();


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the spinner shows or after an access-denied error, the default Back
                // handling applies. Once the page has loaded, Back is always consumed here, so it
                // cannot end the activity; it only steps back in WebView history when
                // currentUrlCanBack allows it and history exists.
                if (mLoadingView.getVisibility() == View.VISIBLE || webviewHasAccessError) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    if (currentUrlCanBack(mWebview.getUrl()) && mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    abstract void onPageFinished(String url);

    /**
     * Every report method goes through reportWithRetryQuery, which adds replay_num; the
     * landing-page ones add landing_page as well.
     */
    void reportAdPresent() {
        reportWithRetryQuery(mAdsResponse.getAdPresentUrls());
    }


    void reportForceClose() {
        // The single force-close URL is wrapped in a one-element list so it uses the same
        // list-based reporter.
        reportWithRetryQuery(Collections.singletonList(mAdsResponse.getForceCloseUrl()));
    }


    @SuppressWarnings("WeakerAccess")
    void reportGestureData(String gestureData) {
        reportWithRetryQuery(Collections.singletonList(mAdsResponse.getGestureDataUrl(gestureData)));
    }


    void reportLandingPageClicked(String landingPageUrl) {
        reportWithRetryQueryAndLandingPageQuery(mAdsResponse.getLandingPageClickUrls(), landingPageUrl);
    }


    void reportLandingPageDismissed(String landingPageUrl) {
        reportWithRetryQueryAndLandingPageQuery(mAdsResponse.getLandingPageDismissUrls(), landingPageUrl);
    }


    void reportLandingPageOpened(String landingPageUrl) {
        reportWithRetryQueryAndLandingPageQuery(mAdsResponse.getLandingPageOpenUrls(), landingPageUrl);
    }


    void reportVideoFinished() {
        reportWithRetryQuery(mAdsResponse.getVideoFinishUrls());
    }


    void reportVideoLoadFailed() {
        reportWithRetryQuery(mAdsResponse.getVideoLoadFailedUrls());
    }


    void reportVideoPageClicked() {
        reportWithRetryQuery(mAdsResponse.getVideoClickUrls());
    }


    void reportVideoStart() {
        reportWithRetryQuery(mAdsResponse.getVideoStartUrls());
    }


    /**
     * Places and shows the close button. With STYLE_LANDSCAPE and videoAngle -90 it goes top-left
     * and sets orientation 2; any other landscape angle gives bottom-right and 1; any other style,
     * including an empty one, gives top-right and 0. countDown true runs the countdown before
     * clicks work, and false makes the button clickable at once.
     */
    void showCloseButton(String style, boolean countDown) {
        if (STYLE_LANDSCAPE.equals(style)) {
            if (videoAngle == -90) {
                currentOrientation = 2;
                mCountDownCloseButton.alignTopLeft();
            } else {
                currentOrientation = 1;
                mCountDownCloseButton.alignBottomRight();
            }
        } else {
            currentOrientation = 0;
            mCountDownCloseButton.alignTopRight();
        }
        if (countDown) {
            mCountDownCloseButton.show();
        } else {
            mCountDownCloseButton.showCloseImmediately();
        }
    }


    /**
     * Download-type ads pass the app URL and download URL to InstallHelper.open, and download
     * start is reported only when that returns true. Other ads pass the market URL and app URL and
     * report nothing. A false return shows a short toast in either branch.
     */
    void startInstall() {
        if (mAdsResponse.isDownloadType()) {
            if (InstallHelper.open(this, mAdsResponse.getAppUrl(), mAdsResponse.getDownloadUrl())) {
                reportDownloadStart();
            } else {
                Toast.makeText(this, "Download app failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            boolean openAppMarket = InstallHelper.open(this, mAdsResponse.getMarketUrl(), mAdsResponse.getAppUrl());
            if (!openAppMarket) {
                Toast.makeText(this, "Open App Market failed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returning true tells the WebView the console message is handled, so page console output is
     * suppressed when debugging is off and left to the default handling when it is on.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            super.onConsoleMessage(consoleMessage);
            return !LogUtil.debugEnabled;
        }
    }


    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            // The subclass hook is posted to the WebView's queue so it runs on the UI thread after
            // this callback returns. It fires for every finished page load, not only the first.
            view.post(new Runnable() {
                @Override
                public void run() {
                    BaseWebActivity.this.onPageFinished(url);
                }
            });
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtil.debug(TAG, "onReceivedError: " + error);
            // This overload is added in API 23; the check stops older devices before
            // getDescription is called. Each error with a description overwrites the flag, so a
            // later error without the access-denied text clears it again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (error.getDescription() != null) {
                String errorMsg = error.getDescription().toString();
                webviewHasAccessError = errorMsg.contains("ERR_ACCESS_DENIED");
            }
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Only logs, then leaves the outcome to the default WebViewClient handling.
            LogUtil.debug(TAG, "onReceivedSslError: " + error);
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mWebview.loadUrl(url);
            return true;
        }
    }


    private void reportDownloadStart() {
        reportWithRetryQuery(mAdsResponse.getDownloadStartUrls());
    }


    /**
     * Sends urlList with a one-entry query map; with the default replay count that map is
     * {replay_num=0}.
     */
    private void reportWithRetryQuery(List<String> urlList) {
        HashMap<String, String> query = new HashMap<>(1);
        query.put("replay_num", String.valueOf(getCurrentReplayCount()));
        TrackingReporter.report(this, urlList, query);
    }


    private void reportWithRetryQueryAndLandingPageQuery(List<String> urlList, String landingPageUrl) {
        // A null or empty landing page becomes "", so the landing_page key is always present. With
        // the default count, reportLandingPageDismissed(null) sends {replay_num=0,
        // landing_page=""}.
        if (TextUtils.isEmpty(landingPageUrl)) {
            landingPageUrl = "";
        }
        HashMap<String, String> query = new HashMap<>(2);
        query.put("replay_num", String.valueOf(getCurrentReplayCount()));
        query.put("landing_page", landingPageUrl);
        TrackingReporter.report(this, urlList, query);
    }
}
