/*
 * Builds each tracking URL on the calling thread, appending every query entry as an encoded
 * parameter. It then hands the finished list to one new background thread, which requests the URLs
 * in order. The user agent is read before that thread starts, so every hit carries the value
 * DeviceInfo held at call time, or none while it is still null.
 */
package com.cysarel.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cysarel.util.DeviceInfo;
import com.cysarel.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends tracking hits: a GET of each tracking URL with the event's query added, off the main thread.
 */
public class TrackingReporter {
    private static final String TAG = "TrackingReporter";

    public static void report(Context context, List<String> urls, Map<String, String> query) {
        final String userAgent = DeviceInfo.getInstance(context).getUserAgent();
        final List<String> targets = new ArrayList<>();
        for (String url : urls) {
            // Empty or null entries are skipped.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            targets.add(builder.build().toString());
        }
        // A list of only blank entries starts no thread at all.
        if (targets.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String target : targets) {
                    send(target, userAgent);
                }
            }
        }).start();
    }

    private static void send(String url, String userAgent) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // getResponseCode sends the request and waits for the status; the body is never read,
            // since the hit only needs the request to arrive.
            LogUtil.debug(TAG, "report " + url + " : " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            // Each send catches its own failure, so one failed hit is only logged and the loop
            // goes on with the next URL.
            LogUtil.error(TAG, "report " + url + " failed", e);
        }
    }
}
