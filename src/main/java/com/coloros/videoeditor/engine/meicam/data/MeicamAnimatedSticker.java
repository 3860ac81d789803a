package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsTimelineAnimatedSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Meicam animated sticker.
 * This class is a concrete implementation based on {@link BaseSticker}.
 */
public class MeicamAnimatedSticker extends BaseSticker {
    private static final String TAG = "MeicamAnimatedSticker";
    /**
     * Gson stores the annotated fields. "class_type" holds JSON_TYPE_NAME unless loaded JSON sets
     * another value.
     */
    @SerializedName("class_type")
    private String mEffectNameForSave = JSON_TYPE_NAME;

    @SerializedName("trans_x")
    private float mTranslationX;
    @SerializedName("trans_y")
    private float mTranslationY;
    @SerializedName("scale")
    private float mScale = DEFAULT_SCALE;
    @SerializedName("rotation")
    private float mRotationAngle = 0;
    @SerializedName("clip_affinity_enable")
    private boolean mClipAffinityEnabled = true;
    /**
     * Transient, so it is neither saved nor copied by clone. A loaded or cloned sticker has no
     * native sticker until setNvsAnimatedSticker is called. Until then, setters only update the
     * fields, and getters that read the native object return defaults.
     */
    transient protected NvsTimelineAnimatedSticker mNvsAnimatedSticker;

    public static final String JSON_TYPE_NAME = "animated sticker";
    public static final float DEFAULT_SCALE = 1.0f;

    public MeicamAnimatedSticker(String stickerName) {
        super(stickerName);
    }

    public NvsTimelineAnimatedSticker getNvsAnimatedSticker() {
        return mNvsAnimatedSticker;
    }

    public void setNvsAnimatedSticker(NvsTimelineAnimatedSticker nvsSticker) {
        mNvsAnimatedSticker = nvsSticker;
    }

    /**
     * Implements the interface for copying AnimatedSticker.
     *
     * @return MeicamAnimatedSticker : Return the clone of MeicamAnimatedSticker.
     */
    @Override
    protected MeicamAnimatedSticker clone() {
        // The copy is made by a JSON round trip through the shared Gson. It therefore holds deep
        // copies of the serialized fields and is detached from the native sticker.
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String value = null;
        MeicamAnimatedSticker copy = null;
        try {
            value = gson.toJson(this);
            copy = gson.fromJson(value, this.getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG,
                "clone, json = " + value + ", failed:", e);
        }
        // If serializing or parsing fails, the fallback copy keeps only the name and loses
        // position, scale and rotation.
        if (copy == null) {
            copy = new MeicamAnimatedSticker(this.getName());
        }
        return copy;
    }

    /**
     * get installed name.
     *
     * @return String : Return the sticker name.
     */
    public String getInstalledName() {
        return mName;
    }

