/*
 * Interstitial provider for MoPub. init starts the MoPub SDK once with this class as its listener,
 * builds a MoPubInterstitial on the activity and requests a load. When the SDK reports it is
 * ready, the client's consent is applied and a load is requested again. Interstitial callbacks map
 * to the base's load, show, click and close reports, and each dismissal starts the next load.
 * Resume, pause and destroy are forwarded to MoPub once the provider is initialized; destroy also
 * drops the interstitial so the next init builds a new one.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ProviderMoPub
        extends InterstitialProviderBase
        implements SdkInitializationListener, MoPubInterstitial.InterstitialAdListener {

    /**
     * Tag for the consent logs.
     */
    private static final String TAG = "ProviderMoPub";

    /**
     * Built in init on the activity and set back to null on DESTROY.
     */
    private MoPubInterstitial mInterstitial;

    /**
     * Fetched in checkConsentState and used later by hookConsentState, once the consent dialog has
     * loaded.
     */
    @Nullable
    private PersonalInfoManager mPersonalInfoManager;

    /**
     * True only when the MoPub interstitial class can be loaded from the classpath.
     */
    public static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.mobileads.MoPubInterstitial");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public ProviderMoPub(
            String adType,
            Map<String, AdProviderDTO> providerDTOMap,
            InterstitialAdsManager interstitialAdsManager
    ) {
        super(adType, providerDTOMap, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity) {
        if (mInterstitial == null) {
            // The SDK is started with the application context, since false is passed as
            // isDynamicContext.
            initMoPub(activity, false);
            // The provider's app id serves as the MoPub ad unit id.
            mInterstitial = new MoPubInterstitial(activity, getProvider().getAppId());
            mInterstitial.setInterstitialAdListener(this);
        }

        // LOAD FIRST TIME NEXT
        loadAd();
    }

    protected void initMoPub(Activity activity, boolean isDynamicContext) {
        // The SDK is started only once; its completion arrives in onInitializationFinished.
        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration.Builder configBuilder =
                    new SdkConfiguration.Builder(getProvider().getAppId());

            SdkConfiguration config = configBuilder.build();
            // true passes the activity itself, false its application context.
            MoPub.initializeSdk(
                    isDynamicContext ? activity : activity.getApplicationContext(),
                    config,
                    this
            );
        }
    }

    /**
     * Applies the consent state given by the client to MoPub.
     * If MoPub would show its consent dialog, the consent is set from the client state instead.
     */
    private void checkConsentState() {
        // Without a "consent" parameter MoPub's own consent handling is left as it is.
        String targetingData =
                interstitialAdsManager.getAdToAppContext().getTargetingParam("consent");
        if (targetingData == null) {
            // Client doesn't specified consent state
            return;
        }

        // When MoPub returns no manager, no consent is changed.
        mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager == null) {
            return;
        }

        // Only "true", in any case, counts as agreement; e.g. "1" is taken as refusal.
        boolean agreedConsent = Boolean.parseBoolean(targetingData);

        // GDPR is forced only on agreement; on refusal MoPub still decides whether GDPR applies.
        if (agreedConsent) {
            // will force GDPR to be applied without geo location check
            mPersonalInfoManager.forceGdprApplies();
        }

        // no consent dialog is needed
        if (!mPersonalInfoManager.shouldShowConsentDialog()) {
            // MoPub has no dialog to show, so its stored consent is kept.
            return;
        }

        // Agreement maps to EXPLICIT_YES, anything else to EXPLICIT_NO.
        final ConsentStatus status =
                agreedConsent
                ? ConsentStatus.EXPLICIT_YES : ConsentStatus.EXPLICIT_NO;

        // The dialog is loaded but not shown; once loaded, the client's status is written in as
        // the dialog's answer, and a failed load is only logged.
        mPersonalInfoManager.loadConsentDialog(new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
                Log.d(TAG, "Consent dialog loaded! Change consent " + status);
                // Writes the client's status into the manager as the dialog's answer.
                hookConsentState(status);
            }

            @Override
            public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
                Log.d(TAG,
                        String.format("Consent dialog load failed! %s", moPubErrorCode));
            }
        });
    }

    /**
     * Needs mPersonalInfoManager to be set, so it is reached only from checkConsentState.
     */
    private void hookConsentState(@NonNull ConsentStatus state) {
        /*
         * The MoPub method changing consent from the dialog is not public, so it is called by reflection.
         */
        try {
            // getDeclaredMethod looks only at the manager's runtime class, so a method declared on
            // a superclass is not found; each reflective failure is logged and consent stays
            // unchanged.
            Method method = mPersonalInfoManager.getClass().getDeclaredMethod("changeConsentStateFromDialog", ConsentStatus.class);
            // The method is not public, so access must be opened before invoke.
            method.setAccessible(true);
            method.invoke(mPersonalInfoManager, state);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Change consent as dialog failed! No Such Method", e);
        } catch(IllegalAccessException e) {
            Log.e(TAG, "Change consent as dialog Access failed! ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Change consent as dialog Invocation failed!", e);
        }
    }

    protected void loadAd() {
        // Guarded because DESTROY sets the interstitial to null; the result comes back through
        // onInterstitialLoaded or onInterstitialFailed.
        if (mInterstitial != null) {
            AdsATALog.i("#PROVIDER =MoPub=(" + getAdType() + ") load ad.");
            mInterstitial.load();
        }
    }

    @Override
    public boolean isAvailable() {
        // The base check, an existing interstitial and MoPub's ready flag must all hold.
        return super.isAvailable()
                && mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void showAd() {
        // When no ad is ready, nothing is shown and no failure is reported.
        if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.show();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

        // Lifecycle events are ignored until the provider is initialized.
        if (initializationState == NOT_INITIALIZED) {
            return;
        }
        switch (action) {
            case RESUME:
                // Resume is forwarded to MoPub.
                MoPub.onResume(activity);
                break;
            case DESTROY:
                // Destroy is forwarded to MoPub before the interstitial is released.
                MoPub.onDestroy(activity);
                // The interstitial holds the activity: it is released, and the next init makes a
                // new one.
                if (mInterstitial != null) {
                    mInterstitial.destroy();
                    mInterstitial = null;
                }
                break;
            case PAUSE:
                // Pause is forwarded to MoPub.
                MoPub.onPause(activity);
                break;
        }
    }

    /**
     * MoPub callbacks
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A loaded interstitial is reported to the base as a load success.
        loadSuccess();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // The failure reason joins the numeric and named code, e.g. int code 3 named X gives "[3]
        // X".
        String errorCodeDescription =
                String.format("[%s] %s", errorCode.getIntCode(), errorCode.toString());
        loadFail(errorCodeDescription);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // A shown interstitial is reported to the base through showCall.
        showCall();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // Clicks are passed straight to the base.
        click();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Closing is reported first, then the next ad is loaded.
        close();
        loadAd();
    }

    /**
     * MoPub sdk callbacks below
     */
    @Override
    public void onInitializationFinished() {
        // Runs once MoPub has finished starting up, after initMoPub.
        AdsATALog.i("#PROVIDER =MoPub=(" + getAdType() + ") initialization finished!");
        // Consent is applied only after initialization, since it uses the SDK's personal info
        // manager.
        checkConsentState();
        // A load made before the SDK was initialized was refused, so it is made again.
        loadAd();
    }
}
