package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Kind 0 runs the new-grant top-folder handler, 1 the new-grant nested-folder one, 2 the
 * saved-grant nested-folder one and any other kind the saved-grant top-folder one. The dialog and
 * path are forwarded unchanged.
 */
public final class LockedFileExplorerDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final MaterialDialog dialog;
    public final LockedFileExplorer explorer;
    public final String path;

    public LockedFileExplorerDialogClickListener(LockedFileExplorer explorer, MaterialDialog dialog, String path,int kind){
        this.kind = kind;
        this.dialog = dialog;
        this.explorer = explorer;
        this.path =  path;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case  0:
                explorer.acceptNewGrantWrongTopFolderDialog(dialog, path);
                break;
            case 1:
                explorer.acceptNewGrantWrongNestedFolderDialog(dialog, path);
                break;
            case 2:
                explorer.acceptSavedGrantWrongNestedFolderDialog(dialog, path);
                break;
            default:
                explorer.acceptSavedGrantWrongTopFolderDialog(dialog, path);
        }
    }
}
