/*
 * Adapts a media scan completion callback to static handlers on FileExplorerRowClickListener,
 * passing the instance captured at construction as their first argument.
 */
package com.fenletia.fragments;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Kind picks one of five handlers on FileExplorerRowClickListener. Path and uri are forwarded
 * as received, and uri is null when the scan failed.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Fixed per instance: 0 selects photo, 1 video, 2 audio, 3 document, and any other value
     * application.
     */
    public final int kind;
    public final FileExplorerRowClickListener rowClick;
    public MediaScanListener(FileExplorerRowClickListener rowClick,int kind){
        this.kind = kind;
        this.rowClick = rowClick;
    }
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        switch(kind){
            case 0:
                FileExplorerRowClickListener.onPhotoScanCompleted(rowClick, path, uri);
                break;
            case 1:
                FileExplorerRowClickListener.onVideoScanCompleted(rowClick, path, uri);
                break;
            case 2:
                FileExplorerRowClickListener.onAudioScanCompleted(rowClick, path, uri);
                break;
            case 3:
                FileExplorerRowClickListener.onDocumentScanCompleted(rowClick, path, uri);
                break;
            // Kind 4 and every value outside 0 to 3 end up here.
            default:
                FileExplorerRowClickListener.onApplicationScanCompleted(rowClick, path, uri);
        }
    }
}
