/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsRational (a renderer no registry serves):
 * a fraction num/den (frame rates, pixel aspect ratios, proxy scales). */
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
