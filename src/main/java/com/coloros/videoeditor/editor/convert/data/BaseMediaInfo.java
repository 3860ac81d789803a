/*
 * Mutable record of one media file's id, size, duration, path, MIME type, last-modified time in
 * seconds, title and display name, filled through setters.
 */
package com.coloros.videoeditor.editor.convert.data;

public class BaseMediaInfo {
    /**
     * Stays -1 until setId is called, so a -1 id means the record was never given one.
     */
    private int id = -1;
    /**
     * 媒体文件大小
     */
    private int size = 0;

    /**
     * 媒体文件时长
     */
    private int duration;

    /**
     * 媒体文件路径
     */
    private String path = null;

    /**
     * MimeType
     */
    private String mimeType = null;

    /**
     * 最后修改时间(s)
     */
    private int modifiedTimeSecond;

    /**
     * 媒体文件标题
     */
    private String title = null;

    /**
     * 媒体文件显示名
     */
    private String displayName = null;

    public BaseMediaInfo() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setModifiedTimeSecond(int modifiedTimeSecond) {
        this.modifiedTimeSecond = modifiedTimeSecond;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Prints every field, including those with no getter, so a full record can be inspected in
        // logs; the label reads "VideoInfo" even for a plain BaseMediaInfo.
        return "VideoInfo{" +
                "id=" + id +
                ", size=" + size +
                ", duration=" + duration +
                ", mimeType='" + mimeType + '\'' +
                ", mModifiedTimeSecond=" + modifiedTimeSecond +
                ", title='" + title + '\'' +
                ", displayName='" + displayName + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
