package com.fenletia.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands one file to the media scanner, so that the media store sees a file that was moved or
 * restored. A null mime type lets the scanner take the type from the file's extension.
 */
public class MyMediaScanner {

    public MyMediaScanner(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()},
                mimeType == null ? null : new String[]{mimeType},
                null);
    }
}
