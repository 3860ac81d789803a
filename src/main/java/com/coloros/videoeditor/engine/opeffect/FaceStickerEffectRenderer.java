/*
 * Per-frame hook for face stickers. Inside the inclusive [startTime, endTime] window it keeps the
 * sticker model checked through STManagerWrapper and, depending on sourceMode, either watches the
 * clip for path or rotation changes or reads the input texture's pixels into a direct buffer.
 * Outside the window it unloads the model, resets the manager, raises needsUpdate and zeroes
 * frameCounter. Each call ends by clearing the bound framebuffer's color and depth to transparent
 * black and selecting texture unit 0.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.opengl.GLES20;

import com.coloros.effect.helper.TextureHelper;
import com.coloros.videoeditor.detect.STManagerWrapper;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.meicam.sdk.NvsCustomVideoFx;

import java.nio.ByteBuffer;

public class FaceStickerEffectRenderer implements NvsCustomVideoFx.Renderer {
    /**
     * transient keeps the clip out of Java serialization.
     */
    protected transient IVideoClip clip;
    protected int[] textureIds;

    private long startTime;
    private long endTime;
    private String clipFilePath;
    private int rotation;
    private int frameCounter;
    private String stickerPath;
    private boolean needsUpdate;
    private ByteBuffer pixelBuffer;

    public FaceStickerEffectRenderer(long start, long end) {
        if (textureIds == null) {
            textureIds = new int[1];
        }
        this.startTime = start;
        this.endTime = end;
    }

    public void setStickerPath(String path) {
        this.stickerPath = path;
    }

    public void markDirty() {
        this.needsUpdate = true;
    }

    public void setStartTime(long startTime2) {
        this.startTime = startTime2;
    }

    public void setEndTime(long endTime2) {
        this.endTime = endTime2;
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

    /**
     * A null clip is ignored and the earlier state stays. A new clip marks the renderer for update
     * and records its path and rotation for later change checks.
     */
    public FaceStickerEffectRenderer setClip(IVideoClip clip) {
        if (clip != null) {
            this.rotation = clip.getExtraVideoRotation();
            this.needsUpdate = true;
            this.clipFilePath = clip.getFilePath();
            this.clip = clip;
        }
        return this;
    }

    private int stickerId = -1;

    private int sourceMode = -1;
    private int outputHeight = -1;

    /**
     * A sourceMode of 1 chooses clip tracking in onRender; any other value reads pixels.
     */
    public void setSize(int sourceMode2, int outputHeight2) {
        this.sourceMode = sourceMode2;
        this.outputHeight = outputHeight2;
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        int width = renderContext.inputVideoFrame.width;
        int height = renderContext.inputVideoFrame.height;
        // Allocated once, at 4 bytes per pixel for the first frame's size; for example 1080 by
        // 1920 gives 8,294,400 bytes. Later frames do not resize it, but a successful pixel read
        // replaces it.
        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }
        if (renderContext.effectTime >= startTime && renderContext.effectTime <= endTime) {
            IVideoClip currentClip = this.clip;
            if (this.sourceMode == 1) {
                // needsUpdate is raised only when the file path or the extra rotation differs from
                // the recorded values.
                if (currentClip != null && (!currentClip.getFilePath().equals(this.clipFilePath)
                        || this.rotation != currentClip.getExtraVideoRotation())) {
                    this.clipFilePath = currentClip.getFilePath();
                    this.rotation = currentClip.getExtraVideoRotation();
                    this.needsUpdate = true;
                }
            } else {
                ByteBuffer readFramebufferPixels =
                        TextureHelper.readFramebufferPixels(renderContext.inputVideoFrame.texId,
                                width, height);
                if (readFramebufferPixels != null) {
                    pixelBuffer = readFramebufferPixels;
                }
            }
            this.stickerId = STManagerWrapper.getInstance().checkModel(stickerPath);
        } else {
            // Leaving the window drops the model through checkModel(null) and resets the manager.
            // Entering again therefore starts with a new model check and needsUpdate set.
            this.needsUpdate = true;
            this.frameCounter = 0;
            STManagerWrapper.getInstance().checkModel(null);
            STManagerWrapper.getInstance().reset();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
