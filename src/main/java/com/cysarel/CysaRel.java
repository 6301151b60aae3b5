/*
 * Loads playable ads per ad unit and opens them. requestCysaRel fetches the ad description on a
 * new thread through load(), which saves the ad page into the cache dir. Back on the main thread,
 * load() stores an AdTracker per unit and registers it by tag in AdTrackerRegistry before calling
 * onLoadFinished. presentPlayableAD needs the unit's tracker to be ready; it marks it shown,
 * registers the caller's listener with StatusNotifier under the tracker's tag, and starts the ad
 * screen with that tag. When StatusNotifier reports the close, onAdClosed removes the tracker and,
 * with auto-load on, requests the unit again with the last listener kept for it. init must come
 * first, since the other methods use the context and app id it sets.
 */
package com.cysarel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cysarel.ad.AdTracker;
import com.cysarel.ad.AdTrackerRegistry;
import com.cysarel.ad.AdsResponse;
import com.cysarel.constants.StatusCode;
import com.cysarel.presenter.WebActivityLauncher;
import com.cysarel.util.DeviceInfo;
import com.cysarel.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The playable-ads SDK: requests ads of an ad unit from the ad server (its address is the manifest
 * meta-data {@value #META_AD_SERVER}) and presents them in {@link com.cysarel.presenter.WebActivity}.
 */
public class CysaRel {
    private static final String TAG = "CysaRel";
    private static final String META_AD_SERVER = "com.cysarel.AD_SERVER";

    private static CysaRel sInstance;

    /**
     * Replaced on each init call; requests already running keep the values they captured.
     */
    private Context mContext;
    private String mAppId;
    private boolean mAutoLoadAd;
    // touched on the main thread only
    private final Map<String, AdTracker> mTrackers = new HashMap<>();
    /**
     * The last preloading listener of each unit, kept so that onAdClosed can request the unit
     * again with it; a new request for the same unit replaces it.
     */
    private final Map<String, PlayPreloadingListener> mPreloadingListeners = new HashMap<>();

    private CysaRel() {
    }

    /**
     * @return the one instance, now using {@code context}'s application context and {@code appId}
     */
    public static synchronized CysaRel init(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new CysaRel();
        }
        // Reassigned on every init, so a later init with another app id changes all requests made
        // after it.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mAppId = appId;
        return sInstance;
    }

    /**
     * With auto-load on, a closed ad is followed by a new request for its ad unit.
     */
    public void setAutoLoadAd(boolean autoLoadAd) {
        mAutoLoadAd = autoLoadAd;
    }

    /**
     * Asks the ad server for an ad of {@code adUnitId} in the background; {@code listener} hears
     * the outcome on the main thread.
     */
    public void requestCysaRel(final String adUnitId, final PlayPreloadingListener listener) {
        mPreloadingListeners.put(adUnitId, listener);
        // The context, app id and server are read here on the caller's thread and handed to the
        // worker, which never reads the fields itself.
        final Context context = mContext;
        final String appId = mAppId;
        // null when the manifest lacks the meta-data. Uri.parse(null) in load then throws, and the
        // request ends in onLoadFailed with StatusCode.UNKNOWN.
        final String server = getAdServer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(context, server, appId, adUnitId, listener);
            }
        }).start();
    }

    public boolean canPresentAd(String adUnitId) {
        AdTracker tracker = mTrackers.get(adUnitId);
        // Only a tracker in STATE_READY can be presented. A presented one stays STATE_SHOWN until
        // the next load of its unit replaces it, so each loaded ad opens at most once.
        return tracker != null && tracker.getState() == AdTracker.STATE_READY;
    }

    /**
     * Opens the loaded ad of {@code adUnitId}; {@code listener} hears what happens to it, or
     * {@code onAdsError} when there is no ad to present.
     */
    public void presentPlayableAD(String adUnitId, PlayLoadingListener listener) {
        if (!canPresentAd(adUnitId)) {
            listener.onAdsError(StatusCode.UNKNOWN, "no ad for " + adUnitId);
            return;
        }
        AdTracker tracker = mTrackers.get(adUnitId);
        // Marked shown before launching, so a second present call for the same unit gets
        // onAdsError until a new ad loads.
        tracker.setState(AdTracker.STATE_SHOWN);
        // The listener is registered before the screen starts, because the screen's states reach
        // it only through StatusNotifier by tag.
        StatusNotifier.getInstance().register(tracker.getTag(), listener);
        WebActivityLauncher.launch(mContext, tracker.getTag());
    }

    public void destroy() {
        mTrackers.clear();
        mPreloadingListeners.clear();
    }

    /**
     * The ad of {@code tag} was closed: it is forgotten and, with auto-load on, its unit requested
     * again.
     */
    static void onAdClosed(String tag) {
        // Removed from the registry whether or not a reload follows, so the tag can no longer be
        // found.
        AdTracker tracker = AdTrackerRegistry.getInstance().remove(tag);
        // The shown tracker stays in mTrackers, not ready, until the next load of its unit
        // replaces it.
        if (sInstance == null || !sInstance.mAutoLoadAd || tracker == null) {
            return;
        }
        PlayPreloadingListener listener = sInstance.mPreloadingListeners.get(tracker.getAdUnitId());
        if (listener != null) {
            sInstance.requestCysaRel(tracker.getAdUnitId(), listener);
        }
    }

    private String getAdServer() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(META_AD_SERVER);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void load(Context context, String server, String appId, final String adUnitId,
                      final PlayPreloadingListener listener) {
        int code;
        String message;
        try {
            // With server S the request goes to S/ad with the query app_id=<app
            // id>&ad_unit_id=<unit>, and both values are encoded by the Uri builder.
            String url = Uri.parse(server).buildUpon().appendPath("ad")
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("ad_unit_id", adUnitId).build().toString();
            HttpURLConnection connection = open(context, url);
            code = connection.getResponseCode();
            // Any other status reads the error stream as JSON and reports its "error" field with
            // the HTTP code. A body that does not parse throws, and the request is reported as
            // StatusCode.UNKNOWN instead.
            if (code == HttpURLConnection.HTTP_OK) {
                final AdTracker tracker = new AdTracker(adUnitId,
                        new AdsResponse(new JSONObject(read(connection.getInputStream()))));
                // The page is saved on this worker thread before the tracker is published, so by
                // the time the tracker can be presented the page has either been kept locally or
                // dropped.
                savePage(context, tracker);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Published on the main thread. A new ad for the same unit replaces the
                        // old tracker in mTrackers, but the old one stays in the registry under
                        // its own tag.
                        mTrackers.put(adUnitId, tracker);
                        AdTrackerRegistry.getInstance().register(tracker);
                        listener.onLoadFinished();
                    }
                });
                // Returns so that a successful load does not also post onLoadFailed.
                return;
            }
            message = new JSONObject(read(connection.getErrorStream())).optString("error");
        } catch (Exception e) {
            LogUtil.error(TAG, "ad request for " + adUnitId + " failed", e);
            code = StatusCode.UNKNOWN;
            message = String.valueOf(e);
        }
        final int errorCode = code;
        final String errorMessage = message;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Keeps the ad's page as a file in the cache dir; when that fails the page is loaded from its URL.
     */
    private static void savePage(Context context, AdTracker tracker) {
        AdsResponse response = tracker.getAdsResponse();
        // One file per tracker tag, so two loads of the same unit never overwrite each other's
        // page.
        File file = new File(context.getCacheDir(), "cysarel-" + tracker.getTag() + ".html");
        try (OutputStream out = new FileOutputStream(file)) {
            HttpURLConnection connection = open(context, response.getPageUrl());
            // A non-200 answer goes to the catch, where the created file is deleted and the local
            // path stays null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("page answered " + connection.getResponseCode());
            }
            out.write(read(connection.getInputStream()).getBytes("UTF-8"));
            // Set only after the whole page has been written.
            response.setLocalHtmlPath(file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.error(TAG, "page not kept: " + response.getPageUrl(), e);
            file.delete();
        }
    }

    private static HttpURLConnection open(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // This DeviceInfo is com.cysarel.util.DeviceInfo. The User-Agent header is added only when
        // it returns a value.
        String userAgent = DeviceInfo.getInstance(context).getUserAgent();
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, such as getErrorStream() when there is no error body, throws
        // NullPointerException on read, and load turns that into StatusCode.UNKNOWN.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
            // read.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void post(Runnable runnable) {
        // Every post goes to the main looper and runs in the order it was made.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
