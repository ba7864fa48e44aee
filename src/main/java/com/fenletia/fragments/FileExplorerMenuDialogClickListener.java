package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Bound to FileExplorerMenuProvider rather than FileExplorer. Kind 0 confirms card permission from the
 * import flow, and any other kind takes the fallback handler.
 */
public final class FileExplorerMenuDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final MaterialDialog dialog;
    public final FileExplorerMenuProvider menuProvider;
    public final String path;

    public FileExplorerMenuDialogClickListener(FileExplorerMenuProvider menuProvider, MaterialDialog dialog, String path,int kind){
        this.kind = kind;
        this.dialog = dialog;
        this.menuProvider = menuProvider;
        this.path =  path;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case  0:
                FileExplorerMenuProvider.confirmCardPermissionFromImport(menuProvider, dialog, path, v);
                break;
            default:
                FileExplorerMenuProvider.confirmCardPermissionFromFallback(menuProvider, dialog, path, v);
        }
    }
}
