/*
 * Draws an ordinary 2D texture onto the full quad in whatever framebuffer is currently bound,
 * using the viewport offset and size set by setViewport. There is no matrix, so texture
 * coordinates pass through unchanged. The method returns the same texture id it was given.
 */
package com.coloros.videoeditor.camera.model.preview.drawer;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;

public class GL2DCanvas extends BaseGLCanvas {
    protected static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 vCoord;\n" +
                    "varying vec2 aCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "    gl_Position = vPosition;\n" +
                    "    aCoord = vCoord;\n" +
                    "}";

    protected static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 aCoord;\n"
                    + "\n"
                    + "uniform sampler2D vTexture;\n"
                    + "\n"
                    + "void main(){\n"
                    + "    gl_FragColor = texture2D(vTexture, aCoord);\n"
                    + "}";

    public GL2DCanvas(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void bindLocations() {
        // No vMatrix location is looked up because this shader declares none.
        positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "vCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "vTexture");
    }

    public int drawFrame(int textureId) {
        // Unlike in CameraCanvas, the x and y offsets apply here, which places the image inside a
        // larger surface.
        GLES20.glViewport(viewportX, viewportY, width, height);
        GLES20.glUseProgram(programId);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        //绑定纹理，用于在片段着色器中取样
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //设置纹理采样器为 0 号纹理
        GLES20.glUniform1i(textureLocation, 0);

        // The four vertices form the two triangles of the quad; the output lands in the currently
        // bound framebuffer, which this method does not change.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        return textureId;
    }
}
