/*
 * Wraps android.util.Log so that debug and error messages are dropped while debugEnabled is false,
 * its default.
 */
package com.cysarel.util;

import android.util.Log;

/**
 * The playable-ads SDK's log, quiet unless {@link #debugEnabled}.
 */
public class LogUtil {
    /**
     * Public and mutable, so any code can switch logging on or off.
     */
    public static boolean debugEnabled = false;

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            Log.e(tag, message, throwable);
        }
    }
}
