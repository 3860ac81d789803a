/*
 * A visual effect clip for special effects with no video transform: the getter always returns
 * null, and the setter forwards null instead of the given value.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.networkdata.FxItemOfCategoryBean;

/**
 * 特效剪辑片段类
 */
public class FxClip extends VisualEffectClip<FxItemOfCategoryBean> {

    @Override
    public VideoTransform getVideoTransform() {
        return null;
    }

    @Override
    public void setVideoTransform(VideoTransform effectAreaTransform) {
        super.setVideoTransform(null);
    }

}
