package com.fenletia.folderlock;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sends inset dispatch to applyHeightInsets on LaunchFirst for code 0 and on Locker for any other
 * code, returning that method's insets. The stored activity must be of the matching type or the
 * cast throws.
 */
public final class SwitchInsetsListener implements OnApplyWindowInsetsListener {
    public final int action;
    public final AppCompatActivity activity;

    public SwitchInsetsListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.action) {
            case 0:
                return ((LaunchFirst) this.activity).applyHeightInsets(view, insets);
            default:
                return ((Locker) this.activity).applyHeightInsets(view, insets);
        }
    }
}
