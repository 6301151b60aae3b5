/*
 * Static wrapper over android.util.Log that logs under one tag; every method drops its message
 * until setEnabled(true) is called.
 */
package com.galnelix.logger;

import android.util.Log;

/**
 * The SDK's log, quiet until logging is switched on.
 */
public class AdsATALog {

    private static final String TAG = "AdToApp";

    /**
     * Static, so one setEnabled call switches logging for the whole process; callers still build
     * their message strings while it is off.
     */
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void i(String message) {
        if (sEnabled) Log.i(TAG, message);
    }

    public static void d(String message) {
        if (sEnabled) Log.d(TAG, message);
    }

    public static void w(String message) {
        if (sEnabled) Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        if (sEnabled) Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        if (sEnabled) Log.e(TAG, message);
    }
}
