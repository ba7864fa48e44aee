/*
 * Lets the user enter and store answers to five security questions. onCreate binds each answer
 * field in ANSWER_IDS order, pre-fills it with the helper's stored answer for the same index, and
 * wires the save button. Saving reads every field, rejects the whole set if any answer is blank,
 * then passes the array to the helper and closes the screen. The index i ties together field,
 * stored answer and array slot.
 */
package com.fenletia.folderlock;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.fenletia.utils.SecurityQuestionsHelper;

import java.util.Objects;

public class SecurityQuestionsActivity extends AppCompatActivity {
    /**
     * An entry's position here is the index passed to getAnswer and the array slot passed to
     * saveAllAnswers, so reordering would load and save answers under different questions.
     */
    private static final int[] ANSWER_IDS = {R.id.etA1, R.id.etA2, R.id.etA3, R.id.etA4, R.id.etA5};
    private TextInputEditText[] answerFields;
    private SecurityQuestionsHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_security_questions);
        // initWindowInsets looks up the root view by id, so it must run after setContentView.
        initWindowInsets();
        this.helper = new SecurityQuestionsHelper(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.security_questions_title);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The hard-coded 5 here and in the loops must match the length of ANSWER_IDS.
        this.answerFields = new TextInputEditText[5];
        for (int i = 0; i < 5; i++) {
            this.answerFields[i] = findViewById(ANSWER_IDS[i]);
            String existing = this.helper.getAnswer(i);
            // getAnswer must not return null, since isEmpty is called on its result; an empty
            // stored answer leaves the field untouched.
            if (!existing.isEmpty()) {
                this.answerFields[i].setText(existing);
            }
        }
        ((MaterialButton) findViewById(R.id.btnSave)).setOnClickListener(this::onSaveClick);
    }

    private void initWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // Passing 0 with the light-status-bars mask clears that flag, so status bar icons
                // are drawn in their light form.
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
        View rootLayout = findViewById(R.id.root_security_questions);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, SecurityQuestionsActivity::applyInsets);
    }

    // Pads the root for the system bars on the left, top and right; the bottom padding is kept.
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, view.getPaddingBottom());
        return windowInsets;
    }

    void onSaveClick(View view) {
        saveAnswers();
    }

    private void saveAnswers() {
        hideKeyboard();
        String[] answers = new String[5];
        for (int i = 0; i < 5; i++) {
            // A null Editable becomes an empty string, which the blank check below then rejects.
            answers[i] = this.answerFields[i].getText() != null ? this.answerFields[i].getText().toString() : "";
        }
        // Nothing is saved unless all five answers are non-blank, so a partial set is never
        // stored. Whitespace-only answers are rejected, and saveAllAnswers trims the accepted ones.
        for (int i = 0; i < 5; i++) {
            if (answers[i].trim().isEmpty()) {
                // The screen stays open so the user can finish filling in
                // the answers.
                Toast.makeText(this, R.string.security_questions_fill_all, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        this.helper.saveAllAnswers(answers);
        Toast.makeText(this, R.string.security_questions_saved, Toast.LENGTH_SHORT).show();
        // The screen closes only after a successful save.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; it closes the screen without saving.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    private void hideKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the keyboard is hidden only
        // when some view has focus, because the window token comes from that view.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
