/*
 * Routes a click to one of ten static dismiss or cancel handlers spread over four classes,
 * choosing the handler by the kind number given at construction. The dialog and the clicked view
 * are passed on unchanged, so each handler receives only those two values.
 */
package com.fenletia.fragments;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * One click handler shared by dialogs of FileExplorer, FileExplorerMenuProvider, LockedFileExplorer and
 * LockedFileExplorerMenuProvider. It holds only the dialog, so no handler receives a fragment.
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Chooses the handler in onClick, and since it is final, one instance always routes to the
     * same handler.
     */
    public final int kind;
    public final MaterialDialog dialog;

    public DialogClickListener(MaterialDialog dialog,int kind){
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)  {
        // Kinds 0 and 1 go to FileExplorerMenuProvider, 2 and 3 to LockedFileExplorerMenuProvider,
        // 4 and 5 to FileExplorer, and 6 onward to LockedFileExplorer.
        switch (kind) {
            case 0:
                FileExplorerMenuProvider.dismissPermissionDialog(dialog, v);
                break;
            case 1:
                FileExplorerMenuProvider.dismissWrongPermissionDialog(dialog, v);
                break;
            case 2:
                LockedFileExplorerMenuProvider.dismissDialogOnCancel(dialog,  v);
                break;
            case 3:
                LockedFileExplorerMenuProvider.dismissDialogOnConfirm(dialog, v);
                break;
            case 4:
                FileExplorer.dismissPermissionDialog(dialog, v);
                break;
            case 5:
                FileExplorer.dismissDialog(dialog, v);
                break;
            case 6:
                LockedFileExplorer.cancelNewGrantWrongTopFolderDialog(dialog,  v);
                break;
            case 7:
                LockedFileExplorer.cancelNewGrantWrongNestedFolderDialog(dialog, v);
                break;
            case 8:
                LockedFileExplorer.cancelSavedGrantWrongTopFolderDialog(dialog, v);
                break;
            // Kind 9 and any value outside 0–8 end up in cancelSavedGrantWrongNestedFolderDialog.
            default:
                LockedFileExplorer.cancelSavedGrantWrongNestedFolderDialog(dialog, v);
        }
    }
}
