/*
 * Supplies the file explorer's toolbar menu and handles its sort and lock actions for a
 * FileExplorer fragment that it holds and changes directly. onCreateMenu inflates the menu and
 * shows the current selection count in the MainActivity toolbar. It also caches the search and
 * sort items on the explorer and wires the search listener. onMenuItemSelected either opens the
 * sort panel or, for lock, finds the folder of the first selected entry and starts an async lock.
 * On SD card storage it first checks that a granted tree URI covers that folder, and if not it
 * asks for a new grant, either directly or through a non-cancelable dialog whose buttons call back
 * through the static entry points.
 */
package com.fenletia.fragments;

import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.documentfile.provider.DocumentFile;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.dataprovider.FileExplorerDataProvider;
import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the explorer; every result is written into the explorer's fields, such as
 * searchView, sortMenuItem, selectedDir and documentFile.
 */
class FileExplorerMenuProvider implements MenuProvider {
    final FileExplorer explorer;

    public FileExplorerMenuProvider(FileExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Inflation comes first so that the findItem calls below can find the search, lock and
        // sort items.
        menuInflater.inflate(R.menu.file_browser, menu);
        if (this.explorer.isLongPressed) {
            if (this.explorer.fileManagerAdapter != null) {
                // Counts selected entries in the filtered list only, so with 3 of 10 visible
                // entries checked the toolbar gets 3 and 10; entries filtered out by a search are
                // not counted.
                int selectedItems = 0;
                ArrayList<FileExplorerDataProvider> dataFiltered = this.explorer.fileManagerAdapter
                        .getDataFiltered();

                for (int i = 0; i < dataFiltered.size(); ++i) {
                    FileExplorerDataProvider file = dataFiltered.get(i);
                    if (file.isFileSelected()) {
                        ++selectedItems;
                    }
                }

                ((MainActivity) this.explorer.requireActivity())
                        .setSelectionAtToolbar(selectedItems, dataFiltered.size());
            } else {
                ((MainActivity) this.explorer.requireActivity()).removeSelectionAtToolbar();
            }
        } else {
            ((MainActivity) this.explorer.requireActivity()).removeSelectionAtToolbar();
        }

        this.explorer.searchMenuItem = menu.findItem(R.id.item_search);
        menu.findItem(R.id.item_lock);
        this.explorer.sortMenuItem = menu.findItem(R.id.item_sort);
        // The search view is the search item's action view, and it is collapsed back to its icon
        // each time the menu is created.
        this.explorer.searchView = (SearchView) this.explorer.searchMenuItem.getActionView();
        this.explorer.searchView.setIconified(true);
        this.explorer.searchView.setOnQueryTextListener(new FileExplorerSearchListener(this));
        // The flag is cleared before the click, so the refresh runs once per request even if the
        // menu is created again.
        if (LockedFileExplorer.NEED_TO_UPDATE_FILE_EXPLORER) {
            LockedFileExplorer.NEED_TO_UPDATE_FILE_EXPLORER = false;
            this.explorer.allFilesContainer.performClick();
        }

    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Every path returns true, so the host treats any item, even one not matched here, as
        // handled.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.item_sort) {
            // Opens the sort panel; FileExplorerSortClickListener hides it again when a sort is applied.
            this.explorer.isSortingViewVisible = true;
            this.explorer.alphaLayer.setVisibility(View.VISIBLE);
            this.explorer.filerView.setVisibility(View.VISIBLE);
            return true;
        } else {
            if (menuItem.getItemId() == R.id.item_lock) {
                String selectedFile;
                if (this.explorer.fileManagerAdapter != null) {
                    ArrayList<FileExplorerDataProvider> dataFiltered = this.explorer.fileManagerAdapter
                            .getDataFiltered();
                    if (dataFiltered != null && !dataFiltered.isEmpty()) {
                        // Only the first selected entry is examined: every branch below it
                        // returns, so that entry alone decides selectedDir and the permission
                        // check.
                        for (int i = 0; i < dataFiltered.size(); ++i) {
                            FileExplorerDataProvider file = dataFiltered.get(i);
                            if (file.isFileSelected()) {
                                selectedFile = file.getFilePath();
                                File fileBrowse = new File(selectedFile);
                                // A selected folder is used as it is, while a selected file gives
                                // its parent, e.g. /storage/XXXX-XXXX/Music/a.mp3 gives
                                // /storage/XXXX-XXXX/Music.
                                if (fileBrowse.isDirectory()) {
                                    this.explorer.selectedDir = fileBrowse.getAbsolutePath();
                                } else {
                                    this.explorer.selectedDir = fileBrowse.getParent();
                                }

                                // Only SD card storage needs a document tree grant; any other
                                // storage state skips straight to the lock at the end of this
                                // block.
                                if (this.explorer.storage_selection_state == FileExplorer.STORAGE_SELECTION_STATE.SD_CARD) {
                                    Uri grantedUri = this.explorer.getSDCardPermissionUri();
                                    // With no stored grant, a grant is requested for the SD card
                                    // root path, which is null when external storage is not
                                    // mounted, and nothing is locked on this click.
                                    if (grantedUri == null) {
                                        String externalSDCardPath = null;
                                        String state = Environment.getExternalStorageState();
                                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                                            externalSDCardPath = FileExplorer.getExternalStoragePath(this.explorer.requireActivity(), true);
                                        }

                                        MainActivity.isPermissionDialogInitiated = true;
                                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                                        this.explorer.takeCardUriPermission(externalSDCardPath);
                                        return true;
                                    }
                                    // The card root path is needed below both for the relative
                                    // path walk and for the wrong-grant dialogs.
                                    String externalSDCardPath = null;
                                    String state = Environment.getExternalStorageState();
                                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                                        externalSDCardPath = FileExplorer.getExternalStoragePath(this.explorer.requireActivity(), true);
                                    }

                                    // documentFile starts at the granted tree root and is moved
                                    // down to the selected folder when the grant covers the whole
                                    // card.
                                    this.explorer.documentFile = DocumentFile.fromTreeUri(this.explorer.requireActivity(), grantedUri);

                                    try {
                                        // Decoding turns escapes such as %3A back into ':' so the
                                        // last path segment reads like XXXX-XXXX:Music, a volume
                                        // id followed by an optional folder after the colon.
                                        Uri grantedDir = Uri.parse(URLDecoder.decode(grantedUri.toString(), "UTF-8"));
                                        System.out.println("uri : " + grantedDir.toString());
                                        List<String> dirSegments = grantedDir.getPathSegments();
                                        String tree = dirSegments.get(dirSegments.size() - 1);
                                        System.out.println("uri : " + tree);
                                        if (tree.contains(":")) {
                                            String[] split = tree.split(":");
                                            // String.split drops trailing empty strings, so a root
                                            // grant such as XXXX-XXXX: yields one part and is
                                            // treated as covering the whole card.
                                            if (split.length == 1) {
                                                System.out.println("selectedDir : " + this.explorer.selectedDir);
                                                System.out.println("sdRootPath : " + externalSDCardPath);
                                                if (!this.explorer.selectedDir.equalsIgnoreCase(externalSDCardPath)) {
                                                    // Takes the path after the card root and its slash,
                                                    // e.g. selectedDir /storage/XXXX-XXXX/Music/Pop with
                                                    // root /storage/XXXX-XXXX gives Music/Pop, and
                                                    // findFile then steps into Music and then Pop. When
                                                    // selectedDir is the root itself, documentFile stays
                                                    // at the tree root.
                                                    String path = this.explorer.selectedDir.substring(this.explorer.selectedDir.indexOf(externalSDCardPath) + externalSDCardPath.length() + 1);
                                                    List<String> pathSegments = Uri.parse(path).getPathSegments();

                                                    for (int j = 0; j < pathSegments.size(); ++j) {
                                                        String segment = pathSegments.get(j);
                                                        this.explorer.documentFile = this.explorer.documentFile.findFile(segment);
                                                    }
                                                }
                                            } else {
                                                String lastDirName = split[split.length - 1];
                                                // Only the last folder names are compared, ignoring
                                                // case, so a grant for Music matches a selected
                                                // /storage/XXXX-XXXX/Music folder; on a mismatch the
                                                // dialog is shown and nothing is locked.
                                                if (!lastDirName.equalsIgnoreCase((new File(this.explorer.selectedDir)).getName())) {
                                                    String title = this.explorer.getResources().getString(R.string.sd_wrong_permission_title);
                                                    String content = this.explorer.getResources().getString(R.string.sd_wrong_permission_msg_import);
                                                    String positiveBtnText = this.explorer.getResources().getString(R.string.sd_wrong_permission_ok);
                                                    String negativeBtnText = this.explorer.getResources().getString(R.string.sd_wrong_permission_cancel);
                                                    MaterialDialog materialDialog = (new MaterialDialog.Builder(this.explorer.requireActivity())).title(title).content(content).positiveText(positiveBtnText).negativeText(negativeBtnText).cancelable(false).titleColorRes(R.color.colorPrimaryDark).contentColor(this.explorer.getResources().getColor(R.color.dialog_content_color)).dividerColorRes(R.color.colorPrimaryDark).backgroundColorRes(R.color.dialog_bg_color).positiveColorRes(R.color.colorPrimaryDark).negativeColorRes(android.R.color.black).buttonRippleColorRes(R.color.colorPrimaryDark).build();
                                                    // The positive button asks again for a grant on the
                                                    // card root; the trailing 0 marks the dialog from
                                                    // the colon branch, and the dialog from the no-colon
                                                    // branch below passes 1.
                                                    materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new FileExplorerMenuDialogClickListener(this, materialDialog, externalSDCardPath, 0));
                                                    materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(materialDialog, 0));
                                                    // The dialog cannot be dismissed by touching outside
                                                    // it. Nothing is locked until the right folder is
                                                    // granted.
                                                    materialDialog.show();
                                                    return true;
                                                } else {
                                                    System.out.println("User granted the directory right selected by user");
                                                }
                                            }
                                        } else {
                                            // A segment with no colon is compared whole with the
                                            // selected folder's name.
                                            if (!tree.equalsIgnoreCase((new File(this.explorer.selectedDir)).getName())) {
                                                String title = this.explorer.getResources().getString(R.string.sd_wrong_permission_title);
                                                String content = this.explorer.getResources().getString(R.string.sd_wrong_permission_msg_import);
                                                String positiveBtnText = this.explorer.getResources().getString(R.string.sd_wrong_permission_ok);
                                                String negativeBtnText = this.explorer.getResources().getString(R.string.sd_wrong_permission_cancel);
                                                MaterialDialog materialDialog = (new MaterialDialog.Builder(this.explorer.requireActivity())).title(title).content(content).positiveText(positiveBtnText).negativeText(negativeBtnText).cancelable(false).titleColorRes(R.color.colorPrimaryDark).contentColor(this.explorer.getResources().getColor(R.color.dialog_content_color)).dividerColorRes(R.color.colorPrimaryDark).backgroundColorRes(R.color.dialog_bg_color).positiveColorRes(R.color.colorPrimaryDark).negativeColorRes(android.R.color.black).buttonRippleColorRes(R.color.colorPrimaryDark).build();
                                                materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new FileExplorerMenuDialogClickListener(this, materialDialog, externalSDCardPath, 1));
                                                materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(materialDialog, 1));
                                                materialDialog.show();
                                                return true;
                                            } else {
                                                System.out.println("User granted the directory right selected by user");
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.fillInStackTrace();
                                    }

                                    // Reached when the grant matches the selected folder, or when
                                    // decoding throws UnsupportedEncodingException.
                                    this.explorer.lockFilesAndFoldersAsync();
                                    return true;
                                }
                                // Non-SD storage locks right away, using the selectedDir set
                                // above.
                                this.explorer.lockFilesAndFoldersAsync();
                                return true;
                            }
                        }
                    }
                }

                // Reached when the adapter is missing, the filtered list is null or empty, or no
                // entry is selected; the selectedFile variable is reused to hold the message text.
                selectedFile = this.explorer.getResources().getString(R.string.Select_atleast_one);
                Toast toast = Toast.makeText(this.explorer.requireActivity(), selectedFile, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

            return true;
        }
    }

    @Override
    public void onMenuClosed(Menu menu) {
    }

    // Entry points used by the wrong-permission dialog button listeners.
    public static void confirmCardPermissionFromImport(FileExplorerMenuProvider menuProvider, MaterialDialog dialog, String sdRootPath, View v) {
        menuProvider.takeImportCardPermission(dialog, sdRootPath, v);
    }

    public static void dismissPermissionDialog(MaterialDialog materialDialog, View v) {
        cancelPermissionDialog(materialDialog, v);
    }

    public static void confirmCardPermissionFromFallback(FileExplorerMenuProvider menuProvider, MaterialDialog dialog, String sdRootPath, View v) {
        menuProvider.takeFallbackCardPermission(dialog, sdRootPath, v);
    }

    public static void dismissWrongPermissionDialog(MaterialDialog materialDialog, View v) {
        cancelWrongPermissionDialog(materialDialog, v);
    }

    private static void cancelPermissionDialog(MaterialDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Closes the dialog before asking again, then sets the same MainActivity flags as the no-grant
     * path and requests a grant for the card root.
     */
    private void takeImportCardPermission(MaterialDialog dialog, String sdRootPath, View v) {
        dialog.cancel();
        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
        this.explorer.takeCardUriPermission(sdRootPath);
    }

    private static void cancelWrongPermissionDialog(MaterialDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Does the same work as takeImportCardPermission; the two differ only in which static entry
     * point reaches them.
     */
    private void takeFallbackCardPermission(MaterialDialog dialog, String sdRootPath, View v) {
        dialog.cancel();
        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
        this.explorer.takeCardUriPermission(sdRootPath);
    }
}
