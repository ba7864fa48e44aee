package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Kinds do not follow the handler names in order. Kind 0 runs the fourth handler, 1 the third, 2
 * the first and any other kind the second. The dialog and path are forwarded unchanged.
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
                explorer.acceptFourthPermissionDialog(dialog, path);
                break;
            case 1:
                explorer.acceptThirdPermissionDialog(dialog, path);
                break;
            case 2:
                explorer.acceptFirstPermissionDialog(dialog, path);
                break;
            default:
                explorer.acceptSecondPermissionDialog(dialog, path);
        }
    }
}
