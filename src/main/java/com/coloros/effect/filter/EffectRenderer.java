/*
 * Draws a shader effect from a resource directory and can blend in a sticker image picked by
 * playback progress. The String constructor reads fs.glsl, vs.glsl and config.json from that
 * directory, and createProgram must then run on a GL thread to build the program and find its
 * locations. Each time BaseFilter.drawToOutput runs, setUniforms sends progress, duration and the
 * content rectangle, then picks the sticker file for the current progress and uploads a new
 * texture only when that path has changed. bindInputTexture then binds the sticker on unit 1, next
 * to the input on unit 0.
 */
package com.coloros.effect.filter;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.effect.common.FilterConstance;
import com.coloros.effect.data.EffectConfig;
import com.coloros.effect.data.StickerInfo;
import com.coloros.effect.helper.ShaderHelper;
import com.coloros.effect.helper.TextureHelper;
import com.google.gson.Gson;

import java.io.File;

public class EffectRenderer extends BaseFilter {

    private Bitmap stickerBitmap = null;
    private int progressLocation;
    private int durationLocation;
    private int inputSizeLocation;
    private int contentPosLocation;
    private int inputTextureLocation = 0;
    private float progress;
    private float duration;
    private int stickerTexture = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private String stickerPath = null;
    private boolean needFreshTexture = true;
    private EffectConfig effectConfig;
    private String resourceDir;
    private String vertexShader;
    private String fragmentShader;

    public EffectRenderer(String res) {
        resourceDir = res;
        loadShaders();
    }

    /**
     * This constructor takes the shader sources directly and loads no config, so effectConfig
     * stays null and haveSticker always reports false.
     */
    public EffectRenderer(String vertex, String fragment) {
        vertexShader = vertex;
        fragmentShader = fragment;
    }

    public void createProgram() {
        programId = ShaderHelper.buildProgram(vertexShader, fragmentShader);
        Debugger.logDebug("EffectRenderer", "createProgram shader,  mVs:" + vertexShader);
        Debugger.logDebug("EffectRenderer", " createProgram shader, mFs:" + fragmentShader);
        bindUniformLocations();
        bindAttribLocations();
    }

    public void bindUniformLocations() {
        textureLocation = glGetUniformLocation(programId, "videoTexture");
        progressLocation = glGetUniformLocation(programId, "progress");
        durationLocation = glGetUniformLocation(programId, "duration");
        inputSizeLocation = glGetUniformLocation(programId, "inputSize");
        contentPosLocation = glGetUniformLocation(programId, "contentPos");
        inputTextureLocation = glGetUniformLocation(programId, "inputTexture");
    }

    private void createAllTextures() {
        if (haveSticker()) {
            if (!needFreshTexture) {
                Debugger.logInfo("EffectRenderer", "createAllTextures, !mNeedFreshTexture, return");
                return;
            }
            // The texture of the previous frame is deleted before the new frame is uploaded.
            if (stickerTexture > 0) {
                glDeleteTextures(1, new int[] {stickerTexture}, 0);
            }
            stickerTexture = TextureHelper.loadTexture(stickerBitmap);
        }

    }

    @Override
    public void setUniforms() {
        glUniform1f(progressLocation, progress);
        glUniform1f(durationLocation, duration);
        float[] texSize = new float[] {width, height};
        glUniform2fv(inputSizeLocation, 1, texSize, 0);
        // Each value is half the share of the texture that the view does not cover: width 1000 and
        // viewWidth 800 give (1000-800)/1000/2 = 0.1, so the rectangle runs from 0.1 to 0.9.
        float squishX = ((float)(width - viewWidth)) / ((float) width) / 2.0f;
        float squishY = (((float)height) - viewHeight) / ((float)height) / 2.0f;
        float[] backData;
        // When a margin reaches half the texture, for example when the view size is still 0, the
        // full 0..1 rectangle is sent instead; a view larger than the texture gives negative
        // margins.
        if (squishX >= 0.5f || squishY >= 0.5f) {
            backData = new float[]{0,0,1.0f,1.0f};
        } else {
            backData = new float[]{squishX, squishY, 1.0f - squishX, 1.0f - squishY};
        }
        glUniform4fv(contentPosLocation, 1, backData, 0);

        // Order matters: checkAndLoadResource sets needFreshTexture and stickerBitmap, and
        // createAllTextures uploads them in this same pass.
        checkAndLoadResource();
        createAllTextures();
    }

