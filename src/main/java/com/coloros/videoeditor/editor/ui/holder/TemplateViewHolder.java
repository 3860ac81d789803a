/*
 * Caches the views of one template list item and gives its icon image rounded corners. An outline
 * provider built in the constructor gives the rounded shape, and clipping to that outline crops
 * the image content to it. The other fields are public references that callers fill with text,
 * images and download progress.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.ui.widget.LoopScrollTextView;

public class TemplateViewHolder extends BaseRecycleViewHolder {

    public TextView iconText;
    public ImageView iconImage;
    public ImageView downloadIcon;
    public View iconImageLayout;
    public RoundProgressView downloadProgress;
    public View downloadProgressLayout;
    public LoopScrollTextView loopText;
    public View moveIndicator;

    public TemplateViewHolder(View itemView) {
        super(itemView);
        // getOutline builds the rectangle from the view's current width and height each time it
        // runs, so the rounded shape follows later size changes.
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // getDimension returns the corner radius in pixels as a float, read from resources
                // on each outline request.
                outline.setRoundRect(0, 0,
                        view.getWidth(),
                        view.getHeight(),
                        itemView.getContext().getResources().getDimension(R.dimen.editor_template_icon_corner_size));
            }
        };

        iconText = itemView.findViewById(R.id.icon_text);
        iconImage = itemView.findViewById(R.id.icon_image);
        downloadIcon = itemView.findViewById(R.id.download_icon);
        iconImageLayout = itemView.findViewById(R.id.icon_image_layout);
        moveIndicator = itemView.findViewById(R.id.iv_move_indicator);
        downloadProgress = itemView.findViewById(R.id.download_progress);
        downloadProgressLayout = itemView.findViewById(R.id.download_progress_layout);
        loopText = itemView.findViewById(R.id.tv_loop);

        // The layout must contain icon_image, or this line throws a NullPointerException.
        // setClipToOutline is needed so the bitmap is cropped to the rounded shape; an outline
        // alone only shapes shadows.
        iconImage.setOutlineProvider(viewOutlineProvider);
        iconImage.setClipToOutline(true);
    }
}
