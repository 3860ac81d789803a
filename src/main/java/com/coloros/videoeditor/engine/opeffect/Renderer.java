/*
 * Adapts a shader effect at effectPath to the custom video effect callback. Each onRender call
 * creates an EffectRenderer when needed, binds the input and output frame textures and computes a
 * progress value from the effect times before drawing. When a video clip is set, the view size is
 * fitted to the clip's source aspect ratio inside the frame. setFxConfig and setVideoClip return
 * this so they can be chained, and onRender reads their values on every frame.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.effect.filter.EffectRenderer;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.data.FxConfigInfo;
import com.meicam.sdk.NvsCustomVideoFx;

public class Renderer implements NvsCustomVideoFx.Renderer {
    private String effectPath;
    private FxConfigInfo mFxConfig;
    private EffectRenderer effectRenderer;
    private IVideoClip mVideoClip;

    public Renderer(String path) {
        this.effectPath = path;
    }

    public Renderer setFxConfig(FxConfigInfo fxConfig) {
        this.mFxConfig = fxConfig;
        return this;
    }

    public Renderer setVideoClip(IVideoClip videoClip) {
        this.mVideoClip = videoClip;
        return this;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onPreloadResources() {
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        // The program is rebuilt whenever it is missing or no longer valid. The loop duration is
        // only pushed at creation, so a later config change reaches the renderer only after the
        // next rebuild.
        if (effectRenderer == null || !effectRenderer.isProgramValid()) {
            effectRenderer = new EffectRenderer(effectPath);
            effectRenderer.createProgram();
            if (mFxConfig != null && mFxConfig.getRepeat()) {
                effectRenderer.setDuration(mFxConfig.getDuration());
            }
        }
        effectRenderer.setTextureSize(renderContext.inputVideoFrame.width,
                renderContext.inputVideoFrame.height);
        effectRenderer.setInputTexture(renderContext.inputVideoFrame.texId);
        effectRenderer.setOutputTexture(renderContext.outputVideoFrame.texId);
        float progress;
        if (mFxConfig != null && mFxConfig.getRepeat()) {
            // Loop mode multiplies the duration by 1000 and wraps the elapsed time with floorMod,
            // which stays non-negative even before the start. Example: a duration of 500 gives
            // 500000, an elapsed 1200000 wraps to 200000, so progress is 0.4. A duration of 0
            // makes floorMod throw.
            long durationUs = mFxConfig.getDuration() * 1000L;
            long temp = Math.floorMod(
                    renderContext.effectTime - renderContext.effectStartTime, durationUs);
            progress = ((float) temp / durationUs);
        } else {
            // One-shot mode divides the elapsed time by the whole span. Example: start 0, end
            // 2000000 and time 500000 give 0.25.
            progress = ((float) (renderContext.effectTime - renderContext.effectStartTime)
                    / (renderContext.effectEndTime - renderContext.effectStartTime));
        }
        Debugger.logDebug("Renderer", "onRender, progress : " + progress);
        effectRenderer.setProgress(progress);
        applyClipArea(renderContext.effectTime, renderContext.inputVideoFrame.width,
                renderContext.inputVideoFrame.height);
        effectRenderer.drawToOutput();
    }

    @Override
    public void onCleanup() {
    }

    private void applyClipArea(long fxTime, int width, int height) {
        if (mVideoClip == null) {
            return;
        }
        ClipAreaCache clipArea = computeClipArea(mVideoClip, width, height);
        if (clipArea == null) {
            return;
        }
        effectRenderer.setViewSize(clipArea.width, clipArea.height);
    }

    /**
     * 目标 在居中的最大内切矩形
     * Let Sr = sw / sh  (src)
     * Let Tr = tw / th (target)
     * if Tr - Sr < 0: width = tw, height = tw / Sr
     * else: height = th, width = th * Sr
     */
    private ClipAreaCache computeClipArea(IVideoClip mVideoClip, int surfaceW, int surfaceH) {
        // Worked example: a 1080x1920 surface (0.5625) with a 1920x1080 source (1.778) takes the
        // width branch and gives 1080x607, while the reverse pair gives 607x1080. With no clip, a
        // zero surface height or an unknown source size, the area comes back with width and height
        // still 0.
        ClipAreaCache clipArea = new ClipAreaCache();
        clipArea.clip = mVideoClip;
        if (mVideoClip == null || surfaceH == 0) {
            Debugger.logDebug("Renderer", "getClipContentArea failed,(videoClip == null):" + (mVideoClip == null));
            return clipArea;
        }
        Size size = mVideoClip.getFileVideoSize();
        if (size == null || size.getHeight() == 0 || size.getWidth() == 0) {
            Debugger.logDebug("Renderer", "getClipContentArea getSize is null:" + (size == null));
            return clipArea;
        }

        double tr = (double) surfaceW / surfaceH;
        double sr = (double) size.getWidth() / size.getHeight();
        boolean useW = tr - sr < 0;
        if (useW) {
            clipArea.width = surfaceW;
            clipArea.height = (int) (surfaceW / sr);
        } else {
            clipArea.height = surfaceH;
            clipArea.width = (int) (surfaceH * sr);
        }
        return clipArea;
    }


    static class ClipAreaCache {
        int width;
        int height;
        IVideoClip clip = null;
    }
}
