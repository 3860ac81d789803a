/*
 * Holds the edges as given; nothing orders left against right or top against bottom.
 */
package com.coloros.videoeditor;

import java.io.Serializable;

/**
 * A rectangle of four float edges, kept as plain fields so that it can be serialized (Java and
 * JSON) together with the objects that hold it.
 */
public class SLRectF implements Serializable {
    /**
     * No serialVersionUID is declared, so renaming or adding fields changes the computed one. With
     * Gson defaults, these field names, m prefix included, are also the JSON keys.
     */
    public float mLeft;
    public float mTop;
    public float mRight;
    public float mBottom;

    public SLRectF() {
    }

    public SLRectF(float left, float top, float right, float bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    @Override
    public String toString() {
        return "SLRectF{mLeft=" + this.mLeft + ", mTop=" + this.mTop + ", mRight=" + this.mRight
                + ", mBottom=" + this.mBottom + '}';
    }
}
