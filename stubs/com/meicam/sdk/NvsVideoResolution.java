/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoResolution (a renderer no registry serves):
 * the timeline's picture size and pixel aspect ratio. */
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
