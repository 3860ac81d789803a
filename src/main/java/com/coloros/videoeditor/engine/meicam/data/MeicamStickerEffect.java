/*
 * Model for a sticker effect on the timeline that holds the image file path, size, opacity, repeat
 * mode and position offsets, which Gson writes under the @SerializedName keys. syncPropertyToNvs
 * pushes this state to the bound SDK timeline fx as a storyboard XML description, a resource
 * directory and offset values. It does nothing until setNvsVideoFx has bound an fx and a file path
 * is set. getRepeatString supplies the loop-mode attribute inside that XML.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.google.gson.annotations.SerializedName;

public class MeicamStickerEffect extends MeicamTimelineEffect {
    public static final String JSON_TYPE_NAME = "sticker";
    public static final float DEFAULT_OPACITY = 1.0f;
    private static final String TAG = "MeicamStickerEffect";
    private static final String EFFECT_NAME = "Storyboard";

    /**
     * Written under "class_type" so the saved JSON carries the sticker type name.
     */
    @SerializedName("class_type")
    private String mEffectNameForSave = JSON_TYPE_NAME;

    @SerializedName("file")
    private String mFilePath;

    /**
     * Boxed, so it can be null; syncPropertyToNvs falls back to DEFAULT_OPACITY in that case.
     */
    @SerializedName("opacity")
    private Float mOpacity = DEFAULT_OPACITY;

    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    /**
     * 1 adds cafLoopMode "repeat", 2 adds "repeatLastFrame", and any other value adds no loop
     * mode.
     */
    @SerializedName("repeat")
    private int mRepeatType = 0;

    @SerializedName("trans_x")
    private float mTransX;

    @SerializedName("trans_y")
    private float mTransY;

    /**
     * Uses the SDK effect name "Storyboard" and type 1; opacity and repeat type keep their
     * defaults until set.
     */
    public MeicamStickerEffect(String filePath) {
        super(EFFECT_NAME, 1);
        mFilePath = filePath;
    }

    /**
     * Gets the width of the sticker
     *
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets the height of the sticker
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the file path of the sticker
     *
     * @return path
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Gets the opacity of the sticker
     *
     * @return opacity
     */
    public float getOpacity() {
        return mOpacity;
    }

    /**
     * Sets the opacity of the sticker
     *
     * @param opacity opacity
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    /**
     * Sets the drawing position to move the rectangle
     *
     * @param transX positionX
     * @param transY positionY
     */
    public void setTransition(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
    }

    /**
     * Gets the draw position mobile offset x
     *
     * @return positionX
     */
    public float getTransX() {
        return mTransX;
    }

    /**
     * Gets the draw position mobile offset Y
     *
     * @return positionY
     */
    public float getTransY() {
        return mTransY;
    }

    /**
     * Set the sticker size
     *
     * @param width  width
     * @param height height
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set the sticker repeat type
     *
     * @param repeatType repeatType
     */
    public void setRepeatType(int repeatType) {
        mRepeatType = repeatType;
    }

    public void syncPropertyToNvs(int sceneWidth, int sceneHeight) {
        if (mNvsVideoFx == null) {
            Debugger.logError(TAG, "syncPropertyToNvs, mNvsVideoFx is null");
            return;
        }
        if (mFilePath == null) {
            Debugger.logError(TAG, "syncPropertyToNvs, mFilePath is null");
            return;
        }
        // Splits the path at the last File.SEPARATOR into resource directory and file name; a
        // missing separator, one at index 0 or one at the end is rejected, so both parts are
        // non-empty.
        int splitIndex = mFilePath.lastIndexOf(File.SEPARATOR);
        if (splitIndex <= 0 || splitIndex >= (mFilePath.length() - 1)) {
            Debugger.logError(TAG, "syncPropertyToNvs, mFilePath illegal:" + mFilePath);
            return;
        }
        String resourceDir = mFilePath.substring(0, splitIndex);
        String resPath = mFilePath.substring(splitIndex + 1);
        // Duration comes from the effect's in and out points held in the model.
        long clipDuration = mOutTime - mInTime;
        String repeat = getRepeatString();

        float opacity = (mOpacity == null ? DEFAULT_OPACITY : mOpacity);
        // The XML carries opacity but zero translation, since position is sent separately below.
        // The repeat string closes the source attribute, e.g. repeat type 2 yields source="name"
        // cafLoopMode="repeatLastFrame" width=...
        String description = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "        <storyboard sceneWidth=\"" + sceneWidth + "\" sceneHeight=\"" + sceneHeight + "\">"
                + "           <track source=\"" + resPath + repeat + " width=\"" + mWidth
                + "\" height=\"" + mHeight + "\" clipStart=\"0\" clipDuration=\"" + clipDuration + "\">"
                + "<effect name=\"transform\"><param name=\"opacity\" value=\"" + opacity
                + "\"/><param name=\"transX\" value=\"0\"/><param name=\"transY\" value=\"0\"/></effect>"
                + "</track></storyboard>";

        mNvsVideoFx.setStringVal("Resource Dir", resourceDir);
        mNvsVideoFx.setStringVal("Description String", description);
        mNvsVideoFx.setBooleanVal("Is Animated Sticker", true);
        mNvsVideoFx.setFloatVal("Sticker TransX", mTransX);
        // The Y offset is sent negated, so positive Y in the model and in the SDK point in
        // opposite directions.
        mNvsVideoFx.setFloatVal("Sticker TransY", -mTransY);

        Debugger.logDebug(TAG, "syncPropertyToNvs,mTransX:" + mTransX + ", mTransY:" + -mTransY);
    }

    /**
     * Each result begins with the closing quote of the source attribute, so every case leaves the
     * description's quoting balanced.
     */
    private String getRepeatString() {
        String repeatString;
        switch (mRepeatType) {
            case 1:
                repeatString = "\" cafLoopMode=\"repeat\"";
                break;
            case 2:
                repeatString = "\" cafLoopMode=\"repeatLastFrame\"";
                break;
            default:
                repeatString = "\"";
                break;
        }
        return repeatString;
    }
}
