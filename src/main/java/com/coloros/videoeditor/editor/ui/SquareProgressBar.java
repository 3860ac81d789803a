/*
 * Shows an image under a square progress line that runs along its edge. The inflated layout
 * supplies an ImageView and a SquareProgressView, and each setter forwards to one of these two
 * children. setWidth keeps them in step by padding the image by the same dp value the border uses
 * as its stroke, so the picture sits just inside the line.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;

public class SquareProgressBar extends RelativeLayout {

    private ImageView mImageView;
    private SquareProgressView mProgress;

    public SquareProgressBar(Context context) {
        this(context, null, 0);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setImage(int resId) {
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setProgress(float progress) {
        mProgress.setProgress(progress);
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading #.
        mProgress.setColor(Color.parseColor(color));
    }

    public void setWidth(float size) {
        int px = ScreenUtils.dpToPx(this.getContext(), size);
        mImageView.setPadding(px, px, px, px);
        mProgress.setWidthInDp(size);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public double getProgress() {
        return mProgress.getProgress();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.editor_compile_suqare_progress_bar_layout, this,
                true);
        mProgress = (SquareProgressView) findViewById(R.id.wrap_progress_bar);
        mImageView = (ImageView) findViewById(R.id.wrap_progress_image);
        // Bringing the progress view to the front keeps the border drawn above the image whatever
        // the order in the layout.
        mProgress.bringToFront();
    }

}
