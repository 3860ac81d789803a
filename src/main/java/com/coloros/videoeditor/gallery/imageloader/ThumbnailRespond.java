package com.coloros.videoeditor.gallery.imageloader;

import android.graphics.Bitmap;

/**
 * 缩略图加载响应
 *
 * @param <Data> the type parameter
 */
public class ThumbnailRespond<Data> {
    private Data data;
    private Bitmap bitmap;

    /**
     * Instantiates a new thumbnail respond.
     *
     * @param data   the data
     * @param bitmap the bitmap
     */
    public ThumbnailRespond(Data data, Bitmap bitmap) {
        this.data = data;
        this.bitmap = bitmap;
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public Data getData() {
        return data;
    }

    /**
     * Gets bitmap.
     *
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
