/*
 * Applies a fixed 2D transform, read from template JSON, to every eligible clip on the timeline's
 * first video track. The transform covers scale, translation and rotation. Gson fills the fields
 * from the annotation keys, and onInstallEffects does nothing. applyTo first checks the optional
 * aspect-ratio filter, then walks the clips and passes each eligible one to applyTransformEffect.
 * That method appends the engine's built-in "Transform 2D" effect and writes the five values into
 * it.
 */
package com.coloros.videoeditor.template.strategy;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *模板特效 - 变形功能
 *包括旋转,移动,缩放
 */
public class TransformStrategy extends TemplateStrategy {
    //模板解析后需要的数据

    @SerializedName(value = "floatX")
    protected float scaleX;
    /**
     * The JSON keys differ from the field names ("floatX" and "floatY" fill scaleX and scaleY), so
     * the annotation value, not the field name, has to stay stable for existing templates to
     * parse.
     */
    @SerializedName(value = "floatY")
    protected float scaleY;

    @SerializedName(value = "transX")
    protected float translateX;
    @SerializedName(value = "transY")
    protected float translateY;

    @SerializedName(value = "rotation")
    protected float rotation;

    //画幅比例类型，-1 表示不限制比例
    @SerializedName(value = "ratio")
    protected int aspectRatio = -1;

    @Override
    protected void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {
        //不需要安装特效，因为transform特效是engine自带的
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {
        if (timeline == null) {
            return;
        }
        // The ratio index computed from the timeline size must equal the template value unless
        // that value is -1. For example, a template with ratio 2 changes nothing on a timeline
        // whose index is any other number.
        if (aspectRatio != -1 && VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), true) != aspectRatio) {
            //不匹配，放弃
            return;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        List<IVideoClip> clipList = videoTrack.getClipList();
        int count = clipList.size();

        for (int i = 0; i < count; i++) {
            IVideoClip videoClip = clipList.get(i);
            // Clips of type 1 get no transform; every other type value does.
            if (videoClip.getClipType() != 1) {
                applyTransformEffect(videoClip);
            }
        }
    }

    /**添加transform变形特效
     *
     * @param videoClip VideoClip
     */
    private void applyTransformEffect(IVideoClip videoClip) {

        //获取transform的BaseVideoClipEffect
        final BaseVideoClipEffect clipEffect = EditorEngineGlobalContext.getInstance()
                .getEffectManager()
                .getEffectById("Transform 2D");
        if (clipEffect == null) {
            Debugger.logError("TransformStrategy", "appendBuiltInEffect failed");
            return;
        }

        // The effect is appended first, and the five setters below then act on that same appended
        // object reference.
        videoClip.appendEffect(clipEffect);

        //从template中获取了transform变形的具体数值信息 重新给effect设置数值
        clipEffect.setFloatValue("Scale X", scaleX);
        clipEffect.setFloatValue("Scale Y", scaleY);
        clipEffect.setFloatValue("Trans X", translateX);
        clipEffect.setFloatValue("Trans Y", translateY);
        clipEffect.setFloatValue("Rotation", rotation);
    }

    @Override
    public boolean isSticker() {
        // Reports true, as VideoAsideFxStrategy and VideoCartoonFxStrategy also do.
        return true;
    }
}
