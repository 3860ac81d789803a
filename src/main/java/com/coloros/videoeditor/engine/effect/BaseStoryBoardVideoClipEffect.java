/*
 * Forms the abstract base for clip effects built on a storyboard: the constructor passes the fixed
 * name "Storyboard" and 1 to the parent and records the source directory, XML path, play type,
 * timeline ratio, duration and extra data. It keeps its own map of local float values, so
 * setLocalFloatValue, getLocalFloatValue and getLocalFloatParams work on that map rather than the
 * parent's. Subclasses supply buildEffectParam, which turns the stored settings plus render size,
 * sample rate and timing into a BaseVideoClipEffect, and getBlurDescription.
 */
package com.coloros.videoeditor.engine.effect;

import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;

import java.util.HashMap;
import java.util.Map;

/**
 * the base video clip theme fx.
 */
public abstract class BaseStoryBoardVideoClipEffect extends MeicamVideoClipEffect {
    public static final int INVALID_INT = -1;

    protected String mDirPath;
    protected String mXmlFilePath;
    protected int mPlayType;/*0-IN, 1-OUT, 2-COMPOSE*/
    protected long mDuration;
    protected HashMap<String, Float> mLocalFloatParams;
    /**
     * Starts at full strength 1.0 until setEffectStrength changes it.
     */
    protected float mEffectStrength = 1.0f;
    protected float mTimelineRatio;
    protected String mSourceFileName;
    protected Map<String, Object> mExtendsData;


    public BaseStoryBoardVideoClipEffect(String path, int playType, String xmlPath,
                                         float ratio, long duration, Map<String, Object> extendsData) {
        super("Storyboard", 1);
        mPlayType = playType;
        mDirPath = path;
        mXmlFilePath = xmlPath;
        mTimelineRatio = ratio;
        mDuration = duration;
        mLocalFloatParams = new HashMap<>();
        mExtendsData = extendsData;
    }

    public long getDuration() {
        return mDuration;
    }
    @Override
    public boolean setDuration(long duration, long nTempoAudioDuFrame) {
        mDuration = duration;
        return true;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String path) {
        mDirPath = path;
    }

    public String getXmlFilePath() {
        return mXmlFilePath;
    }

    public void setXmlFilePath(String path) {
        mXmlFilePath = path;
    }

    public int getPlayType() {
        return mPlayType;
    }

    public float getTimelineRatio() {
        return mTimelineRatio;
    }

    @Override
    public void setLocalFloatValue(String key, float nValue) {
        // Removing before putting gives the same result as a plain put: the key ends up mapped to
        // the new value.
        if (mLocalFloatParams.containsKey(key)) {
            mLocalFloatParams.remove(key);
        }
        mLocalFloatParams.put(key, nValue);
    }

    @Override
    public float getLocalFloatValue(String key) {
        // A key never set reads as 0, so an unset value can't be told apart from a stored 0.
        if (mLocalFloatParams.containsKey(key)) {
            return mLocalFloatParams.get(key);
        }
        return 0;
    }

    public HashMap<String, Float> getLocalFloatParams() {
        // Returns a shallow copy, so callers can add or remove keys without touching this effect's
        // map.
        return (HashMap<String, Float>) mLocalFloatParams.clone();
    }

    public String getSourceFileName() {
        return mSourceFileName;
    }

    public void setSourceFileName(String fileName) {
        mSourceFileName = fileName;
    }

    public float getEffectStrength() {
        return mEffectStrength;
    }

    public void setEffectStrength(float strength) {
        mEffectStrength = strength;
    }

    public abstract BaseVideoClipEffect buildEffectParam(String currentPath, String originalPath,
                    float strength, int resultWidth, int resultHeight, int sampleRate, int madeTransNum,
                    long inPoint, int firstClipCount, int lastClipCount,
                    boolean isTimelineEffect);

    public abstract String getBlurDescription(String blurPicPath,
                    int resultWidth, int resultHeight, int blurLen, int startIndex, int endIndex);

    /**
     * get Index;
     *
     * @return index
     */
    public int getIndex() {
        // Fixed at -1 here and setIndex does nothing; a subclass must override both to keep an
        // index.
        return -1;
    }

    /**
     * set Index;
     *
     * @param index effectIndex
     */
    public void setIndex(int index) {}

    /**
     * get SubType;
     *
     * @return Subtype
     */
    public int getSubType() {
        return -1;
    }

    /**
     * set Sub Type;
     *
     * @param subType effectSubType
     */
    public void setSubType(int subType) {}
}
