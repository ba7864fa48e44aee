/*
 * Supplies the locked-folder toolbar menu for a LockedFileExplorer and shares that explorer's data
 * list and flags. onCreateMenu inflates the menu, keeps the settings item on the explorer, syncs
 * the toolbar selection count, and consumes the static FileExplorer update flag by queuing
 * ExplorerRunnableTask code 3. Restore and delete each need at least one selected entry. Restore
 * confirms, then launches FileBrowserActivity through the explorer's directory-pick launcher.
 * Delete confirms, and LockedFileDeleteClickListener does the work. Settings opens the Settings
 * activity. MainActivity.IS_FILE_EXPORT_IN_PROGRESS is set before leaving for another activity.
 */
package com.fenletia.fragments;

import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;
import com.fenletia.folderlock.Settings;
import com.fenletia.utils.FileBrowserActivity;

import androidx.core.view.MenuProvider;

class LockedFileExplorerMenuProvider implements MenuProvider {
    final LockedFileExplorer explorer;

    public LockedFileExplorerMenuProvider(LockedFileExplorer explorer) {
        this.explorer = explorer;
    }

    /**
     * Static entry point for the private six-step parse.
     */
    public static void parseAllFilesOnCreate(LockedFileExplorerMenuProvider menuCallback) {
        menuCallback.parseAllFilesInternal();
    }

    /**
     * Dismisses only a showing dialog; the view argument is unused and only matches the
     * click-handler shape.
     */
    public static void dismissDialogOnCancel(MaterialDialog materialDialog, View view) {
        if (materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    /**
     * Same body as the cancel variant: a dialog that is not showing is left alone.
     */
    public static void dismissDialogOnConfirm(MaterialDialog materialDialog, View view) {
        if (materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    private void parseAllFilesInternal() {
        explorer.parseAllFiles();
        explorer.parsePhotoFiles();
        explorer.parseVideoFiles();
        explorer.parseAudioFiles();
        explorer.parseDocumentFiles();
        explorer.parseApplicationFiles();
    }

    @Override // androidx.core.view.MenuProvider
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.locked_folder, menu);
        // The explorer keeps this item reference for later use outside this menu callback.
        explorer.item_setting = menu.findItem(R.id.item_setting);
        if (explorer.isLongPressed) {
            if (explorer.lockedFileAdapter != null) {
                // Counts selected entries for the toolbar; 5 entries with 2 selected calls
                // setSelectionAtToolbar(2, 5).
                int count = 0;
                for (int i = 0; i < explorer.data.size(); i++) {
                    if (explorer.data.get(i).isFileSelected()) {
                        count += 1;
                    }
                }
                ((MainActivity) explorer.requireActivity()).setSelectionAtToolbar(count, explorer.data.size());
            } else {
                ((MainActivity) explorer.requireActivity()).removeSelectionAtToolbar();
            }
        } else {
            ((MainActivity) explorer.requireActivity()).removeSelectionAtToolbar();
        }
        // The static flag is cleared before the task is queued, so a later menu creation does not
        // queue the refresh again.
        if (FileExplorer.NEED_TO_UPDATE_LOCKED_FOLDER) {
            FileExplorer.NEED_TO_UPDATE_LOCKED_FOLDER = false;
            explorer.runAsync(new ExplorerRunnableTask(this, 3));
        }
    }

    @Override // androidx.core.view.MenuProvider
    public void onPrepareMenu(Menu menu) {

    }

    @Override // androidx.core.view.MenuProvider
    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_restore) {
            // With no data the tap is still reported as handled, and no dialog or toast appears.
            if (explorer.data == null || explorer.data.isEmpty()) {
                return true;
            }
            // The loop returns at the first selected entry, so one dialog opens however many
            // entries are selected.
            for (int i = 0; i < explorer.data.size(); i++) {
                if (explorer.data.get(i).isFileSelected()) {
                    MaterialDialog restoreDialog = new MaterialDialog.Builder(explorer.requireActivity())
                            .title(explorer.getResources().getString(R.string.Restore))
                            .content(explorer.getResources().getString(R.string.unhide_message))
                            .positiveText(R.string.ok)
                            .negativeText(R.string.Cancel)
                            .positiveColorRes(R.color.colorPrimaryDark)
                            .negativeColorRes(R.color.colorPrimary)
                            .build();
                    restoreDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view ->
                    {
                        if (restoreDialog.isShowing()) {
                            restoreDialog.dismiss();
                        }
                        // The flag is raised before the picker is launched, so it is already set
                        // when control leaves for FileBrowserActivity.
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                        Intent intent = new Intent(explorer.requireActivity(), FileBrowserActivity.class);
                        intent.setAction("com.fenletia.folderlock.activity.SELECT_DIRECTORY_ACTION");
                        // The picker starts at the external storage root, passed under the
                        // activity's directory-path extra.
                        intent.putExtra("com.fenletia.folderlock.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                        explorer.pickDirectoryLauncher.launch(intent);
                    });
                    // Code 2 makes DialogClickListener cancel the dialog.
                    restoreDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(restoreDialog, 2));
                    restoreDialog.show();
                    return true;
                }
            }
            // Reached only when data is non-empty but no entry is selected.
            String message = explorer.getResources().getString(R.string.Select_atleast_one);
            Toast toast = Toast.makeText(explorer.requireActivity(), message, Toast.LENGTH_SHORT);
            // Short toast centred vertically.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return true;
        } else if (menuItem.getItemId() == R.id.item_delete) {
            if (explorer.data == null || explorer.data.isEmpty()) {
                return true;
            }
            for (int i = 0; i < explorer.data.size(); i++) {
                if (explorer.data.get(i).isFileSelected()) {
                    MaterialDialog deleteDialog = new MaterialDialog.Builder(explorer.requireActivity())
                            .title(explorer.getResources().getString(R.string.Confirm))
                            .content(explorer.getResources().getString(R.string.delete_message))
                            .positiveText(R.string.ok)
                            .negativeText(R.string.Cancel)
                            .positiveColorRes(R.color.colorPrimaryDark)
                            .negativeColorRes(R.color.colorPrimary)
                            .build();
                    // The actual deletion happens in LockedFileDeleteClickListener when OK is tapped.
                    deleteDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new LockedFileDeleteClickListener(this, deleteDialog));
                    // Code 3 likewise cancels the dialog.
                    deleteDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(deleteDialog, 3));
                    deleteDialog.show();
                    return true;
                }
            }
            String message = explorer.getResources().getString(R.string.Select_atleast_one);
            Toast toast = Toast.makeText(explorer.requireActivity(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return true;
        } else if (menuItem.getItemId() == R.id.item_setting) {
            // Set before startActivity so the flag is up while Settings is in front.
            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
            Intent intent = new Intent(explorer.requireActivity(), Settings.class);
            explorer.startActivity(intent);
            return true;
        } else {
            // Every branch returns true, so all items, known or not, are reported as handled.
            return true;
        }
    }

    @Override // androidx.core.view.MenuProvider
    public void onMenuClosed(Menu menu) {

    }
}
