/*
 * Holds the fixed quad geometry every filter draws with, both as arrays and as direct float
 * buffers ready for glVertexAttribPointer.
 */
package com.coloros.effect.common;

import com.coloros.effect.utils.BufferUtils;

import java.nio.FloatBuffer;

/**
 * Geometry the filters share: a full-screen quad drawn as a triangle strip, two floats a vertex.
 * The buffers are read-only views, so filters can use them at once.
 */
public final class FilterConstance {
    public static final float[] VERTEX_ARRAY = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * The corners come in the same order as VERTEX_ARRAY, so texture (0,0) lands on clip (-1,-1)
     * and (1,1) on (1,1). The whole texture therefore maps onto the whole viewport.
     */
    public static final float[] TEX_COORD_ARRAY = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    public static final FloatBuffer VERTEX_BUFFER = BufferUtils.toFloatBuffer(VERTEX_ARRAY).asReadOnlyBuffer();
    public static final FloatBuffer TEX_COORD_BUFFER = BufferUtils.toFloatBuffer(TEX_COORD_ARRAY).asReadOnlyBuffer();

    private FilterConstance() {
    }
}
