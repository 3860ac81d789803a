/*
 * Image clip: getType returns TYPE_IMAGE, which LabelClipAdapter uses to choose this class.
 */
package com.coloros.videoeditor.story.data;

/**
 * Images labeled
 */
public class ImageLabelClip extends LabelClip {

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }
}
