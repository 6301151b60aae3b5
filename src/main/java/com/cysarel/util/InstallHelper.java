/*
 * Opens a primary URL, or else a fallback, as ACTION_VIEW intents, starting the first one that
 * some installed activity can handle.
 */
package com.cysarel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens where an install leads (app market, app page, download).
 */
public class InstallHelper {

    /**
     * Opens {@code url}, else {@code fallbackUrl}: the first that an activity takes.
     *
     * @return false when neither could be opened
     */
    public static boolean open(Context context, String url, String fallbackUrl) {
        // The || short-circuits, so the fallback is only tried when the first URL is empty or no
        // activity resolves it.
        return view(context, url) || view(context, fallbackUrl);
    }

    private static boolean view(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app handles the URL.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
