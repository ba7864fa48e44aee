package com.fenletia.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;

import com.fenletia.dataprovider.FileExplorerDataProvider;
import com.fenletia.folderlock.MainActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Row tap of the file explorer, built in onBindViewHolder with the bind-time position and mime
 * type. In selection mode it toggles the row; otherwise a folder opens one level down and a file
 * is scanned, then handed to a viewer app by the MediaScanListener handler of its kind.
 */
class FileExplorerRowClickListener implements View.OnClickListener {
    final FileExplorer.FileManagerAdapter adapter;
    final int position;
    final String mimeType;

    public FileExplorerRowClickListener(FileExplorer.FileManagerAdapter adapter, int position, String mimeType) {
        this.adapter = adapter;
        this.position = position;
        this.mimeType = mimeType;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View view) {
        final FileExplorer explorer = this.adapter.getExplorer();
        ArrayList<FileExplorerDataProvider> dataFiltered = this.adapter.getDataFiltered();
        FileExplorerDataProvider row = dataFiltered.get(this.position);

        // In selection mode, a tap toggles the row and updates the toolbar count instead of
        // opening the item.
        if (explorer.isLongPressed) {
            row.setFileSelected(!row.isFileSelected());
            int selectedCount = 0;
            for (int i = 0; i < dataFiltered.size(); i++) {
                if (dataFiltered.get(i).isFileSelected()) {
                    selectedCount++;
                }
            }
            ((MainActivity) explorer.requireActivity()).setSelectionAtToolbar(selectedCount, dataFiltered.size());
            this.adapter.notifyDataSetChanged();
            return;
        }

        if (this.mimeType.equalsIgnoreCase("Folder")) {
            // Empty folders are never entered, so every level opened here has content.
            if (Integer.parseInt(row.getFileCount()) > 0) {
                final String folderPath = row.getFilePath();
                // The chosen path and the category label grow by one level together;
                // updateFileBrowser trims both by one level on back.
                if (explorer.storage_selection_state == FileExplorer.STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
                    explorer.CHOSEN_DIR_PATH = folderPath;
                } else {
                    explorer.CHOSEN_SD_CARD_DIR_PATH = folderPath;
                }
                explorer.selectedCategory = explorer.selectedCategory + "/" + row.getFolderName();
                final String category = explorer.selectedCategoryMimeType;
                explorer.runAsync(() -> explorer.showAllFiles(listFolder(new File(folderPath), category)));
            }
            return;
        }

        int kind;
        if (this.mimeType.equalsIgnoreCase("Photo")) {
            kind = 0;
        } else if (this.mimeType.equalsIgnoreCase("Video")) {
            kind = 1;
        } else if (this.mimeType.equalsIgnoreCase("Audio")) {
            kind = 2;
        } else if (this.mimeType.equalsIgnoreCase("Documents")) {
            kind = 3;
        } else {
            kind = 4;
        }
        // Raised before leaving for another app, as for the other screens this app opens.
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
        // The scan gives the file a media store URI that a viewer app can read.
        MediaScannerConnection.scanFile(explorer.requireActivity(), new String[]{row.getFilePath()}, null, new MediaScanListener(this, kind));
    }

    /**
     * In All, the folder's entries without the folders that updateFileBrowser leaves out when it
     * lists the same folder on back. In a category view, the category's files below the folder by
     * the category scans' own rule: none under a folder named Android or whose name holds a dot, so
     * .FolderLock stays out. The row's count, from showAllFiles, still takes in the dot folders.
     */
    private static File[] listFolder(File folder, String category) {
        if (category.equalsIgnoreCase("All")) {
            ArrayList<File> myFiles = new ArrayList<>(Arrays.asList(folder.listFiles()));
            myFiles.removeIf(file -> file.isDirectory() && (file.getName().startsWith(".") || file.getName().equalsIgnoreCase("Android") || file.getName().startsWith("-")));
            return myFiles.toArray(new File[0]);
        }
        String[] suffixes;
        if (category.equalsIgnoreCase("Photo")) {
            suffixes = new String[]{".png", ".jpeg", ".jpg", ".bmp", ".gif"};
        } else if (category.equalsIgnoreCase("Video")) {
            suffixes = new String[]{"mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg"};
        } else if (category.equalsIgnoreCase("Audio")) {
            suffixes = new String[]{"aac", "amr", "flac", "m4a", "mp3", "ogg", "wav"};
        } else if (category.equalsIgnoreCase("Documents")) {
            suffixes = new String[]{"doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite"};
        } else {
            suffixes = new String[]{"apk", "exe", "jar", "lbr", "bin", "arr"};
        }
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> !pathname.getName().equalsIgnoreCase("Android"));
        IOFileFilter folderFilter = FileFilterUtils.asFileFilter((File pathname) -> !pathname.getName().equalsIgnoreCase("Android") && !pathname.getName().contains("."));
        return FileUtils.listFiles(folder, new AndFileFilter(new SuffixFileFilter(suffixes), notAndroidFilter), folderFilter).toArray(new File[0]);
    }

    // Entry points for MediaScanListener, one per kind: photo, video, audio, document, application.
    public static void onPhotoScanCompleted(FileExplorerRowClickListener rowClick, String path, Uri uri) {
        rowClick.openScannedFile(uri, "image/*");
    }

    public static void onVideoScanCompleted(FileExplorerRowClickListener rowClick, String path, Uri uri) {
        rowClick.openScannedFile(uri, "video/*");
    }

    public static void onAudioScanCompleted(FileExplorerRowClickListener rowClick, String path, Uri uri) {
        rowClick.openScannedFile(uri, "audio/*");
    }

    public static void onDocumentScanCompleted(FileExplorerRowClickListener rowClick, String path, Uri uri) {
        rowClick.openScannedFile(uri, "*/*");
    }

    public static void onApplicationScanCompleted(FileExplorerRowClickListener rowClick, String path, Uri uri) {
        rowClick.openScannedFile(uri, "*/*");
    }

    /**
     * Offers the scanned file to other apps with ACTION_VIEW. A failed scan gives a null uri, and
     * then nothing is opened.
     */
    private void openScannedFile(Uri uri, String type) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The receiving app gets read access to the content URI only through this flag.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        try {
            this.adapter.getExplorer().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.fillInStackTrace();
        }
    }
}
