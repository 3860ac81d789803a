/*
 * Builds the layered storyboard effect that draws a clip's background, either from a colour/image
 * source or as a blurred copy of the video. In colour mode the effect keeps two child storyboards
 * in mSubEffectList, a blank layer and a transform layer carrying the clip's Trans/Scale/Rotation
 * values, while its own description points at the source file. In blur mode (sub type 3) it writes
 * blur data into a description instead, taking the transform layer from the second child when one
 * exists, so a blur build reuses the layer from an earlier colour build. getBlurTransData turns
 * canvas size, video size, file rotation and the local Rotation value into a scale that makes the
 * blurred copy cover the canvas. clone copies the whole effect through a Gson round trip.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Transform values live in mLocalFloatParams under Scale X, Scale Y, Trans X, Trans Y and
 * Rotation; getClipTransData and getBlurTransData rename them to the lowercase keys the storyboard
 * builders read.
 */
public class MeicamBackgroundStoryboard extends BaseStoryBoardVideoClipEffect {

    /**
     * json 分类类型名称
     */
    public static final String JSON_TYPE_NAME = "background";
    private static final String TAG = "MeicamBackgroundStoryboard";
    private static final String SOURCE_FILE_PATH = "5.png";
    private static final String STORYBOARD_FILE_PATH = "bg/backgroundImage.xml";
    /**
     * Duration handed to every storyboard builder in the colour path; buildCommonEffect also
     * passes it on to buildEffectList.
     */
    private static final long CLIP_DURATION = 86400000L;
    private static final int NUMBER_TOW = 2;
    private static final int NUMBER_THREE = 3;
    private static final int NUMBER_FOUR = 4;
    private static final int NUMBER_ONE = 1;
    private static final float FLOAT_ONE = 1.0f;
    private static final float STRENGTH_RATIO = 0.5f;
    private static final float DEFAULT_STRENGTH = 100.0f;
    private static final float DEGREE_NINETY = 90.0f;
    private static final float FLOAT_DEFAULT_SCALE_VALUE = 1.0f;
    private static final float FLOAT_DEFAULT_VALUE = 0.0f;
    /**
     * Stays -1 until buildEffectParam or setSubType runs; the value 3 selects the blur path.
     */
    private int mSubType = -1;
    private int mIndex = -1;
    /**
     * Half of the strength passed to the last blur build, e.g. strength 100 gives 50;
     * getBlurDescription reuses it, so it is 0 until a blur build has run.
     */
    private float mBlurStrength;

    /**
     * Seeds the five transform values so a fresh effect, including every child made by
     * buildStoryboard, has unit scale, no offset and no rotation; because Rotation is present,
     * getBlurTransData writes scale keys for a fresh instance.
     */
    public MeicamBackgroundStoryboard() {
        super(null, 0, null, 0.0f, 0L, null);
        mEffectType = NUMBER_ONE;
        mClassType = JSON_TYPE_NAME;
        mStrength = FLOAT_ONE;
        setLocalFloatValue("Scale X", FLOAT_DEFAULT_SCALE_VALUE);
        setLocalFloatValue("Scale Y", FLOAT_DEFAULT_SCALE_VALUE);
        setLocalFloatValue("Trans X", FLOAT_DEFAULT_VALUE);
        setLocalFloatValue("Trans Y", FLOAT_DEFAULT_VALUE);
        setLocalFloatValue("Rotation", FLOAT_DEFAULT_VALUE);
    }

    /**
     * Records the inputs on the effect, then dispatches on sub type: 3 builds the blur
     * description, any other value builds the colour layers; both paths return this same instance.
     */
    @Override
    public BaseVideoClipEffect buildEffectParam(final String dirPath, final String sourceFileName,
                                                final float strength, final int canvasWidth,
                                                final int canvasHeight, final int videoWidth,
                                                final int videoHeight, final long clipDuration,
                                                final int rotation, final int subType, final boolean isMainEffect) {
        mDirPath = dirPath;
        mSourceFileName = sourceFileName;
        mEffectStrength = strength;
        mSubType = subType;
        if (subType == NUMBER_THREE) {
            return buildBlurEffect(dirPath, strength, canvasWidth, canvasHeight, videoWidth, videoHeight, rotation, isMainEffect);
        } else {
            return buildCommonEffect(dirPath, sourceFileName, canvasWidth, canvasHeight, subType, isMainEffect);
        }
    }

