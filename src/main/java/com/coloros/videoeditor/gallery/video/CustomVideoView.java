/*
 * Wraps the platform VideoView so it carries the VideoController shown with it. release stops
 * playback through releasePlayer and then drops the controller, so getVideoController returns null
 * afterwards until setVideoController is called again.
 */
package com.coloros.videoeditor.gallery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform VideoView with the controller it is shown with and an explicit release of its
 * player.
 */
public class CustomVideoView extends VideoView {

    /**
     * Held only as a reference: this view never calls into it, and release clears it.
     */
    private VideoController videoController;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoController(VideoController controller) {
        videoController = controller;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** Stops playback and frees the media player. */
    public void releasePlayer() {
        stopPlayback();
    }

    public void release() {
        releasePlayer();
        videoController = null;
    }
}
