/*
 * Base for canvases that render into an offscreen framebuffer whose single colour attachment is an
 * RGBA texture sized to the viewport. Each setViewport call deletes any previous framebuffer and
 * texture and rebuilds them at the new size, so it must run on the GL thread. Subclasses draw into
 * framebuffers[0] and hand out textures[0] as the result.
 */
package com.coloros.videoeditor.camera.model.preview.drawer;

import android.content.Context;
import android.opengl.GLES20;

import com.coloros.videoeditor.camera.model.preview.PreviewHelper;

public abstract class AbstractFBOCanvas extends BaseGLCanvas {
    protected int[] framebuffers;  //frame buffer需要绑定到真正的内存上，就是通过生成的Texture
    protected int[] textures;

    public AbstractFBOCanvas(Context context, String vertexShader, String fragment) {
        super(context, vertexShader, fragment);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    // only the size is taken over here, the viewport offset stays unchanged
    @Override
    public synchronized void setViewport(int width, int height, int viewportX, int viewportY) {
        this.width = width;
        this.height = height;
        initFramebuffer();
    }

    private void initFramebuffer() {
        if (framebuffers != null) {
            releaseFramebuffer();
        }
        framebuffers = new int[1];
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        textures = new int[1];
        PreviewHelper.createTextures(textures);

        //设置纹理，生成空的纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Allocates width × height RGBA storage with no pixel data, for example 1080 × 1920
        // texels, which becomes the render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);

        //绑定纹理到FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[0], 0);

        // Unbinding both leaves the default framebuffer active, so later draws are not redirected
        // into this one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Each array is set to null after its names are deleted, so a repeated call, or the rebuild in
     * initFramebuffer, does not free the same names twice.
     */
    public void releaseFramebuffer() {
        if (textures != null) {
            GLES20.glDeleteTextures(1, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
            framebuffers = null;
        }
    }
}
