/*
 * Base for recycle adapters that load item icons: each adapter creates an ImageIconLoader backed
 * by the application thread pool and releases and clears it when the adapter is reset.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.videoeditor.resource.ImageIconLoader;

import java.util.List;

/**
 * 添加缩略图的基类
 */
public abstract class BaseThumbNailRecycleAdapter<T> extends BaseRecycleAdapter<T> {
    protected ImageIconLoader imageIconLoader;

    public BaseThumbNailRecycleAdapter(Context context, List<T> list) {
        super(context, list);
        imageIconLoader = new ImageIconLoader(context, BaseApplication.getInstance().getThreadPool());
    }

    @Override
    public void onReset() {
        super.onReset();
        if (imageIconLoader != null) {
            imageIconLoader.release();
            imageIconLoader.clear();
        }
    }
}
