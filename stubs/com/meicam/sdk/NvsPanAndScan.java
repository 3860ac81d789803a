/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsPanAndScan (a renderer no registry serves):
 * a video clip's pan and scan values. */
package com.meicam.sdk;

public class NvsPanAndScan {
    public float pan;
    public float scan;

    public NvsPanAndScan(float pan, float scan) {
        this.pan = pan;
        this.scan = scan;
    }
}
