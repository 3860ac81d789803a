/*
 * A plain mutable pair of public floats. The no-argument constructor leaves both at 0, and nothing
 * checks the values.
 */
package com.coloros.videoeditor;

import java.io.Serializable;

/**
 * A point (or a pair of sizes or scale factors) of two floats, serializable with its holder.
 */
public class SLPointF implements Serializable {
    public float x;
    public float y;

    public SLPointF() {
    }

    public SLPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "SLPointF{x=" + this.x + ", y=" + this.y + '}';
    }
}
