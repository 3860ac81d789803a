/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsCustomVideoFx (a renderer no registry serves):
 * the custom video fx hooks; the engine renders no frame, so onRender is never called. */
package com.meicam.sdk;

public class NvsCustomVideoFx {
    public interface Renderer {
        void onInit();

        void onCleanup();

        void onPreloadResources();

        void onRender(RenderContext renderContext);
    }

    public static class VideoFrame {
        public int texId;
        public int width;
        public int height;
        public boolean isUpsideDownTexture;
    }

    public static class RenderContext {
        public VideoFrame inputVideoFrame;
        public VideoFrame outputVideoFrame;
        public long effectTime;
        public long effectStartTime;
        public long effectEndTime;
        public boolean hasBuddyVideoFrame;
        public VideoFrame inputBuddyVideoFramebuffer;
    }
}
