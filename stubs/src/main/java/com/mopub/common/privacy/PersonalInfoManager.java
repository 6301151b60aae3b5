// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

/** GDPR applies only when forced (no location check here); consent starts UNKNOWN. */
public class PersonalInfoManager {
    private boolean mGdprApplies;
    private ConsentStatus mConsentStatus = ConsentStatus.UNKNOWN;

    public void forceGdprApplies() {
        mGdprApplies = true;
    }

    public boolean shouldShowConsentDialog() {
        return mGdprApplies && mConsentStatus == ConsentStatus.UNKNOWN;
    }

    /** Posts onConsentDialogLoaded; the dialog itself is never shown here. */
    public void loadConsentDialog(final ConsentDialogListener listener) {
        // Always loads; MoPub fetches the dialog and may report a load failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentDialogLoaded();
            }
        });
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return mConsentStatus;
    }

    /** The user's answer in the consent dialog. */
    private void changeConsentStateFromDialog(ConsentStatus status) {
        mConsentStatus = status;
    }
}
