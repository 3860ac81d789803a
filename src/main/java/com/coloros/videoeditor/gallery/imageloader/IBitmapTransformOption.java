package com.coloros.videoeditor.gallery.imageloader;

import android.graphics.Bitmap;

/**
 * 缩略图处理
 */
public interface IBitmapTransformOption {
    /**
     * 默认处理，标签圆角处理
     */
    DefaultCornerBitmapOption defaultOption = new DefaultCornerBitmapOption();

    /**
     * 缩略图处理
     *
     * @param source 原始图片
     * @param cache  bitmap 缓存
     * @return 例如： 圆角处理后的图片
     */
    Bitmap transform(Bitmap source, Bitmap cache);
}
