/*
 * Wraps the Meicam SDK's NvsThumbnailView in a RelativeLayout. Every constructor adds one
 * full-size SDK view, and the setters and the getter forward the media path straight to it.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsThumbnailView;

public class ThumbnailView extends RelativeLayout {

    private final String tag = "ThumbnailView";

    private NvsThumbnailView thumbnailView;

    public ThumbnailView(Context context) {
        super(context);
        initView(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Each construction creates exactly one SDK view, so all the forwarding methods can rely
        // on thumbnailView being non-null.
        thumbnailView = new NvsThumbnailView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(thumbnailView, layoutParams);
    }

    public void setMediaFilePath(String mediaFilePath) {
        thumbnailView.setMediaFilePath(mediaFilePath);
    }

    /**
     * Forwards the path together with inPointUs to the SDK's two-argument setMediaFilePath.
     */
    public void setMediaFilePathAtTime(String mediaFilePath, long inPointUs) {
        thumbnailView.setMediaFilePath(mediaFilePath, inPointUs);
    }

    public String getMediaFilePath() {
        return thumbnailView.getMediaFilePath();
    }
}
