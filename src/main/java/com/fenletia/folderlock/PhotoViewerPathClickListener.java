/*
 * Forwards a tap on a card-permission dialog to one of four static PhotoViewerActivity handlers
 * chosen by the action code. Each handler also receives the path captured at construction, so one
 * listener instance serves a single path.
 */
package com.fenletia.folderlock;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public final class PhotoViewerPathClickListener implements View.OnClickListener {
    public final PhotoViewerActivity activity;
    public final MaterialDialog dialog;
    public final String path;
    public final int action;

    public PhotoViewerPathClickListener(PhotoViewerActivity activity, MaterialDialog dialog, String path, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.path = path;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PhotoViewerActivity.requestCardPermissionAgain(this.activity, this.dialog, this.path, view);
                return;
            case 1:
                PhotoViewerActivity.requestCardPermissionRetry(this.activity, this.dialog, this.path, view);
                return;
            case 2:
                PhotoViewerActivity.retryCardPermissionDialog(this.activity, this.dialog, this.path, view);
                return;
            // Codes other than 0, 1 and 2 all land on retryCardPermission.
            default:
                PhotoViewerActivity.retryCardPermission(this.activity, this.dialog, this.path, view);
                return;
        }
    }
}
