/*
 * Robolectric tests for Locker, the keypad passcode screen. They cover first-time creation by
 * entering the code twice, the four-to-eight digit limit, starting over after a mismatch, login
 * with the recovery link that shows after wrong tries, and the reset through security questions.
 * The tap helper presses keypad buttons by their labels and then idles the looper, so each
 * assertion sees the finished result. The stored passcode lives under the "Password" key of the
 * app preferences and the answers in the securityAnswers preferences. Tests that need an existing
 * passcode or answers write them before building Locker, because the screen's mode is set when it
 * starts.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.securityAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Creating a passcode, logging in, and the forgotten-passcode reset. */
@RunWith(RobolectricTestRunner.class)
public class LockerTest {

    /** Taps the keypad keys: each digit of a digit string, or a key label such as "Del" or "Ok". */
    static void tap(Locker locker, String... keys) {
        // The keypad is a GridView whose children each hold one button_pass button.
        GridView grid = locker.findViewById(R.id.grid2);
        for (String key : keys) {
            // A digit string is split into single characters, so "1234" presses 1, 2, 3 and 4; any
            // other key such as "Del" or "Ok" is matched whole.
            for (String label : key.matches("\\d+") ? key.split("") : new String[]{key}) {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    Button button = grid.getChildAt(i).findViewById(R.id.button_pass);
                    // Each grid child is checked, and every button whose text equals the label is
                    // clicked.
                    if (button.getText().toString().equals(label)) {
                        button.performClick();
                    }
                }
            }
        }
        // One idle after all keys, so toasts, hints and started activities are in place before the
        // caller asserts.
        idle();
    }

    private static String hint(Locker locker) {
        // The hint on the entry field shows which step the screen is at, such as creating,
        // re-entering or logging in.
        return ((EditText) locker.findViewById(R.id.editText2)).getHint().toString();
    }

    private static String nextStarted(Locker locker) {
        Intent next = shadowOf(locker).getNextStartedActivity();
        // Null means Locker started nothing, for example after a wrong passcode.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstPasscodeEnteredTwiceIsStoredAndOpensMain() {
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        // With no "Password" stored, Locker opens in create mode.
        assertEquals(locker.getString(R.string.create_password), hint(locker));

        tap(locker, "1234", "Ok");
        // The first entry is not saved yet; the hint asks for the same code again.
        assertEquals(locker.getString(R.string.ReEnter_Passcode), hint(locker));
        tap(locker, "1234", "Ok");

        // Only after the second matching entry is the code stored as a plain string and
        // MainActivity started.
        assertEquals("1234", appPreferences().getString("Password", null));
        assertEquals(MainActivity.class.getName(), nextStarted(locker));
    }

    @Test
    public void passcodeMustHaveFourToEightDigits() {
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        // Three digits are refused with the password_short toast.
        tap(locker, "123", "Ok");
        assertEquals(locker.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());
        tap(locker, "123456789", "Ok");
        // Nine digits give a second toast, and after it the field is cleared.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", ((EditText) locker.findViewById(R.id.editText2)).getText().toString());

        // Eight digits entered twice are accepted with no new toast, so 4 to 8 digits is the
        // accepted range.
        tap(locker, "12345678", "Ok", "12345678", "Ok");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("12345678", appPreferences().getString("Password", null));
    }

    @Test
    public void mismatchedSecondEntryStartsOverAndDelRemovesLastDigit() {
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        tap(locker, "1234", "Ok", "4321", "Ok");
        // A different second entry shows Password_Mismatch as the hint, saves nothing and starts
        // no screen.
        assertEquals(locker.getString(R.string.Password_Mismatch), hint(locker));
        assertNull(appPreferences().getString("Password", null));
        assertNull(nextStarted(locker));

        // Starts over: the next entry is a first entry again, and Del takes back the last digit.
        tap(locker, "56789", "Del", "Ok", "5678", "Ok");
        // "56789" with Del gives "5678" as the new first entry, and the matching "5678" confirms
        // it.
        assertEquals("5678", appPreferences().getString("Password", null));
        assertEquals(MainActivity.class.getName(), nextStarted(locker));
    }

    @Test
    public void loginRightPasscodeOpensMainWrongOnesShowToastThenRecoveryLink() {
        // Written before Locker is built, so it opens in login mode.
        appPreferences().edit().putString("Password", "2468").commit();
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        View recovery = locker.findViewById(R.id.recovery);
        assertEquals(locker.getString(R.string.Enter_Password), hint(locker));

        tap(locker, "Ok");
        // Ok with an empty field only shows Enter_Passcode_First.
        assertEquals(locker.getString(R.string.Enter_Passcode_First), ShadowToast.getTextOfLatestToast());

        tap(locker, "1111", "Ok");
        assertEquals(locker.getString(R.string.Password_Mismatch), ShadowToast.getTextOfLatestToast());
        // After one wrong passcode the recovery link is still hidden.
        assertEquals(View.GONE, recovery.getVisibility());
        tap(locker, "2222", "Ok");
        assertEquals(View.VISIBLE, recovery.getVisibility());
        // The count is 2, the empty-entry toast and the first mismatch, so the second wrong
        // passcode shows the recovery link instead of another toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(nextStarted(locker));

        // "24689" with Del leaves "2468", the stored code, and MainActivity starts.
        tap(locker, "24689", "Del", "Ok");
        assertEquals(MainActivity.class.getName(), nextStarted(locker));
    }

    /** Logs in wrong twice and taps the recovery link that then shows. */
    private static MaterialDialog openRecovery(Locker locker) {
        // Two wrong entries are what makes the recovery link visible.
        tap(locker, "1111", "Ok", "1111", "Ok");
        locker.findViewById(R.id.recovery).performClick();
        idle();
        // The link opens a MaterialDialog, the latest one Robolectric recorded.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void forgotPasscodeWithoutAnswersShowsNotSetDialog() {
        appPreferences().edit().putString("Password", "2468").commit();
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        MaterialDialog dialog = openRecovery(locker);
        // With no answers stored, the dialog's title says they were never set.
        assertEquals(locker.getString(R.string.security_answers_not_set_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Closing that dialog leaves the stored passcode as it was.
        assertEquals("2468", appPreferences().getString("Password", null));
    }

    @Test
    public void forgotPasscodeRightAnswersResetPasscodeWrongOnesDoNot() {
        appPreferences().edit().putString("Password", "2468").commit();
        String[] answers = {"Rex", "Paris", "Smith", "Oakwood", "Dune"};
        SharedPreferences.Editor editor = securityAnswers().edit();
        // Answers are stored under answer_0 to answer_4, so answer i belongs to the security_q_i
        // string listed below.
        for (int i = 0; i < answers.length; i++) editor.putString("answer_" + i, answers[i]);
        editor.commit();
        Locker locker = Robolectric.buildActivity(Locker.class).setup().get();
        List<String> questions = Arrays.asList(locker.getString(R.string.security_q_0), locker.getString(R.string.security_q_1),
                locker.getString(R.string.security_q_2), locker.getString(R.string.security_q_3), locker.getString(R.string.security_q_4));

        MaterialDialog dialog = openRecovery(locker);
        View custom = dialog.getCustomView();
        // The dialog shows two of the five questions; mapping each shown text back to its index
        // finds the right answer without assuming which two were chosen.
        int q1 = questions.indexOf(((TextView) custom.findViewById(R.id.tvQuestion1)).getText().toString());
        int q2 = questions.indexOf(((TextView) custom.findViewById(R.id.tvQuestion2)).getText().toString());
        // Both shown texts must be known questions, and they must differ.
        assertTrue(q1 >= 0 && q2 >= 0 && q1 != q2);

        ((EditText) custom.findViewById(R.id.etAnswer1)).setText(answers[q1]);
        ((EditText) custom.findViewById(R.id.etAnswer2)).setText(answers[q1]);
        // Both fields hold the answer to the first question; since the five answers differ, the
        // second is wrong.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(locker.getString(R.string.security_verify_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong answer only shows a toast; the passcode and the dialog stay.
        assertEquals("2468", appPreferences().getString("Password", null));

        // Answers are checked without case and surrounding blanks.
        ((EditText) custom.findViewById(R.id.etAnswer2)).setText(" " + answers[q2].toUpperCase() + " ");
        // Now both answers match: the first as typed, the second padded and in upper case.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A correct reset removes the stored passcode rather than setting a new one.
        assertNull(appPreferences().getString("Password", null));
        assertTrue(locker.isFinishing());
        // The security answers are cleared along with it.
        assertTrue(securityAnswers().getAll().isEmpty());
        // Locker finishes and starts a new Locker.
        assertEquals(Locker.class.getName(), nextStarted(locker));

        Locker created = Robolectric.buildActivity(Locker.class).setup().get();
        // With no passcode stored, a fresh Locker is back in create mode.
        assertEquals(locker.getString(R.string.create_password), hint(created));
    }
}
