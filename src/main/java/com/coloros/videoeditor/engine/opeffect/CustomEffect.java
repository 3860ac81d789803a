/*
 * Wraps a timeline-wide custom effect whose drawing is done by one renderer per shader pass, with
 * pass paths and settings read from a JSON config under the effect's name. In and out time changes
 * go to every attached timeline effect before the base class stores them. At render time each pass
 * computes a progress value from the effect time, either looping over the configured duration or
 * running once from start to end. For effects on track 0 with a track set, it also fits the
 * texture to the aspect ratio of the clip under the current time.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.effect.filter.EffectRenderer;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.data.FxConfigInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomEffect extends BaseVideoFx {
    @SerializedName("class_type")
    protected String classType = "CustomEffect";
    /**
     * Transient lists hold engine objects, so a JSON copy made by cloneEffect starts without
     * renderers or attached timeline effects.
     */
    protected transient List<NvsCustomVideoFx.Renderer> rendererList;
    protected transient List<NvsTimelineVideoFx> timelineFxList;
    protected FxConfigInfo fxConfigInfo;
    private transient IVideoTrack videoTrack;

    public CustomEffect(String effectName, int effectType) {
        super(effectName, effectType);
    }

    @Override
    public void setOutTime(long outTime) {
        // Each attached timeline effect is moved first so the engine objects match the value the
        // base class then stores.
        if (timelineFxList != null) {
            for (NvsTimelineVideoFx timelineVideoFx : timelineFxList) {
                timelineVideoFx.changeOutPoint(outTime);
            }
        }

        super.setOutTime(outTime);
    }

    @Override
    public void setInTime(long inTime) {
        if (timelineFxList != null) {
            for (NvsTimelineVideoFx timelineVideoFx : timelineFxList) {
                timelineVideoFx.changeInPoint(inTime);
            }
        }
        super.setInTime(inTime);
    }

    protected CustomEffect cloneEffect() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        CustomEffect copied = null;
        try {
            json = gson.toJson(this);
            copied = gson.fromJson(json, this.getClass());
        } catch (Exception ex) {
            Debugger.logErrorWithThrowable("CustomEffect", "clone, json = " + json + ", failed:", ex);
        }
        // On failure the copy falls back to a new effect with the same name and type 2, losing all
        // other settings.
        return (copied == null) ? new CustomEffect(this.getName(), 2) : copied;
    }

    public List<NvsCustomVideoFx.Renderer> getRendererList() {
        if (rendererList == null) {
            rendererList = new ArrayList<>();
            File configFile = new File(mName + File.separator + "config");
            // Built once; a missing or unparsable config leaves fxConfigInfo null and caches an
            // empty list, so the effect draws no passes.
            fxConfigInfo = JsonUtil.fromJsonType(FileUtil.readFileContent(configFile), new TypeToken<FxConfigInfo>() {
            });
            if (fxConfigInfo != null) {
                for (int i = 0; i < fxConfigInfo.getPassCount(); i++) {
                    Renderer renderer = new Renderer(mName + File.separator + "pass" + i);
                    rendererList.add(renderer);
                }
            }
        }
        return rendererList;
    }

    public List<NvsTimelineVideoFx> getTimelineFxList() {
        return timelineFxList;
    }

    public void addTimelineFx(NvsTimelineVideoFx timelineFx) {
        if (timelineFxList == null) {
            timelineFxList = new ArrayList<>();
        }
        timelineFxList.add(timelineFx);
    }

    public void setVideoTrack(IVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    private ClipAreaCache computeClipAreaCache(IVideoClip videoClip, int width, int height) {
        ClipAreaCache clipAreaCache = new ClipAreaCache();
        clipAreaCache.clip = videoClip;
        // Returns a cache with zero width and height when there is no clip, the texture height is
        // 0, or the clip reports no usable file size.
        if (videoClip == null || height == 0) {
            Debugger.logDebug("CustomEffect", "getClipContentArea failed,(videoClip == null):" + (videoClip == null));
            return clipAreaCache;
        }
        Size size = videoClip.getFileVideoSize();
        if (size == null || size.getHeight() == 0 || size.getWidth() == 0) {
            Debugger.logDebug("CustomEffect", "getClipContentArea getSize is null:" + (size == null));
            return clipAreaCache;
        }
        double fx = width;
        double fy = height;
        double width1 = size.getWidth();
        double height1 = size.getHeight();
        double ratioVC = width1 / height1;
        // Compares aspect ratios to fit the clip inside the texture. Example: a 1920x1080 texture
        // with a 1080x1920 clip gives 1.78 minus 0.5625, which is positive, so height stays 1080
        // and width becomes 607. A 1080x1920 texture with a 1920x1080 clip keeps width 1080 and
        // gives height 607.
        boolean isHorizontal = fx / fy - ratioVC < 0;
        if (isHorizontal) {
            clipAreaCache.width = width;
            clipAreaCache.height = (int) (fx / ratioVC);
        } else {
            clipAreaCache.height = height;
            clipAreaCache.width = (int) (fy * ratioVC);
        }
        return clipAreaCache;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneEffect();
    }

    private class Renderer implements NvsCustomVideoFx.Renderer {
        private EffectRenderer effectRenderer;
        private String path;

        public Renderer(String path) {
            this.path = path;
        }

        @Override
        public void onInit() {

        }

        @Override
        public void onPreloadResources() {

        }

        @Override
        public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
            // The program is created lazily on the render thread and rebuilt whenever it is no
            // longer valid, such as after a context change.
            if (effectRenderer == null || !effectRenderer.isProgramValid()) {
                effectRenderer = new EffectRenderer(path);
                effectRenderer.createProgram();
                if (fxConfigInfo != null && fxConfigInfo.getRepeat()) {
                    effectRenderer.setDuration(fxConfigInfo.getDuration());
                }
            }

            effectRenderer.setTextureSize(renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height);
            effectRenderer.setInputTexture(renderContext.inputVideoFrame.texId);
            effectRenderer.setOutputTexture(renderContext.outputVideoFrame.texId);

            float progress;
            if (fxConfigInfo != null && fxConfigInfo.getRepeat()) {
                // The config duration is multiplied by 1000 to match the effect time units.
                // Example: duration 500 gives 500,000; an elapsed 1,250,000 wraps to 250,000, so
                // progress is 0.5. floorMod keeps the result non-negative even before the start
                // time.
                long duration = fxConfigInfo.getDuration() * 1000L;
                progress = (float) (Math.floorMod(renderContext.effectTime - renderContext.effectStartTime, duration)) / (duration);
            } else {
                // Runs once from 0 to 1. Example: start 0, end 2,000,000 and time 500,000 give
                // progress 0.25.
                progress = (float) (renderContext.effectTime - renderContext.effectStartTime) / (float) (renderContext.effectEndTime - renderContext.effectStartTime);
            }
            Debugger.logDebug("CustomEffect", "onRender, progress : " + progress);
            effectRenderer.setProgress(progress);
            // The view size must be set before drawToOutput so the current frame uses it.
            updateClipArea(renderContext.effectTime, renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height);
            effectRenderer.drawToOutput();
        }

        private void updateClipArea(long time, int texWidth, int texHeight) {
            // Only effects on track 0 with a track set follow the size of the clip under the
            // playhead; others keep the renderer's default view size.
            if (videoTrack == null || mTrackIndex != 0) {
                return;
            }
            IVideoClip videoClip = videoTrack.getClipByTimelinePostion(time);
            if (videoClip != null) {
                ClipAreaCache clipAreaCache = computeClipAreaCache(videoClip, texWidth, texHeight);
                if (clipAreaCache == null) {
                    return;
                }
                effectRenderer.setViewSize(clipAreaCache.width, clipAreaCache.height);
            }
        }

        @Override
        public void onCleanup() {

        }
    }

    /**
     * Result of computeClipAreaCache: the fitted width and height in texture pixels, plus the clip
     * they were computed for.
     */
    private static class ClipAreaCache {
        private int width;
        private int height;
        private IVideoClip clip = null;
    }
}
