package com.coloros.videoeditor.editor.convert.data;

/**
 * Adds pixel width and height, both 0 until set, to the base media record.
 */
public class VideoInfo extends BaseMediaInfo {
    private int width = 0;

    private int height = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Puts width and height first, then appends the base class's own braced "VideoInfo{...}"
        // text.
        return "VideoInfo{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                "} " + super.toString();
    }

}
