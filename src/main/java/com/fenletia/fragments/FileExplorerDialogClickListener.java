/*
 * Forwards a dialog and a path, both captured at construction, together with the clicked view to
 * one of two FileExplorer confirmation methods.
 */
package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public final class FileExplorerDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final MaterialDialog dialog;
    public final FileExplorer explorer;
    public final String path;

    public FileExplorerDialogClickListener(FileExplorer explorer, MaterialDialog dialog, String path,int kind){
        this.kind = kind;
        this.dialog = dialog;
        this.explorer = explorer;
        this.path =  path;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case  0:
                explorer.onImportPermissionConfirmed(dialog, path, v);
                break;
            // Every kind other than 0, negatives included, takes the move-permission handler.
            default:
                explorer.onMovePermissionConfirmed(dialog, path, v);
        }
    }
}
