/*
 * Draws a camera frame from an external OES texture into this canvas's offscreen texture, so later
 * passes can sample it as an ordinary 2D texture. The vertex shader transforms texture coordinates
 * by a 4×4 matrix supplied through setMatrix, which must be called before drawFrame. drawFrame
 * binds the framebuffer, draws the quad, restores the default framebuffer and returns the
 * offscreen texture id.
 */
package com.coloros.videoeditor.camera.model.preview.drawer;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

public class CameraCanvas extends AbstractFBOCanvas {
    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
                    "attribute vec4 vCoord;\n" +
                    "uniform mat4 vMatrix;\n" +
                    "varying vec2 aCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "    gl_Position = vPosition;\n" +
                    "    aCoord = (vMatrix*vCoord).xy;\n" +
                    "}";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension, which the first shader
     * line enables.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "\n"
                    + "precision mediump float;\n"
                    + "varying vec2 aCoord;\n"
                    + "uniform samplerExternalOES vTexture;\n"
                    + "\n"
                    + "void main(){\n"
                    + "    gl_FragColor = texture2D(vTexture, aCoord);\n"
                    + "}";

    /**
     * Column-major 4×4 transform for texture coordinates, read from offset 0 on every draw; it
     * stays null until setMatrix is called.
     */
    protected float[] matrix;

    public CameraCanvas(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void bindLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "vCoord");
        matrixLocation = GLES20.glGetUniformLocation(programId, "vMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "vTexture");
    }

    public int drawFrame(int textureId) {

        // The viewport offset is ignored here because the target is the framebuffer texture, which
        // is exactly width × height.
        GLES20.glViewport(0, 0, width, height);
        //绑定到FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glUseProgram(programId);

        //给着色器的变量赋值
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //绑定回默认课的帧缓冲
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Returns the colour attachment, which now holds the frame; a new id replaces it whenever
        // setViewport rebuilds the framebuffer.
        return textures[0];
    }

    public void setMatrix(float[] mMatrix) {
        this.matrix = mMatrix;
    }
}
