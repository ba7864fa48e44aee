/*
 * Runs a numeric passcode screen in one of two modes picked in onCreate: Login when
 * "app_preference" holds a "Password", Register when it holds none or the intent has a
 * "change_pass" extra. MyAdapter builds a twelve-key grid whose click handlers append digits to
 * enteredText, mirror them into passwordField and branch on Type. Login compares the field with
 * the stored code and opens MainActivity on a match; Register takes 4 to 8 digits, asks for them
 * again and saves them when both entries agree. Two correct security answers wipe the stored code
 * and restart this screen.
 */
package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.fenletia.utils.AsteriskPasswordTransformationMethod;
import com.fenletia.utils.SecurityQuestionsHelper;

import java.util.Objects;

public class Locker extends AppCompatActivity {

    /**
     * Key labels in grid order; the adapter position indexes this array, so position 9 is Del and
     * position 11 is Ok, the key that getView colors.
     */
    static final String[] numbers = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "Del", "0", "Ok"
    };
    /** Extra passed when this activity is opened for re-authentication. */
    public static final String EXTRA_REAUTH = "reauth";
    /**
     * In Login mode holds the latest attempt; in Register mode holds the first entry, which the
     * confirming Ok compares against confirmPassword.
     */
    String password;
    String confirmPassword;
    /**
     * Non-null only when the launching intent had a "change_pass" extra; it forces Register mode
     * and makes a confirmed save finish this activity instead of opening MainActivity.
     */
    String change_pass;
    /**
     * Either "Register" or "Login"; set in onCreate and read by every key click to pick its
     * branch.
     */
    String Type;
    /**
     * Stored passcode, assigned only in Login mode.
     */
    String app_password;
    RelativeLayout pass_recovery;
    EditText passwordField;
    GridView gridView;
    /**
     * Digits typed so far; each key rewrites passwordField from it, and every reset clears both
     * together.
     */
    String enteredText = "";
    /**
     * Failed Login attempts, never reset in this activity; only the second failure shows the
     * recovery link instead of the mismatch toast.
     */
    int no_of_attempts;
    /** When > 0, first entry captured for create/change flow; next Ok completes. */
    int reenterMode = 0;

    /**
     * Same edge-to-edge setup as LaunchFirst, applied to this activity's layout and root view.
     */
    private void initFullScreen() {
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_locker);

        // Status bar appearance (older versions: clear the light status bar flag)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

        // Apply system bar insets as root padding (bottom kept as is)
        View root = findViewById(R.id.root_locker_activity);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(sb.left, sb.top, sb.right, v.getPaddingBottom());
            return insets;
        });

        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try { win.setStatusBarContrastEnforced(false); } catch (Throwable t) {}
            try { win.setNavigationBarContrastEnforced(false); } catch (Throwable t) {}
        }

        // Bottom dynamic bar
        View dyn = findViewById(R.id.bottom_inset_view);
        ViewCompat.setOnApplyWindowInsetsListener(dyn, this::applyHeightInsets);
    }

    WindowInsetsCompat applyHeightInsets(View v, WindowInsetsCompat insets) {
        Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = sb.bottom;
        v.setLayoutParams(lp);
        // Unlike LaunchFirst, the bottom filler uses colorPrimaryDark; its height is again the
        // bottom system bar inset.
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        return insets;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();

        gridView = findViewById(R.id.grid2);
        passwordField = findViewById(R.id.editText2);

        passwordField.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        pass_recovery = findViewById(R.id.recovery);

        String create_text = getResources().getString(R.string.create_password);
        String new_password = getResources().getString(R.string.enter_new_password);
        String enter_password = getResources().getString(R.string.Enter_Password);

        Intent intent = getIntent();
        change_pass = intent.getStringExtra("change_pass");

        SharedPreferences settings_pass = getSharedPreferences("app_preference", MODE_PRIVATE);

        // "0" marks that no passcode is stored; a real passcode cannot be "0", because Register
        // only accepts 4 to 8 digits.
        String value = settings_pass.getString("Password", "0");

        if (value.equalsIgnoreCase("0")) {
            Type = "Register";
            passwordField.setHint(create_text);
        } else {
            Type = "Login";
            app_password = value;
            passwordField.setHint(enter_password);
        }

        // A change request overrides Login even when a passcode is already stored, so the new one
        // is set without entering the old one.
        if (change_pass != null) {
            Type = "Register";
            passwordField.setHint(new_password);
        }

        // One grid cell per label, twelve in all.
        MyAdapter adapter = new MyAdapter(numbers.length);
        gridView.setAdapter(adapter);

        pass_recovery.setOnClickListener(v -> handleForgotPasscode());
    }

    void handleForgotPasscode() {
        SecurityQuestionsHelper helper = new SecurityQuestionsHelper(this);
        // Without saved answers there is nothing to verify, so only an explanatory dialog is
        // shown.
        if (!helper.areAnswersSet()) {
            showSecurityAnswersNotSetDialog();
            return;
        }
        showSecurityVerifyDialog(helper);
    }

    private void showSecurityAnswersNotSetDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.security_answers_not_set_title)
                .content(R.string.security_answers_not_set_msg)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.colorPrimaryDark)
                .build();
        // Replacing the positive button's listener means the dialog closes only through this
        // explicit dismiss.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Indices returned by pickTwoRandomQuestionIndices address this array, so they must fall in 0
     * to 4.
     */
    private static final int[] QUESTION_STRING_IDS = {
            R.string.security_q_0,
            R.string.security_q_1,
            R.string.security_q_2,
            R.string.security_q_3,
            R.string.security_q_4
    };

    private void showSecurityVerifyDialog(SecurityQuestionsHelper helper) {
        // The two indices are picked once per dialog and used both for the shown questions and for
        // checking the answers, so each question stays paired with its answer.
        int[] picked = SecurityQuestionsHelper.pickTwoRandomQuestionIndices();
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.security_verify_title)
                .customView(R.layout.dialog_security_verify, true)
                .positiveText(R.string.security_verify_submit)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeColorRes(R.color.colorPrimary)
                .build();

        View custom = dialog.getCustomView();
        TextView tvQ1 = custom.findViewById(R.id.tvQuestion1);
        TextView tvQ2 = custom.findViewById(R.id.tvQuestion2);
        tvQ1.setText(getString(QUESTION_STRING_IDS[picked[0]]));
        tvQ2.setText(getString(QUESTION_STRING_IDS[picked[1]]));

        TextInputEditText etAnswer1 = custom.findViewById(R.id.etAnswer1);
        TextInputEditText etAnswer2 = custom.findViewById(R.id.etAnswer2);

        // Overriding the button keeps the dialog open on a wrong answer so the user can retry; it
        // closes and resets only when both answers verify.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
            // A null Editable is treated as an empty answer.
            String answer1 = etAnswer1.getText() != null ? etAnswer1.getText().toString() : "";
            String answer2 = etAnswer2.getText() != null ? etAnswer2.getText().toString() : "";
            boolean answer1Correct = helper.verifyAnswer(picked[0], answer1);
            boolean answer2Correct = helper.verifyAnswer(picked[1], answer2);
            if (answer1Correct && answer2Correct) {
                dialog.dismiss();
                performResetApp();
            } else {
                Toast.makeText(this, R.string.security_verify_wrong, Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    private void performResetApp() {
        // Removing "Password" makes the next onCreate read the "0" default and enter Register
        // mode; the "Email" entry and the security answers are cleared as well.
        getSharedPreferences("app_preference", MODE_PRIVATE).edit().remove("Password").apply();
        getSharedPreferences("Email", MODE_PRIVATE).edit().remove("mail").apply();
        new SecurityQuestionsHelper(this).clearAll();
        Intent intent = new Intent(Locker.this, Locker.class);
        // CLEAR_TASK together with NEW_TASK drops the current task's activities, so the restarted
        // Locker is the only screen left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Type", "Register");
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

        }

        // Back finishes the activity and is reported as handled; any other key falls through to
        // the default handling.
        return keycode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keycode, e);
    }

    //This is the adapter that makes the button list for password keypad//
    public class MyAdapter extends BaseAdapter {

        /**
         * Number of cells, passed in as numbers.length.
         */
        int count;
        public MyAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            Button but_pass;
        }

        /**
         * Overwritten on every getView; the click listener captures the position parameter
         * instead, so it does not depend on this field.
         */
        int pos;

        /**
         * Initialized when the adapter is constructed in onCreate, where the activity can already
         * supply the system service.
         */
        LayoutInflater minflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            pos = position;
            ViewHolder numberholder;
            View vnumber = convertView;
            // A recycled cell already holds its button in the tag, so inflation and lookup happen
            // only for new cells.
            if(vnumber == null) {
                numberholder = new ViewHolder();
                vnumber = minflator.inflate(R.layout.button_row,null);
                numberholder.but_pass = vnumber.findViewById(R.id.button_pass);
                vnumber.setTag(numberholder);
            } else {
                numberholder = (ViewHolder) vnumber.getTag();
            }
            numberholder.but_pass.setText(numbers[pos]);
            if (position==11) numberholder.but_pass.setBackgroundColor(Color.parseColor("#f7cd23"));

            // The listener is set again on each bind so that a recycled button acts for the label
            // at its current position.
            numberholder.but_pass.setOnClickListener(view -> {
                        if (Type.equalsIgnoreCase("Login")) {
                            if(Objects.equals(numbers[position], "Ok")) {
                                // Reads the field, which holds the same digits as enteredText.
                                password = passwordField.getText().toString();

                                if(password.isEmpty()) {
                                    Toast.makeText(Locker.this, getResources().getString(R.string.Enter_Passcode_First), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    if (app_password.equals(password)) {
                                        // Only the re-authentication path finishes this activity
                                        // after opening MainActivity; the normal path leaves it in
                                        // place.
                                        boolean isReauth = getIntent().getBooleanExtra(Locker.EXTRA_REAUTH, false);
                                        if (isReauth) {
                                            Intent i = new Intent(Locker.this, MainActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            overridePendingTransition(0, 0);
                                            finish();
                                        } else {
                                            Intent i = new Intent(Locker.this, MainActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            overridePendingTransition(0, 0);
                                        }
                                    } else {

                                        // E.g. the first failure makes the count 1 and shows the
                                        // toast, the second makes it 2 and reveals the recovery
                                        // link with no toast, and the third and later show the
                                        // toast again.
                                        no_of_attempts++;
                                        if (no_of_attempts == 2)
                                            pass_recovery.setVisibility(View.VISIBLE);
                                        else {
                                            Toast mismatch_Popup = Toast.makeText(Locker.this, getResources().getString(R.string.Password_Mismatch), Toast.LENGTH_SHORT);
                                            mismatch_Popup.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                            mismatch_Popup.show();
                                        }
                                        // Clearing both the field and the buffer starts the next
                                        // attempt from empty.
                                        passwordField.setText("");
                                        enteredText = "";
                                    }
                                }

                            }
                            else if(Objects.equals(numbers[position], "Del")) {
                                // The emptiness check keeps substring from being called with an
                                // end index of -1.
                                if (!enteredText.isEmpty()) {
                                    enteredText = enteredText.substring(0, enteredText.length()-1);
                                    passwordField.setText(enteredText);
                                }
                            }
                            else {
                                // Digits are appended with no length limit while logging in.
                                enteredText = enteredText.concat(numbers[position]);
                                passwordField.setText(enteredText);
                            }
                        }
                        else {

                            // Remove last character from input
                            if(Objects.equals(numbers[position], "Del")) {
                                if (!enteredText.isEmpty()) {
                                    enteredText = enteredText.substring(0, enteredText.length()-1);
                                    passwordField.setText(enteredText);
                                }
                            }

                            // RE_entering the password for registration purpose
                            else if(Objects.equals(numbers[position], "Ok")) {
                                // reenterMode 1 means the first entry already sits in password and
                                // this Ok confirms it.
                                if (reenterMode == 1) {
                                    confirmPassword = passwordField.getText().toString();
                                    if(password.equals(confirmPassword)) {
                                        SharedPreferences settings = getSharedPreferences("app_preference", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        // Storing the password
                                        editor.putString("Password",password);
                                        // apply() writes asynchronously; the stored value is what
                                        // the next onCreate reads to choose Login mode.
                                        editor.apply();
                                        System.out.println("Shared Preference Created");

                                        // First-time registration continues to MainActivity; a
                                        // change request just returns to the caller.
                                        if(change_pass == null) {
                                            Intent i = new Intent(Locker.this, MainActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            overridePendingTransition(0,0);
                                        }
                                        else finish();
                                    }
                                    else {
                                        String mismatchText = getResources().getString(R.string.Password_Mismatch);
                                        passwordField.setHint(mismatchText);
                                        passwordField.setText("");
                                        // Back to the first-entry stage, so the next Ok takes a
                                        // fresh first entry and overwrites password.
                                        reenterMode = 0;
                                        enteredText = "";
                                    }
                                }
                                else {
                                    password=passwordField.getText().toString();
                                    // Accepts 4 to 8 digits: "123" is rejected with the
                                    // short-password toast, "12345678" passes, and "123456789" is
                                    // rejected too.
                                    if(3 < password.length() && password.length() < 9) {
                                        passwordField.setText("");
                                        String reenter = getResources().getString(R.string.ReEnter_Passcode);
                                        passwordField.setHint(reenter);
                                        enteredText = "";
                                        reenterMode = 1;
                                    }
                                    else {
                                        // The hint shows the re-enter text, but reenterMode stays
                                        // 0, so the next Ok still counts as a first entry.
                                        String reenter_passcode = getResources().getString(R.string.ReEnter_Passcode);
                                        passwordField.setHint(reenter_passcode);
                                        Toast.makeText(Locker.this,getResources().getString(R.string.password_short),Toast.LENGTH_SHORT).show();
                                        passwordField.setText("");
                                        enteredText = "";
                                    }
                                }
                            }

                            else {
                                // Register input is not capped while typing; its length is checked
                                // only when Ok is pressed.
                                enteredText = enteredText.concat(numbers[position]);
                                passwordField.setText(enteredText);
                            }
                        }
                    }
            );
            return vnumber;
        }
    }

    @Override
    public void onPause() {
        // Only delegates to the superclass; no state is saved when the activity pauses.
        super.onPause();
    }

}
