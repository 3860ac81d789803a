/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsColor (a renderer no registry serves):
 * an RGBA colour, components 0..1. */
package com.meicam.sdk;

public class NvsColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public NvsColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
