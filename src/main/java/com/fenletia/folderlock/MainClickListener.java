/*
 * Forwards a dialog button tap to a MainActivity handler picked by the action code fixed at
 * construction, passing on both the dialog and the tapped view. Codes 0 to 4 each map to one
 * handler.
 */
package com.fenletia.folderlock;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final MaterialDialog dialog;
    public final int action;

    public MainClickListener(MainActivity activity, MaterialDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.retryPermissionRequest(this.dialog, view);
                return;
            case 1:
                this.activity.exitAfterPermissionDenied(this.dialog, view);
                return;
            case 2:
                this.activity.openAppSettings(this.dialog, view);
                return;
            case 3:
                this.activity.exitWithoutExport(this.dialog, view);
                return;
            case 4:
                this.activity.openManageStorageSettings(this.dialog, view);
                return;
            // Any code outside 0 to 4 ends here, so a mistyped code quietly becomes the
            // manage-storage exit rather than failing.
            default:
                this.activity.exitManageStorage(this.dialog, view);
                return;
        }
    }
}