    @Override
    protected void bindInputTexture() {
        super.bindInputTexture();
        bindStickerTexture();
    }

    private void bindStickerTexture() {
        // A value of 0 means no sticker texture has been uploaded, so unit 1 and the inputTexture
        // uniform are not set in this pass.
        if (stickerTexture > 0) {
            glActiveTexture(GL_TEXTURE1);
            glBindTexture(GL_TEXTURE_2D, stickerTexture);
            GLES20.glUniform1i(inputTextureLocation, 1);
        }
    }

    public void bindAttribLocations() {
        positionAttrib = glGetAttribLocation(programId, "posAttr");
        texCoordAttrib = glGetAttribLocation(programId, "texCoordAttr");
        vertexBuffer = FilterConstance.VERTEX_BUFFER;
        texCoordBuffer = FilterConstance.TEX_COORD_BUFFER;
    }

    @Override
    public void setVertexAttribs() {
        // Load the vertex position
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 2 * 4,
                vertexBuffer);

        // Each vertex is two packed floats, so both buffers use a stride of 2 * 4 bytes.
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 2 * 4,
                texCoordBuffer);

    }

    public void setProgress(float pregressVal) {
        progress = pregressVal;
    }

    public void setDuration(float durationVal) {
        duration = durationVal;
    }

    public void loadShaders() {
        // Both shaders and the config are read from the same resourceDir, joined with the platform
        // separator.
        fragmentShader = ShaderHelper.readShaderSource(resourceDir + File.separator + "fs.glsl");
        vertexShader = ShaderHelper.readShaderSource(resourceDir + File.separator + "vs.glsl");
        loadEffectConfig();
    }

    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    private void loadEffectConfig() {
        String configStr = ShaderHelper.readShaderSource(resourceDir + File.separator + "config.json");
        Gson gson = JsonUtil.getGson();
        effectConfig = gson.fromJson(configStr, EffectConfig.class);
    }

    /**
     * A config that parsed to null or has no "sticker" key means the effect is drawn by the shader
     * alone.
     */
    private boolean haveSticker() {
        if (effectConfig == null) {
            Debugger.logInfo("EffectRenderer", "haveSticker, mEffectConfig is null");
            return  false;
        }
        return effectConfig.getStickerInfo() != null;
    }

    private void checkAndLoadResource() {
        Debugger.logDebug("EffectRenderer", "checkAndLoadResource");
        if (!haveSticker()) {
            return;
        }

        StickerInfo info = effectConfig.getStickerInfo();
        String path;
        if (info.hasFrames()) {
            // Progress picks the frame: 0.37 with 30 frames gives round(11.1) = 11, so the file is
            // "<dir>/<name>11<suffix>", and progress 1.0 gives 30.
            int stickerId = Math.round(progress * info.getFrameCount());
            path = resourceDir + File.separator + info.getName() + stickerId + info.getSuffix();
        } else {
            path= resourceDir + File.separator + info.getName();
        }

        // Because of this path check, a bitmap is decoded only when the frame changes, and the old
        // one is recycled first so only one decoded frame is kept.
        needFreshTexture = !path.equals(stickerPath);
        if (needFreshTexture) {
            stickerPath = path;
            if (stickerBitmap != null) {
                stickerBitmap.recycle();
            }
            stickerBitmap = BitmapFactory.decodeFile(stickerPath);
        }
    }
}
