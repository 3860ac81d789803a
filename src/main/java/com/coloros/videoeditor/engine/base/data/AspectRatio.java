/*
 * Immutable holder of one aspect ratio entry: the type flag, fx file name and width-to-height
 * ratio are set once in the constructor and only read afterwards.
 */
package com.coloros.videoeditor.engine.base.data;

/**
 * An aspect ratio a storyboard fx file is made for: its type flag, the fx file name and the
 * width/height ratio.
 */
public class AspectRatio {
    private final int mType;
    private final String mFileName;
    private final float mRatio;

    public AspectRatio(int type, String fileName, float ratio) {
        mType = type;
        mFileName = fileName;
        mRatio = ratio;
    }

    public int getType() {
        return mType;
    }

    public String getFileName() {
        return mFileName;
    }

    public float getRatio() {
        return mRatio;
    }
}
