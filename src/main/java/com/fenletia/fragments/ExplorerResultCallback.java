package com.fenletia.fragments;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

/**
 * The fragment is cast by kind: 0 and 1 need a LockedFileExplorer, any other kind a FileExplorer.
 * The result t is an ActivityResult for every kind.
 */
public final class ExplorerResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Fragment explorer;
    public ExplorerResultCallback(Fragment explorer,int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void onActivityResult(ActivityResult t) {
        switch (kind) {
            case 0:
                ((LockedFileExplorer) explorer).handlePickedDirectory(t);
                break;
            case 1:
                ((LockedFileExplorer) explorer).handleSdCardPicked(t);
                break;
            default:
                ((FileExplorer) explorer).handleSdCardPermissionResult(t);
        }
    }
}
