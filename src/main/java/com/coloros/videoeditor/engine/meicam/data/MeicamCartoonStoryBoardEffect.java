/*
 * Storyboard clip effect of the "cartoon" type that turns a requested duration into a rounded
 * speed value. It resolves a storyboard description through StoryBoardUtils and stores it in the
 * effect's string and boolean parameter maps. setDuration runs buildEffectParam for this effect
 * first. If a filter file exists for the directory and timeline ratio, it runs buildEffectParam
 * again for a second, non-main effect and attaches it under "sub_effect". The public
 * buildEffectParam overload and getBlurDescription return null.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;

import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;

import java.util.Map;

public class MeicamCartoonStoryBoardEffect extends BaseStoryBoardVideoClipEffect {
    private static final String TAG = "MeicamCartoonStoryBoardEffect";
    public static final String JSON_TYPE_NAME = "cartoon";
    private static final float TIME_SECOND = 1E6f;
    private static final int ONE_SECOND = 1000;
    private static final float FLOAT_ONE_VALUE = 1f;

    public MeicamCartoonStoryBoardEffect(String xmlDirPath, int playType, String xmlPath,
                                         float durationRatio, long duration, Map<String, Object> extendsData) {
        super(xmlDirPath, playType, xmlPath, durationRatio, duration, extendsData);
        mStrength = FLOAT_ONE_VALUE;
        mClassType = JSON_TYPE_NAME;
    }

    @Override
    public boolean setDuration(long durationNs, long videoClipDuration) {
        // The duration is divided by TIME_SECOND and rounded to three decimals. For example,
        // 2,345,678 becomes 2.345678, then 2345.678 after multiplying by 1000, 2346 after
        // rounding, and a speed of 2.346.
        float speed = (float) (Math.round((durationNs * 1.0f / TIME_SECOND) * ONE_SECOND)) * 1f / ONE_SECOND;
        // An empty main XML path returns false before super.setDuration runs, so the base class
        // never sees this duration.
        if (TextUtils.isEmpty(mXmlFilePath)) {
            return false;
        }
        boolean result = buildEffectParam(this, mXmlFilePath, mDirPath, speed, videoClipDuration, mExtendsData);
        if (result) {
            // The sub filter is only looked for after the main effect's parameters were built.
            String subFilterPath = StoryBoardUtils.getFilterFilePath(mDirPath, mTimelineRatio);
            if (!TextUtils.isEmpty(subFilterPath)) {
                // The sub effect takes mTimelineRatio as its duration ratio and null extendsData,
                // so no background story is merged into its description.
                MeicamCartoonStoryBoardEffect subEffect = new MeicamCartoonStoryBoardEffect(mDirPath, mPlayType,
                        subFilterPath, mTimelineRatio, videoClipDuration, null);
                // Filter resources come from a "filter/" subdirectory joined by plain
                // concatenation, so mDirPath must already end with a separator.
                String filterPath = mDirPath + "filter/";
                boolean subResult = buildEffectParam(subEffect, subFilterPath, filterPath, speed, videoClipDuration, null);
                if (subResult) {
                    subEffect.setIsMainEffect(false);
                    setAttachment("sub_effect", subEffect);
                }
                super.setDuration(durationNs, videoClipDuration);
                // The sub effect's result is returned. If the main build succeeded but the sub
                // build failed, the caller gets false, the main parameters stay set, and no
                // attachment is added.
                return subResult;
            }
        }
        // Reached when the main build failed or no filter file was found for the directory and
        // ratio.
        super.setDuration(durationNs, videoClipDuration);
        return result;
    }

    /**
     * Fills the given effect, which is this one or the sub effect, but always uses this instance's
     * mPlayType. The clip duration is divided by ONE_SECOND before it reaches adjustStoryboard.
     */
    private boolean buildEffectParam(MeicamCartoonStoryBoardEffect effect, String xmlFilePath, String dirPath, float speed,
                                     long videoClipDuration, Map<String, Object> extendsData) {
        boolean is3D = StoryBoardUtils.isStoryboard3d(xmlFilePath);
        String realXmlPath = StoryBoardUtils.adjustStoryboard(is3D, xmlFilePath, (long) (videoClipDuration * 1f / ONE_SECOND),
                mPlayType, speed);
        if (TextUtils.isEmpty(realXmlPath)) {
            return false;
        }
        if (extendsData != null) {
            // When a background story path is present, the adjusted storyboard is inserted into
            // it. If insertion yields an empty path, the adjusted storyboard is kept.
            String tempVideoClipStoryPath = (String) extendsData.get("background_story");
            String videoClipStoryPath = null;
            if (!TextUtils.isEmpty(tempVideoClipStoryPath)) {
                videoClipStoryPath = StoryBoardUtils.insertTrackXml(tempVideoClipStoryPath, realXmlPath);
            }
            if (!TextUtils.isEmpty(videoClipStoryPath)) {
                realXmlPath = videoClipStoryPath;
            }
        }
        effect.setEffectType(0);
        effect.setEffectPlayType(mPlayType);
        // The 3D storyboard is given its description as a file path. The 2D one gets it as a
        // description string along with the resource directory and the "No Background" flag.
        if (is3D) {
            effect.setName("Storyboard 3D");
            effect.setStringValue("Description File", realXmlPath);
        } else {
            effect.setName("Storyboard");
            effect.setStringValue("Description String", realXmlPath);
            effect.setBooleanVal("No Background", true);
            effect.setStringValue("Resource Dir", dirPath);
        }
        return true;
    }

    @Override
    public void setStringValue(String key, String value) {
        // Removing before putting leaves exactly one entry per key. If the map keeps insertion
        // order, the re-added key also moves to the end.
        if (mStringParams.containsKey(key)) {
            mStringParams.remove(key);
        }
        mStringParams.put(key, value);
    }

    @Override
    public void setBooleanVal(String key, boolean value) {
        if (mBooleanParams.containsKey(key)) {
            mBooleanParams.remove(key);
        }
        mBooleanParams.put(key, value);
    }

    @Override
    public void setFloatValue(String key, float value) {
        if (mFloatParams.containsKey(key)) {
            mFloatParams.remove(key);
        }
        mFloatParams.put(key, value);
    }

    @Override
    public BaseVideoClipEffect buildEffectParam(String temXmlFilePath, String temDirPath, float temDurationRatio,
                                                int totalClipDurationNs, int width, int height, int trackId,
                                                long videoClipDuration, int clipId, int videoClipIndex, boolean copy) {
        return null;
    }

    @Override
    public String getBlurDescription(String resourceDir, int startFilterTrackId, int endFilterTrackId,
                                     int duration, int countX, int countY) {
        return null;
    }
}
