/*
 * Shows one matting reference image and a mask whose selected state marks the chosen item. bind
 * stores the item and position and loads the bottom image url into the image view. The item view's
 * click listener reports the stored position and item, so a click always reports what the last
 * bind set.
 */
package com.coloros.videoeditor.template.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.RoundImageView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.TemplateMattingVO;

public class TemplateMattingMaterialItemViewHolder extends RecyclerView.ViewHolder {

    private RoundImageView referenceImage;
    private View maskView;
    /**
     * Set only by bind, so clicks report the position passed to the last bind rather than any
     * later adapter position.
     */
    private int position;
    private OnReferenceImageClickListener clickListener;

    private TemplateMattingVO matting;

    public TemplateMattingMaterialItemViewHolder(View itemView, OnReferenceImageClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        initViews(itemView);
    }

    public void bind(TemplateMattingVO matting, int position, boolean isSelected) {
        this.matting = matting;
        this.position = position;
        ImageLoader.getInstance().loadUrl(itemView.getContext(), matting.getBottomImageUrl(), referenceImage);
        maskView.setSelected(isSelected);
    }

    /**
     * Changes only the mask, so a caller can toggle selection without reloading the image.
     */
    public void setSelected(boolean selected) {
        maskView.setSelected(selected);
    }

    private void initViews(View itemView) {
        referenceImage = itemView.findViewById(R.id.reference_image_view);
        maskView = itemView.findViewById(R.id.mask_view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onReferenceImageClick(v, position, matting);
                }
            }
        });

    }
    public interface OnReferenceImageClickListener {
        void onReferenceImageClick(View view, int position, TemplateMattingVO matting);
    }
}
