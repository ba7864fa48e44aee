/*
 * Mutable holder for one explorer row, filled through setters and read back by the adapter, the
 * menu and the row-tap handler; strings start null and flags start false until set.
 */
package com.fenletia.dataprovider;

/**
 * One row of the file explorers: a file or a folder. Size, count and date are display strings.
 */
public class FileExplorerDataProvider {

    /**
     * These fields are package-private, so same-package code can skip the setters. mimeType is
     * matched case-insensitively against Folder, Photo, Video, Audio and Documents. fileCount must
     * hold digits for folder rows because a tap parses it.
     */
    String filePath, fileName, folderName, fileCount, fileSize, mimeType, date;
    /**
     * fileSelected is counted across the filtered list for the toolbar, for example 2 of 5.
     */
    boolean fileSelected, fromSDCard;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isFileSelected() {
        return fileSelected;
    }

    public void setFileSelected(boolean fileSelected) {
        this.fileSelected = fileSelected;
    }

    public boolean isFromSDCard() {
        return fromSDCard;
    }

    public void setFromSDCard(boolean fromSDCard) {
        this.fromSDCard = fromSDCard;
    }
}
