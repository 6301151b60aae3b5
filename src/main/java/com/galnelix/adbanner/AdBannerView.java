/*
 * A WebView that loads the started SDK's banner URL, reloads it on a timer and forwards page
 * events to the listener. The refresh runnable reposts itself through scheduleRefresh, which
 * always removes a pending post first, so at most one refresh is queued at a time. pause and
 * destroy cancel that post, and resume restarts it. The inner client sets mFailed on an error so
 * that the page-finished call which follows is not reported as a load, and loadBanner clears the
 * flag before each new load.
 */
package com.galnelix.adbanner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnelix.init.AdToApp;
import com.galnelix.logger.AdsATALog;

/**
 * A banner: shows the SDK settings' banner ad page ({@link AdToApp#getBannerUrl()}) and reports
 * its load, failure and clicks to the {@link BannerListener}. Use it on the main thread.
 */
public class AdBannerView extends WebView {

    /**
     * Posts to the main looper, where WebView calls must run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reloads and then reschedules itself, which repeats every interval until the view is paused
     * or destroyed, or the interval is set to 0 or less.
     */
    private final Runnable mRefresh = new Runnable() {

        public void run() {
            loadBanner();
            scheduleRefresh();
        }
    };

    private BannerListener mListener;
    private long mRefreshIntervalMillis;
    private boolean mPaused;
    // Set when the current page fails, so the onPageFinished that follows the error is not a load.
    private boolean mFailed;

    public AdBannerView(Context context) {
        super(context);
        setWebViewClient(new BannerWebViewClient());
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    /**
     * Sets how often the banner reloads while resumed; 0 or less stops refreshing.
     */
    public void setRefreshInterval(long millis) {
        mRefreshIntervalMillis = millis;
        // Rescheduling at once makes the new interval count from now and replaces any refresh
        // timed by the old one; for example, going from 30000 to 0 removes the pending refresh and
        // posts none.
        scheduleRefresh();
    }

    /**
     * Loads the banner page again, or reports a failure when the SDK has no banner page.
     */
    public void loadBanner() {
        String url = AdToApp.getBannerUrl();
        if (url == null) {
            AdsATALog.w("#PROVIDER =AdToApp=(banner) AD ERROR(error:no banner url)");
            if (mListener != null) mListener.onBannerFailedToLoad();
            return;
        }
        // Cleared before loading, so an error on the previous page does not hide this page's load.
        mFailed = false;
        loadUrl(url);
    }

    /**
     * Stops refreshing and pauses the page.
     */
    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mRefresh);
        // WebView.onPause pauses the page's processing while the refresh timer is off.
        onPause();
    }

    /**
     * Resumes the page and refreshing.
     */
    public void resume() {
        mPaused = false;
        onResume();
        scheduleRefresh();
    }

    @Override
    public void destroy() {
        // The pending refresh is removed first so the runnable never calls loadUrl on a destroyed
        // WebView.
        mHandler.removeCallbacks(mRefresh);
        super.destroy();
    }

    private void scheduleRefresh() {
        mHandler.removeCallbacks(mRefresh);
        // The refresh is not posted while paused; resume posts it again through this same method.
        if (!mPaused && mRefreshIntervalMillis > 0) {
            mHandler.postDelayed(mRefresh, mRefreshIntervalMillis);
        }
    }

    private class BannerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page that failed still fires onPageFinished; returning here means the listener
            // hears only of the failure.
            if (mFailed) {
                return;
            }
            AdsATALog.i(String.format("#PROVIDER =AdToApp=(banner) AD LOADED(url:%s)", url));
            if (mListener != null) mListener.onBannerLoad();
        }

        // The newer overload calls this one for the page itself (not for its parts) on every API level.
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mFailed = true;
            AdsATALog.w(String.format("#PROVIDER =AdToApp=(banner) AD ERROR(error:%d %s, url:%s)", errorCode, description, failingUrl));
            if (mListener != null) mListener.onBannerFailedToLoad();
        }

        // A link the page navigates to is a click: it opens outside the app, the banner stays.
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdsATALog.d(String.format("#PROVIDER =AdToApp=(banner) AD CLICKED(url:%s)", url));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            if (mListener != null) mListener.onBannerClicked();
            // Returning true keeps the WebView from navigating to the link itself.
            return true;
        }
    }
}
