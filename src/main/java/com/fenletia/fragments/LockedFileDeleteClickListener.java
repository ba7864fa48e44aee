/*
 * Handles OK on the locked-file delete dialog. It dismisses the dialog, then walks explorer.data
 * from the last index down, deleting the file or directory of each selected entry and queuing one
 * ExplorerRunnableTask (code 0) through runAsync per deletion. The public static wrappers expose
 * the private refresh steps to callers holding only this listener. The reload step re-parses every
 * category, resets the chosen directory to the root, clears long-press and selection state, and
 * posts tasks 1 and 2 to the main looper.
 */
package com.fenletia.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.dataprovider.FileExplorerDataProvider;
import com.fenletia.folderlock.MainActivity;

import java.io.File;

/**
 * Positive-button handler of the delete confirmation dialog built in LockedFileExplorerMenuProvider.
 */
class LockedFileDeleteClickListener implements View.OnClickListener {
    final MaterialDialog dialog;
    final LockedFileExplorerMenuProvider outer;

    public LockedFileDeleteClickListener(LockedFileExplorerMenuProvider outer, MaterialDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public static void showMainCategories(LockedFileDeleteClickListener onClickListener) {
        onClickListener.showMainCategoriesView();
    }

    public static void reloadAllFiles(LockedFileDeleteClickListener onClickListener) {
        onClickListener.reloadAllFilesAndClearSelection();
    }

    public static void refreshAdapter(LockedFileDeleteClickListener onClickListener) {
        onClickListener.refreshAdapterAndClearSelection();
    }

    private void showMainCategoriesView() {
        outer.explorer.mainCategoryContainer.setVisibility(View.VISIBLE);
        outer.explorer.categoryContainer.setVisibility(View.GONE);
    }

    /**
     * The adapter may still be null, so the refresh is skipped then, but the toolbar selection is
     * always removed; the host activity must be a MainActivity.
     */
    private void refreshAdapterAndClearSelection() {
        if (outer.explorer.lockedFileAdapter != null) {
            outer.explorer.lockedFileAdapter.notifyDataSetChanged();
        }
        ((MainActivity) outer.explorer.requireActivity()).removeSelectionAtToolbar();
    }

    /**
     * Parse order matches the menu provider's own reload: all files, then photo, video, audio,
     * document and application lists.
     */
    private void reloadAllFilesAndClearSelection() {
        outer.explorer.parseAllFiles();
        outer.explorer.parsePhotoFiles();
        outer.explorer.parseVideoFiles();
        outer.explorer.parseAudioFiles();
        outer.explorer.parseDocumentFiles();
        outer.explorer.parseApplicationFiles();
        outer.explorer.CHOSEN_DIR_PATH = outer.explorer.ROOT_DIR_PATH;
        // Posted tasks run later on the main thread rather than inline, so the flag and selection
        // resets below are not waited on by them.
        new Handler(Looper.getMainLooper()).post(new ExplorerRunnableTask(this, 1));
        outer.explorer.isLongPressed = false;
        for (int i = 0; i < outer.explorer.data.size(); i++) {
            outer.explorer.data.get(i).setFileSelected(false);
        }
        new Handler(Looper.getMainLooper()).post(new ExplorerRunnableTask(this, 2));
    }

    @Override // android.view.View.OnClickListener
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Entries are only read here, not removed from data, so the index stays valid throughout
        // the loop.
        for (int i = outer.explorer.data.size() - 1; i >= 0; i--) {
            FileExplorerDataProvider provider = outer.explorer.data.get(i);
            if (provider.isFileSelected()) {
                String path = provider.getFilePath();
                File f = new File(path);
                // A directory is emptied by deleteRecursive first, because File.delete fails on a
                // non-empty directory; delete results are ignored.
                if (f.isDirectory()) {
                    outer.explorer.deleteRecursive(f);
                    if (f.exists()) {
                        f.delete();
                    }
                } else {
                    f.delete();
                }
                // One task is queued per deleted entry, so three selected entries queue three
                // tasks.
                outer.explorer.runAsync(new ExplorerRunnableTask(this, 0));
            }
        }
    }

}