    /**
     * Adds blur data to a caller-supplied description using the current local transform values and
     * mBlurStrength from the last blur build.
     */
    @Override
    public String getBlurDescription(String clipDescription, int canvasWidth, int canvasHeight, int videoWidth,
                                     int videoHeight, int rotation) {
        return KeyFrameUtil.addBlurDataToXml(clipDescription,
                getBlurTransData(canvasWidth, canvasHeight, videoWidth, videoHeight, rotation), mBlurStrength);
    }

    private BaseVideoClipEffect buildBlurEffect(String dirPath, float strength, int canvasWidth,
                                                int canvasHeight, int videoWidth, int videoHeight, int rotation, boolean isMainEffect) {
        String clipDescription = null;
        // Halved before use, e.g. a strength of 80 is stored as 40.
        mBlurStrength = strength * STRENGTH_RATIO;
        setStringValue("Resource Dir", dirPath);
        if (isMainEffect) {
            // With fewer than two children there is no transform layer, so the strength is updated
            // in this effect's own description; otherwise blur data is added to the second child's
            // description, the transform layer created by buildEffectList.
            if (mSubEffectList == null || mSubEffectList.size() <= NUMBER_ONE) {
                clipDescription = KeyFrameUtil.updateBlurStrength(getStringValue("Description String"),
                        getBlurTransData(canvasWidth, canvasHeight, videoWidth, videoHeight, rotation), canvasWidth, canvasHeight, mBlurStrength);
            } else {
                clipDescription = KeyFrameUtil.addBlurDataToXml(mSubEffectList.get(NUMBER_ONE).getStringValue("Description String"),
                        getBlurTransData(canvasWidth, canvasHeight, videoWidth, videoHeight, rotation), mBlurStrength);
            }
        } else {
            // A non-main effect gets a fresh blur storyboard built from the clip transform values
            // plus the blur scale and rotation.
            clipDescription = StoryBoardUtils.buildBlurStoryboard(mBlurStrength, getClipTransData(),
                    getBlurTransData(canvasWidth, canvasHeight, videoWidth, videoHeight, rotation), canvasWidth, canvasHeight);
        }
        // Replaces the previous description; a later colour build replaces it again with a source
        // storyboard.
        setStringValue("Description String", clipDescription);
        return this;
    }

    private BaseVideoClipEffect buildCommonEffect(String dirPath, String sourceFileName,
                                                  final int canvasWidth, final int canvasHeight, final int subType, final boolean isMainEffect) {
        String clipDescription = null;
        mSourceFileName = sourceFileName;
        mDirPath = dirPath;
        mSubType = subType;
        // The first colour build creates the children; later builds refresh the existing ones in
        // place.
        if (CollectionUtils.isEmpty(mSubEffectList)) {
            return buildEffectList(dirPath, sourceFileName, canvasWidth, canvasHeight, CLIP_DURATION, isMainEffect);
        }

        for (int index = 0; index < mSubEffectList.size(); index++) {
            BaseVideoClipEffect subEffect = mSubEffectList.get(index);
            // Child 0 gets a fresh blank layer; child 1 keeps its current description when this is
            // the main effect and is otherwise regenerated from the clip transform values; any
            // further child is given a null description.
            if (index == 0) {
                clipDescription = StoryBoardUtils.buildBlankStoryboard(canvasWidth, canvasHeight, CLIP_DURATION);
            } else if (index == 1) {
                if (isMainEffect) {
                    clipDescription = subEffect.getStringValue("Description String");
                } else {
                    clipDescription = StoryBoardUtils.buildTransformStoryboard(canvasWidth, canvasHeight, getClipTransData(), CLIP_DURATION);
                }
            } else {
                clipDescription = null;
            }
            reBuildStoryboard(subEffect, clipDescription, dirPath);
        }
        // The parent's own description points at the source file, e.g. 5.png from
        // buildDefaultList; reBuildStoryboard also sets No Background on the parent here, which
        // buildEffectList does not.
        clipDescription = StoryBoardUtils.buildSourceStoryboard(canvasWidth, canvasHeight, sourceFileName, CLIP_DURATION);
        reBuildStoryboard(this, clipDescription, dirPath);
        return this;
    }

