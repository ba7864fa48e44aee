/*
 * Settings screen with three buttons, each wired to a SettingsClickListener carrying code 0, 1 or
 * 2 (change password, rate app, security questions). The public static methods let that listener
 * reach the private handlers. A status line shows whether security answers are stored, set at
 * creation and rechecked on every resume so it reflects edits made in SecurityQuestionsActivity.
 * Change password opens Locker with extras Type=Register and change_pass=change. Rate app records
 * show_locker=true and opens the store page, showing a toast if that fails.
 */
package com.fenletia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.fenletia.folderlock.Locker;
import com.fenletia.folderlock.R;
import com.fenletia.folderlock.SecurityQuestionsActivity;
import com.fenletia.utils.SecurityQuestionsHelper;

public class SettingsFragment extends Fragment {

    public static void onRateAppClick(SettingsFragment fragment, View view) {
        fragment.playStoreClicked(view);
    }

    public static void onChangePasswordClick(SettingsFragment fragment, View view) {
        fragment.lockerClicked(view);
    }

    public static void onSecurityQuestionsClick(SettingsFragment fragment, View view) {
        fragment.securityQuestionsClicked(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        MaterialButton btnChangePassword = view.findViewById(R.id.btnChangePassword);
        MaterialButton btnRateApp = view.findViewById(R.id.btnRateApp);
        MaterialButton btnSecurityQuestions = view.findViewById(R.id.btnSecurityQuestions);
        TextView txtSecurityQuestionsStatus = view.findViewById(R.id.securityQuestionsStatus);
        btnChangePassword.setOnClickListener(new SettingsClickListener(this, 0));
        btnRateApp.setOnClickListener(new SettingsClickListener(this, 1));
        btnSecurityQuestions.setOnClickListener(new SettingsClickListener(this, 2));
        // The status is filled in right away because onResume may run before the view is fully
        // reachable through getView.
        updateSecurityQuestionsStatus(txtSecurityQuestionsStatus);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null once the view is destroyed, and the layout may lack the status id, so
        // either case skips the refresh.
        View view = getView();
        if (view == null) {
            return;
        }
        TextView txtSecurityQuestionsStatus = view.findViewById(R.id.securityQuestionsStatus);
        if (txtSecurityQuestionsStatus == null) {
            return;
        }
        updateSecurityQuestionsStatus(txtSecurityQuestionsStatus);
    }

    private void updateSecurityQuestionsStatus(TextView txtSecurityQuestionsStatus) {
        // A new helper is built on each call, so the answer state is read fresh rather than
        // cached.
        SecurityQuestionsHelper helper = new SecurityQuestionsHelper(requireContext());
        boolean areSet = helper.areAnswersSet();
        txtSecurityQuestionsStatus.setText(areSet ? R.string.security_questions_status_set : R.string.security_questions_status_not_set);
    }

    private void lockerClicked(View view) {
        openLockerScreen();
    }

    private void playStoreClicked(View view) {
        openPlayStore();
    }

    private void securityQuestionsClicked(View view) {
        startActivity(new Intent(requireActivity(), SecurityQuestionsActivity.class));
    }

    private void openLockerScreen() {
        Intent toLocker = new Intent(requireActivity(), Locker.class);
        toLocker.putExtra("Type", "Register");
        toLocker.putExtra("change_pass", "change");
        startActivity(toLocker);
    }

    private void openPlayStore() {
        try {
            // The preference is written before the launch, so it stays true even when
            // startActivity below throws.
            requireActivity().getSharedPreferences("app_preference", Context.MODE_PRIVATE)
                    .edit().putBoolean("show_locker", true).apply();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + requireActivity().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(requireActivity(), getResources().getString(R.string.google_play), Toast.LENGTH_LONG).show();
        }
    }
}
