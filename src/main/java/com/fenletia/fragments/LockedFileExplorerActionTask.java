package com.fenletia.fragments;

/**
 * Runs one LockedFileExplorer action chosen by kind. The kind is fixed when the task is
 * constructed.
 */
public final class LockedFileExplorerActionTask implements Runnable {
    public final int kind;
    public final LockedFileExplorer explorer;
    public LockedFileExplorerActionTask(LockedFileExplorer explorer, int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LockedFileExplorer.parseAllCategories(explorer);
                break;
            case 1:
                LockedFileExplorer.showMainCategoriesOnResume(explorer);
                break;
            case 2:
                LockedFileExplorer.showMainCategoryContainer(explorer);
                break;
            case 3:
                LockedFileExplorer.onMoveCompleted(explorer);
                break;
            case 4:
                LockedFileExplorer.showMovingFileContainer(explorer);
                break;
            case 5:
                LockedFileExplorer.hideMovingFileContainer(explorer);
                break;
            // Kind 6 and any unlisted value refresh all categories.
            default:
                LockedFileExplorer.refreshAllCategories(explorer);
        }
    }
}
