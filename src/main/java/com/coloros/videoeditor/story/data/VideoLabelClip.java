/*
 * Video clip: getType returns TYPE_VIDEO, and LabelClipAdapter also uses this class for untyped
 * JSON.
 */
package com.coloros.videoeditor.story.data;

/**
 * Videos labeled
 */
public class VideoLabelClip extends LabelClip {

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }
}
