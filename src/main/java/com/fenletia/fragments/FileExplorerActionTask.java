package com.fenletia.fragments;

/**
 * Runs one FileExplorer action chosen by kind. Kinds 0–5 scan one category each, and kinds 6–10
 * lock, refresh, show the empty message or show the import progress.
 */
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
                FileExplorer.scanAllFiles(explorer);
                break;
            case 1:
                FileExplorer.scanPhotoFiles(explorer);
                break;
            case 2:
                FileExplorer.scanVideoFiles(explorer);
                break;
            case 3:
                FileExplorer.scanAudioFiles(explorer);
                break;
            case 4:
                FileExplorer.scanDocumentFiles(explorer);
                break;
            case 5:
                FileExplorer.scanApplicationFiles(explorer);
                break;
            case 6:
                FileExplorer.onFilesLocked(explorer);
                break;
            case 7:
                FileExplorer.refreshFileList(explorer);
                break;
            case 8:
                FileExplorer.showNoItemsMessage(explorer);
                break;
            case 9:
                FileExplorer.lockFilesInBackground(explorer);
                break;
            case 10:
                FileExplorer.showImportingProgress(explorer);
                break;
            // Every kind outside 0–10 hides the importing progress, so a wrong kind does not throw
            // here.
            default:
                FileExplorer.hideImportingProgress(explorer);
        }
    }
}
