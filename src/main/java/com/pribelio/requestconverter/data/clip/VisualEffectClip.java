/*
 * Generic overlay clip that adds a placement transform to Clip and sets its type to EFFECT. Every
 * subclass inherits both.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.VideoTransform;

/**
 * A clip drawn over the video (effect, filter, caption, watermark), with where it is placed.
 */
public class VisualEffectClip<T> extends Clip<T> {
    /**
     * Protected so subclasses can reach it directly. It is null until set.
     */
    protected VideoTransform mVideoTransform;

    public VisualEffectClip() {
        // Subclass constructors run after this one, so subclasses keep EFFECT unless they assign
        // another type.
        mClipType = ClipType.EFFECT;
    }

    public VideoTransform getVideoTransform() {
        return mVideoTransform;
    }

    public void setVideoTransform(VideoTransform videoTransform) {
        mVideoTransform = videoTransform;
    }
}
