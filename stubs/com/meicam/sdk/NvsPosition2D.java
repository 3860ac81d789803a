/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsPosition2D (a renderer no registry serves):
 * a 2D point, as the app sets and reads it. */
package com.meicam.sdk;

public class NvsPosition2D {
    public float x;
    public float y;

    public NvsPosition2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
