package com.fenletia.fragments;

import androidx.fragment.app.Fragment;

/**
 * The fragment is cast by kind: 0 and 1 need a LockedFileExplorer, any other kind a FileExplorer.
 * The result t is cast to d.a_2 for every kind.
 */
public final class ExplorerResultCallback implements d.b_2 {
    public final int kind;
    public final Fragment explorer;
    public ExplorerResultCallback(Fragment explorer,int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void a(Object t) {
        switch (kind) {
            case 0:
                LockedFileExplorer.onDirectoryPicked((LockedFileExplorer) explorer, (d.a_2) t);
                break;
            case 1:
                LockedFileExplorer.onSdCardPicked((LockedFileExplorer) explorer, (d.a_2) t);
                break;
            default:
                FileExplorer.handleSdCardPermissionResult((FileExplorer) explorer, (d.a_2) t);
        }
    }
}
