package com.fenletia.fragments;

/**
 * The target is cast by kind: kinds 0–2 require LockedFileDeleteClickListener and any other kind
 * LockedFileExplorerMenuProvider. A mismatched object throws ClassCastException when run.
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
                LockedFileDeleteClickListener.reloadAllFiles((LockedFileDeleteClickListener) explorer);
                break;
            case 1:
                LockedFileDeleteClickListener.showMainCategories((LockedFileDeleteClickListener) explorer);
                break;
            case 2:
                LockedFileDeleteClickListener.refreshAdapter((LockedFileDeleteClickListener) explorer);
                break;
            default:
                LockedFileExplorerMenuProvider.parseAllFilesOnCreate((LockedFileExplorerMenuProvider) explorer);
        }
    }
}
