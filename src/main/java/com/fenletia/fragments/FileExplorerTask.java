package com.fenletia.fragments;

/**
 * Runs one FileExplorer callback with path, chosen by type. The type is fixed when the task is
 * constructed.
 */
public final class FileExplorerTask implements Runnable {
    public final int type;
    public final FileExplorer explorer;
    public final String path;

    public FileExplorerTask(FileExplorer explorer, String path, int type) {
        this.type = type;
        this.explorer = explorer;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                FileExplorer.setCategoryTextForAudios(explorer, path);
                break;
            case  1:
                FileExplorer.setCategoryTextForPhotos(explorer, path);
                break;
            case  2:
                FileExplorer.setCategoryTextForDocuments(explorer, path);
                break;
            case  3:
                FileExplorer.setCategoryTextForAll(explorer, path);
                break;
            case 4:
                FileExplorer.updateItemCountHeader(explorer, path);
                break;
            case 5:
                FileExplorer.setCategoryTextForApplications(explorer, path);
                break;
            // Any type outside 0–5, including negative values, sets the videos text.
            default:
                FileExplorer.setCategoryTextForVideos(explorer, path);
        }
    }
}
