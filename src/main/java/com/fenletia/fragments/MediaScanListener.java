package com.fenletia.fragments;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Kind picks one of five handlers on FileExplorer$FileManagerAdapter$2. Path and uri are forwarded
 * as received, and uri is null when the scan failed.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int kind;
    public final FileExplorer$FileManagerAdapter$2 explorer;
    public MediaScanListener(FileExplorer$FileManagerAdapter$2 explorer,int kind){
        this.kind = kind;
        this.explorer = explorer;
    }
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        switch(kind){
            case 0:
                FileExplorer$FileManagerAdapter$2.onFirstScanCompleted(explorer, path, uri);
                break;
            case 1:
                FileExplorer$FileManagerAdapter$2.onSecondScanCompleted(explorer, path, uri);
                break;
            case 2:
                FileExplorer$FileManagerAdapter$2.onThirdScanCompleted(explorer, path, uri);
                break;
            case 3:
                FileExplorer$FileManagerAdapter$2.onFourthScanCompleted(explorer, path, uri);
                break;
            default:
                FileExplorer$FileManagerAdapter$2.onFifthScanCompleted(explorer, path, uri);
        }
    }
}
