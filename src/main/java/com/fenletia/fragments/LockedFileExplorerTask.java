package com.fenletia.fragments;

import androidx.documentfile.provider.DocumentFile;

/**
 * The value is cast by kind: kinds 0–5 expect a String and any other kind a DocumentFile. A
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
                explorer.setAllFilesTextView((String) value);
                break;
            case 1:
                explorer.setAudioCountTextView((String) value);
                break;
            case 2:
                explorer.setAppCountTextView((String) value);
                break;
            case 3:
                explorer.setDocumentCountTextView((String)value);
                break;
            case 4:
                explorer.setPhotoCountTextView((String) value);
                break;
            case 5:
                explorer.setVideoCountTextView((String) value);
                break;
            default:
                explorer.moveDirectoryAndFilesInBackground((DocumentFile) value);
        }
    }
}