    private Map<String, String> getBlurTransData(int canvasWidth, int canvasHeight, int videoWidth, int videoHeight, int rotation) {
        Map<String, String> transData = new HashMap<>();
        Float rotationZ = mLocalFloatParams.get("Rotation");
        float scaleValueBase = 1f;
        // 0度和180度旋转时，获取文件的原始宽高
        int effectFileWidth = videoWidth;
        int effectFileHeight = videoHeight;
        if (rotation == 1 || rotation == 3) {
            effectFileWidth = videoHeight;
            effectFileHeight = videoWidth;
        }
        float videoRatio = (float) effectFileWidth * 1.0f / effectFileHeight;
        float filledRatio = (float) canvasWidth * 1.0f / canvasHeight;

        // 源视频宽高比 > 填充宽高比，横向满屏显示，源视频对应的屏幕宽度为 canvasWidth
        // 源视频宽高比 <= 填充宽高比，纵向满屏显示，源视频对应的屏幕高度为 canvasHeight
        if (videoRatio > filledRatio) {
            // 视频填充高度是画布高度的播放时对应的实际上的基数
            scaleValueBase = canvasHeight * 1.0f / ((canvasWidth * 1.0f / effectFileWidth) * effectFileHeight);
        } else {
            // 视频填充宽度是画布宽度的播放时对应的实际上的基数
            scaleValueBase = canvasWidth / ((canvasHeight * 1.0f / effectFileHeight) * effectFileWidth);
        }
        if (rotationZ != null) {
            // 旋转对应的缩放系数，默认为填充宽高比
            float rotationScale = filledRatio;
            // Shifting by -360 maps a stored 90 to -270 and 270 to -90, so both pass the
            // absolute-value test below; a stored 0 becomes -360, whose remainder by 90 is 0.
            rotationZ = rotationZ - 360;
            // 旋转角度是 90 或 270 的情况下
            if (Math.abs(rotationZ) == DEGREE_NINETY || Math.abs(rotationZ) == 270f) {
                // 填充宽高比 < 1，视频纵向显示
                if (canvasHeight > canvasWidth) {
                    // For a quarter turn on a portrait canvas the scale is height over width, e.g.
                    // 1920/1080 ≈ 1.78; a landscape or square canvas keeps filledRatio.
                    rotationScale = canvasHeight * 1.0f / canvasWidth;
                }

            } else {
                double cosVal = 1;
                double angle = 0;
                // Remainder of the shifted angle within a quarter turn, e.g. a stored 30 gives
                // |-330| % 90 = 60.
                float absRotation = Math.abs(rotationZ) % DEGREE_NINETY;
                // 填充宽高比 < 1，视频纵向显示
                if (canvasHeight > canvasWidth) {
                    // 旋转角度在 0 - 90 区间时，偏转前的视频框和偏转后的视频框所组成的正方形边长一样，求正方形的边长
                    double widthTemp = Math.sqrt(Math.pow(canvasWidth * 1.0f, NUMBER_TOW) + Math.pow(canvasHeight * 1.0f, NUMBER_TOW));
                    // The atan term is the canvas diagonal angle in degrees; at zero remainder
                    // cos(90 - atan(w/h)) equals w over the diagonal, so rotationScale is 1 and
                    // only the base scale applies.
                    double offsetAngle = DEGREE_NINETY - absRotation - (Math.atan(filledRatio) * DEGREE_NINETY * NUMBER_TOW / Math.PI);
                    angle = Math.toRadians(offsetAngle);
                    cosVal = Math.cos(angle);
                    rotationScale = (float) (cosVal * (widthTemp / canvasWidth));
                } else {
                    // 旋转角度在 0 - 90 区间时，偏转前的视频框和偏转后的视频框所组成的正方形边长一样，求正方形的边长
                    double widthTemp =
                            Math.sqrt(Math.pow(canvasWidth * 1.0f, NUMBER_TOW) + Math.pow(canvasHeight * 1.0f, NUMBER_TOW));
                    // Square canvases also take this branch, using atan(h/w) and measuring against
                    // canvasHeight; at zero remainder this also yields 1.
                    double offsetAngle = DEGREE_NINETY - absRotation - (
                            Math.atan(canvasHeight * 1.0f / canvasWidth) * DEGREE_NINETY * NUMBER_TOW / Math.PI);
                    angle = Math.toRadians(offsetAngle);
                    cosVal = Math.cos(angle);
                    rotationScale = (float) (cosVal * (widthTemp / canvasHeight));
                }
            }
            // X and Y get the same factor so the blurred copy keeps its aspect ratio.
            String scaleX = String.valueOf(rotationScale * scaleValueBase);
            String scaleY = String.valueOf(rotationScale * scaleValueBase);
            transData.put("scaleX", scaleX);
            transData.put("scaleY", scaleY);
        }

        // Writes the stored Rotation value, not the -360 shifted value used above.
        addKeyValue(transData, "Rotation", "rotationZ");
        return transData;
    }

