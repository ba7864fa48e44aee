package com.fenletia.folderlock;

import d.a_2;

/**
 * Result callback: action 0 goes to onSdCardPermissionResult and any other value to
 * onDirectoryPickResult. The object must be an a_2 or the cast throws.
 */
public final class PhotoViewerCallback implements d.b_2 {
    public final PhotoViewerActivity activity;
    public final int action;

    public PhotoViewerCallback(PhotoViewerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // d.b_2
    public final void a(Object obj) {
        switch (this.action) {
            case 0:
                PhotoViewerActivity.onSdCardPermissionResult(this.activity, (a_2) obj);
                return;
            default:
                PhotoViewerActivity.onDirectoryPickResult(this.activity, (a_2) obj);
                return;
        }
    }
}
