// Stand-in for com.daltedor.lib.VFXRenderer, the renderer base of the native particle-effect (VFX,
// cocos2d) engine, which no registry serves. A plain stand-in: it keeps the scene id and sizes it
// is given and draws nothing.
package com.daltedor.lib;

public class VFXRenderer {
    protected final int priority;
    protected int vfxId = -1;
    protected int screenWidth;
    protected int screenHeight;
    protected int frameWidth;
    protected int frameHeight;
    protected boolean initialized;

    public VFXRenderer(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setVFXID(int vfxId) {
        this.vfxId = vfxId;
    }

    public int getVFXID() {
        return vfxId;
    }

    public void setScreenWidthAndHeight(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public void initNativeCocos2d() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void refreshFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /**
     * Draws the scene into the bound framebuffer: the stand-in draws nothing.
     */
    public void renderNativeCocos2d() {
    }
}
