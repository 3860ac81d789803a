/*
 * Draws one input texture through a shader pair loaded from app assets, and can shrink or recentre
 * the drawn quad to a clip rectangle. The effect type must be set before initProgram, because type
 * 9 links a different vertex shader; params, rect and clip are then pushed in before each draw.
 * Each setVertexAttribs call rebuilds the quad in updateVertices from clipRect and keepAspect.
 * setUniforms uploads the "Scale X" value and the inversion flag, and bindInputTexture binds the
 * same input texture again on unit 1 for the inputTexture sampler.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.opengl.GLES20;
import android.util.Size;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.effect.filter.BaseFilter;
import com.coloros.effect.helper.ShaderHelper;
import com.coloros.effect.utils.BufferUtils;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

import java.nio.FloatBuffer;
import java.util.HashMap;

class CustomEffectRenderer extends BaseFilter {
    private SLRectF clipRect;
    /**
     * Holds what ShaderHelper.loadAssetText returned for the fragment asset, and the vertex field
     * below does the same for its asset. buildProgram takes these values as shader input, and the
     * null checks in loadShaders stop them from being loaded again.
     */
    private String fragmentShaderPath;
    private String vertexShaderPath;
    private String cutScaleShaderPath;
    private HashMap<String, Float> params;

    /**
     * Default texture coordinates, paired in order with the vertex corners top-left, top-right,
     * bottom-left, bottom-right, so the top-left corner samples t=1. updateVertices changes both
     * arrays in place and copies them into the direct buffers below.
     */
    private final float[] texCoordArray = new float[]{0.0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private final float[] vertexArray = new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f,};
    private final FloatBuffer texCoordBuffer3 = BufferUtils.toFloatBuffer(texCoordArray);
    private final FloatBuffer vertexBuffer2 = BufferUtils.toFloatBuffer(vertexArray);

    private int videoTextureLocation = 0;
    private int inputTextureLocation = 0;
    private int texScaleLocation = 0;
    private int texInverseLocation = 0;
    private int inputTextureId3 = 0;
    private boolean isImage = false;
    private int effectType = -1;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int extraRotation;
    private float[] cropCoords = new float[8];
    /**
     * Set by setParams and sent to the texureInverse uniform. It is separate from the base-class
     * upsideDown that setClip sets from the frame.
     */
    private boolean upsideDown2 = false;

    public CustomEffectRenderer() {
        loadShaders();
    }

    public void setParams(HashMap<String, Float> params, boolean upsideDown) {
        this.params = params;
        this.upsideDown2 = upsideDown;
    }

    public void setEffectType(int opType) {
        this.effectType = opType;
    }

    private boolean keepAspect = false;

    public void setRect(SLRectF rect, boolean keepAspect) {
        this.clipRect = rect;
        this.keepAspect = keepAspect;
    }

    /**
     * Resets both arrays to the full-screen quad, so a null clipRect brings back the default on
     * the next draw.
     */
    private void updateVertices() {
        vertexArray[0] = -1f;
        vertexArray[1] = 1f;
        vertexArray[2] = 1f;
        vertexArray[3] = 1f;
        vertexArray[4] = -1f;
        vertexArray[5] = -1f;
        vertexArray[6] = 1f;
        vertexArray[7] = -1f;
        texCoordArray[0] = 0.0f;
        texCoordArray[1] = 1f;
        texCoordArray[2] = 1f;
        texCoordArray[3] = 1f;
        texCoordArray[4] = 0f;
        texCoordArray[5] = 0f;
        texCoordArray[6] = 1f;
        texCoordArray[7] = 0f;

        // Maps the rect's normalized device coordinates from [-1,1] to [0,1] for the texture
        // coordinates, so only the clipped region is sampled. The quad is then recentred at the
        // origin with the rect's half extents. Example: left -0.5, right 0.5, top 0.5, bottom -0.5
        // gives texture coordinates 0.25 to 0.75 and half extents 0.5, a centred quad half the
        // output size.
        if (clipRect != null) {
            vertexArray[0] = clipRect.mLeft;
            vertexArray[1] = clipRect.mTop;
            vertexArray[2] = clipRect.mRight;
            vertexArray[3] = clipRect.mTop;
            vertexArray[4] = clipRect.mLeft;
            vertexArray[5] = clipRect.mBottom;
            vertexArray[6] = clipRect.mRight;
            vertexArray[7] = clipRect.mBottom;
            texCoordArray[0] = (vertexArray[0] + 1f) / 2f;
            texCoordArray[1] = (vertexArray[1] + 1f) / 2f;
            texCoordArray[2] = (vertexArray[2] + 1f) / 2f;
            texCoordArray[3] = (vertexArray[3] + 1f) / 2f;
            texCoordArray[4] = (vertexArray[4] + 1f) / 2f;
            texCoordArray[5] = (vertexArray[5] + 1f) / 2f;
            texCoordArray[6] = (vertexArray[6] + 1f) / 2f;
            texCoordArray[7] = (vertexArray[7] + 1f) / 2f;

            float width = Math.abs((clipRect.mRight - clipRect.mLeft) * 1f / 2f);
            float height = Math.abs((clipRect.mTop - clipRect.mBottom) * 1f / 2f);

            // Scales the larger half extent to 1, so the region fills the output on that axis and
            // keeps its proportions. Half extents 0.5 by 1 stay 0.5 by 1, and the example's 0.5 by
            // 0.5 become 1 by 1, which fills the whole output.
            if (keepAspect) {
                float fs = 1f / Math.max(width, height);
                width *= fs;
                height *= fs;
            }

            vertexArray[0] = -width;
            vertexArray[1] = height;

            vertexArray[2] = width;
            vertexArray[3] = height;

            vertexArray[4] = -width;
            vertexArray[5] = -height;

            vertexArray[6] = width;
            vertexArray[7] = -height;
        }
        // clear then put rewrites the buffer from index 0, and position(0) rewinds it so GL reads
        // from the first float. The base-class buffer fields are then pointed at these buffers for
        // the attribute pointers.
        vertexBuffer2.clear();
        vertexBuffer2.put(vertexArray).position(0);
        vertexBuffer = vertexBuffer2;

        texCoordBuffer3.clear();
        texCoordBuffer3.put(texCoordArray).position(0);
        texCoordBuffer = texCoordBuffer3;
    }

    public void initProgram() {
        String vertexShader = vertexShaderPath;
        // Effect type 9 links the cutScale vertex shader instead, which is loaded once and cached.
        // Changing the type after this call does not relink the program.
        if (effectType == 9) {
            if (cutScaleShaderPath == null) {
                cutScaleShaderPath = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                        "shaders/vs/cutScale.glsl");
            }
            vertexShader = cutScaleShaderPath;
        }
        programId = ShaderHelper.buildProgram(vertexShader, fragmentShaderPath);

        fetchUniformLocations();
        fetchAttribLocations();
    }

    /**
     * A name the linked shaders lack yields location -1, and GL ignores the glUniform calls that
     * use it.
     */
    public void fetchUniformLocations() {
        videoTextureLocation = GLES20.glGetUniformLocation(programId, "videoTexture");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputTexture");
        texScaleLocation = GLES20.glGetUniformLocation(programId, "texureScale");
        texInverseLocation = GLES20.glGetUniformLocation(programId, "texureInverse");
        bindUpsideDownLocation();
    }

    /**
     * clip must not be null, because its video size is read at once. The frame's upside-down flag
     * goes to the base-class field, not to upsideDown2.
     */
    public void setClip(IVideoClip clip, boolean upsideDown) {
        Size videoSize = clip.getFileVideoSize();
        this.upsideDown = upsideDown;
        videoWidth = videoSize.getWidth();
        videoHeight = videoSize.getHeight();
        isImage = clip.isImage();
        extraRotation = clip.getExtraVideoRotation();
    }

    @Override
    public void setInputTexture(int inputTextureId) {
        super.setInputTexture(inputTextureId);
        inputTextureId3 = inputTextureId;
    }

    /**
     * A non-positive id is only logged, and rendering goes on with it.
     */
    private void checkInputTexture() {
        if (inputTextureId3 <= 0) {
            Debugger.logError("CustomEffectRenderer", "createTextures mInputTextureId error"
                    + inputTextureId3);
        }
    }

    @Override
    public void setUniforms() {
        checkInputTexture();
        // Stays 1 when params is null or has no "Scale X" entry.
        float progress = 1f;

        if (params != null) {
            Float pp = params.get("Scale X");
            if (pp != null) {
                progress = pp;
            }
        }

        GLES20.glUniform1f(texScaleLocation, progress);
        GLES20.glUniform1i(texInverseLocation, upsideDown2 ? 1 : 0);
        applyUpsideDown();
    }

    @Override
    protected void bindInputTexture() {
        super.bindInputTexture();
        bindInputTexture3();
    }

    /**
     * Binds the same input texture to unit 1 for the inputTexture sampler and leaves unit 1 active
     * afterwards. Does nothing until a positive id has been set.
     */
    private void bindInputTexture3() {
        if (inputTextureId3 > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId3);
            GLES20.glUniform1i(inputTextureLocation, 1);
        }
    }

    public void fetchAttribLocations() {
        positionAttrib = GLES20.glGetAttribLocation(programId, "posAttr");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "texCoordAttr");
    }

    @Override
    public void setVertexAttribs() {
        setVertexAttributes();
    }

    /**
     * The quad is rebuilt before each pointer setup, so a rect change applies on the next draw.
     * The stride of 8 bytes is two 4-byte floats, matching the 2-component layout.
     */
    private void setVertexAttributes() {
        updateVertices();
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
    }

    /**
     * Needs the application context. The null checks mean each asset is loaded only once per
     * instance.
     */
    public void loadShaders() {
        if (vertexShaderPath == null) {
            vertexShaderPath = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                    "shaders/vs/cutRawFx.glsl");
        }
        if (fragmentShaderPath == null) {
            fragmentShaderPath = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                    "shaders/fs/fCutRawFx.glsl");
        }
    }
}
