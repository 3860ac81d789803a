/*
 * Contract that each caption template part implements: check whether its resources need
 * downloading, install them, build or restyle a template's captions or sticker, and report how
 * many text captions it adds.
 */
package com.coloros.videoeditor.captiontemplate.strategy;

import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;

public abstract class CaptionTemplateStrategy {
    public abstract boolean needDownloadResource(CaptionTemplateEntity entity);

    public abstract boolean installAssets();

    public abstract void applyTemplate(BaseCaptionTemplate captionTemplate, int maxWidth, int maxHeight);

    public abstract void replaceResource(BaseCaptionTemplate captionTemplate);

    public abstract int getCaptionCount();

}
