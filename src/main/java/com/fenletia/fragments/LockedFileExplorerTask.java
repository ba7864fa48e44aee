package com.fenletia.fragments;

import a1.DocumentFileHelper;

/**
 * The value is cast by kind: kinds 0–5 expect a String and any other kind a DocumentFileHelper. A
 * mismatch throws ClassCastException only when run, and a null value passes either cast.
 */
public final class LockedFileExplorerTask implements Runnable {
    public final int kind;
    public final LockedFileExplorer explorer;
    public final Object value;
    public LockedFileExplorerTask(LockedFileExplorer explorer,Object value, int kind){
        this.kind = kind;
        this.explorer = explorer;
        this.value = value;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LockedFileExplorer.setAllFilesText(explorer, (String) value);
                break;
            case 1:
                LockedFileExplorer.setAudioCountText(explorer, (String) value);
                break;
            case 2:
                LockedFileExplorer.setAllAppsText(explorer, (String) value);
                break;
            case 3:
                LockedFileExplorer.setDocumentCountText(explorer,(String)value);
                break;
            case 4:
                LockedFileExplorer.setPhotoCountText(explorer, (String) value);
                break;
            case 5:
                LockedFileExplorer.setVideoCountText(explorer, (String) value);
                break;
            default:
                LockedFileExplorer.moveDirectoryAndFilesInBackground(explorer, (DocumentFileHelper) value);
        }
    }
}
