/*
 * Static OpenGL ES 2.0 helpers for the preview drawers. They allocate textures with nearest
 * filtering and repeat wrapping, compile vertex and fragment shaders, and link them into a
 * program. buildProgram chains these steps: each shader is compiled, then both are linked. A
 * failure at any stage is logged and returned as the id 0 rather than thrown. Every call goes
 * straight to GLES20, so callers must run these on a thread with a current GL context.
 */
package com.coloros.videoeditor.camera.model.preview;

import android.opengl.GLES20;

import com.coloros.videoeditor.camera.enigne.util.CameraLog;

public class PreviewHelper {
    private static final String TAG = "PreviewHelper";

    public static void createTextures(int[] textures) {
        // Generates as many names as the array holds; each one is bound once to set its sampling
        // state, then unbound so that no texture stays bound afterwards.
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_REPEAT);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    public static int loadVertexShader(String shaderCode) {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
    }

    public static int loadFragmentShader(String shaderCode) {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
    }

    /**
     * Returns a shader handle, or 0 if creation or compilation failed; on a compile failure the
     * source and the info log are logged and the shader is deleted before returning.
     */
    private static int compileShader(int shaderType, String shaderSource) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            CameraLog.error(TAG, "compileShader,create shader failed！");
            return 0;
        }
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            CameraLog.error(TAG, "compileShader,compiling failed, result of compiling source :\n" + shaderSource);
            CameraLog.error(TAG, "error log:" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        } else {
            CameraLog.info(TAG, "compileShader,shader compiling success");
        }
        return shader;
    }

    /**
     * Returns the linked program handle, or 0 when creation or linking fails; in the failing case
     * the program info log is logged.
     */
    public static int linkProgram(int verShader, int fragShader) {
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            CameraLog.error(TAG, "linkProgram,can not create new program !");
            return 0;
        }
        GLES20.glAttachShader(program, verShader);
        GLES20.glAttachShader(program, fragShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] == 0) {
            CameraLog.error(TAG, "result of linking program :\n" + GLES20.glGetProgramInfoLog(
                    program));
            return 0;
        }
        CameraLog.info(TAG, "linking of program success !");
        return program;
    }

    /**
     * Returns true only when GL reports a nonzero validate status; on failure the status and the
     * program log are logged.
     */
    public static boolean validateProgram(int program) {
        GLES20.glValidateProgram(program);
        final int[] validateStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, validateStatus, 0);
        if (validateStatus[0] == 0) {
            CameraLog.error(TAG, "validateProgram,result of validating program :\n" + validateStatus[0]
                    + "\n: log:" + GLES20.glGetProgramInfoLog(program));
        }
        return validateStatus[0] != 0;
    }

    public static int buildProgram(String verShader, String fragShader) {
        int vertex = loadVertexShader(verShader);
        int fragment = loadFragmentShader(fragShader);
        int program = linkProgram(vertex, fragment);
        // Any non-positive id counts as failure, which covers the 0 that linkProgram returns in
        // each failing case.
        if (program <= 0) {
            CameraLog.error(TAG, "buildProgram,init filter buildProgram failed");
            validateProgram(program);
        } else {
            CameraLog.debug(TAG, "build program success !" + program);
        }
        return program;
    }
}
