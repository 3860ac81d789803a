/*
 * A CaptionClip subtype with no state of its own. It keeps the EFFECT type set by its ancestors.
 */
package com.pribelio.requestconverter.data.clip;

/**
 * A text watermark: a caption over the whole video.
 */
public class Watermark extends CaptionClip {
    public Watermark() {
    }
}
