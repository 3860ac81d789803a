/*
 * Timeline effect, serialized with Gson under the keys below, that overlays a sequence of ETC1
 * frames read from filePath onto the video. getRenderers makes one new renderer per call. Each
 * renderer reads the frame for the effect time, measured from mInTime, with repeatCount, and draws
 * it with MergeFilter together with the input. When the reader returns no frame, the input is
 * drawn unchanged through NoFilter. Programs are created lazily in onRender.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.opengl.ETC1Util;

import com.coloros.effect.filter.MergeFilter;
import com.coloros.effect.filter.NoFilter;
import com.coloros.effect.utils.DirPkmReader;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimelineEffect;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.List;

public class OpMergeEffect extends MeicamTimelineEffect {
    /**
     * Written under class_type, so the serialized data carries the value opmerge.
     */
    @SerializedName("class_type")
    private String classType = "opmerge";

    @SerializedName("repeat")
    private int repeatCount = 0;

    @SerializedName("height")
    private int height;

    @SerializedName("width")
    private int width;

    @SerializedName("trans_x")
    private float transX;

    @SerializedName("trans_y")
    private float transY;


    @SerializedName("filePath")
    private String filePath;

    /**
     * transient keeps renderers out of serialization, and Gson skips transient fields by default.
     */
    transient private List<NvsCustomVideoFx.Renderer> renderers;

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public OpMergeEffect(String filePath) {
        super("op", 2);
        this.filePath = filePath;
    }

    public List<NvsCustomVideoFx.Renderer> getRenderers() {
        // Each call adds one more Renderer to the same list and returns that list, so two calls
        // give two renderers.
        if (renderers == null) {
            renderers = new ArrayList<>();
        }
        renderers.add(new Renderer());
        return renderers;
    }

    /**
     * The integer offsets are stored as floats in transX and transY.
     */
    public void setSizeAndOffset(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        this.transX = x;
        this.transY = y;
    }

    private class Renderer implements NvsCustomVideoFx.Renderer {
        private DirPkmReader pkmReader;
        private MergeFilter mergeFilter;
        private NoFilter fallbackFilter;

        public Renderer() {
            mergeFilter = new MergeFilter(NvsStreamingContext.getContext());
            // The reader gets the effect directory path with a trailing slash added.
            pkmReader = new DirPkmReader(NvsStreamingContext.getContext(), filePath + "/", true, 1);
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onCleanup() {
        }

        @Override
        public void onPreloadResources() {
        }

        @Override
        public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
            initFilters();
            // Time is counted from the effect's own in point. For example, effectTime 5,000,000
            // with mInTime 2,000,000 asks for the frame at 3,000,000.
            long time = renderContext.effectTime - mInTime;
            ETC1Util.ETC1Texture tex = pkmReader.getTexture(time, repeatCount);
            if (tex != null) {
                mergeFilter.setTextureSize(renderContext.inputVideoFrame.width,
                        renderContext.inputVideoFrame.height);
                mergeFilter.setInputTexture(renderContext.inputVideoFrame.texId);
                mergeFilter.setOutputTexture(renderContext.outputVideoFrame.texId);
                mergeFilter.loadEtc1Texture(tex);
                mergeFilter.drawToOutput();
            } else {
                // no frame for this time: draw the input through the plain filter
                fallbackFilter.setTextureSize(renderContext.inputVideoFrame.width,
                        renderContext.inputVideoFrame.height);
                fallbackFilter.setInputTexture(renderContext.inputVideoFrame.texId);
                fallbackFilter.setOutputTexture(renderContext.outputVideoFrame.texId);
                fallbackFilter.drawToOutput();
            }
        }

        /**
         * The fallback filter is created in the same branch as the merge program. Both are built
         * on the first render where the merge program is not yet valid, and built again together
         * if it becomes invalid.
         */
        public void initFilters() {
            if (!mergeFilter.isProgramValid()) {
                mergeFilter.createProgram();
                fallbackFilter = new NoFilter();
            }
        }
    }
}
