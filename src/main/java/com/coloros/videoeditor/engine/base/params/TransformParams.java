/*
 * Holds a 2D transform; its defaults leave content unchanged.
 */
package com.coloros.videoeditor.engine.base.params;

public class TransformParams {
    public float scaleX = 1;
    public float scaleY = 1;
    public float translateX = 0;
    public float translateY = 0;
    public float rotation = 0;
}
