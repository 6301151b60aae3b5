// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

public class MoPub {
    private static boolean sInitialized;
    private static PersonalInfoManager sPersonalInfoManager;
    private static String sLastLifecycleCall;

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /** Posts the end of initialization: the SDK is initialized, then the listener hears it. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        // The configuration is ignored; MoPub initializes from its ad unit id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized) {
                    sInitialized = true;
                    sPersonalInfoManager = new PersonalInfoManager();
                }
                listener.onInitializationFinished();
            }
        });
    }

    /** Null until the SDK is initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    public static void onPause(Activity activity) {
        // Only recorded here; MoPub passes lifecycle calls on to its ad networks.
        sLastLifecycleCall = "onPause";
    }

    public static void onResume(Activity activity) {
        sLastLifecycleCall = "onResume";
    }

    public static void onDestroy(Activity activity) {
        sLastLifecycleCall = "onDestroy";
    }

    /** For tests: "onPause", "onResume" or "onDestroy", whichever came last; null when none did. */
    public static String getLastLifecycleCall() {
        return sLastLifecycleCall;
    }

    /**
     * For tests only: forgets this process's MoPub state (initialized flag, personal info manager,
     * lifecycle record, rewarded videos), since static state outlives a Robolectric test.
     */
    public static void resetForTests() {
        sInitialized = false;
        sPersonalInfoManager = null;
        sLastLifecycleCall = null;
        MoPubRewardedVideos.resetForTests();
    }
}
