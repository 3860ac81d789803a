/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTimelineVideoFx (a renderer no registry serves):
 * a fx over a time range of the timeline: built-in, packaged or custom. */
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsFx {
    public static final int TIMELINE_VIDEOFX_TYPE_BUILTIN = 0;
    public static final int TIMELINE_VIDEOFX_TYPE_PACKAGE = 1;
    public static final int TIMELINE_VIDEOFX_TYPE_CUSTOM = 2;

    private final int mType;
    private final String mName;
    private final NvsCustomVideoFx.Renderer mRenderer;

    NvsTimelineVideoFx(int type, String name, NvsCustomVideoFx.Renderer renderer, long inPoint, long duration) {
        mType = type;
        mName = name;
        mRenderer = renderer;
        mInPoint = inPoint;
        mOutPoint = inPoint + duration;
    }

    public int getTimelineVideoFxType() {
        return mType;
    }

    public String getBuiltinTimelineVideoFxName() {
        return mType == TIMELINE_VIDEOFX_TYPE_BUILTIN ? mName : "";
    }

    public String getTimelineVideoFxPackageId() {
        return mType == TIMELINE_VIDEOFX_TYPE_PACKAGE ? mName : "";
    }
}
