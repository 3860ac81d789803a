/*
 * Drives a set of native visual effects (rain, overcast, sunny flares, stars, bokeh, feature
 * points) from per-frame hand boxes, contour points, feature points or segmentation masks. Each
 * public show method is one frame: it stores the incoming data, advances the background colour
 * fade, and, if setEffectParamList was called since the last frame, stops every effect not active
 * at the stored progress. It then starts or updates one effect and calls EffectUpdate. Each effect
 * has a boolean flag, so the native add runs on the first frame and later frames only update.
 * Hand-driven effects share a pause state that checkPauseState debounces over several frames.
 */
package com.daltedor.component;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.daltedor.lib.VFXRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The per-particle arrays below are refilled on every frame and handed to native code. Slots with
 * no data get the coordinate 10000, which places them far outside any normal frame size.
 */
public class PoseEffectRenderer extends VFXRenderer {
    private static final String TAG = "PoseEffectRenderer1";

    public static
    final int COLOR_MAGENTA = android.graphics.Color.parseColor("#ff00ff");
    public static
    final int COLOR_BLUE = android.graphics.Color.parseColor("#0000ff");
    public static
    final int COLOR_GREEN = android.graphics.Color.parseColor("#00ff00");
    public static
    final int COLOR_RED = android.graphics.Color.parseColor("#ff0000");

    /**
     * These two colours differ from each other only in alpha: 50 and 200 out of 255.
     */
    public static
    final int COLOR_DARK = android.graphics.Color.argb(50, 0, 0, 0);
    public static
    final int COLOR_BLACK = android.graphics.Color.argb(200, 0, 0, 0);
    public static final int COLOR_TRANSPARENT = android.graphics.Color.argb(0, 0, 0, 0);

    /**
     * The alpha of these tints is 0. updateBGColor interpolates each channel separately, so a fade
     * between two of them shifts the RGB values while alpha stays 0.
     */
    public static
    final int COLOR_BG_R = android.graphics.Color.argb(0, 100, 50, 50);
    public static
    final int COLOR_BG_G = android.graphics.Color.argb(0, 50, 100, 50);
    public static
    final int COLOR_BG_B = android.graphics.Color.argb(0, 50, 50, 100);

    /**
     * sunnyPlay fades to COLOR_BG_SUNNY when it starts. lighteningPlay fades to COLOR_BG_OVERCAST.
     */
    public static final int COLOR_BG_SUNNY = android.graphics.Color.argb(0, 35, 15, 0);
    public static final int COLOR_BG_OVERCAST = android.graphics.Color.argb(0, 0, 0, 50);

    private static final String RAIN_EFFECT_NAME = "rain";
    private static final String LIGHTENING_EFFECT_NAME = "lightening";
    private static final String STAR_EFFECT_NAME = "star";
    private static final String BOKEH_EFFECT_NAME = "bokeh";
    private static final String FEATURE_POINT_EFFECT_NAME = "feature_point";
    /**
     * Numeric effect ids. The show methods compare their type argument against these, and
     * clearEffectStatus compares them against EffectParam.id.
     */
    private final int RAIN_EFFECT = 326;
    private final int LIGHTING_EFFECT = 325;
    private final int STAR_EFFECT = 323;
    private final int BOKEH_EFFECT = 324;
    private final int FEATURE_EFFFECT = 421;
    private int lastType = 1;
    private int kpNum = 20;
    private int bgColor = COLOR_TRANSPARENT;
    private int bgStartColor = COLOR_TRANSPARENT;
    private int bgTargetColor = COLOR_TRANSPARENT;
    /**
     * bgStep counts frames of the current fade. A bgTotalStep of 0 means no fade is running, and
     * updateBGColor returns at once.
     */
    private float bgStep = 0;
    private float bgTotalStep = 0;
    private long objPtr = 0;
    private int frameCount = 0;

