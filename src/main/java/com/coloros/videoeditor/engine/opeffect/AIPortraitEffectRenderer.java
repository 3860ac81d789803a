/*
 * Draws a video frame combined with a per-frame portrait matting mask through OpenGL ES 2.0.
 * Filter type 6 uses its own head shaders and places the mask region on screen, while type 5
 * covers the whole frame. A caller sets the type and builds the program, then for each mask calls
 * setMattingMask, then setInputTexture, which wraps the mask bytes, then setUniforms, which
 * uploads them to a second texture bound to unit 1. Vertex setup first resets a full-screen quad,
 * then maps a normalized rectangle into clip space and applies the mask's upside-down flag and the
 * clip's extra rotation. drawRect, cropRect and the coordinate arrays are scratch state reused on
 * every frame.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Size;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.effect.filter.BaseFilter;
import com.coloros.effect.helper.ShaderHelper;
import com.coloros.effect.helper.TextureHelper;
import com.coloros.effect.utils.BufferUtils;
import com.coloros.videoeditor.SLPointF;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Sets the inherited programId, textureLocation, attribute locations, vertexBuffer, texCoordBuffer
 * and upsideDown fields rather than declaring its own.
 */
public class AIPortraitEffectRenderer extends BaseFilter {
    // 头像模式下的绘制区域
    private RectF cropRect;

    /**
     * Location of the mask sampler "inputTexture"; 0 until getUniformLocations runs, and -1 if the
     * linked program has no such uniform.
     */
    private int inputTextureLocation = 0;
    /**
     * GL name of the mask texture, 0 before the first upload; it is passed back into
     * TextureHelper.updateTexture on each upload, replaced by what that returns, and bound only
     * when positive.
     */
    private int inputTextureId2 = 0;
    /**
     * Wraps the current mask's byte array; it is set in setInputTexture and left unchanged when no
     * mask buffer is available.
     */
    private ByteBuffer maskByteBuffer;
    /**
     * Either the caller's wrapper or, when that or its buffer is null, defaultMattingMask, so
     * after setMattingMask it is never null.
     */
    private MattingMaskWrapper mattingMask;  //遮罩Buffer
    /**
     * Built on the first call that needs it and reused afterwards, so its fill bytes and
     * originalSize come from that first call.
     */
    private MattingMaskWrapper defaultMattingMask;  //默认遮罩Buffer

    private String fragmentShaderSource;
    private String vertexShaderSource;
    private String headVertexShaderSource;
    private String headFragmentShaderSource;

    private int videoTexCoordLocation;
    private boolean isImageClip = false;

    // 纹理坐标
    private float[] texCoordValues = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    // 顶点坐标
    private final float[] positionValues = new float[]{
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f
    };

    /**
     * Owned buffers that the reset methods refill and install as the inherited texCoordBuffer and
     * vertexBuffer; updateVertexCoords later overwrites them in place.
     */
    private final FloatBuffer texCoordBuffer2 = BufferUtils.toFloatBuffer(texCoordValues);
    private final FloatBuffer positionBuffer = BufferUtils.toFloatBuffer(positionValues);

    /**
     * 6 selects the head shaders and a mask-placed quad, 5 a full-frame quad with rotated texture
     * coordinates, and the default -1 matches neither branch. It must be set before initProgram,
     * which chooses the shaders.
     */
    private int filterType = -1;
    private int videoWidth = 0;
    private int videoHeight = 0;
    // 视频额外旋转：0-不旋转，1、2、3-旋转
    private int extraRotation;

