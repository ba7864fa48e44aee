/*
 * Applies the choice made in the sort panel: it hides the panel, saves the chosen key and
 * direction to the explorer's sort preferences, sorts the explorer's data list in place and tells
 * the adapter to redraw. Sorting by name uses CompatUtils comparators built on FileNameFunction.
 * The other key goes through FileExplorerComparator, which uses the static file-count methods
 * here.
 */
package com.fenletia.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.fenletia.dataprovider.FileExplorerDataProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FileExplorerSortClickListener implements View.OnClickListener {
    final FileExplorer explorer;

    public FileExplorerSortClickListener(FileExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View v) {
        this.explorer.isSortingViewVisible = false;
        this.explorer.alphaLayer.setVisibility(View.INVISIBLE);
        this.explorer.filerView.setVisibility(View.INVISIBLE);
        // The preferences are saved before sorting, so the stored choice follows the panel even on
        // SDK levels where the name sort below does nothing.
        SharedPreferences.Editor editor = this.explorer.sortingPhotoPref.edit();
        editor.putBoolean("IS_FILE_NAME_SELECTED", this.explorer.isFolderNameRBSelected);
        editor.putBoolean("IS_ASCENDING", this.explorer.isAscendingSelected);
        editor.apply();
        if (this.explorer.isFolderNameRBSelected) {
            if (this.explorer.isAscendingSelected) {
                // Name sorting runs only on Android N and later; on older versions the list keeps
                // its order and the adapter is not notified.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Comparator comparatorAsc = CompatUtils.byFileNameIgnoreCase(new FileNameFunction());
                    List<FileExplorerDataProvider> sortedList = this.explorer.data;
                    Collections.sort(sortedList, comparatorAsc);
                    if (this.explorer.fileManagerAdapter != null) {
                        this.explorer.fileManagerAdapter.notifyDataSetChanged();
                    }
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Comparator comparatorDsc = CompatUtils.byFileNameNoCase(new FileNameFunction());
                List<FileExplorerDataProvider> sortedList = this.explorer.data;
                // Descending name order is the reversed comparator, so b sorts before a.
                Collections.sort(sortedList, comparatorDsc.reversed());
                if (this.explorer.fileManagerAdapter != null) {
                    this.explorer.fileManagerAdapter.notifyDataSetChanged();
                }
            }

        } else {
            if (this.explorer.isAscendingSelected) {
                System.out.println("ascending selected...");
                // FileExplorerComparator gets 0 on the ascending branch and 1 on the descending
                // one.
                Collections.sort(this.explorer.data, new FileExplorerComparator(0));
            } else {
                System.out.println("descending selected...");
                Collections.sort(this.explorer.data, new FileExplorerComparator(1));
            }

            if (this.explorer.fileManagerAdapter != null) {
                this.explorer.fileManagerAdapter.notifyDataSetChanged();
            }
        }

    }

    // Entry points for FileExplorerComparator when sorting by file count.
    public static int compareByFileCountDescending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        return fileCountDescending(first, second);
    }

    public static int compareByFileCountAscending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        return fileCountAscending(first, second);
    }

    private static int fileCountAscending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        // getFileCount returns text, so both counts are parsed; a value that is not a whole number
        // makes parseInt throw NumberFormatException, which aborts the sort.
        int firstCount = Integer.parseInt(first.getFileCount());
        int secondCount = Integer.parseInt(second.getFileCount());
        return Integer.compare(firstCount, secondCount);
    }

    private static int fileCountDescending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        int firstCount = Integer.parseInt(first.getFileCount());
        int secondCount = Integer.parseInt(second.getFileCount());
        // Swapping the arguments reverses the order, so counts 2 and 5 give a positive result and
        // the entry with 5 sorts first.
        return Integer.compare(secondCount, firstCount);
    }
}
