package com.coloros.videoeditor.gallery.imageloader;

import android.view.View;
import android.widget.ImageView;

/**
 * 缩略图加载接口
 *
 * @param <Data> the type of model
 */
public interface IThumbnailLoader<Data> {

    /**
     * Load thumbnail.
     *
     * @param data     the data
     * @param view     the view
     */
    void loadThumbnail(Data data, ImageView view);

    /**
     * remove task.
     *
     * @param view     the view
     */
    void removeTask(View view);
}
