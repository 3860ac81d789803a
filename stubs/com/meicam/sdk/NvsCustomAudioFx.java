/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsCustomAudioFx (a renderer no registry serves):
 * the custom audio fx hook; the engine decodes no audio, so no renderer method is called. */
package com.meicam.sdk;

public class NvsCustomAudioFx {
    public interface Renderer {
    }
}
