/*
 * Copies Java float arrays into direct, native-order buffers that GL calls can read.
 */
package com.coloros.effect.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Direct buffers in native order, as OpenGL ES reads them.
 */
public final class BufferUtils {
    private BufferUtils() {
    }

    /**
     * The values in a direct float buffer, positioned at 0.
     */
    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        // put left the position at the end; rewinding lets GL read from the first value.
        buffer.position(0);
        return buffer;
    }
}
