package com.fenletia.folderlock;

import android.view.View;

/**
 * Click dispatch by action: 0 goes to LaunchFirst, 1 to Locker, any other value to
 * SecurityQuestionsActivity. The activity must match the action or the cast throws.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int action;
    public final g.j_2 activity;

    public SwitchClickListener(g.j_2 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LaunchFirst.onStartClicked((LaunchFirst) this.activity, view);
                return;
            case 1:
                Locker.onForgotClicked((Locker) this.activity, view);
                return;
            default:
                SecurityQuestionsActivity.onSaveClicked((SecurityQuestionsActivity) this.activity, view);
                return;
        }
    }
}
