/*
 * Checks the GDPR consent dialog in two ways: through AdToAppUnity's initConsentDialog and then
 * showConsentDialog, and directly through the GdprConsentDialogWindow singleton. OnAgree and
 * OnDisagree calls are recorded in a list. The first show with no saved answer builds an
 * AlertDialog and stores the answer, which Utilities reads back. Later shows hand the saved answer
 * to the listener again without a dialog, until the app version passed in changes.
 * ShadowAlertDialog keeps the latest dialog across shows, so the tests reset it whenever they must
 * prove that no new dialog appeared.
 */
package com.galnelix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.galnelix.adtoappunitywrapper.AdToAppUnity;
import com.galnelix.common.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentDialogTest {

    /**
     * Answers in call order; comparing with List.of checks both their count and their order.
     */
    private final List<String> answers = new ArrayList<>();
    private final OnConsentDialogListener listener = new OnConsentDialogListener() {
        @Override
        public void OnAgree() {
            answers.add("agree");
        }

        @Override
        public void OnDisagree() {
            answers.add("disagree");
        }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void firstShowAsksThenTheSavedAnswerIsHandedOn() {
        AdToAppUnity.initConsentDialog(activity, listener);
        AdToAppUnity.showConsentDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the SDK's gdpr_text_description string resource, compared as plain text.
        assertEquals(activity.getString(com.galnelix.adtoappsdk.R.string.gdpr_text_description),
                shadowOf(dialog).getMessage().toString());

        // "more" opens the page about the GDPR and leaves the dialog up
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button's page opens as an activity intent on the application, read here from
        // the started-activity queue.
        Intent more = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://www.eugdpr.org/", more.getDataString());
        assertTrue(dialog.isShowing());

        // Agree calls OnAgree once and stores consent, which getConsentUserAgree reads back as
        // true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("agree"), answers);
        assertTrue(Utilities.getConsentUserAgree(activity));

        // Reset so that a null latest dialog below proves the second show built none.
        ShadowAlertDialog.reset();
        AdToAppUnity.initConsentDialog(activity, listener);
        // With a saved answer, show skips the dialog and calls OnAgree again straight away, giving
        // a second agree.
        AdToAppUnity.showConsentDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("agree", "agree"), answers);
    }

    @Test
    public void anUnansweredDialogIsAskedAgainAndAnAnsweredOneLetsTheActivityGo() {
        AdToAppUnity.initConsentDialog(activity, listener);
        AdToAppUnity.showConsentDialog();
        // A second show before any answer adds nothing to the answers.
        AdToAppUnity.showConsentDialog();
        // the app is killed before the user answers: the next start asks again
        ShadowAlertDialog.reset();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        AdToAppUnity.initConsentDialog(next.get(), listener);
        AdToAppUnity.showConsentDialog();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // None of the three unanswered shows called the listener, since nothing had been saved.
        assertEquals(List.of(), answers);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A weak reference lets the test see whether anything still holds the answered activity
        // once it is destroyed.
        WeakReference<Activity> answered = new WeakReference<>(next.get());
        next.pause().stop().destroy();
        next = null;
        // The shadow dialog lists keep the dialogs, which refer to the activity, so they are
        // cleared before collecting.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        System.gc();
        // The activity was collected, so after an answer the consent code keeps no strong
        // reference to it.
        assertNull(answered.get());
    }

    @Test
    public void aNewAppVersionAsksAgain() {
        // The window is a singleton; createDialog takes an app version, a page URL and the
        // listener, and show then decides whether to ask.
        GdprConsentDialogWindow window = GdprConsentDialogWindow.getInstance();
        window.createDialog(activity, "2.0", "https://example.org/gdpr", listener);
        window.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative means disagree: OnDisagree is called and consent is saved as false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("disagree"), answers);

        // same version: the saved answer, no dialog
        ShadowAlertDialog.reset();
        window.createDialog(activity, "2.0", "https://example.org/gdpr", listener);
        window.show();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The saved disagree is handed on again, so the listener hears it twice.
        assertEquals(List.of("disagree", "disagree"), answers);
        assertFalse(Utilities.getConsentUserAgree(activity));

        // new version: asked again
        window.createDialog(activity, "2.1", "https://example.org/gdpr", listener);
        window.show();
        // A version other than the saved one asks again, even though an answer exists.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The new version is stored as soon as the dialog is shown, before any answer.
        assertEquals("2.1", Utilities.getConsentAgreeVersion(activity));
    }
}