    /**
     * Computes the same cover scale as getBlurTransData without the rotation swap, then divides it
     * and the negated Trans X and Trans Y by Scale X, e.g. Scale X 2 and Trans X 100 give transX
     * -50; Scale X, Trans X and Trans Y are unboxed directly, so all three must be present.
     */
    private Map<String, String> getBlurRelativeTransData(int canvasWidth, int canvasHeight, int videoWidth, int videoHeight) {
        Map<String, String> transData = new HashMap<>();
        float videoRatio = (float) videoWidth * 1.0f / videoHeight;
        float filledRatio = (float) canvasWidth * 1.0f / canvasHeight;
        float scaleValueBase = 1f;
        if (videoRatio > filledRatio) {
            scaleValueBase = canvasHeight * 1.0f / ((canvasWidth * 1.0f / videoWidth) * videoHeight);
        } else {
            scaleValueBase = canvasWidth / ((canvasHeight * 1.0f / videoHeight) * videoWidth);
        }
        addKeyValue(transData, "Rotation", "rotationZ");
        float scaleRatio = scaleValueBase * (1f / mLocalFloatParams.get("Scale X"));
        float scaleXValue = scaleRatio;
        float scaleYValue = scaleRatio;
        String scaleX = String.valueOf(scaleXValue);
        String scaleY = String.valueOf(scaleYValue);
        // 与主特效联动时，为主特效的缩放对应的倒数
        transData.put("scaleX", scaleX);
        transData.put("scaleY", scaleY);
        float transXRatio = -mLocalFloatParams.get("Trans X") * (1f / mLocalFloatParams.get("Scale X"));
        float transXValue = transXRatio;
        float transYValue = -mLocalFloatParams.get("Trans Y") * (1f / mLocalFloatParams.get("Scale X"));
        String transX = String.valueOf(transXValue);
        String transY = String.valueOf(transYValue);
        transData.put("transX", transX);
        transData.put("transY", transY);
        return transData;
    }

    /**
     * Renames the five local transform values to the keys the storyboard builders read.
     */
    private Map<String, String> getClipTransData() {
        Map<String, String> transData = new HashMap<>();
        addKeyValue(transData, "Trans X", "transX");
        addKeyValue(transData, "Trans Y", "transY");
        addKeyValue(transData, "Scale X", "scaleX");
        addKeyValue(transData, "Scale Y", "scaleY");
        addKeyValue(transData, "Rotation", "rotationZ");
        return transData;
    }

    /**
     * Absent values are left out of the map instead of being written as null.
     */
    private void addKeyValue(Map<String, String> transData, String originKey, String afterKey) {
        Float itemValue = mLocalFloatParams.get(originKey);
        if (itemValue != null) {
            transData.put(afterKey, String.valueOf(itemValue));
        }
    }

