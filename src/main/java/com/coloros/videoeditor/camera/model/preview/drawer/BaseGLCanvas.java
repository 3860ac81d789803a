/*
 * Shared base for the GL drawers: it holds the program, the attribute and uniform locations, a
 * full-screen quad with its texture coordinates, and the viewport. The constructor builds the
 * program from the given shader sources, then calls onInit and bindLocations. Those subclass
 * overrides therefore run before any subclass fields are initialized and may rely only on state
 * set here. Construction needs a current GL context.
 */
package com.coloros.videoeditor.camera.model.preview.drawer;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.coloros.videoeditor.camera.model.preview.PreviewHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class BaseGLCanvas {
    protected int programId;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;

    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer texCoordBuffer;

    protected Context context;

    protected int width;
    protected int height;

    protected int viewportX;
    protected int viewportY;
    protected int matrixLocation;

    protected String vertexSource;
    protected String fragmentSource;

    /**
     * Copies the floats into a direct, native-order buffer of 4 bytes per value, rewound to
     * position 0 so GL reads from the first value.
     */
    public static FloatBuffer createFloatBuffer(float[] pos) {
        final ByteBuffer byteBuffer =
                ByteBuffer.allocateDirect(pos.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(pos);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }

    protected abstract void bindLocations();

    public BaseGLCanvas(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexSource = vertexShader;
        this.fragmentSource = fragmentShader;

        //设置顶点坐标
        float pos[] = {
                -1.0f, 1.0f,
                1.0f, 1.0f,
                -1.0f, -1.0f,
                1.0f, -1.0f,
        };
        // The corners run top-left, top-right, bottom-left, bottom-right, so a 4-vertex triangle
        // strip covers the whole clip space.
        vertexBuffer = createFloatBuffer(pos);
        //设置纹理坐标
        float coord[] = {
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f,
        };
        // These pair with the corners above with t = 0 at the top, so the texture's first row is
        // drawn along the top edge.
        texCoordBuffer = createFloatBuffer(coord);

        initialize(context);
    }

    /**
     * The program id must exist before onInit and bindLocations query it, which fixes this order.
     */
    private void initialize(Context context) {
        this.context = context;
        programId = createProgram();
        onInit();
        bindLocations();
        checkGlError();
    }

    protected void onInit() {
    }

    protected int createProgram() {
        final int program;
        program = PreviewHelper.buildProgram(vertexSource, fragmentSource);
        checkGlError();
        return program;
    }

    /**
     * Logs any pending GL error with a stack trace but does not throw, so execution continues.
     */
    public static void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = "checkGlError, error: " + error;
            IllegalStateException exception = new IllegalStateException(msg);
            Log.e("BaseGLCanvas", msg, exception);
        }
    }

    public synchronized void setViewport(int width, int height, int viewportX, int viewportY) {
        this.width = width;
        this.height = height;
        this.viewportX = viewportX;
        this.viewportY = viewportY;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void releaseProgram() {
        GLES20.glDeleteProgram(programId);
    }
}
