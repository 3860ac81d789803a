/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTrackVideoFx (a renderer no registry serves):
 * a fx over a time range of one video track: built-in or packaged. */
package com.meicam.sdk;

public class NvsTrackVideoFx extends NvsFx {
    private final int mType;
    private final String mName;

    NvsTrackVideoFx(int type, String name, long inPoint, long duration) {
        mType = type;
        mName = name;
        mInPoint = inPoint;
        mOutPoint = inPoint + duration;
    }

    public int getTrackVideoFxType() {
        return mType;
    }

    public String getBuiltinTrackVideoFxName() {
        return mType == 0 ? mName : "";
    }

    public String getTrackVideoFxPackageId() {
        return mType == 1 ? mName : "";
    }
}
