package com.fenletia.folderlock;

import android.view.View;

import p0.a2_2;
import p0.u_2;

/**
 * Insets dispatch: action 0 goes to LaunchFirst and every other value to Locker. The activity must
 * be an instance of that class or the cast throws.
 */
public final class SwitchInsetsListener implements u_2 {
    public final int action;
    public final g.j_2 activity;

    public SwitchInsetsListener(g.j_2 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // p0.u_2
    public final a2_2 f(View view, a2_2 insets) {
        switch (this.action) {
            case 0:
                return LaunchFirst.applyHeightInsets((LaunchFirst) this.activity, view, insets);
            default:
                return Locker.applyHeightInsets((Locker) this.activity, view, insets);
        }
    }
}
