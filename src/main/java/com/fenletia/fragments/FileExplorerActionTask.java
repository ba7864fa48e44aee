/*
 * Wraps one FileExplorer action as a Runnable, and the kind fixed at construction picks which
 * method runs. Kinds 0 to 5 call the scan bodies for all files, photos, videos, audio, documents
 * and applications. Kinds 6 to 10 each call a single action, and any other kind hides the
 * importing progress.
 */
package com.fenletia.fragments;

public final class FileExplorerActionTask implements Runnable {
    public final int kind;
    public final FileExplorer explorer;
    public FileExplorerActionTask(FileExplorer explorer, int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void run() {
        switch(kind){
            case 0:
                explorer.scanAllFilesBody();
                break;
            case 1:
                explorer.scanPhotoFilesBody();
                break;
            case 2:
                explorer.scanVideoFilesBody();
                break;
            case 3:
                explorer.scanAudioFilesBody();
                break;
            case 4:
                explorer.scanDocumentFilesBody();
                break;
            case 5:
                explorer.scanApplicationFilesBody();
                break;
            case 6:
                explorer.onFilesLocked();
                break;
            case 7:
                explorer.refreshFileList();
                break;
            case 8:
                explorer.showNoItemsMessage();
                break;
            case 9:
                explorer.lockFilesInBackground();
                break;
            case 10:
                explorer.showImportingProgress();
                break;
            // Any kind above 10 or below 0 lands here, not only 11.
            default:
                explorer.hideImportingProgress();
        }
    }
}
