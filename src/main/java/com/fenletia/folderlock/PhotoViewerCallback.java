package com.fenletia.folderlock;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback: action 0 goes to onSdCardPermissionResult and any other value to
 * onDirectoryPickResult. The object must be an ActivityResult or the cast throws.
 */
public final class PhotoViewerCallback implements ActivityResultCallback<ActivityResult> {
    public final PhotoViewerActivity activity;
    public final int action;

    public PhotoViewerCallback(PhotoViewerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(ActivityResult result) {
        switch (this.action) {
            case 0:
                PhotoViewerActivity.onSdCardPermissionResult(this.activity, result);
                return;
            default:
                PhotoViewerActivity.onDirectoryPickResult(this.activity, result);
                return;
        }
    }
}