    /**
     * Scratch rect returned by both compute methods, so each result is overwritten by the next
     * call and must be copied, as cropRect is, if kept.
     */
    private RectF drawRect; // 绘制的矩形区域
    private RectF vertexRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f); // 顶点矩形
    /**
     * Clip-space corners ordered top-left, top-right, bottom-left, bottom-right, x before y, the
     * same order as positionValues.
     */
    private float[] vertexCoords = new float[8];

    /**
     * Only the default shader sources are loaded here; the head sources are fetched lazily in
     * initProgram.
     */
    public AIPortraitEffectRenderer() {
        loadShaderSources();
    }

    public void setFilterType(int type) {
        this.filterType = type;
    }

    /**
     * Restores the full-screen quad and makes positionBuffer the inherited vertexBuffer, which
     * updateVertexCoords then writes into.
     */
    private void resetPositionBuffer() {
        // 重置顶点坐标
        positionValues[0] = -1.0f;
        positionValues[1] = 1.0f;
        positionValues[2] = 1.0f;
        positionValues[3] = 1.0f;
        positionValues[4] = -1.0f;
        positionValues[5] = -1.0f;
        positionValues[6] = 1.0f;
        positionValues[7] = -1.0f;

        positionBuffer.clear();
        positionBuffer.put(positionValues).position(0);
        vertexBuffer = positionBuffer;
    }

    /**
     * Restores the default mapping, where the top vertices sample t=1 and the bottom ones t=0, and
     * reinstalls texCoordBuffer2. texCoordValues may be a new array left by getRotatedTexCoords,
     * and this overwrites it.
     */
    private void resetTexCoordBuffer() {
        // 重置纹理坐标
        texCoordValues[0] = 0.0f;
        texCoordValues[1] = 1.0f;
        texCoordValues[2] = 1.0f;
        texCoordValues[3] = 1.0f;
        texCoordValues[4] = 0.0f;
        texCoordValues[5] = 0.0f;
        texCoordValues[6] = 1.0f;
        texCoordValues[7] = 0.0f;

        texCoordBuffer2.clear();
        texCoordBuffer2.put(texCoordValues).position(0);
        texCoordBuffer = texCoordBuffer2;
    }

    /**
     * Builds and links the program for the current filterType and caches uniform and attribute
     * locations; it needs a current GL context and must run again whenever filterType changes.
     */
    public void initProgram() {
        String vsSource = vertexShaderSource;
        String fsSource = fragmentShaderSource;
        // 头像模式使用单独的着色器
        if (filterType == 6) {
            if (headVertexShaderSource == null) {
                headVertexShaderSource = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                        "shaders/vs/rawAiHead.glsl");
            }
            vsSource = headVertexShaderSource;

            if (headFragmentShaderSource == null) {
                headFragmentShaderSource = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                        "shaders/fs/fRawAiHead.glsl");
            }
            fsSource = headFragmentShaderSource;
        }

        programId = ShaderHelper.buildProgram(vsSource, fsSource);
        getUniformLocations();
        getAttribLocations();
    }

    public void getUniformLocations() {
        textureLocation = GLES20.glGetUniformLocation(programId, "videoTexture");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputTexture");
        bindUpsideDownLocation();
    }

    /**
     * Must be called before setInputTexture for each new mask, because the byte wrapper is built
     * there from mattingMask. clip is always dereferenced, so it must not be null.
     */
    public void setMattingMask(MattingMaskWrapper inMattingMaskWrapper, IVideoClip clip, boolean inUpsideDown) {
        upsideDown = inUpsideDown;
        // 构造Mask数据
        prepareMattingMask(inMattingMaskWrapper, filterType);

        // The frame size comes from originalSize truncated to int when present, else from the
        // clip's file; for example, originalSize (1920.6, 1080.0) gives 1920x1080.
        if (inMattingMaskWrapper == null
                || inMattingMaskWrapper.originalSize == null) {
            // 没有原始尺寸时，用视频文件的宽高
            Size videoSize = clip.getFileVideoSize();
            videoWidth = videoSize.getWidth();
            videoHeight = videoSize.getHeight();
        } else {
            videoWidth = (int) inMattingMaskWrapper.originalSize.x;
            videoHeight = (int) inMattingMaskWrapper.originalSize.y;
        }
        isImageClip = clip.isImage();

        extraRotation = clip.getExtraVideoRotation();
    }

    /**
     * 没有遮罩数据时，使用默认的2x2 Mask数据
     */
    private void prepareMattingMask(MattingMaskWrapper inMattingMaskWrapper, int type) {
        // 构造Mask数据
        mattingMask = inMattingMaskWrapper;
        // Only a missing wrapper or a missing buffer triggers the fallback; a wrapper that has a
        // buffer is used as is, whatever its offset or scale.
        if (mattingMask == null || mattingMask.buffer == null) {
            if (defaultMattingMask == null) {
                defaultMattingMask = new MattingMaskWrapper();
                defaultMattingMask.buffer = new byte[4];
                for (int i = 0; i < defaultMattingMask.buffer.length; i++) {
                    // Four bytes cover 2x2 texels at one byte each: 254 for type 6, 1 for type 5,
                    // and 0 for any other type.
                    if (type == 6)
                        defaultMattingMask.buffer[i] = (byte) 254;
                    else if (type == 5)
                        defaultMattingMask.buffer[i] = (byte) 1;
                }

                defaultMattingMask.bufferHeight = 2;
                defaultMattingMask.bufferWidth = 2;

                // originalSize is copied only when a wrapper without a buffer was passed. With a
                // null wrapper it stays null, so type 6 vertex setup returns early and keeps the
                // full-screen quad.
                if (mattingMask != null) {
                    defaultMattingMask.originalSize = mattingMask.originalSize;
                }

                defaultMattingMask.offset = new SLPointF(0, 0);
                // Scale is half the frame size, so two texels span the frame exactly. For
                // 1000x800, scale (500,400) gives right = 2*500/1000 = 1 and top = 1 - 2*400/800 =
                // 0.
                if (defaultMattingMask.originalSize != null) {
                    defaultMattingMask.scale = new SLPointF(defaultMattingMask.originalSize.x / 2,
                            defaultMattingMask.originalSize.y / 2);
                }
            }
            mattingMask = defaultMattingMask;
        }
    }


    /**
     * ByteBuffer.wrap shares the array without copying, so later writes to the mask's bytes reach
     * the next upload.
     */
    @Override
    public void setInputTexture(int inTextureId) {
        super.setInputTexture(inTextureId);
        if (mattingMask == null) {
            Debugger.logError("AIPortraitEffectRenderer",
                    "setInTextureId mMattingMaskWrapper == null ");
        }

        if (mattingMask != null && mattingMask.buffer != null) {
            maskByteBuffer = ByteBuffer.wrap(mattingMask.buffer);
        }
    }

    /**
     * Sends the wrapped mask as a bufferWidth x bufferHeight texture and keeps the returned name.
     * A skipped or failed upload is only logged, and bindInputTexture2 then skips binding.
     */
    private void uploadInputTexture() {
        if (maskByteBuffer != null) {
            if (mattingMask != null) {
                inputTextureId2 = TextureHelper.updateTexture(maskByteBuffer, mattingMask.bufferWidth, mattingMask.bufferHeight, inputTextureId2);
            }
        } else {
            Debugger.logError("AIPortraitEffectRenderer",
                    "createTextures mByteBuffer null ");
        }

        if (inputTextureId2 <= 0) {
            Debugger.logError("AIPortraitEffectRenderer",
                    "createTextures mInputTextureId error" + inputTextureId2);
        }
    }

    /**
     * The mask is re-uploaded every time uniforms are set, then the upsideDown value stored by
     * setMattingMask is applied.
     */
    @Override
    public void setUniforms() {
        uploadInputTexture();
        applyUpsideDown();
    }

    /**
     * The base binding handles the frame texture; the mask goes to unit 1 so both samplers can be
     * read in one draw.
     */
    @Override
    protected void bindInputTexture() {
        super.bindInputTexture();
        bindInputTexture2();
    }

    private void bindInputTexture2() {
        if (inputTextureId2 > 0) {
            // 将遮罩纹理绑定到1号纹理单元
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId2);
            // 采样器inputTexture使用1号纹理单元
            GLES20.glUniform1i(inputTextureLocation, 1);
        }
    }

    /**
     * These names must exist in both shader pairs; a missing attribute yields -1.
     */
    public void getAttribLocations() {
        positionAttrib = GLES20.glGetAttribLocation(programId, "posAttr");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "texCoordAttr");
        videoTexCoordLocation = GLES20.glGetAttribLocation(programId, "videoTexCoordAttr");
    }

    /**
     * Every call first reverts to the full-screen quad, so each early return below draws over the
     * whole viewport.
     */
    @Override
    public void setVertexAttribs() {
        setupVertexAttributes();

        if (mattingMask == null) {
            Debugger.logError("AIPortraitEffectRenderer",
                    "setInTextureId, mMattingMaskWrapper == null");
            return;
        }

        // 头像模式按遮罩的偏移和缩放计算绘制区域，否则铺满整个画面
        if (filterType == 6) {
            SLPointF offset = mattingMask.offset;
            SLPointF scale = mattingMask.scale;
            if (offset == null || scale == null) {
                return;
            }
            if (mattingMask.originalSize == null) {
                return;
            }

            // Frame 1000x800, offset (100,200), mask 256x256 and scale (2,2) give left 0.1, right
            // 0.612, bottom 0.75 and top 0.11.
            RectF rect = computeTextureRect(offset.x, offset.y,
                    (int) mattingMask.originalSize.x, (int) mattingMask.originalSize.y,
                    mattingMask.bufferWidth, mattingMask.bufferHeight, scale);
            // cropRect keeps its own copy because drawRect is reused; flipVertexCoords reads it
            // for rotations 1 and 3.
            if (cropRect == null) {
                cropRect = new RectF(rect);
            } else {
                cropRect.left = rect.left;
                cropRect.top = rect.top;
                cropRect.right = rect.right;
                cropRect.bottom = rect.bottom;
            }
            updateVertexCoords(rect);
        } else {
            // An origin-zero unit rect with scale 1 yields left 0, top 0, right 1, bottom 1, the
            // full-screen quad.
            updateVertexCoords(computeOutputRect(0.0f, 0.0f, 1.0f, 1.0f, new SLPointF(1.0f, 1.0f)));
        }
    }

    /**
     * Stride 8 is two 4-byte floats per vertex.
     */
    private void setupVertexAttributes() {
        resetTexCoordBuffer();
        resetPositionBuffer();

        // Load position data
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT,
                false, 8, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT,
                false, 8, texCoordBuffer);
    }


    /**
     * Each source is loaded only while its field is null, so repeated calls read no asset again.
     */
    public void loadShaderSources() {
        if (vertexShaderSource == null) {
            vertexShaderSource = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                    "shaders/vs/rawAiPortrait.glsl");
        }
        if (fragmentShaderSource == null) {
            fragmentShaderSource = ShaderHelper.loadAssetText(BaseApplication.getAppContext(),
                    "shaders/fs/fRawAiPortrait.glsl");
        }
    }

    /**
     * Same layout as computeTextureRect, but the inputs are already normalized; the bottom edge
     * sits originY above the frame's bottom.
     */
    private RectF computeOutputRect(float originX, float originY,
                                    float maskWidth, float maskHeight, SLPointF scale) {
        if (drawRect == null) {
            drawRect = new RectF();
        }

        drawRect.left = originX;
        drawRect.right = drawRect.left + maskWidth * scale.x;

        drawRect.bottom = 1 - originY;
        drawRect.top = drawRect.bottom - maskHeight * scale.y * 1;

        return drawRect;
    }

    /**
     * Yields a rect in [0,1] frame units whose top is 0 and grows downward, with originY measured
     * up from the bottom edge. A zero frame size divides by zero and gives infinite or NaN edges.
     */
    private RectF computeTextureRect(float originX, float originY,
                                     int matteWidth, int matteHeight, int maskWidth, int maskHeight, SLPointF scale) {
        if (drawRect == null) {
            drawRect = new RectF();
        }

        drawRect.left = originX * 1.0f / matteWidth;
        drawRect.right = drawRect.left + maskWidth * scale.x * 1.0f / matteWidth;

        drawRect.bottom = 1 - originY * 1.0f / matteHeight;
        drawRect.top = drawRect.bottom - maskHeight * scale.y * 1.0f / matteHeight;

        return drawRect;
    }

    // 视频旋转 和 上下翻转
    private void updateVertexCoords(RectF rect) {
        if (vertexRect == null) {
            vertexRect = new RectF();
            vertexCoords = new float[8];
        }

        vertexRect.left = rect.left;
        vertexRect.top = rect.top;
        vertexRect.right = rect.right;
        vertexRect.bottom = rect.bottom;

        vertexCoords[0] = (vertexRect.left - 0.5f) * 2;
        vertexCoords[1] = -(vertexRect.top - 0.5f) * 2;
        vertexCoords[2] = (vertexRect.right - 0.5f) * 2;
        vertexCoords[3] = -(vertexRect.top - 0.5f) * 2;
        vertexCoords[4] = (vertexRect.left - 0.5f) * 2;
        vertexCoords[5] = -(vertexRect.bottom - 0.5f) * 2;
        vertexCoords[6] = (vertexRect.right - 0.5f) * 2;
        vertexCoords[7] = -(vertexRect.bottom - 0.5f) * 2;

        // 构造顶点坐标buffer
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords).position(0);

        // The defaults are restored because getRotatedTexCoords may have replaced them on an
        // earlier frame.
        resetTexCoordBuffer();

        // 遮罩上下翻转时，交换顶点和纹理坐标的上下两行
        if (mattingMask != null && mattingMask.upsideDownTexture && filterType == 6) {
            float temp1 = vertexCoords[1];
            float temp2 = vertexCoords[3];
            float temp5 = vertexCoords[5];
            float temp6 = vertexCoords[7];

            vertexCoords[1] = -temp5;
            vertexCoords[3] = -temp6;
            vertexCoords[5] = -temp1;
            vertexCoords[7] = -temp2;
            vertexBuffer.clear();
            vertexBuffer.put(vertexCoords).position(0);

            // 把纹理 up to down 校准
            float temp01 = texCoordValues[0];
            float temp02 = texCoordValues[1];
            float temp03 = texCoordValues[2];
            float temp04 = texCoordValues[3];

            texCoordValues[0] = texCoordValues[4];
            texCoordValues[1] = texCoordValues[5];
            texCoordValues[2] = texCoordValues[6];
            texCoordValues[3] = texCoordValues[7];

            texCoordValues[4] = temp01;
            texCoordValues[5] = temp02;
            texCoordValues[6] = temp03;
            texCoordValues[7] = temp04;
            texCoordBuffer.clear();
            texCoordBuffer.put(texCoordValues).position(0);
        }

        // Type 6 moves the vertices and type 5 rotates the texture coordinates; other types ignore
        // the rotation.
        if (extraRotation != 0x0) {
            if (filterType == 6) {
                flipVertexCoords(vertexCoords, extraRotation);
                vertexBuffer.clear();
                vertexBuffer.put(vertexCoords).position(0);
            }

            if (filterType == 5) {
                // The field now holds a new array, while the data goes into texCoordBuffer2
                // through the inherited reference.
                texCoordValues = getRotatedTexCoords(texCoordValues, extraRotation);
                texCoordBuffer.clear();
                texCoordBuffer.put(texCoordValues).position(0);
            }

        }

        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT,
                false, 8, vertexBuffer);

        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT,
                false, 8, texCoordBuffer);
    }

    /**
     * Returns fresh arrays in vertex order. Value 2 is a half turn of the default mapping, and for
     * type 5, values 1 and 3 are opposite quarter turns; any other value returns texCoords
     * unchanged. The arrays for 1 and 3 outside type 5 equal each other's type-5 arrays.
     */
    private float[] getRotatedTexCoords(float[] texCoords, int rotation) {
        switch (rotation) {
            case 0x1: {
                float[] newCoords = new float[]{
                        1.0f, 1.0f,
                        1.0f, 0.0f,
                        0.0f, 1.0f,
                        0.0f, 0.0f
                };
                if (filterType == 5) {
                    newCoords = new float[]{
                            0.0f, 0.0f,
                            0.0f, 1.0f,
                            1.0f, 0.0f,
                            1.0f, 1.0f
                    };
                }
                return newCoords;
            }

            case 0X2: {
                float[] newCoords = new float[]{
                        1.0f, 0.0f,
                        0.0f, 0.0f,
                        1.0f, 1.0f,
                        0.0f, 1.0f
                };
                return newCoords;
            }

            case 0X3: {
                float[] newCoords = new float[]{
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 0.0f,
                        1.0f, 1.0f
                };

                if (filterType == 5) {
                    newCoords = new float[]{
                            1.0f, 1.0f,
                            1.0f, 0.0f,
                            0.0f, 1.0f,
                            0.0f, 0.0f
                    };
                }
                return newCoords;
            }
        }

        return texCoords;
    }

    /**
     * rotation arrives as a float, so 1, 2 and 3 are compared as floats. Value 2 negates every
     * coordinate, a half turn about the screen center. Values 1 and 3 rebuild all eight values
     * from cropRect, replacing any upside-down vertex swap but not the swapped texture
     * coordinates.
     */
    private void flipVertexCoords(float[] coords, float rotation) {
        if (1.0f == rotation) {
            if (filterType == 6 && cropRect != null) {
                //根据裁剪坐标计算顶点坐标
                coords[0] = -(cropRect.top - 0.5f) * 2;
                coords[1] = -(cropRect.left - 0.5f) * 2;
                coords[2] = -(cropRect.top - 0.5f) * 2;
                coords[3] = -(cropRect.right - 0.5f) * 2;
                coords[4] = -(cropRect.bottom - 0.5f) * 2;
                coords[5] = -(cropRect.left - 0.5f) * 2;
                coords[6] = -(cropRect.bottom - 0.5f) * 2;
                coords[7] = -(cropRect.right - 0.5f) * 2;

                // In the call from updateVertexCoords, imgBound is the same array as coords, so
                // these reads see the x values just written. The full-frame rect ends as (1,1),
                // (1,-1), (-1,1), (-1,-1), so with default texture coordinates the texture's top
                // row runs down the right edge.
                float[] imgBound = vertexCoords;
                float xLeftTop = imgBound[0];
                float xRightTop = imgBound[2];
                float xLeftBottom = imgBound[4];
                float xRightBottom = imgBound[6];

                vertexCoords[0] = -xLeftBottom;
                vertexCoords[2] = -xRightBottom;
                vertexCoords[4] = -xLeftTop;
                vertexCoords[6] = -xRightTop;

                vertexBuffer.clear();
                vertexBuffer.put(vertexCoords).position(0);
            }
        } else if (2.0f == rotation) {
            for (int i = 0; i < coords.length; i++) {
                coords[i] = -coords[i];
            }
        } else if (3.0f == rotation) {
            if (filterType == 6 && cropRect != null) {
                // Here y becomes the clip x of an edge, since -2(1-left-0.5) = 2(left-0.5), and x
                // becomes its negated clip y.
                coords[0] = (cropRect.top - 0.5f) * 2;
                coords[1] = -(1 - cropRect.left - 0.5f) * 2;
                coords[2] = (cropRect.top - 0.5f) * 2;
                coords[3] = -(1 - cropRect.right - 0.5f) * 2;
                coords[4] = (cropRect.bottom - 0.5f) * 2;
                coords[5] = -(1 - cropRect.left - 0.5f) * 2;
                coords[6] = (cropRect.bottom - 0.5f) * 2;
                coords[7] = -(1 - cropRect.right - 0.5f) * 2;

                // The same in-place swap gives corners (Yb,Xl), (Yb,Xr), (Yt,Xl), (Yt,Xr). The
                // full-frame rect becomes (-1,-1), (-1,1), (1,-1), (1,1), with the top row running
                // up the left edge, the opposite quarter turn.
                float[] imgBound = vertexCoords;
                float xLeftTop = imgBound[0];
                float xRightTop = imgBound[2];
                float xLeftBottom = imgBound[4];
                float xRightBottom = imgBound[6];

                vertexCoords[0] = -xLeftBottom;
                vertexCoords[2] = -xRightBottom;
                vertexCoords[4] = -xLeftTop;
                vertexCoords[6] = -xRightTop;

                vertexBuffer.clear();
                vertexBuffer.put(vertexCoords).position(0);
            }
        }
    }
}
