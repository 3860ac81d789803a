/*
 * Moves pixel data between the CPU and GL textures. createTexture makes and binds a linear,
 * clamped texture, which loadTexture and updateTexture then fill. readFramebufferPixels reads a
 * texture back by attaching it to a throwaway framebuffer. The upload methods leave GL_TEXTURE_2D
 * unbound, and the read leaves the caller's framebuffer bound as before.
 */
package com.coloros.effect.helper;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 2D textures of the effects: made from bitmaps or pixel buffers, and read back.
 */
public final class TextureHelper {
    private static final String TAG = "TextureHelper";

    private TextureHelper() {
    }

    /**
     * A new linear-filtered, edge-clamped texture holding the bitmap; 0 on failure.
     */
    public static int loadTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int texture = createTexture();
        if (texture == 0) {
            return 0;
        }
        // Uploads into the texture that createTexture left bound. The format and size come from
        // the bitmap itself.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Puts the pixels into textureId (a new texture when it is 0) and returns the texture. A
     * buffer of width * height bytes is one channel (luminance), else RGBA.
     */
    public static int updateTexture(ByteBuffer pixels, int width, int height, int textureId) {
        int texture = textureId;
        if (texture == 0) {
            texture = createTexture();
            if (texture == 0) {
                return 0;
            }
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        // Chooses the format by buffer capacity, not by the bytes remaining. For 4x2 pixels, 8
        // bytes means luminance and 32 means RGBA; any other size is also taken as RGBA.
        int format = pixels.capacity() == width * height ? GLES20.GL_LUMINANCE : GLES20.GL_RGBA;
        // Rows are read tightly packed, so a luminance row of width 3 takes 3 bytes instead of
        // being padded to 4. This setting stays in effect for later uploads.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // glTexImage2D reads from the buffer's position, so the buffer is rewound to send the data
        // from the first byte.
        pixels.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * The RGBA pixels of the texture, read through a temporary framebuffer; null on failure.
     */
    public static ByteBuffer readFramebufferPixels(int textureId, int width, int height) {
        if (textureId <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        // The current framebuffer is saved so it can be rebound afterwards, leaving the caller's
        // render target unchanged.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        ByteBuffer pixels = null;
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // Four bytes a pixel, so 100x50 needs 20000 bytes. Rows come back bottom row first,
            // because glReadPixels starts at the lower-left corner.
            pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pixels.position(0);
        } else {
            Log.e(TAG, "framebuffer of texture " + textureId + " is not complete");
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        return pixels;
    }

    private static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            Log.e(TAG, "glGenTextures failed");
            return 0;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
