package com.fenletia.folderlock;

import android.view.View;

import p0.a2_2;
import p0.u_2;

/**
 * Forwards insets to MainActivity and returns whatever it gives back.
 */
public final class MainInsetsListener implements u_2 {
    public final MainActivity activity;

    public MainInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // p0.u_2
    public final a2_2 f(View view, a2_2 insets) {
        return MainActivity.dispatchInsetsToActivity(this.activity, view, insets);
    }
}
