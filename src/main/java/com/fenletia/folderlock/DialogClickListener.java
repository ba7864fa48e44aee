package com.fenletia.folderlock;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Routes a dialog button click by action: 0 is Locker's dismiss, 1 to 5 are PhotoViewerActivity's
 * cancel and dismiss taps. Only the dialog and the clicked view are passed, with no activity
 * instance.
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
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.cancel();
                return;
            case 2:
                this.dialog.cancel();
                return;
            case 3:
                this.dialog.cancel();
                return;
            case 4:
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                return;
            case 5:
                this.dialog.dismiss();
                return;
            // Any value outside 0 to 5 falls through to a plain cancel.
            default:
                this.dialog.cancel();
                return;
        }
    }
}
