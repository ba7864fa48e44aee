/*
 * Routes a view click either to a settings action or, as the fallback, to hiding a FileExplorer's
 * sorting view, casting the stored fragment by kind.
 */
package com.fenletia.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;
    public SettingsClickListener(Fragment fragment, int kind){
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        switch(kind){
            case 0:
                SettingsFragment.onChangePasswordClick((SettingsFragment) fragment, v);
                break;
            case 1:
                SettingsFragment.onRateAppClick((SettingsFragment) fragment, v);
                break;
            case 2:
                SettingsFragment.onSecurityQuestionsClick((SettingsFragment) fragment, v);
                break;
            // Kinds outside 0 to 2 need a FileExplorer, while 0 to 2 need a SettingsFragment; a
            // fragment of the wrong type throws ClassCastException on click.
            default:
                ((FileExplorer) fragment).hideSortingView(v);
        }
    }
}
