/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoFx (a renderer no registry serves):
 * a fx attached to a video clip: built-in (by name), packaged (by package id) or custom. */
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    public static final int VIDEOFX_TYPE_BUILTIN = 0;
    public static final int VIDEOFX_TYPE_PACKAGE = 1;
    public static final int VIDEOFX_TYPE_CUSTOM = 2;

    private final int mType;
    private final String mName;
    private final NvsCustomVideoFx.Renderer mRenderer;
    int mIndex;

    NvsVideoFx(int type, String name, NvsCustomVideoFx.Renderer renderer) {
        mType = type;
        mName = name;
        mRenderer = renderer;
    }

    public int getVideoFxType() {
        return mType;
    }

    public String getBuiltinVideoFxName() {
        return mType == VIDEOFX_TYPE_BUILTIN ? mName : "";
    }

    public String getVideoFxPackageId() {
        return mType == VIDEOFX_TYPE_PACKAGE ? mName : "";
    }

    public int getIndex() {
        return mIndex;
    }
}
