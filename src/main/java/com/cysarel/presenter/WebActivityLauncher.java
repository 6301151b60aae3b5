/*
 * Starts the web activity for one ad by passing its tag as an intent extra; the new-task flag lets
 * a non-activity context, such as the application, start it.
 */
package com.cysarel.presenter;

import android.content.Context;
import android.content.Intent;

/**
 * Opens {@link WebActivity} for a loaded ad, named by its tracker tag.
 */
public class WebActivityLauncher {

    public static void launch(Context context, String tag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(BaseWebActivity.EXTRA_PARC, tag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
