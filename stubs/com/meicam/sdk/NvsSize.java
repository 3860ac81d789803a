/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsSize (a renderer no registry serves):
 * a width and height in pixels. */
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
