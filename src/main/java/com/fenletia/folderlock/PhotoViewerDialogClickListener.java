/*
 * Forwards a photo-viewer dialog button tap to one of two static PhotoViewerActivity handlers,
 * passing the activity, the dialog and the tapped view.
 */
package com.fenletia.folderlock;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public final class PhotoViewerDialogClickListener implements View.OnClickListener {
    public final PhotoViewerActivity activity;
    public final MaterialDialog dialog;
    public final int action;

    public PhotoViewerDialogClickListener(PhotoViewerActivity activity, MaterialDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PhotoViewerActivity.chooseRestoreDirectory(this.activity, this.dialog, view);
                return;
            // Only code 0 chooses the restore directory; every other value, not just 1, runs the
            // delete confirmation.
            default:
                PhotoViewerActivity.confirmDeletePhoto(this.activity, this.dialog, view);
                return;
        }
    }
}