    private boolean mUltramanState = false;
    private boolean mbRainEffect = false;
    /**
     * The debounced pause state, 0 or 1. checkPauseState sets it, and showHandEffect returns it.
     */
    private int mPauseState = 0;
    /**
     * Centre of the first hand box while that box counts as pausing. It is passed to the native
     * rain update.
     */
    private float[] mRainHandPos = new float[2];
    /**
     * A hand box with inclusive corner coordinates. type comes from the fifth value of the input
     * row, and checkPauseState treats type 1 the same as no hand.
     */
    class BHandBox {
        int x1;
        int y1;
        int x2;
        int y2;
        int type;
        public BHandBox(int x1, int y1, int x2, int y2, int type) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.type = type;
        }
    }

    /**
     * Counts consecutive frames in which the raw hand state differs from mPauseState.
     */
    private int mHandStateCount = 0;
    // starEffect
    private final int starNum = 80;
    private final int featureNum = 200;
    private final int colorStarNum = 10;
    /**
     * Lifetime and age, in frames, of each coloured star. The two arrays start equal at 0, so the
     * first starPlay spawns every coloured star.
     */
    float[] starTotalFrame = new float[colorStarNum];
    float[] starCurFrame = new float[colorStarNum];
    int[] colorStartIndex = new int[colorStarNum];
    /**
     * Holds x,y pairs, one per coloured star, taken from the contour points.
     */
    float[] colorStarIndexArray = new float[colorStarNum * 2];
    float[] colorStarAlphaArray = new float[colorStarNum];
    // lighteningEffect
    private final int sunnyNum = 8;
    /**
     * The sunny arrays are larger than needed, but the loops here touch only the first sunnyNum
     * entries. startArray holds one x, y, size triple per flare.
     */
    float[] sunnyTotalFrame = new float[50];
    float[] sunnyCurFrame = new float[50];
    float[] startArray = new float[300];
    float[] alphaArray = new float[100];
    int[] typeArray = new int[50];
    int[] colorArray = new int[100];
    /**
     * x,y pairs and alpha for up to starNum contour stars. typeArrayStar is passed to
     * AddStarEffect only, not to updates.
     */
    float[] startArrayStar = new float[starNum * 2];
    float[] alphaArrayStar = new float[starNum];
    int[] typeArrayStar = new int[starNum];
    float[] startArrayFeature = new float[featureNum * 2];
    float[] alphaArrayFeature = new float[featureNum];

    /**
     * The setters here always set z to 1 and v to 0; only x and y are read.
     */
    class KeyPoint {
        float x;
        float y;
        float z;
        float v;
        public KeyPoint(float x, float y, float z, float v) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.v = v;
        }
    }

    private boolean mbSunnyEffect = false;
    private boolean mbOvercastEffect = false;
    private boolean mbBodyEffect = false;
    private boolean mbFeatureEffect = false;
    private boolean mBokehEffect = false;

    private int mMaskWidth = 1080;
    private int mMaskHeight = 1920;

    /**
     * Copy-on-write lists that the setters clear and refill on every frame.
     */
    private final CopyOnWriteArrayList<BHandBox> mHandDrawPoint = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KeyPoint> mContoursPoint = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KeyPoint> mFeaturePoint = new CopyOnWriteArrayList<>();

    /**
     * A raw list whose elements are cast to EffectParam when read.
     */
    private final ArrayList mEffectParamList = new ArrayList();
    private long mEffectProgress = 0;
    /**
     * Set by setEffectParamList and cleared by the next clear pass, so stopping effects happens at
     * most once per new parameter list.
     */
    private boolean mEffectChange = false;

    public PoseEffectRenderer(int priority) {
        super(priority);
    }

    public int setSceneNativeCocos2d(int sceneType, long scenePtr, String resPackage) {
        return nativeSetScene(sceneType, scenePtr, resPackage);
    }

    public void setInputTextureId(int textureId) {
        nativeSetInputTextureId(textureId);
    }

    /**
     * The first call adds the bokeh effect; every call, first or later, passes the mask through
     * the overcast update.
     */
    private void bokehPlay(byte[] mask, int width, int height) {
        if (!mBokehEffect) {
            AddBokehEffect();
            UpdateOvercastEffect(mask, width, height);
            mBokehEffect = true;
        } else {
            UpdateOvercastEffect(mask, width, height);
        }
    }

    private void bokehStop() {
        if (mBokehEffect) {
            RemoveBokehEffect();
            mBokehEffect = false;
        }
    }

    /**
     * On the first frame this adds the overcast effect and starts a 15-step fade without passing
     * the mask. Mask updates start on the following frame.
     */
    private void lighteningPlay(byte[] mask, int width, int height) {
        if (!mbOvercastEffect) {
            AddOvercastEffect();
            mbOvercastEffect = true;
            setBGColor(COLOR_BG_OVERCAST, 15);
        } else {
            UpdateOvercastEffect(mask, width, height);
        }
    }

    /**
     * Runs eight flares, each with its own lifetime. When a flare's age reaches its lifetime, it
     * respawns with a lifetime of 60 to 88 frames (always even), a random position inside width by
     * height, and a size from 1 to 5. Random.nextInt throws if width or height is not positive.
     */
    private void sunnyPlay(int width, int height) {
        Random random = new Random();
        for (int i = 0; i < sunnyNum; i++) {
            if (sunnyTotalFrame[i] == sunnyCurFrame[i]) {
                sunnyTotalFrame[i] = 60 + random.nextInt(15) * 2;
                sunnyCurFrame[i] = 0;
                startArray[3 * i] = random.nextInt(width);
                startArray[3 * i + 1] = random.nextInt(height);
                startArray[3 * i + 2] = 1 + 4 * random.nextFloat();
            }
            // Alpha forms a triangle over the lifetime. For a lifetime of 60: age 0 gives 1 -
            // 31/31 = 0, age 31 gives 1, and age 60 gives about 0.065; on that frame the flare
            // respawns.
            alphaArray[i] = 1 - Math.abs(sunnyTotalFrame[i] / 2 + 1 - sunnyCurFrame[i]) / (1 + sunnyTotalFrame[i] / 2);
            sunnyCurFrame[i]++;
        }

        if (!mbSunnyEffect) {
            setBGColor(COLOR_BG_SUNNY, 15);
            Log.d(TAG, "mbSunnyEffect reset start pos:");
            AddSunnyEffect(startArray, alphaArray, sunnyNum);
            mbSunnyEffect = true;
        } else {
            UpdateSunnyEffect(startArray, alphaArray, sunnyNum);
        }
    }

    /**
     * Parks all flares at 10000 and pushes that update to native code even when the effect is
     * inactive. Zeroing the counters makes every flare respawn on the next sunnyPlay.
     */
    private void sunnyStop() {
        int i;
        for (i = 0; i < sunnyNum; i++) {
            sunnyTotalFrame[i] = 0;
            sunnyCurFrame[i] = 0;
            startArray[3 * i] = 10000;
            startArray[3 * i + 1] = 10000;
            startArray[3 * i + 2] = 1;
        }
        UpdateSunnyEffect(startArray, alphaArray, sunnyNum);

        if (mbSunnyEffect) {
            RemoveSunnyEffect();
            mbSunnyEffect = false;
        }
    }

    /**
     * Besides removing the overcast effect, this zeroes the flare counters and alphas, because
     * sunny and overcast share these arrays.
     */
    private void lighteningStop() {
        if (mbOvercastEffect) {
            RemoveOvercastEffect();
            int i = 0;
            for (i = 0; i < sunnyNum; i++) {
                sunnyTotalFrame[i] = 0;
                sunnyCurFrame[i] = 0;
                alphaArray[i] = 0;
            }
            mbOvercastEffect = false;
        }
    }

    /**
     * A per-frame mask entry point. The lighting type stops the sunny flares and shows the
     * overcast effect; the bokeh type shows bokeh. Any other type only advances the fade and calls
     * the native update.
     */
    public void showBodySegmentEffect(byte[] mask, int type, int width, int height) {
        Log.d(TAG, "@ showBodySegmentEffect mask:(" + width + "," + height + ")");

        updateBGColor();
        if (mEffectChange) {
            clearEffectStatus();
        }

        if (type == LIGHTING_EFFECT) {
            sunnyStop();
            lighteningPlay(mask, width, height);
        } else if (type == BOKEH_EFFECT) {
            bokehPlay(mask, width, height);
        }
        lastType = type;
        EffectUpdate();
        frameCount++;
    }

    /**
     * Returns the debounced pause state. For the lighting type, flares advance only while the
     * state is 0. While it is 1 the flares are not updated, but they are also not removed. An
     * unknown type plays rain.
     */
    public int showHandEffect(float[][] handBox, int personNum, int type, int width, int height) {   // calc bhandbox from handbox
        setHandDrawPoint(handBox, personNum);

        // effect play logic
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatus();
        }
        Log.d(TAG, "@effectType:" + type);
        lastType = type;
        switch (type) {
            case RAIN_EFFECT:
                rainPlay();
                break;
            case LIGHTING_EFFECT:
                // Debouncing happens here, not in rainPlay. The overcast effect is stopped before
                // the flares play, so the two never run together on this path.
                mPauseState = checkPauseState(mPauseState);
                if (mPauseState == 0) {
                    lighteningStop();
                    sunnyPlay(width, height);
                }
                break;
            default:
                rainPlay();
                break;
        }
        EffectUpdate();
        frameCount++;
        return mPauseState;
    }

    /**
     * Shows up to 200 feature points with a random alpha from 0.2 to 0.69, because nextInt(50)/100
     * gives 0 to 0.49. Unused slots are parked at 10000 and keep their old alpha. The first
     * activation fades the background to magenta over 10 steps.
     */
    private void featurePlay() {
        int i;
        Random random = new Random();
        for (i = 0; i < featureNum; i++) {
            if (i < mFeaturePoint.size()) {
                float intensity = random.nextInt(50) / 100f;
                startArrayFeature[2 * i] = mFeaturePoint.get(i).x;
                startArrayFeature[2 * i + 1] = mFeaturePoint.get(i).y;
                alphaArrayFeature[i] = 0.2f + intensity;
            } else {
                startArrayFeature[2 * i + 1] = 10000;
                startArrayFeature[2 * i] = 10000;
            }
        }
        if (!mbFeatureEffect) {
            setBGColor(COLOR_MAGENTA, 10);
            AddFeatureEffect(startArrayFeature, alphaArrayFeature);
            mbFeatureEffect = true;
        } else {
            UpdateFeatureEffect(startArrayFeature, alphaArrayFeature);
        }
    }

    /**
     * Each array must hold at least two values; only x and y are read.
     */
    public void setFeaturePoint(ArrayList<float[]> featurePoint) {
        mFeaturePoint.clear();
        int i = 0;
        for (i = 0; i < featurePoint.size(); i++) {
            mFeaturePoint.add(new KeyPoint(
                    featurePoint.get(i)[0],
                    featurePoint.get(i)[1],
                    1,
                    0));
        }
        Log.d(TAG, "effect mFeaturePoint is  " + mFeaturePoint.size());
    }

    public void showFeatureEffect(ArrayList<float[]> featurePoint, int type) {
        Log.d(TAG, "##showFeatureEffect point size:" + featurePoint.size());
        setFeaturePoint(featurePoint);
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatus();
        }

        lastType = type;
        featurePlay();
        EffectUpdate();
        frameCount++;
    }

    private void featureStop() {
        Log.d(TAG, "featureStop  mbBodyEffect  " + mbFeatureEffect);
        if (mbFeatureEffect) {
            RemoveFeatureEffect();
            mbFeatureEffect = false;
        }
    }

    /**
     * Contour points feed the star effect, whatever the type value is.
     */
    public void showBodyEffect(ArrayList<float[]> pointArray, int type) {
        Log.d(TAG, "@showBodyEffect point size:" + pointArray.size());
        setContoursPoint(pointArray);
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatus();
        }

        lastType = type;
        starPlay();
        EffectUpdate();
        frameCount++;
    }

    /**
     * The first 80 contour points become stars with alpha 1 and a type cycling 0 to 6. The ten
     * coloured stars respawn at random contour points with lifetimes of 7 to 13 frames. With no
     * contour points, the coloured stars are parked at 10000. The coloured arrays are sent only on
     * update frames, not on the first add.
     */
    private void starPlay() {
        int i;
        Random random = new Random();
        float intensity = 1.0f;
        for (i = 0; i < starNum; i++) {
            if (i < mContoursPoint.size()) {
                random.nextInt(50);
                startArrayStar[2 * i] = mContoursPoint.get(i).x;
                startArrayStar[2 * i + 1] = mContoursPoint.get(i).y;
                alphaArrayStar[i] = intensity;
                typeArrayStar[i] = i % 7;
            } else {
                startArrayStar[2 * i + 1] = 10000;
                startArrayStar[2 * i] = 10000;
            }
        }

        for (i = 0; i < colorStarNum; i++) {
            if (mContoursPoint.size() > 0) {
                if (starTotalFrame[i] == starCurFrame[i]) {
                    starTotalFrame[i] = (7 + random.nextInt(7));
                    starCurFrame[i] = 0;
                    colorStartIndex[i] = random.nextInt(mContoursPoint.size());
                    colorStarIndexArray[2 * i] = mContoursPoint.get(colorStartIndex[i]).x;
                    colorStarIndexArray[2 * i + 1] = mContoursPoint.get(colorStartIndex[i]).y;
                }
                // For a lifetime of 8: age 0 gives 1 - 5/5 = 0, and age 5 gives 1, so the alpha is
                // 0.7 at its peak.
                float starA = 1 - (Math.abs(starTotalFrame[i] / 2 + 1 - starCurFrame[i]) / (1 + starTotalFrame[i] / 2));
                colorStarAlphaArray[i] = 0.7f * starA;
                starCurFrame[i]++;
            } else {
                colorStarIndexArray[2 * i + 1] = 10000;
                colorStarIndexArray[2 * i] = 10000;
            }
        }

        if (!mbBodyEffect) {
            setBGColor(COLOR_TRANSPARENT, 10);
            AddStarEffect(startArrayStar, alphaArrayStar, typeArrayStar);
            mbBodyEffect = true;
        } else {
            UpdateStarEffect(startArrayStar, alphaArrayStar, colorStarIndexArray, colorStarAlphaArray);
        }
    }

    public void setContoursPoint(ArrayList<float[]> contoursPoint) {
        mContoursPoint.clear();
        int i = 0;
        for (i = 0; i < contoursPoint.size(); i++) {
            mContoursPoint.add(new KeyPoint(
                    contoursPoint.get(i)[0],
                    contoursPoint.get(i)[1],
                    1,
                    0));
        }
        Log.d(TAG, "effect mContoursPoint is  " + mContoursPoint.size());
    }

    /**
     * The first frame fades to transparent and adds rain. Later frames go through
     * UpdateRainEffect, which also advances the pause debounce.
     */
    private void rainPlay() {
        if (!mbRainEffect) {
            setBGColor(COLOR_TRANSPARENT, 10);
            AddRainEffect();
            mbRainEffect = true;
        } else {
            UpdateRainEffect();
        }
    }

    // clear
    private void starStop() {
        Log.d(TAG, "starStop  mbBodyEffect  " + mbBodyEffect);

        for (int j = 0; j < colorStarNum; j++) {
            starTotalFrame[j] = 0;
            starCurFrame[j] = 0;
        }

        if (mbBodyEffect) {
            RemoveStarEffect();
            mbBodyEffect = false;
        }
    }

    private void rainStop() {
        Log.d(TAG, "hideRainEffect nativeUpdateRainEffect mbRainEffect：  " + mbRainEffect);
        if (mbRainEffect) {
            RemoveRainEffect();
            mbRainEffect = false;
        }
    }

    /**
     * Sends the debounced pause flag and the hand centre, which checkPauseState last recorded, to
     * the native rain effect.
     */
    public void UpdateRainEffect() {
        mPauseState = checkPauseState(mPauseState);
        Log.d(TAG, "defg @mPauseState:" + mPauseState + ",mRainHandPos:" + mRainHandPos[0] + "," + mRainHandPos[1]);
        if (mPauseState == 0) {
            nativeUpdateRainEffect(false, mRainHandPos);
        } else {
            nativeUpdateRainEffect(true, mRainHandPos);
        }
    }

    /**
     * The raw state is 0 when there is no hand or the first box has type 1, and 1 otherwise. The
     * parameter is overwritten before use, and comparisons are made against the mPauseState field.
     */
    private int checkPauseState(int pauseState) {
        int curState = pauseState;
        int stateCount = 8;
        Log.d(TAG, "@mHandDrawPoint.size():" + mHandDrawPoint.size());
        if (mHandDrawPoint.size() == 0 || mHandDrawPoint.get(0).type == 1) {
            stateCount = 8;
            curState = 0;
        } else {
            stateCount = 8;
            curState = 1;
            // Integer division: a box from 100 to 149 has a centre of 124.
            mRainHandPos[0] = (mHandDrawPoint.get(0).x1 + mHandDrawPoint.get(0).x2) / 2;
            mRainHandPos[1] = (mHandDrawPoint.get(0).y1 + mHandDrawPoint.get(0).y2) / 2;
            Log.d(TAG, "mHand x1:" + mHandDrawPoint.get(0).x1 + ",y1:" + mHandDrawPoint.get(0).y1
                    + ", x2:" + mHandDrawPoint.get(0).x2 + ", y2:" + mHandDrawPoint.get(0).y2);
        }

        // Any frame matching the current state resets the count, so a switch needs consecutive
        // differing frames.
        if (curState != mPauseState) {
            mHandStateCount++;
        } else {
            mHandStateCount = 0;
        }
        // Entering pause needs 8 consecutive frames with a hand, but leaving it needs 15. For
        // example, with state 0, a hand of type 0 held for 8 frames switches the state to 1 on the
        // eighth.
        int handCountThreshold = (mPauseState == 1) ? 15 : stateCount;
        Log.d(TAG, "mHandStateCount:" + mHandStateCount + ", threshold:" + handCountThreshold + ",mPauseState: " + mPauseState);
        if (mHandStateCount >= handCountThreshold) {
            mPauseState = curState;
            mHandStateCount = 0;
        }
        return mPauseState;
    }

    /**
     * Each row is x, y, width, height, type. It is converted to inclusive corners: x=100 with
     * width 50 gives x2=149. handBox must have at least personNum rows of five values. Boxes wider
     * and taller than 600 are logged but still kept.
     */
    public void setHandDrawPoint(float[][] handBox, int personNum) {        // calc bhandbox from box
        mHandDrawPoint.clear();
        int i = 0;
        Log.d(TAG, "PersonNum:" + personNum + ", @mPauseState:" + mPauseState);
        for (i = 0; i < personNum; i++) {
            int x1 = (int) handBox[i][0];
            int y1 = (int) handBox[i][1];
            int x2 = (int) (handBox[i][0] + handBox[i][2] - 1);
            int y2 = (int) (handBox[i][1] + handBox[i][3] - 1);

            Log.d(TAG, "setHandDrawPoint bhandbox:" + x1 + "," + y1 + "," + x2 + "," + y2);

            if (x2 - x1 > 600 && y2 - y1 > 600) {
                Log.e(TAG, "@setHandDrawPoint Error: suspicious hand detection...");
            }
            mHandDrawPoint.add(new BHandBox(x1, y1, x2, y2, (int) (handBox[i][4])));
        }
    }

    /**
     * Runs the runnable on a new thread instead of a queue, and returns true in every case.
     */
    private boolean queueEvent(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return true;
    }

    // update bg color
    public void updateBGColor() {
        if (bgTotalStep == 0) {
            return;
        }
        float step = 1f / bgTotalStep;
        bgColor =
                Color.argb(
                        (int)
                                (Color.alpha(bgStartColor)
                                        + (Color.alpha(bgTargetColor) - Color.alpha(bgStartColor)) * step * bgStep),
                        (int)
                                (Color.red(bgStartColor)
                                        + (Color.red(bgTargetColor) - Color.red(bgStartColor)) * step * bgStep),
                        (int)
                                (Color.green(bgStartColor)
                                        + (Color.green(bgTargetColor) - Color.green(bgStartColor)) * step * bgStep),
                        (int)
                                (Color.blue(bgStartColor)
                                        + (Color.blue(bgTargetColor) - Color.blue(bgStartColor)) * step * bgStep));
        SetScreenBG(bgColor, 0.0f);
        if (bgStep == bgTotalStep) {
            bgStep = 0;
            bgTotalStep = 0;
            return;
        }
        bgStep++;
    }

    /**
     * One timed effect entry, read from JSON. The numeric path matches id and the name path
     * matches name. An entry is active when inTime <= progress <= outTime, both ends inclusive.
     */
    public static class EffectParam implements Serializable {
        @SerializedName("id")
        public int id = -1;
        @SerializedName("inTime")
        public long inTime = -1;
        @SerializedName("outTime")
        public long outTime = -1;
        @SerializedName("name")
        public String name = "";
    }

    /**
     * A non-EffectParam element throws ClassCastException during the cast. At that point the list
     * has already been cleared and partly refilled.
     */
    public void setEffectParamList(ArrayList list, long effectProgress) {
        mEffectParamList.clear();
        int i = 0;
        int size = list.size();
        for (i = 0; i < size; ++i) {
            EffectParam param = (EffectParam) list.get(i);
            Log.d(TAG, "EffectParam id:" + param.id + ", in:" + param.inTime + ", out:" + param.outTime);
            mEffectParamList.add(list.get(i));
        }

        mEffectProgress = effectProgress;
        mEffectChange = true;
    }

    /**
     * Only stops effects whose id is not active at mEffectProgress. Starting an effect is left to
     * the show call that follows.
     */
    private void clearEffectStatus() {
        mEffectChange = false;
        frameCount = 0;
        int i = 0;
        boolean rainExist = false;
        boolean lighteningExist = false;
        boolean starExist = false;
        boolean bokehExist = false;
        int featureExist = 0;
        int size = mEffectParamList.size();
        for (i = 0; i < size; ++i) {
            EffectParam param = (EffectParam) mEffectParamList.get(i);
            int effectId = param.id;
            long inTime = param.inTime;
            long outTime = param.outTime;
            if (mEffectProgress >= inTime && mEffectProgress <= outTime) {
                if (effectId == RAIN_EFFECT) rainExist = true;
                if (effectId == STAR_EFFECT) starExist = true;
                if (effectId == LIGHTING_EFFECT) lighteningExist = true;
                if (effectId == BOKEH_EFFECT) bokehExist = true;
                if (effectId == FEATURE_EFFFECT) featureExist = 1;
            }
        }
        if (!bokehExist) {
            bokehStop();
        }
        if (!starExist) {
            starStop();
        }
        if (featureExist == 0) {
            featureStop();
        }
        if (!rainExist) {
            rainStop();
        }
        // The lighting id covers both the overcast and the sunny effect.
        if (!lighteningExist) {
            lighteningStop();
            sunnyStop();
        }

        // clear data
        if (!rainExist && !lighteningExist) {
            mHandDrawPoint.clear();
            mUltramanState = false;
            mPauseState = 0;
            mHandStateCount = 0;
        }

        Log.d(TAG, "@zxcv rainExist: " + rainExist + " ,lighteningExist: " + lighteningExist + ",starExist: " + starExist + ", bokehExist: " + bokehExist);
    }

    /**
     * Stops every effect regardless of the parameter list. It leaves the colour fade and
     * mEffectChange untouched.
     */
    public void resetState() {
        Log.d(TAG, " @resetState ");
        mHandDrawPoint.clear();
        mUltramanState = false;
        mPauseState = 0;
        mHandStateCount = 0;

        rainStop();
        lighteningStop();
        sunnyStop();
        starStop();
        featureStop();
        bokehStop();
    }

    // api for android
    public void setBGColor(int backgroundColor, int step) {
        if (backgroundColor == bgColor) {
            return;
        }
        bgStartColor = bgColor;
        bgTargetColor = backgroundColor;
        bgTotalStep = step;
        bgStep = 0;
    }

    /**
     * Same as the numeric version, but effects are cleared by name and lastType is not recorded.
     */
    public void showBodySegmentEffect(byte[] mask, String effect, int width, int height) {
        Log.d(TAG, "@ showBodySegmentEffect mask:(" + width + "," + height + "), effect:" + effect);

        updateBGColor();
        if (mEffectChange) {
            clearEffectStatusByName();
        }
        if (LIGHTENING_EFFECT_NAME.equals(effect)) {
            sunnyStop();
            lighteningPlay(mask, width, height);
        } else if (BOKEH_EFFECT_NAME.equals(effect)) {
            bokehPlay(mask, width, height);
        }
        EffectUpdate();
        frameCount++;
    }

    public void showBodyEffect(ArrayList<float[]> pointArray, String effect) {
        Log.d(TAG, "@showBodyEffect effectName:" + effect);
        setContoursPoint(pointArray);
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatusByName();
        }
        starPlay();
        EffectUpdate();
        frameCount++;
    }

    public int showHandEffect(float[][] handBox, int personNum, String effect, int width, int height) {
        Log.d(TAG, "##showHandEffect effectName:" + effect);
        setHandDrawPoint(handBox, personNum);
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatusByName();
        }

        // A String switch throws NullPointerException when effect is null.
        switch (effect) {
            case LIGHTENING_EFFECT_NAME:
                mPauseState = checkPauseState(mPauseState);
                if (mPauseState == 0) {
                    lighteningStop();
                    sunnyPlay(width, height);
                }
                break;
            case RAIN_EFFECT_NAME:
                rainPlay();
                break;
            default:
                rainPlay();
                break;
        }
        EffectUpdate();
        frameCount++;
        return mPauseState;
    }

    public void showFeatureEffect(ArrayList<float[]> featurePoint, String effect) {
        Log.d(TAG, "##showFeatureEffect effectName:" + effect);
        setFeaturePoint(featurePoint);
        updateBGColor();
        if (mEffectChange) {
            clearEffectStatusByName();
        }
        featurePlay();
        EffectUpdate();
        frameCount++;
    }

    /**
     * The name-based twin of clearEffectStatus. Because each comparison calls equals on the
     * constant, an entry with a null name matches no effect.
     */
    private void clearEffectStatusByName() {
        mEffectChange = false;
        frameCount = 0;
        int i = 0;
        boolean rainExist = false;
        boolean lighteningExist = false;
        boolean starExist = false;
        boolean bokehExist = false;
        int featureExist = 0;
        int size = mEffectParamList.size();
        for (i = 0; i < size; ++i) {
            EffectParam param = (EffectParam) mEffectParamList.get(i);
            String effectName = param.name;
            long inTime = param.inTime;
            long outTime = param.outTime;
            if (mEffectProgress >= inTime && mEffectProgress <= outTime) {
                if (RAIN_EFFECT_NAME.equals(effectName)) rainExist = true;
                if (STAR_EFFECT_NAME.equals(effectName)) starExist = true;
                if (LIGHTENING_EFFECT_NAME.equals(effectName)) lighteningExist = true;
                if (BOKEH_EFFECT_NAME.equals(effectName)) bokehExist = true;
                if (FEATURE_POINT_EFFECT_NAME.equals(effectName)) featureExist = 1;
            }
        }
        if (!bokehExist) {
            bokehStop();
        }
        if (!starExist) {
            starStop();
        }
        if (featureExist == 0) {
            featureStop();
        }
        if (!rainExist) {
            rainStop();
        }
        if (!lighteningExist) {
            lighteningStop();
            sunnyStop();
        }

        // clear data
        if (!rainExist && !lighteningExist) {
            mHandDrawPoint.clear();
            mUltramanState = false;
            mPauseState = 0;
            mHandStateCount = 0;
        }

        Log.d(TAG, "@zxcv name rainExist: " + rainExist + " ,lighteningExist: " + lighteningExist + ",starExist: " + starExist + ", bokehExist: " + bokehExist);
    }

    // effect go here
    public void SetScreenBG(int color, float step) {
        nativeSetScreenBG(objPtr, color, step);
    }

    public void AddRainEffect() {
        Log.d(TAG, "AddRainEffect:");
        nativeAddRainEffect();
    }

    public void RemoveRainEffect() {
        Log.d(TAG, "RemoveRainEffect:");
        nativeRemoveRainEffect();
    }

    public void RemoveSunnyEffect() {
        nativeRemoveSunnyEffect();
    }

    public void RemoveOvercastEffect() {
        nativeRemoveOvercastEffect();
    }

    public void AddOvercastEffect() {
        nativeAddOvercastEffect();
    }

    public void AddBokehEffect() {
        nativeAddBokehEffect();
    }

    public void RemoveBokehEffect() {
        nativeRemoveBokehEffect();
    }

    public void UpdateOvercastEffect(byte[] mask, int width, int height) {
        nativeUpdateOvercastEffect(mask, width, height);
    }

    public void EffectUpdate() {
        nativeEffectUpdate(objPtr);
    }

    /**
     * LevelKey receives the per-star types, cycling 0 to 6, from starPlay.
     */
    public void AddStarEffect(float[] startArray, float[] alphaArray, int[] LevelKey) {
        nativeAddStarEffect(startArray, alphaArray, LevelKey);
    }

    public void UpdateStarEffect(float[] startArray, float[] alphaArray,
                                 float[] starStartArray, float[] starAlphaArray) {
        nativeUpdateStarEffect(startArray, alphaArray, starStartArray, starAlphaArray);
    }

    public void RemoveStarEffect() {
        nativeRemoveStarEffect();
    }

    public void AddFeatureEffect(float[] startArray, float[] alphaArray) {
        nativeAddFeatureEffect(startArray, alphaArray);
    }

    public void UpdateFeatureEffect(float[] startArray, float[] alphaArray) {
        nativeUpdateFeatureEffect(startArray, alphaArray);
    }

    public void RemoveFeatureEffect() {
        nativeRemoveFeatureEffect();
    }

    public void AddSunnyEffect(float[] startArray, float[] alphaArray, int num) {
        nativeAddSunnyEffect(startArray, alphaArray, num);
    }

    public void UpdateSunnyEffect(float[] startArray, float[] alphaArray, int num) {
        nativeUpdateSunnyEffect(startArray, alphaArray, num);
    }

    private native int nativeSetScene(int sceneType, long scenePtr, String resPackage);

    private native void nativeEffectUpdate(long objPtr);

    private native void nativeSetInputTextureId(int textureId);

    private native void nativeSetScreenBG(long objPtr, int color, float step);

    private native void nativeAddRainEffect();

    private native void nativeAddOvercastEffect();

    private native void nativeAddStarEffect(float[] startArray, float[] alphaArray, int[] LevelKey);

    private native void nativeUpdateStarEffect(float[] startArray, float[] alphaArray, float[] starStartArray, float[] starAlphaArray);

    private native void nativeRemoveSunnyEffect();

    private native void nativeRemoveRainEffect();

    private native void nativeRemoveOvercastEffect();

    private native void nativeAddFeatureEffect(float[] startArray, float[] alphaArray);

    private native void nativeUpdateFeatureEffect(float[] startArray, float[] alphaArray);

    private native void nativeRemoveFeatureEffect();

    private native void nativeAddSunnyEffect(float[] startArray, float[] alphaArray, int num);

    private native void nativeUpdateSunnyEffect(float[] startArray, float[] alphaArray, int num);

    private native void nativeUpdateOvercastEffect(byte[] mask, int width, int height);

    private native void nativeAddBokehEffect();

    private native void nativeRemoveBokehEffect();

    private native void nativeRemoveStarEffect();

    private native void nativeUpdateRainEffect(boolean pause, float[] startPos);
}
