/*
 * Feeds portrait matting masks into an AIPortraitEffectRenderer for each frame the streaming SDK
 * renders. When a buddy frame is present and the clip belongs to the auxiliary streaming context,
 * the frame only refreshes the reused DetectParams with the clip's source, type and range, and
 * nothing is drawn. Otherwise the renderer is created, or rebuilt if its program is invalid, a
 * mask is looked up for the clip through MattingEffectHelper, and the input texture is drawn to
 * the output. The height given to setSize is what the renderer receives as its filter type.
 */
package com.coloros.videoeditor.engine.opeffect;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;
import com.meicam.sdk.NvsCustomVideoFx;

public class PortraitRenderer implements NvsCustomVideoFx.Renderer {
    private String name;
    private AIPortraitEffectRenderer effectRenderer;

    public PortraitRenderer(String name) {
        this.name = name;
    }

    private IVideoClip clip;
    private int width = -1;
    private int height = -1;
    private DetectParams detectParams;


    public PortraitRenderer setClip(IVideoClip clip) {
        this.clip = clip;
        return this;
    }

    /**
     * height goes to setFilterType when the renderer is created and on every frame that has a
     * clip.
     */
    public void setSize(int width2, int height2) {
        this.width = width2;
        this.height = height2;
    }

    @Override
    public void onInit() {
        // Creates the renderer only when it is missing or its program is invalid. The filter type
        // is set before initProgram.
        if (effectRenderer == null || !effectRenderer.isProgramValid()) {
            effectRenderer = new AIPortraitEffectRenderer();
            Debugger.logDebug("PortraitRenderer", "onRender, mEffectRenderer new  : " + this.name);
            effectRenderer.setFilterType(this.height);
            effectRenderer.initProgram();
        }
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        Debugger.logDebug("PortraitRenderer", "onRender hasBuddyVideoFrame= "
                + renderContext.hasBuddyVideoFrame + "; effectTime=" + renderContext.effectTime
                + "; effectStartTime=" + renderContext.effectStartTime + "; effectEndTime="
                + renderContext.effectEndTime + "; inputTexId="
                + renderContext.inputVideoFrame.texId + ";   width= "
                + renderContext.inputVideoFrame.width + ";  height="
                + renderContext.inputVideoFrame.height + "; isUpsideDownTexture="
                + renderContext.inputVideoFrame.isUpsideDownTexture);
        // The detection-only path needs both the buddy frame flag and a non-null buddy
        // framebuffer.
        if (renderContext.hasBuddyVideoFrame && renderContext.inputBuddyVideoFramebuffer != null) {
            if (clip != null && clip.isInAuxiliaryStreamingContext()) {
                // Created once with the first source path, then updated on each frame that takes
                // this path.
                if (detectParams == null) {
                    detectParams = new DetectParams(MattingEffectHelper.getSourcePath(clip));
                }
                detectParams.setFilePath(MattingEffectHelper.getSourcePath(clip));
                detectParams.setVideoType(clip.getVideoType());
                detectParams.setRange(clip.getTrimIn(), clip.getTrimOut());
                // Images use the fixed range 0 to 100000 instead of the clip's trim range.
                if (clip.isImage()) {
                    detectParams.setRange(0L, 100000L);
                }
                // Returns before any draw call on this path.
                return;
            }
        }

        // Same creation check as onInit, covering a skipped onInit or a program that is no longer
        // valid.
        if (effectRenderer == null || !effectRenderer.isProgramValid()) {
            effectRenderer = new AIPortraitEffectRenderer();
            effectRenderer.setFilterType(this.height);
            effectRenderer.initProgram();
        }

        // Time within the effect; for example, effectTime 3,000,000 with effectStartTime 1,000,000
        // gives 2,000,000.
        long time0 = renderContext.effectTime - renderContext.effectStartTime;
        if (clip != null) {
            long inTime = MattingEffectHelper.applySpeed(clip, time0);
            long trimIn = clip.getTrimIn();
            String sourcePath = MattingEffectHelper.getSourcePath(clip);
            int videoType = clip.getVideoType();
            boolean hasCloudEffect = clip.hasCloudEffect();

            // The mask is looked up by parameters built from the clip and by the clip's detect
            // type. A null result is logged and still passed on.
            MattingMaskWrapper wrapper = MattingEffectHelper.getInstance().getMask(
                    MattingEffectHelper.buildParams(clip), MattingUtil.getDetectType(clip));
            if (wrapper == null) {
                Debugger.logError("PortraitRenderer", "onRender, getMattingMaskCache wrapper ==null");
            }
            Debugger.logDebug("PortraitRenderer", "onRender, getMattingMaskCache texturesize :"
                    + renderContext.inputVideoFrame.width + "*"
                    + renderContext.inputVideoFrame.height);
            effectRenderer.setFilterType(this.height);
            effectRenderer.setMattingMask(wrapper, clip, renderContext.inputVideoFrame.isUpsideDownTexture);
        }
        // Without a clip no mask is set on this frame, but the input is still drawn.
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
