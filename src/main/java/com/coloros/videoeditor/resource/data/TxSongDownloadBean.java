/*
 * Holds one song download answer, with the file URL, its extension and its size as an int, each
 * filled by Gson from the matching JSON key.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

/**
 * 歌曲下载信息.
 *
 */
public class TxSongDownloadBean {

    @SerializedName(value = "url")
    private String mUrl;

    @SerializedName(value = "fileExtension")
    private String mFileExtension;

    /**
     * An int caps the size at 2147483647; Gson rejects a larger JSON number for this field instead
     * of wrapping it.
     */
    @SerializedName(value = "fileSize")
    private int mFileSize;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public void setFileExtension(String fileExtension) {
        mFileExtension = fileExtension;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }
}
