package com.fenletia.fragments;

import com.fenletia.dataprovider.FileExplorerDataProvider;

import java.util.Comparator;

/**
 * Kinds 0 and 1 delegate to FileExplorerSortClickListener. Kind 2 and every other value delegate to FileExplorer.
 * The kind is fixed for each instance.
 */
public final class FileExplorerComparator implements Comparator<FileExplorerDataProvider> {
    public final int kind;
    public FileExplorerComparator(int kind){
        this.kind = kind;
    }
    @Override
    public final int compare(FileExplorerDataProvider o1, FileExplorerDataProvider o2) {
        switch (kind) {
            case 0:
                return FileExplorerSortClickListener.compareByFileCountAscending(o1, o2);
            case 1:
                return FileExplorerSortClickListener.compareByFileCountDescending(o1, o2);
            case 2:
                return FileExplorer.compareByFileCountAscending(o1, o2);
            default:
                return FileExplorer.compareByFileCountDescending(o1, o2);
        }
    }
}
