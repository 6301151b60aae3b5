/*
 * Parses the ad server's JSON once into fixed fields; only the local page path is set later, by
 * CysaRel after saving the page. Missing keys never throw: optString gives "", optBoolean gives
 * false and optInt gives 0. A missing "tracking" object becomes an empty one, so every tracking
 * list comes back empty rather than null. Tracking URLs stay as JSON and are read anew on each
 * call.
 */
package com.cysarel.ad;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to an ad request: the page, how it closes, where install leads and the
 * tracking URLs of each event.
 */
public class AdsResponse {
    private final String mPageUrl;
    private final boolean mCustomReward;
    private final int mCloseButtonCountDown;
    private final int mCustomRewardCountDown;
    private final boolean mDownloadType;
    private final String mMarketUrl;
    private final String mAppUrl;
    private final String mDownloadUrl;
    private final JSONObject mTracking;
    /**
     * null until the page has been saved, and it stays null when saving failed.
     */
    private String mLocalHtmlPath;

    public AdsResponse(JSONObject json) {
        mPageUrl = json.optString("page_url");
        mCustomReward = json.optBoolean("custom_reward");
        // 0 when the key is absent or not a number, as is the reward countdown below.
        mCloseButtonCountDown = json.optInt("close_countdown");
        mCustomRewardCountDown = json.optInt("custom_reward_countdown");
        mDownloadType = json.optBoolean("download_type");
        mMarketUrl = json.optString("market_url");
        mAppUrl = json.optString("app_url");
        mDownloadUrl = json.optString("download_url");
        JSONObject tracking = json.optJSONObject("tracking");
        // An empty object stands in for a missing one, so urls() and the optString readers never
        // meet null.
        mTracking = tracking == null ? new JSONObject() : tracking;
    }

    /**
     * Returns a fresh list on each call; for example {"present": ["a", "b"]} gives ["a", "b"] from
     * getAdPresentUrls. A missing key or a non-array value gives an empty list, and non-string
     * entries come back as their string forms.
     */
    private List<String> urls(String event) {
        List<String> urls = new ArrayList<>();
        JSONArray array = mTracking.optJSONArray(event);
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getLocalHtmlPath() {
        return mLocalHtmlPath;
    }

    public void setLocalHtmlPath(String localHtmlPath) {
        mLocalHtmlPath = localHtmlPath;
    }

    public boolean isCustomReward() {
        return mCustomReward;
    }

    public int getCloseButtonCountDown() {
        return mCloseButtonCountDown;
    }

    public int getCustomRewardCountDown() {
        return mCustomRewardCountDown;
    }

    public boolean isDownloadType() {
        return mDownloadType;
    }

    public String getMarketUrl() {
        return mMarketUrl;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public List<String> getAdPresentUrls() {
        return urls("present");
    }

    public List<String> getVideoStartUrls() {
        return urls("video_start");
    }

    public List<String> getVideoFinishUrls() {
        return urls("video_finish");
    }

    public List<String> getVideoLoadFailedUrls() {
        return urls("video_load_failed");
    }

    public List<String> getVideoClickUrls() {
        return urls("video_click");
    }

    public List<String> getDownloadStartUrls() {
        return urls("download_start");
    }

    public List<String> getLandingPageOpenUrls() {
        return urls("landing_page_open");
    }

    public List<String> getLandingPageClickUrls() {
        return urls("landing_page_click");
    }

    public List<String> getLandingPageDismissUrls() {
        return urls("landing_page_dismiss");
    }

    public String getForceCloseUrl() {
        // Returns "" when absent, whereas getGestureDataUrl returns null in that case.
        return mTracking.optString("force_close");
    }

    /**
     * With a gesture URL G and data d, the result is G?data=d, or G&data=d when G already has a
     * query; d is encoded by the Uri builder. It returns null when G is absent or empty.
     */
    public String getGestureDataUrl(String gestureData) {
        String url = mTracking.optString("gesture");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("data", gestureData).build().toString();
    }
}
