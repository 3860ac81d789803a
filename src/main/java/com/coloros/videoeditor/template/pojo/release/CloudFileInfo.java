/*
 * Describes one uploaded file by name, URL, type code and size, with Gson mapping each field to
 * the fileName, url, fileType and size keys. The TYPE_ constants are the codes callers store in
 * mFileType; nothing here checks them, so any int is kept.
 */
package com.coloros.videoeditor.template.pojo.release;

import com.google.gson.annotations.SerializedName;

public class CloudFileInfo {
    /**
     * The codes run 1 to 5, so a file read without the fileType key keeps 0 and matches none of
     * them.
     */
    public static final int TYPE_VIDEO = 1;

    public static final int TYPE_COVER = 2;

    public static final int TYPE_RESOURCE = 3;

    public static final int TYPE_JSON = 4;

    public static final int TYPE_GIF = 5;

    @SerializedName(value = "fileName")
    private String mFileName;

    @SerializedName(value = "url")
    private String mUrl;

    // 1: 视频文件, 2: 封面图片, 3: 资源文件, 4: json文件, 5: gif文件
    @SerializedName(value = "fileType")
    private int mFileType;

    // 文件大小size
    @SerializedName(value = "size")
    private long mFileSize;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    /**
     * Every value, the int type and the long size included, is printed inside single quotes.
     */
    @Override
    public String toString() {
        return "CloudFileInfo{" +
                ", mFileName='" + mFileName + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mFileType='" + mFileType + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                '}';
    }
}