    /**
     * Builds the colour layers from the bundled colour asset directory and 5.png as sub type 1,
     * marked main.
     */
    public BaseVideoClipEffect buildDefaultList(int canvasWidth, int canvasHeight, long clipDuration) {
        return buildCommonEffect("assets:/bg/color", SOURCE_FILE_PATH, canvasWidth, canvasHeight, NUMBER_ONE, true);
    }

    /**
     * Replaces all children with exactly two, a blank colour layer and a transform layer, then
     * points this effect at the source file.
     */
    private BaseVideoClipEffect buildEffectList(String dirPath, String sourceFileName, int canvasWidth, int canvasHeight, long clipDuration, boolean isMainEffect) {
        mSourceFileName = sourceFileName;
        mDirPath = dirPath;
        String clipDescription = null;
        mSubEffectList.clear();
        //颜色
        clipDescription = StoryBoardUtils.buildBlankStoryboard(canvasWidth, canvasHeight, clipDuration);
        BaseVideoClipEffect effect1 = buildStoryboard("assets:/bg/color", clipDescription);
        mSubEffectList.add(effect1);
        //模糊
        if (isMainEffect) {
            // Must run before this effect's own description is overwritten below: the previous
            // description, with blur data stripped, becomes the transform layer, so transforms
            // written by a blur build carry over; when nothing remains a fresh transform
            // storyboard is built.
            clipDescription = KeyFrameUtil.removeBlurDataFromXml(getStringValue("Description String"));
            if (TextUtils.isEmpty(clipDescription)) {
                clipDescription = StoryBoardUtils.buildTransformStoryboard(canvasWidth, canvasHeight, getClipTransData(), clipDuration);
            }
        } else {
            clipDescription = StoryBoardUtils.buildTransformStoryboard(canvasWidth, canvasHeight, getClipTransData(), clipDuration);
        }
        BaseVideoClipEffect effect2 = buildStoryboard("assets:/bg/color", clipDescription);
        mSubEffectList.add(effect2);
        //关联原始文件
        clipDescription = StoryBoardUtils.buildSourceStoryboard(canvasWidth, canvasHeight, sourceFileName, clipDuration);
        setStringValue("Resource Dir", dirPath);
        setStringValue("Description String", clipDescription);
        // Marked main here whatever the isMainEffect argument was.
        setIsMainEffect(true);
        return this;
    }

    /**
     * Each child is a new instance, so it starts with the constructor defaults, draws no
     * background and is not main.
     */
    private BaseVideoClipEffect buildStoryboard(String dirPath, String clipDescription) {
        MeicamBackgroundStoryboard storyboard = new MeicamBackgroundStoryboard();
        storyboard.setStringValue("Resource Dir", dirPath);
        storyboard.setStringValue("Description String", clipDescription);
        storyboard.setBooleanVal("No Background", true);
        storyboard.setIsMainEffect(false);
        return storyboard;
    }

    /**
     * Unlike buildStoryboard it leaves the main flag untouched, so it can refresh both the
     * children and the parent.
     */
    public void reBuildStoryboard(BaseVideoClipEffect effect, String clipDescription, String dirPath) {
        effect.setStringValue("Resource Dir", dirPath);
        effect.setStringValue("Description String", clipDescription);
        effect.setBooleanVal("No Background", true);
    }

    /**
     * Copies by serialising to JSON with the shared Gson and reading back as the runtime class; if
     * that throws or yields null, the failure is logged with whatever JSON was produced and a
     * plain MeicamVideoClipEffect with the same name and type is returned, which is not a
     * background storyboard.
     */
    @Override
    public MeicamVideoClipEffect clone() {
        MeicamVideoClipEffect clone = null;
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        try {
            json = gson.toJson(this);
            clone = gson.fromJson(json, getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + json + ", failed:", e);
        }
        if (clone == null) {
            clone = new MeicamVideoClipEffect(getName(), getType());
        }
        return clone;
    }

    @Override
    public int getSubType() {
        return mSubType;
    }

    @Override
    public void setSubType(int subType) {
        mSubType = subType;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public void setIndex(int index) {
        mIndex = index;
    }
}
