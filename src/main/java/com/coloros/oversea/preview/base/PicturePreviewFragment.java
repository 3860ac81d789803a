/*
 * Preview screen that fills the shared frame with a picture layout and keeps its material and
 * preview image views for subclasses.
 */
package com.coloros.oversea.preview.base;

import android.view.View;
import android.widget.ImageView;

import com.coloros.videoeditor.main.R;

public class PicturePreviewFragment extends BasePreviewFragment {
    protected ImageView materialView;
    protected ImageView previewView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_picture_preview;
    }

    @Override
    protected void onContentViewCreated(View materialView) {
        // Both views are looked up inside the container passed in by the base class.
        super.onContentViewCreated(materialView);
        this.materialView = materialView.findViewById(R.id.iv_material);
        previewView = materialView.findViewById(R.id.iv_preview);
    }
}
