/*
 * Adds caption text to the overlay clip. It keeps the parent's EFFECT type and placement
 * transform, and the text is null until set.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;

/**
 * A caption: its text in a caption style, placed over the video.
 */
public class CaptionClip extends VisualEffectClip<CaptionStyleItemBean> {
    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
