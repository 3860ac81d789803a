/*
 * Adapts the streaming SDK's custom video effect callbacks to a CustomEffectRenderer. configure,
 * setRect and setParams only store state. Each onRender pushes all of that state, plus the frame's
 * size, upside-down flag and texture ids, into the renderer and draws input to output. The
 * renderer and its program are created lazily in the callbacks and made again whenever the program
 * is no longer valid.
 */
package com.coloros.videoeditor.engine.opeffect;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.meicam.sdk.NvsCustomVideoFx;

import java.util.HashMap;

public class CustomRenderer implements NvsCustomVideoFx.Renderer {
    private String effectName;
    private CustomEffectRenderer effectRenderer;
    private IVideoClip clip;
    private HashMap<String, Float> params;
    private SLRectF clipRect;
    private int effectType = -1;
    private boolean keepAspect = false;
    /**
     * Passed to the renderer's texureInverse uniform. It is separate from the frame's own
     * upside-down flag.
     */
    private boolean upsideDown = false;


    public CustomRenderer(String effectName) {
        this.effectName = effectName;
    }

    /**
     * 加载数据
     *
     * @param clip       视频片段
     * @param effectType 特效类型
     * @return CustomRenderer
     */
    public CustomRenderer configure(IVideoClip clip, int effectType) {
        this.clip = clip;
        this.effectType = effectType;
        return this;
    }

    /**
     * 使用rect设定矩形信息
     *
     * @param rect        图片裁剪范围
     * @param keepAspect2 keepAspect
     */
    public void setRect(SLRectF rect, boolean keepAspect2) {
        this.clipRect = rect;
        this.keepAspect = keepAspect2;
    }

    /**
     * 参数设置
     *
     * @param params2     参数设定
     * @param upsideDown2 纹理是否上下反转
     */
    public void setParams(HashMap<String, Float> params2, boolean upsideDown2) {
        this.params = params2;
        this.upsideDown = upsideDown2;
    }

    @Override
    public void onInit() {
        // Builds a new renderer when none exists or its program is invalid. The effect type is set
        // before initProgram because it chooses the vertex shader.
        if (effectRenderer == null || !effectRenderer.isProgramValid()) {
            effectRenderer = new CustomEffectRenderer();
            effectRenderer.setEffectType(effectType);
            effectRenderer.initProgram();
        }
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        Debugger.logDebug("CustomRenderer", "onRender hasBuddyVideoFrame= "
                + renderContext.hasBuddyVideoFrame + "; effectTime=" + renderContext.effectTime
                + "; effectStartTime=" + renderContext.effectStartTime + "; effectEndTime="
                + renderContext.effectEndTime + "; inputTexId="
                + renderContext.inputVideoFrame.texId + "; isUpsideDownTexture="
                + renderContext.inputVideoFrame.isUpsideDownTexture);
        // Repeats the onInit check, so drawing still works if onInit was skipped or the program
        // became invalid.
        if (effectRenderer == null || !effectRenderer.isProgramValid()) {
            effectRenderer = new CustomEffectRenderer();
            effectRenderer.setEffectType(effectType);
            effectRenderer.initProgram();
        }

        Debugger.logDebug("CustomRenderer", "onRender, getMattingMaskCache texturesize :"
                + renderContext.inputVideoFrame.width + "*" + renderContext.inputVideoFrame.height);

        // All state is applied again on every frame, so setters called between frames take effect
        // on the next one. clip must be configured first, because setClip reads its size at once.
        effectRenderer.setEffectType(effectType);
        effectRenderer.setParams(params, upsideDown);
        effectRenderer.setRect(clipRect, keepAspect);
        effectRenderer.setClip(clip, renderContext.inputVideoFrame.isUpsideDownTexture);
        effectRenderer.setTextureSize(renderContext.inputVideoFrame.width,
                renderContext.inputVideoFrame.height);
        effectRenderer.setInputTexture(renderContext.inputVideoFrame.texId);
        effectRenderer.setOutputTexture(renderContext.outputVideoFrame.texId);
        effectRenderer.drawToOutput();
    }

    @Override
    public void onCleanup() {
    }

    @Override
    public void onPreloadResources() {
    }
}
