/*
 * Routes a click to one of three activities by the action code. The stored activity must match the
 * code (LaunchFirst for 0, Locker for 1, SecurityQuestionsActivity otherwise), or the cast throws
 * ClassCastException.
 */
package com.fenletia.folderlock;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class SwitchClickListener implements View.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public SwitchClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((LaunchFirst) this.activity).onStartClicked(view);
                return;
            case 1:
                ((Locker) this.activity).handleForgotPasscode();
                return;
            default:
                ((SecurityQuestionsActivity) this.activity).onSaveClick(view);
                return;
        }
    }
}
