package com.fenletia.folderlock;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Routes a dialog button click by action: 0 goes to Locker, 1 to 5 to PhotoViewerActivity
 * handlers. Only the dialog and the clicked view are passed, with no activity instance.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final MaterialDialog dialog;

    public DialogClickListener(MaterialDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Locker.dismissDialog(this.dialog, view);
                return;
            case 1:
                PhotoViewerActivity.cancelDialogOnTap(this.dialog, view);
                return;
            case 2:
                PhotoViewerActivity.cancelSdWarningDialog(this.dialog, view);
                return;
            case 3:
                PhotoViewerActivity.cancelWrongPermissionDialog(this.dialog, view);
                return;
            case 4:
                PhotoViewerActivity.dismissDialogIfShowing(this.dialog, view);
                return;
            case 5:
                PhotoViewerActivity.dismissDialogOnTap(this.dialog, view);
                return;
            // Any value outside 0 to 5 falls through to cancelDialogNoOp.
            default:
                PhotoViewerActivity.cancelDialogNoOp(this.dialog, view);
                return;
        }
    }
}
