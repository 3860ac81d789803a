/*
 * Abstract timeline effect for a watermark built from a caption and a sticker. Subclasses decide
 * how each part is created and returned, and they must supply their own clone.
 */
package com.coloros.videoeditor.engine.base.data;

import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

public abstract class BaseWaterMark extends BaseVideoTimelineEffect {

    // 在项目开头的位置进行添加 水印
    public static final int WATERMARK_IN_POINT = 0;

    public BaseWaterMark(String effectType) {
        super(effectType);
    }

    public abstract BaseCaption addCaption(CaptionParams captionParam);

    public abstract BaseCaption getCaption();

    /**
     * The sticker's settings arrive as separate values: package path, z value, type, strength,
     * rotation and loop count.
     */
    public abstract BaseVideoTimelineEffect addSticker(String packagePath, int zVal,
                                                       int type, float strength, int rotation, int loops);

    @Override
    public abstract Object clone();

    public abstract BaseVideoTimelineEffect getSticker();
}
