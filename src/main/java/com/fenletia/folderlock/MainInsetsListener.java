/*
 * Hands window-inset dispatch for a view to MainActivity.setHeightFromInsets and returns its
 * result unchanged, so that method alone decides what insets remain for child views.
 */
package com.fenletia.folderlock;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MainInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return this.activity.setHeightFromInsets(view, insets);
    }
}
