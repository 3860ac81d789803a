/*
 * Turns GLSL text into linked OpenGL ES 2.0 programs. loadAssetText and readShaderSource get the
 * text from assets or storage, both reading the whole stream through readText; buildProgram then
 * compiles each stage with compileShader and links them. Every failure ends in a null text or a 0
 * handle plus a log line, and a null text passed on just yields 0, so callers only need to test
 * for 0. All GL calls need a current GL context on the calling thread.
 */
package com.coloros.effect.helper;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shader sources and GL programs of the effects.
 */
public final class ShaderHelper {
    private static final String TAG = "ShaderHelper";

    private ShaderHelper() {
    }

    /**
     * Compiles and links the two sources. Returns 0 when either shader does not compile or the
     * program does not link (the log says why).
     */
    public static int buildProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        // The vertex shader has already compiled, so it is deleted here; otherwise it would leak
        // when the fragment stage fails.
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // Even when no program is created, control falls through to the deletes below, so both
        // shaders are freed and 0 is returned.
        if (program == 0) {
            Log.e(TAG, "glCreateProgram failed");
        } else {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // Linked programs keep what they need; the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    public static int compileShader(int type, String source) {
        // A null source, which loadAssetText or readShaderSource return on a read error, gives 0
        // before any GL call is made.
        if (source == null) {
            Log.e(TAG, "no shader source");
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            Log.e(TAG, "glCreateShader failed");
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Text of an asset, or null when it cannot be read.
     */
    public static String loadAssetText(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readText(in);
        } catch (IOException e) {
            Log.e(TAG, "read asset " + assetPath + " failed: " + e);
            return null;
        }
    }

    /**
     * Text of a file on storage, or null when it cannot be read.
     */
    public static String readShaderSource(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return readText(in);
        } catch (IOException e) {
            Log.e(TAG, "read file " + filePath + " failed: " + e);
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        // Bytes are collected in full and decoded once at the end. A multi-byte UTF-8 character
        // split across two 4096-byte reads therefore still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