    /**
     * Sets the out time of the animated sticker, in microseconds.
     *
     * @param outTime The out time of the animated sticker.
     */
    @Override
    public void setOutTime(long outTime) {
        // The native out point is changed before the base class records the value. Both are in
        // microseconds.
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.changeOutPoint(outTime);
        }
        super.setOutTime(outTime);
    }

    /**
     * Sets the in time of the animated sticker, in microseconds.
     *
     * @param inTime The in time of the animated sticker.
     */
    @Override
    public void setInTime(long inTime) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.changeInPoint(inTime);
        }
        super.setInTime(inTime);
    }

    /**
     * Translate the sticker based on the input offset.
     *
     * @param offset Horizontal and vertical offset.
     */
    @Override
    public void translateStcker(PointF offset) {
        if (offset == null) {
            return;
        }
        // The offset is relative. Without a native sticker nothing moves and the stored
        // translation stays as it was. With one, the stored values are read back from the native
        // result rather than added up locally.
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.translateAnimatedSticker(offset);
            PointF pf = mNvsAnimatedSticker.getTranslation();
            if (pf != null) {
                mTranslationX = pf.x;
                mTranslationY = pf.y;
            }
        }
        Debugger.logDebug(TAG, "translateCaption: (" + mTranslationX + ","
                + mTranslationY + ")");
    }

    /**
     * Sets the translation of the AnimatedSticker.
     *
     * @param translation translation.
     */
    @Override
    public void setTranslation(PointF translation) {
        if (translation == null) {
            return;
        }
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setTranslation(translation);
        }
        // Stored even without a native sticker, so the value is kept for saving.
        mTranslationX = translation.x;
        mTranslationY = translation.y;
        Debugger.logDebug(TAG, "setTranslation: (" + mTranslationX + ","
                + mTranslationY + ")");
    }

    /**
     * Get the translation of AnimatedSticker.
     *
     * @return PointF : Returns the translation of AnimatedSticker.
     */
    @Override
    public PointF getTranslation() {
        // Returns a new PointF each time, so changing it does not move the sticker.
        return new PointF(mTranslationX, mTranslationY);
    }

    /**
     * Applies the scaling factor to the AnimatedSticker.
     *
     * @param scale    Scale factor.
     * @param anchorpt Scale anchor point associated with the view field.
     */
    @Override
    public void scaleSticker(float scale, PointF anchorpt) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.scaleAnimatedSticker(scale, anchorpt);
        }
        // Scaling around an anchor can also shift the sticker, so scale, translation and rotation
        // are re-read from the native sticker. Without one the stored values are left unchanged,
        // unlike setScale.
        resetPositionVariablesByNvs();
        setAnchor(anchorpt);
    }

    /**
     * Rotates the AnimatedSticker by an angle, in degrees.
     *
     * @param angle    Angle to rotate, in degrees.
     * @param anchorpt Rotation anchor point.
     */
    @Override
    public void rotateSticker(float angle, PointF anchorpt) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.rotateAnimatedSticker(angle, anchorpt);
        }
        // Accumulated locally whether or not a native sticker exists, e.g. two calls with 30 give
        // 60.
        mRotationAngle += angle;
        setAnchor(anchorpt);
    }

    /**
     * Set the scale factor of the AnimatedSticker.
     *
     * @param scale All scale factor.
     */
    @Override
    public void setScale(float scale) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setScale(scale);
        }
        mScale = scale;
    }

    /**
     * Get the scale factor of the animated sticker.
     *
     * @return float : Returns the scale factor of the animated sticker.
     */
    @Override
    public float getScale() {
        return mScale;
    }

    /**
     * Get the rotation angle of the animated sticker.
     *
     * @return float : Returns the rotation angle of the animated sticker.
     */
    @Override
    public float getRotation() {
        return mRotationAngle;
    }

    /**
     * Set the rotation angle of the animated sticker.
     *
     * @param rotationZ Rotation angle, in degrees.
     */
    @Override
    public void setRotation(float rotationZ) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setRotationZ(rotationZ);
        }
        mRotationAngle = rotationZ;
    }

    /**
     * Get the list of boundary rectangular vertices of AnimatedSticker.
     *
     * @return List<PointF> : All the vertex coordinates of the animated sticker bounding rectangle.
     */
    @Override
    public List<PointF> getBoundingRectangleVertices() {
        if (mNvsAnimatedSticker != null) {
            return mNvsAnimatedSticker.getBoundingRectangleVertices();
        }
        return new ArrayList<>();
    }

    /**
     * Set the depth value of a AnimatedSticker.
     *
     * @param zValue Depth value.
     */
    @Override
    public void setZValue(float zValue) {
        // The depth is not kept in a field. It is lost when the sticker is saved or detached, and
        // getZValue then returns 0.
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setZValue(zValue);
        }
    }

    /**
     * Get the depth value of the animated sticker.
     *
     * @return float : Returns the depth value of the animated sticker.
     */
    @Override
    public float getZValue() {
        if (mNvsAnimatedSticker != null) {
            return mNvsAnimatedSticker.getZValue();
        }
        return 0f;
    }

    /**
     * Sets whether clip affinity is enabled for the animated sticker.
     *
     * @param enabled Enable.
     */
    @Override
    public void setClipAffinityEnabled(boolean enabled) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setClipAffinityEnabled(enabled);
        }
        mClipAffinityEnabled = enabled;
    }

    /**
     * Gets whether clip affinity is enabled for the animated sticker.
     *
     * @return boolean : Returns whether clip affinity is enabled.
     */
    @Override
    public boolean getClipAffinityEnabled() {
        return mClipAffinityEnabled;
    }

    /**
     * Get an attachment of an animated sticker.
     *
     * @param key Key words of parameter.
     * @return Object : Returns attachment of AnimatedSticker.
     */
    @Override
    public Object getAttachment(String key) {
        if (mNvsAnimatedSticker != null) {
            return mNvsAnimatedSticker.getAttachment(key);
        }
        return null;
    }

    /**
     * Set an attachment for an animated sticker.
     *
     * @param key   Key words of parameter.
     * @param value Value of parameter.
     */
    @Override
    public void setAttachment(String key, Object value) {
        if (mNvsAnimatedSticker != null) {
            mNvsAnimatedSticker.setAttachment(key, value);
        }
    }

    /**
     * Syncs the saved fields from the native sticker after an operation whose result is computed
     * natively. Does nothing when there is no native sticker.
     */
    private void resetPositionVariablesByNvs() {
        if (mNvsAnimatedSticker == null) {
            return;
        }
        mScale = mNvsAnimatedSticker.getScale();
        PointF pf = mNvsAnimatedSticker.getTranslation();
        if (pf != null) {
            mTranslationX = pf.x;
            mTranslationY = pf.y;
        }
        mRotationAngle = mNvsAnimatedSticker.getRotationZ();
        Debugger.logDebug(TAG, "resetPositionVariablesByNvs: scale("
                + mScale + "),translation(" + mTranslationX + ","
                + mTranslationY + ")" + ",angle(" + mRotationAngle + ")");
    }

    /**
     * Set track index of meicam animated sticker.
     *
     * @param trackIndex Represents the track index.
     */
    @Override
    public void setTrackIndex(int trackIndex) {
        super.setTrackIndex(trackIndex);
        // The depth follows the track index, so a sticker on track 3 gets z value 3.
        setZValue(trackIndex);
    }
}
