/*
 * Plain value holder for one listed file: mime type, thumbnail bitmap and thumbnail string,
 * display name, path, and size and date already formatted as strings. Only the bitmap, size and
 * date have setters.
 */
package com.fenletia.dataprovider;

import android.graphics.Bitmap;

public class FileDetails {

    String File_path, Mime_type;
    String file_name, thumbnail, SizeCount, fileDate;
    Bitmap bm_thumb;

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getSizeCount() {
        return SizeCount;
    }

    public void setSizeCount(String sizeCount) {
        SizeCount = sizeCount;
    }

    /**
     * The argument order differs from the field order, so callers must pass the path fifth and the
     * name third.
     */
    public FileDetails(String mime_type,Bitmap bm_thumb, String file_name, String thumbnail, String file_path, String SizeCount, String fileDate) {

        this.Mime_type = mime_type;
        this.bm_thumb = bm_thumb;
        this.file_name = file_name;
        this.thumbnail = thumbnail;
        this.File_path = file_path;
        this.SizeCount = SizeCount;
        this.fileDate = fileDate;

    }

    public String getFile_path() {
        return File_path;
    }

    public String getMime_type() {
        return Mime_type;
    }

    public Bitmap getBm_thumb() {
        return bm_thumb;
    }

    public void setBm_thumb(Bitmap bm_thumb) {
        this.bm_thumb = bm_thumb;
    }

    public String getfile_name() {
        return file_name;
    }

    public String getthumbnail() {
        return thumbnail;
    }
}
