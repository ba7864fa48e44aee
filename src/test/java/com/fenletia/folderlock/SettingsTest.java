/*
 * Exercises Settings and SecurityQuestionsActivity through clicks on their views, the Intent each
 * click records, and the toasts and preferences that follow. follow chains screens: it clicks a
 * view, checks which activity was started, then builds that activity from the same Intent so its
 * extras arrive. fillAndSave types answers into the five answer fields and presses Save. Each test
 * first stores what it needs, such as a passcode, and then reads the stored preferences back to
 * check the result.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static com.fenletia.TestSupport.securityAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the security questions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The answer fields in question order. fillAndSave puts texts[i] into ANSWERS[i], so it takes
     * at most five texts.
     */
    private static final int[] ANSWERS = {R.id.etA1, R.id.etA2, R.id.etA3, R.id.etA4, R.id.etA5};
    private Application app;

    @Before
    public void setUp() {
        // Set again before each test, because each test runs in its own Robolectric application.
        app = RuntimeEnvironment.getApplication();
    }

    /** Clicks a view and builds the activity that the click started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
        // If the click starts nothing, next is null and the test fails on the following line.
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The Intent that was actually started is passed to buildActivity, so the new screen gets
        // the extras Settings put on it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Only as many fields are filled as texts are given; the other fields keep what they held.
     */
    private static void fillAndSave(Activity questions, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((EditText) questions.findViewById(ANSWERS[i])).setText(texts[i]);
        }
        questions.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void changePasscodeStoresTheNewOneAndReturns() {
        // A passcode is stored first, so the change flow starts from an existing one.
        appPreferences().edit().putString("Password", "1234").commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        Locker locker = follow(settings, R.id.btnChangePassword, Locker.class);
        assertEquals(locker.getString(R.string.enter_new_password),
                ((EditText) locker.findViewById(R.id.editText2)).getHint().toString());
        // The new code is entered twice, once to set it and once to confirm it, and each entry
        // ends with Ok.
        LockerTest.tap(locker, "5678", "Ok", "5678", "Ok");

        assertEquals("5678", appPreferences().getString("Password", null));
        assertTrue(locker.isFinishing());
        // Locker finishes and starts nothing, so control goes back to Settings.
        assertNull(shadowOf(locker).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStoreAndStoresShowLocker() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.btnRateApp).performClick();
        // Without checkActivities, Robolectric records the store Intent even though no app handles
        // it.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // The rate click also stores show_locker as true.
        assertTrue(appPreferences().getBoolean("show_locker", false));

        // With no store app, a toast says so.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.btnRateApp).performClick();
        assertEquals(settings.getString(R.string.google_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityAnswersAreSavedShownAgainAndTheStatusLineFollows() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        TextView status = settings.findViewById(R.id.securityQuestionsStatus);
        // Nothing is saved yet, so the status line reads not set.
        assertEquals(settings.getString(R.string.security_questions_status_not_set), status.getText().toString());

        SecurityQuestionsActivity questions = follow(settings, R.id.btnSecurityQuestions, SecurityQuestionsActivity.class);
        fillAndSave(questions, "Rex", "Paris", "Blue", "Smith", "Pizza");
        assertEquals(questions.getString(R.string.security_questions_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(questions.isFinishing());

        // A pause and resume cycle is what makes Settings show the new status line.
        controller.pause().resume();
        assertEquals(settings.getString(R.string.security_questions_status_set), status.getText().toString());

        // On reopening, the screen shows the stored answers in their fields, in the same order.
        SecurityQuestionsActivity reopened = follow(settings, R.id.btnSecurityQuestions, SecurityQuestionsActivity.class);
        String[] expected = {"Rex", "Paris", "Blue", "Smith", "Pizza"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], ((EditText) reopened.findViewById(ANSWERS[i])).getText().toString());
        }
    }

    @Test
    public void aBlankAnswerSavesNothing() {
        SecurityQuestionsActivity questions = Robolectric.buildActivity(SecurityQuestionsActivity.class).setup().get();
        fillAndSave(questions, "Rex", "Paris", "  ", "Smith", "Pizza");
        assertEquals(questions.getString(R.string.security_questions_fill_all), ShadowToast.getTextOfLatestToast());
        // A blank or whitespace-only answer is refused: a toast appears, the screen stays open,
        // and nothing is written.
        assertFalse(questions.isFinishing());
        assertTrue(securityAnswers().getAll().isEmpty());

        // Saved answers stay as they were.
        fillAndSave(questions, "Rex", "Paris", "Blue", "Smith", "Pizza");
        SecurityQuestionsActivity again = Robolectric.buildActivity(SecurityQuestionsActivity.class).setup().get();
        // The empty fifth answer is refused, so the stored answer_0 to answer_4 keep the first
        // full set.
        fillAndSave(again, "Max", "Rome", "Red", "Jones", "");
        assertEquals(again.getString(R.string.security_questions_fill_all), ShadowToast.getTextOfLatestToast());
        assertEquals("Rex", securityAnswers().getString("answer_0", null));
        assertEquals("Pizza", securityAnswers().getString("answer_4", null));
    }
}
