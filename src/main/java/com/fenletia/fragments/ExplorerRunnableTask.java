package com.fenletia.fragments;

/**
 * The target is cast by kind: kinds 0–2 require LockedFileExplorer$1$1 and any other kind
 * LockedFileExplorer$1. A mismatched object throws ClassCastException when run.
 */
public final class ExplorerRunnableTask implements Runnable {
    public final int kind;
    public final Object explorer;
    public ExplorerRunnableTask(Object explorer,int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LockedFileExplorer$1$1.reloadAllFiles((LockedFileExplorer$1$1) explorer);
                break;
            case 1:
                LockedFileExplorer$1$1.showMainCategories((LockedFileExplorer$1$1) explorer);
                break;
            case 2:
                LockedFileExplorer$1$1.refreshAdapter((LockedFileExplorer$1$1) explorer);
                break;
            default:
                LockedFileExplorer$1.parseAllFilesOnCreate((LockedFileExplorer$1) explorer);
        }
    }
}
