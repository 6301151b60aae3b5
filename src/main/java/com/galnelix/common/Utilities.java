/*
 * Reads and writes three consent values in one private preferences file, and each getter has a
 * default for a missing key: false for the two flags and an empty string for the version. Writes
 * use apply, which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a save already sees the new value.
 */
package com.galnelix.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent answers, kept in the SDK's shared preferences.
 */
public class Utilities {

    /**
     * Renaming the file or a key leaves the earlier saved answers behind, and the getters then
     * return their defaults.
     */
    private static final String PREFERENCES = "adtoapp_preferences";
    private static final String CONSENT_DIALOG_IS_SHOWN = "consent_dialog_is_shown";
    private static final String CONSENT_USER_AGREE = "consent_user_agree";
    private static final String CONSENT_AGREE_VERSION = "consent_agree_version";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getConsentDialogIsShown(Context context) {
        return getPreferences(context).getBoolean(CONSENT_DIALOG_IS_SHOWN, false);
    }

    public static void saveConsentDialogIsShown(Context context, boolean isShown) {
        getPreferences(context).edit().putBoolean(CONSENT_DIALOG_IS_SHOWN, isShown).apply();
    }

    public static boolean getConsentUserAgree(Context context) {
        return getPreferences(context).getBoolean(CONSENT_USER_AGREE, false);
    }

    public static void saveConsentUserAgree(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(CONSENT_USER_AGREE, agree).apply();
    }

    /**
     * @return the app version the consent was saved for, or "" when it was never saved
     */
    public static String getConsentAgreeVersion(Context context) {
        return getPreferences(context).getString(CONSENT_AGREE_VERSION, "");
    }

    public static void saveConsentAgreeVersion(Context context, String version) {
        getPreferences(context).edit().putString(CONSENT_AGREE_VERSION, version).apply();
    }
}
