package com.coloros.videoeditor.editor.convert;

import com.pribelio.requestconverter.data.clip.Clip;

/**
 * Adds optional scaling toward the output project's size; both scales default to 1.0, meaning no
 * scaling.
 */
public abstract class BaseAdaptVideoSizeConverter<TaskTag extends Clip, ResourceDetail> extends
        BaseConverter<TaskTag, ResourceDetail> {
    /**
     * Out project whether need adapt video size.
     */
    protected boolean adaptEnabled = true;

    /**
     * The to out project's width scale.
     */
    protected double widthScale = 1.0;

    /**
     * The to out project's height scale.
     */
    protected double heightScale = 1.0;

    public void setWidthScale(double widthScale) {
        // Zero or negative scales fall back to 1.0.
        this.widthScale = Double.compare(widthScale, 0) <= 0 ? 1.0 : widthScale;
    }

    public void setHeightScale(double heightScale) {
        this.heightScale = Double.compare(heightScale, 0) <= 0 ? 1.0 : heightScale;
    }
}
