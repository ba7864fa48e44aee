/*
 * Runnable wrapping one no-argument LockedFileExplorer action, chosen by the kind fixed at
 * construction. Kind 0 parses category counts, 1 resets the main categories view, 2 shows the main
 * categories, 3 finishes a move update, and 4 and 5 show and hide the moving file container.
 */
package com.fenletia.fragments;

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
                explorer.parseAllCategoryCounts();
                break;
            case 1:
                explorer.resetMainCategoriesView();
                break;
            case 2:
                explorer.showMainCategoriesNow();
                break;
            case 3:
                explorer.finishMoveUpdate();
                break;
            case 4:
                explorer.showMovingFileContainerNow();
                break;
            case 5:
                explorer.hideMovingFileContainerNow();
                break;
            // Any kind outside 0 to 5 reparses everything and resets the directory.
            default:
                explorer.reparseAllAndResetDir();
        }
    }
}
