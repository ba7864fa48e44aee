package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Bound to FileExplorerMenuProvider rather than FileExplorer. Kind 0 confirms card permission from the
 * import flow, and any other kind takes the fallback handler.
 */
public final class FileExplorerDialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MaterialDialog dialog;
    public final FileExplorerMenuProvider explorer;
    public final String path;

    public FileExplorerDialogClickListener2(FileExplorerMenuProvider explorer, MaterialDialog dialog, String path,int kind){
        this.kind = kind;
        this.dialog = dialog;
        this.explorer = explorer;
        this.path =  path;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case  0:
                FileExplorerMenuProvider.confirmCardPermissionFromImport(explorer, dialog, path, v);
                break;
            default:
                FileExplorerMenuProvider.confirmCardPermissionFromFallback(explorer, dialog, path, v);
        }
    }
}
