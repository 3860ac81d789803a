package com.coloros.effect.filter;

import static android.opengl.GLES20.*;

import com.coloros.common.utils.Debugger;

import java.nio.FloatBuffer;

/**
 * Subclasses must set programId, the locations and both buffers before drawToOutput. Every GL call
 * needs a current context on the calling thread.
 */
public abstract class BaseFilter {

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected int programId = -1;
    protected int textureLocation;
    protected int positionAttrib;
    protected int texCoordAttrib;
    protected int width;
    protected int height;
    protected int inputTextureId;
    protected int outputTextureId;
    /**  true,upside-down inputTexture */
    protected boolean upsideDown;
    private int upsideDownLocation = 0;

    public BaseFilter() {

    }

    abstract public void setVertexAttribs();

    abstract public void setUniforms();

    /**
     * programId stays -1 until a program is built, and ids of 0 or below count as invalid.
     */
    public boolean isProgramValid() {
        return programId > 0;
    }

    public void setTextureSize(int w, int h) {
        width = w;
        height = h;
        Debugger.logDebug("BaseFilter", "setTextureSize,mWidth:" + width + ", mHeight:" + height);
    }

    protected void bindUpsideDownLocation() {
        upsideDownLocation = glGetUniformLocation(programId, "isUpsideDownTexture");
    }

    /**
     * Needs bindUpsideDownLocation after the program is built. Until then location 0 is written.
     */
    protected void applyUpsideDown() {
        if (upsideDown) {
            glUniform1i(upsideDownLocation, 1);
        } else {
            glUniform1i(upsideDownLocation, 0);
        }
    }

    public void clearFrame() {
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    }

    protected void bindInputTexture() {
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, inputTextureId);
        glUniform1i(textureLocation, 0);
    }

    public void setInputTexture(int texture) {
        inputTextureId = texture;
    }

    public void setOutputTexture(int texture) {
        outputTextureId = texture;
    }

    /**
     * Assumes the caller has already bound a framebuffer. The output texture is attached as its
     * colour target and detached again at the end.
     */
    public void drawToOutput() {
        // Bind frame buffer texture so the result is saved into texture
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, outputTextureId, 0);

        // Set texture parameters
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        // These settings apply to whatever texture is bound to GL_TEXTURE_2D on the active unit at
        // this point. glFramebufferTexture2D does not bind outputTextureId.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        // Set viewport
        glViewport(0, 0, width, height);

        // Clears the viewport just set to transparent black, so areas that are not drawn stay
        // empty.
        clearFrame();

        // Set program for rendering to frame buffer texture
        glUseProgram(programId);

        // Varying attributes of vertex
        setVertexAttribs();

        // Uniforms needed by this algorithm.
        setUniforms();

        // Bind input image texture so the render is based on this texture
        bindInputTexture();

        // Call render with GL_TRIANGLE_STRIP according to vertex buffer
        glEnableVertexAttribArray(positionAttrib);
        glEnableVertexAttribArray(texCoordAttrib);
        // Four vertices as a strip make one quad, so each buffer must hold at least four two-float
        // pairs.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        glDisableVertexAttribArray(positionAttrib);
        glDisableVertexAttribArray(texCoordAttrib);

        // Restore state
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, 0, 0);
    }

}
