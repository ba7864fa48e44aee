/*
 * Runnable that passes one string, captured at construction, to a FileExplorer text setter chosen
 * by type: 0 audio, 1 photos, 2 documents, 3 all files, 4 the item count header, 5 applications,
 * and any other value videos.
 */
package com.fenletia.fragments;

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
                explorer.setCategoryTextForAudios(path);
                break;
            case  1:
                explorer.setCategoryTextForPhotos(path);
                break;
            case  2:
                explorer.setCategoryTextForDocuments(path);
                break;
            case  3:
                explorer.setCategoryTextForAll(path);
                break;
            case 4:
                explorer.updateItemCountHeader(path);
                break;
            case 5:
                explorer.setCategoryTextForApplications(path);
                break;
            // Videos have no case of their own, so any type outside 0 to 5, negatives included,
            // sets the video text.
            default:
                explorer.setCategoryTextForVideos(path);
        }
    }
}
