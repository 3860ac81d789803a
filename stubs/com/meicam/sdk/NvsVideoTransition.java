/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoTransition (a renderer no registry serves):
 * the transition after one clip of a video track: built-in or packaged. */
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    public static final int VIDEO_TRANSITION_TYPE_BUILTIN = 0;
    public static final int VIDEO_TRANSITION_TYPE_PACKAGE = 1;

    private final int mType;
    private final String mName;

    NvsVideoTransition(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getVideoTransitionType() {
        return mType;
    }

    public String getBuiltinVideoTransitionName() {
        return mType == VIDEO_TRANSITION_TYPE_BUILTIN ? mName : "";
    }

    public String getVideoTransitionPackageId() {
        return mType == VIDEO_TRANSITION_TYPE_PACKAGE ? mName : "";
    }
}
