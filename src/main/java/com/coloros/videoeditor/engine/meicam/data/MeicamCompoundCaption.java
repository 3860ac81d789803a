/*
 * Compound caption model that mirrors text, timing, transform, Z order, font family and
 * attachments onto an optional NvsTimelineCompoundCaption. Each write reaches the SDK object only
 * when one is attached. Scale, translation and clip affinity are also kept in local fields that
 * Gson saves under the @SerializedName keys, while the SDK object itself is transient. After scale
 * and anchored-rotate calls, resetPositionVariablesByNvs copies the SDK's resulting transform back
 * into those fields. Font size and bold are refused with an error log, a style can be stored but
 * is logged as unsupported, and the one-argument rotation and setRotation do nothing.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsTimelineCompoundCaption;

import java.util.ArrayList;
import java.util.List;

public class MeicamCompoundCaption extends BaseCaption {
    private static final String TAG = "MeicamCompoundCaption";

    public static final String JSON_TYPE_NAME = "compound caption";

    /**
     * Transient, so Gson skips it; after deserialization it stays null until setNvsCompoundCaption
     * is called, and until then every SDK-backed operation falls back.
     */
    private transient NvsTimelineCompoundCaption mNvsCompoundCaption;

    /**
     * Saved under class_type with JSON_TYPE_NAME so the stored JSON names this caption kind.
     */
    @SerializedName("class_type")
    private String mEffectNameForSave = JSON_TYPE_NAME;

    /**
     * compound caption attributes
     */
    @SerializedName("scale_x")
    private float mScaleX = 1.0F;
    @SerializedName("scale_y")
    private float mScaleY = 1.0F;
    @SerializedName("trans_x")
    private float mTranslationX = 0F;
    @SerializedName("trans_y")
    private float mTranslationY = 0F;
    @SerializedName("rotation")
    private float mRotationAngle = 0F;

    @SerializedName("clip_affinity_enable")
    private boolean mClipAffinityEnabled = false;

    public MeicamCompoundCaption() {
        super(getDefaultPackageId());

        mIsCompoundCaption = true;
    }

    protected static String getDefaultPackageId() {
        return "";
    }

    /**
     * Same as the no-argument constructor, but also records which compound caption type this is.
     */
    public MeicamCompoundCaption(int captionType) {
        super(getDefaultPackageId());

        mIsCompoundCaption = true;
        mCompoundCaptionType = captionType;
    }

    public void setNvsCompoundCaption(NvsTimelineCompoundCaption nvsTimelineCompoundCaption) {
        mNvsCompoundCaption = nvsTimelineCompoundCaption;
    }

    public NvsTimelineCompoundCaption getNvsCompoundCaption() {
        return mNvsCompoundCaption;
    }

    @Override
    public void setText(String text) {
        // The single-argument form always targets caption index 0, both in the model and on the
        // SDK object.
        super.setText(0, text);

        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setText(0, text);
        }
    }

    @Override
    public void setText(int index, String text) {
        super.setText(index, text);

        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setText(index, text);
        }
    }

    @Override
    public String getText() {
        return super.getText(0);
    }

    @Override
    public String getText(int index) {
        return super.getText(index);
    }

    @Override
    public float getFontSize() {
        // Font size is not available for compound captions
        return -1;
    }

    @Override
    public int getCompoundCaptionTrackCount() {
        // With an SDK object attached the live caption count is reported; otherwise the base class
        // value is used.
        if (null != mNvsCompoundCaption) {
            return mNvsCompoundCaption.getCaptionCount();
        }

        return super.getCompoundCaptionTrackCount();
    }

    @Override
    public void setInTime(long startTime) {
        super.setInTime(startTime);

        if (null != mNvsCompoundCaption) {
            // The SDK in point is moved along with the stored in time, so both stay in step when
            // attached.
            mNvsCompoundCaption.changeInPoint(startTime);
        }
    }

    @Override
    public void setOutTime(long endTime) {
        super.setOutTime(endTime);

        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.changeOutPoint(endTime);
        }
    }

    @Override
    public String getCaptionStyleId() {
        // An empty id is replaced by "defaultCaptionId" and stored, so later reads return the same
        // default without re-checking.
        if (TextUtils.isEmpty(mCaptionStyleId)) {
            mCaptionStyleId = "defaultCaptionId";
        }

        return mCaptionStyleId;
    }

    @Override
    public void setCaptionStyleId(String captionStyleId) {
        // The id is normalized and saved like any other, yet an error is logged on every call and
        // nothing is sent to the SDK object.
        if (TextUtils.isEmpty(captionStyleId)) {
            captionStyleId = "defaultCaptionId";
        }
        super.setCaptionStyleId(captionStyleId);
        Debugger.logError(TAG, "Compound caption can not set style!");
    }

    /**
     * The translation is relative and applied by the SDK. The local fields only take the SDK's
     * resulting absolute translation, so with no SDK object this changes nothing except the log
     * line.
     */
    @Override
    public void translateCaption(PointF translation) {
        if (null == translation) {
            return;
        }

        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.translateCaption(translation);

            PointF pointF = mNvsCompoundCaption.getCaptionTranslation();
            if (null != pointF) {
                mTranslationX = pointF.x;
                mTranslationY = pointF.y;
            }
        }
        Debugger.logDebug(TAG, "translateCaption: (" + mTranslationX +"," + mTranslationY +")");
    }

    /**
     * Unlike translateCaption, this absolute value is stored locally even when no SDK object is
     * attached.
     */
    @Override
    public void setTranslation(PointF translation) {
        if (null == translation) {
            return;
        }

        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setCaptionTranslation(translation);
        }

        mTranslationX = translation.x;
        mTranslationY = translation.y;

        Debugger.logDebug(TAG, "setTranslation: (" + mTranslationX +"," + mTranslationY +")");
    }

    @Override
    public PointF getTranslation() {
        // A fresh PointF is returned, so callers editing it do not move the caption.
        return new PointF(mTranslationX, mTranslationY);
    }

    @Override
    public void scaleCaption(float scale, PointF anchor) {
        // Without an SDK object the readback below returns at once, so the scale is not recorded
        // locally either.
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.scaleCaption(scale, anchor);
        }

        resetPositionVariablesByNvs();
    }

    @Override
    public void rotateCaption(float rotation, PointF anchor) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.rotateCaption(rotation, anchor);
        }

        resetPositionVariablesByNvs();
    }

    @Override
    public void rotateCaption(float rotation) {
        // no-op for compound captions
    }

    @Override
    public void setRotation(float rotationAngleInDegree) {
        // no-op for compound captions
    }

    @Override
    public void setScaleX(float scaleX) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setScaleX(scaleX);
        }

        // The local copy is updated even without an SDK object, so it survives serialization.
        mScaleX = scaleX;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public void setScaleY(float scaleY) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setScaleY(scaleY);
        }
        mScaleY = scaleY;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public float getRotation() {
        // mRotationAngle changes only through the readback after the anchored rotateCaption,
        // because both setRotation and the one-argument rotation ignore their input.
        return mRotationAngle;
    }

    @Override
    public PointF getAnchorPoint() {
        // Without an SDK object the anchor is a new PointF at (0, 0).
        if (null != mNvsCompoundCaption) {
            return mNvsCompoundCaption.getAnchorPoint();
        }
        return new PointF();
    }

    @Override
    public RectF getTextBoundingRect() {
        // Text bounding rect is not available for compound captions
        return null;
    }

    @Override
    public List<PointF> getBoundingRectangleVertices() {
        // Vertices of the whole compound caption come from the SDK with a fixed argument of 0.
        // Without an SDK object an empty list is returned, so callers must handle zero vertices.
        if (null != mNvsCompoundCaption) {
            return mNvsCompoundCaption.getCompoundBoundingVertices(0);
        }

        return new ArrayList<PointF>();
    }

    @Override
    public List<PointF> getCaptionBoundingVertices(int trackIndex) {
        if (null != mNvsCompoundCaption) {
            return mNvsCompoundCaption.getCaptionBoundingVertices(trackIndex, 0);
        }

        return new ArrayList<PointF>();
    }

    @Override
    public float getZValue() {
        // The Z value is not stored locally, so without an SDK object the getter reports 0 and
        // setZValue has no effect.
        if (null != mNvsCompoundCaption) {
            return mNvsCompoundCaption.getZValue();
        }

        return 0;
    }

    @Override
    public void setZValue(float zValue) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setZValue(zValue);
        }
    }

    @Override
    public void setClipAffinityEnabled(boolean enable) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setClipAffinityEnabled(enable);
        }

        mClipAffinityEnabled = enable;
    }

    @Override
    public boolean getClipAffinityEnabled() {
        return mClipAffinityEnabled;
    }

    @Override
    public void setFontSize(float fontSize) {
        Debugger.logError(TAG, "compound caption can not set font size");
    }

    @Override
    public void setFontFamily(String fontFamily) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setFontFamily(0, fontFamily);
        }
    }

    @Override
    public void setFontFamily(int captionIndex, String fontFamily) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setFontFamily(captionIndex, fontFamily);
        }
    }

    @Override
    public void setBold(boolean isBold) {
        Debugger.logError(TAG, "Compound caption can not set bold");
    }

    @Override
    public Object getAttachment(String key) {
        // Attachments live only on the SDK object; without one, set drops the value and get
        // returns null.
        return (null != mNvsCompoundCaption) ? mNvsCompoundCaption.getAttachment(key) : null;
    }

    @Override
    public void setAttachment(String k, Object v) {
        if (null != mNvsCompoundCaption) {
            mNvsCompoundCaption.setAttachment(k, v);
        }
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        super.setTrackIndex(trackIndex);
        // The track index doubles as the Z order, so track 3 gets a Z value of 3.0; this only
        // reaches the caption when an SDK object is attached.
        setZValue(trackIndex);
    }

    /**
     * Copies scale, translation and rotation from the SDK object into the serialized fields so a
     * saved project matches what the SDK rendered after a gesture.
     */
    private void resetPositionVariablesByNvs() {
        if (null == mNvsCompoundCaption) {
            return;
        }

        mScaleX = mNvsCompoundCaption.getScaleX();
        mScaleY = mNvsCompoundCaption.getScaleY();
        PointF pointF = mNvsCompoundCaption.getCaptionTranslation();
        // A null translation from the SDK keeps the previous translation values rather than
        // resetting them.
        if (null != pointF) {
            mTranslationX = pointF.x;
            mTranslationY = pointF.y;
        }
        mRotationAngle = mNvsCompoundCaption.getRotationZ();

        Debugger.logDebug(TAG, "resetPositionVariablesByNvs: scale("
                + mScaleX + "," + mScaleY +"),translation("
                + mTranslationX +"," + mTranslationY
                + "),angle(" + mRotationAngle + "),captionStyleId(" + mCaptionStyleId + ")");
    }
}
