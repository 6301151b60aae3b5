package com.galnelix.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;

import com.galnelix.adtoappsdk.R;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;

import java.lang.ref.WeakReference;

/**
 * Process-wide singleton that keeps the consent dialog built by createDialog until the user
 * answers it.
 */
public class GdprConsentDialogWindow {

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GdprConsentDialogWindow instance = null;

    /**
     * Held weakly so the singleton does not keep a finished activity alive.
     */
    private WeakReference<Activity> mActivity;
    private AlertDialog mGdprDialog;
    private OnConsentDialogListener mListener;

    public static GdprConsentDialogWindow getInstance() {
        if (instance == null) {
            synchronized (GdprConsentDialogWindow.class) {
                if (instance == null) {
                    instance = new GdprConsentDialogWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Shows user consent dialog which include gdpr information.
     *
     * This method is keeping track if dialog was already shown for some specific app users or not.
     * If dialog wasn't shown, dialog gonna be displayed.
     * Otherwise the listener is notified about the previously saved user choice.
     */
    public void show() {
        // CONTEXT VALIDATION
        Activity activity = mActivity.get();
        // show depends on createDialog having set mActivity first. A finishing activity cannot
        // host a dialog.
        if (activity == null || activity.isFinishing()) {
            AdsATALog.e("GDPR dialog shown failed! Activity is null or finishing!");
            return;
        }

        if (!Utilities.getConsentDialogIsShown(activity.getApplicationContext())) {
            // mGdprDialog exists only when createDialog found a new version or an unshown dialog.
            // If it is null, nothing is shown and the shown flag stays unset.
            // The flag is saved only when the user answers, so an unanswered dialog is shown again.
            if (mGdprDialog != null) {
                mGdprDialog.show();
            }
        } else {
            // DIALOG is already shown
            if (mListener != null) {
                // After the first display, every call reports the stored answer to the listener.
                if (Utilities.getConsentUserAgree(activity.getApplicationContext())) {
                    mListener.OnAgree();
                } else {
                    mListener.OnDisagree();
                }
            }
        }
    }

    /**
     * Creating gdpr dialog which gonna be display only if
     * there is a new version or the dialog wasn't shown for the current version yet.
     */
    public void createDialog(Activity activity, OnConsentDialogListener listener) {
        String urlAbout = activity.getString(R.string.url_about_gdpr);
        createDialog(activity, getAppVersion(activity), urlAbout, listener);
    }

    /**
     * Creates gdpr dialog for the given version and "more" url.
     *
     * @param appVersion version the consent is stored for; by default the app version name
     *                   or "1.0" when it can't be found
     */
    public void createDialog(Activity activity, String appVersion, String url, OnConsentDialogListener listener) {

        // The activity and listener are replaced on every call, even when no new dialog is built.
        mActivity = new WeakReference<>(activity);
        mListener = listener;
        Context context = activity.getApplicationContext();

        boolean dialogIsShown = Utilities.getConsentDialogIsShown(context);
        // isNewestVersion saves the version and clears the shown flag as side effects, so it must
        // stay the first operand. Otherwise an unshown dialog would skip the version update.
        if (isNewestVersion(context, appVersion) || !dialogIsShown) {

            /*
             * HERE CODE DESCRIPTED GDPR CONSENT DIALOG WHICH GONNA BE DISPLAYED
             */
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The dialog is not cancelable, so it closes only through yes or no. The listener is
            // notified first, then the answer and the shown flag are saved.
            mGdprDialog =
                    builder
                            .setMessage(activity.getString(R.string.gdpr_text_description))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(R.string.alert_dialog_yes), (dialog, which) -> {
                                if (listener != null) listener.OnAgree();
                                Utilities.saveConsentUserAgree(context, true);
                                Utilities.saveConsentDialogIsShown(context, true);
                            })
                            .setNegativeButton(activity.getString(R.string.alert_dialog_no), (dialog, which) -> {
                                if (listener != null) listener.OnDisagree();
                                Utilities.saveConsentUserAgree(context, false);
                                Utilities.saveConsentDialogIsShown(context, true);
                            })
                            .setNeutralButton(activity.getString(R.string.alert_dialog_more), ((dialog, which) -> {
                                // no implementation is needed because the show listener attaches
                                // a custom click listener to this button
                            }))
                            .create();

            // The neutral click handler is replaced after show, so tapping "more" opens the URL
            // without the default dismiss.
            mGdprDialog.setOnShowListener(dialog -> {
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(v -> {
                    openUrlAboutGdpr(context, url);
                });
            });
            // The answered dialog holds the activity, so the singleton lets go of it.
            mGdprDialog.setOnDismissListener(dialog -> mGdprDialog = null);
        }
    }

    /**
     * This will compare current shared preference version for specific user with new gdpr version
     * If they are not the same or empty it will return true otherwise false.
     */
    private boolean isNewestVersion(Context context, String appCurrentVersion) {
        String consentVersion = Utilities.getConsentAgreeVersion(context);
        // An empty stored version counts as new. Stored "2.0" with current "2.0" returns false.
        // Stored "2.0" with current "2.1" saves "2.1" and marks the dialog unshown.
        if (!consentVersion.isEmpty() && consentVersion.equals(appCurrentVersion)) {
            return false; // stored version is the same, nothing to update
        }
        Utilities.saveConsentAgreeVersion(context, appCurrentVersion); // replace consent version with newest one
        Utilities.saveConsentDialogIsShown(context, false); // set that dialog is not shown for specific version
        return true;
    }

    private static void openUrlAboutGdpr(Context context, String url) {
        Intent redirectToBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the intent is started from the application context, not
        // from an activity.
        redirectToBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(redirectToBrowserIntent);
    }

    private String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AdsATALog.e("GDPR current app version is not found, with exception: " + e.getCause());
        }
        // Fallback used when the package lookup fails, so consent is still tracked under a fixed
        // version.
        return "1.0";
    }
}
