/*
 * Abstract base for a media picker that holds a context, a data object of type T and an optional
 * OnMediaSelectListener. init calls the subclass's createView with a MaterialPickerListener. It
 * drops the view createView returns, so a caller using init gets the view only when the subclass
 * passes it to onPickerInitFinish.
 */
package com.coloros.cameratemplate.template;

import android.content.Context;
import android.view.View;

import com.coloros.videoeditor.editor.pojo.SimplePickerItem;

import java.util.List;

public abstract class BaseTemplateMediaImportPicker<V, T> {
    protected T data;
    protected Context context;
    /**
     * Null until setOnMediaSelectListener is called, so subclasses check it before each callback.
     */
    protected OnMediaSelectListener selectListener;

    public BaseTemplateMediaImportPicker(Context ctx, T mediaData) {
        this.context = ctx;
        this.data = mediaData;
    }

    public void setOnMediaSelectListener(OnMediaSelectListener l) {
        this.selectListener = l;
    }

    public final void init(MaterialPickerListener l) {
        createView(context, l);
    }

    public abstract View createView(Context context, MaterialPickerListener l);

    public interface OnMediaSelectListener {
        void onSelectionConfirmed(List<SimplePickerItem> confirmedList);

        void onMediaSelectedWithFlag(int position, SimplePickerItem mediaItem, boolean isCancel);

        void onMediaSelected(int position, SimplePickerItem mediaItem);
    }

    public interface MaterialPickerListener {
        void onPickerInitFinish(View v);
    }
}
