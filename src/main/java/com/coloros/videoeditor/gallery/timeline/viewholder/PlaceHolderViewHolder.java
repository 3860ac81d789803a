/*
 * Draws a grid placeholder cell: in the adapter's placeholder mode, when this holder is not marked
 * selected, it fills the background with the thumbnail color and shows the preview image;
 * otherwise it clears both.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;

/**
 * [function:PlaceHolder View,Inherit BaseViewHolder]
 */
public class PlaceHolderViewHolder extends BaseViewHolder {
    private TimelineAdapter adapter;

    /**
     * When true, the placeholder styling is suppressed even in placeholder mode.
     */
    private boolean selected;

    private  View rootView ;

    private ImageView previewImage;

    public PlaceHolderViewHolder(View rootView, TimelineAdapter adapter) {
        super(rootView);
        this.adapter = adapter;
        this.rootView = rootView;
        previewImage = (ImageView) this.rootView.findViewById(R.id.preview);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void bindData(Object data, int pos) {
        // The data argument is ignored; the color is resolved with the theme of the
        // application-wide context.
        if (adapter.getPlaceholderMode() && !selected) {
            rootView.setBackgroundColor(rootView.getResources().getColor(
                    R.color.timeline_media_item_thumbnail_background,
                    AppUtil.getInstance().getAppGlobal().getContext().getTheme()));
            previewImage.setVisibility(View.VISIBLE);
        } else {
            rootView.setBackground(null);
            previewImage.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }
}
