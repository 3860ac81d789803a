/*
 * Wraps a Meicam timeline caption so that caption properties set through the shared BaseCaption
 * API are both stored and, when an engine caption is bound, pushed to it. Plain style setters
 * write the base value first and then forward it to mNvsCaption, so settings made before binding
 * are kept without touching the engine. Scale, translation, rotation and clip affinity are also
 * cached in local fields, which their getters read. Calls that let the engine move, scale, rotate
 * or restyle the caption finish with resetPositionVariablesByNvs, which reads the engine state
 * back into those fields and rescales the spacing and shadow values.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.utils.ColorUtil;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.List;

public class MeicamCaption extends BaseCaption {

    public static final String CAPTION_DEFAULT_TEXT_COLOR = "#FFFFFFFF";
    public static final String JSON_TYPE_NAME = "caption";
    private static final String TAG = "MeicamCaption";
    private static final int ONE_SECOND = 1000;

    /** `NvsTimelineCaption``对象 */
    private transient NvsTimelineCaption mNvsCaption;

    /** 序列化时写入的类型名 */
    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    @SerializedName("class_type")
    private String mEffectNameForSave = JSON_TYPE_NAME;

    /**
     * Cached transform values returned by the getters, so they still answer after a Gson round
     * trip or before an engine caption is bound; the transient engine caption is not serialized.
     */
    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mTranslationX = 0;
    private float mTranslationY = 0;
    private float mRotationAngle = 0;
    private boolean mClipAffinityEnabled =  false;

    /** Construct a MeicamCaption */
    public MeicamCaption() {
        // Meicam does not need effect package id. let it be empty by default
        super(getDefaultPackageId());
    }

    /**
     * Set Nvscaption
     *
     * @param nvsCaption nvscaption
     */
    public void setNvsCaption(NvsTimelineCaption nvsCaption) {
        mNvsCaption = nvsCaption;
    }

    /**
     * Get Nvscaption
     *
     * @return nvscaption
     */
    public NvsTimelineCaption getNvsCaption() {
        return mNvsCaption;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (mNvsCaption != null) {
            mNvsCaption.setText(text);
        }
    }

    @Override
    public void setText(int compoundCaptionIndex, String text) {
        // Compound captions are not supported here, so the index is ignored and the single text is
        // set.
        Debugger.logDebug(TAG, "param compoundCaptionIndex is not used");
        super.setText(text);
        if (mNvsCaption != null) {
            mNvsCaption.setText(text);
        }
    }

    @Override
    public String getText() {
        return super.getText();
    }

    @Override
    public String getText(int compoundCaptionIndex) {
        Debugger.logDebug(TAG, "compound caption track index is not used");
        return super.getText();
    }

    @Override
    public void setInTime(long inPoint) {
        super.setInTime(inPoint);
        if (mNvsCaption != null) {
            mNvsCaption.changeInPoint(inPoint);
        }
    }

    @Override
    public void setOutTime(long outPoint) {
        super.setOutTime(outPoint);
        if (mNvsCaption != null) {
            mNvsCaption.changeOutPoint(outPoint);
        }
    }

    @Override
    public String getCaptionStyleId() {
        // An empty id is replaced in the field itself, so later reads of mCaptionStyleId also see
        // the default id.
        if (TextUtils.isEmpty(mCaptionStyleId)) {
            mCaptionStyleId = "defaultCaptionId";
        }

        return mCaptionStyleId;
    }

    @Override
    public void setCaptionStyleId(String id) {
        // An empty id is treated as the default style, so the stored id is never empty after this
        // call.
        if (TextUtils.isEmpty(id)) {
            id = "defaultCaptionId";
        }
        super.setCaptionStyleId(id);

        if (mNvsCaption != null) {
            // The current font size and scale are read before the style is applied and written
            // back after it, so sizing chosen before the style change carries over to the new
            // style.
            float letterSpacing = mNvsCaption.getFontSize();
            float scaleX = mNvsCaption.getScaleX();
            float scaleY = mNvsCaption.getScaleY();

            // the default style is applied as an empty package id
            String styleId = "defaultCaptionId".equals(id) ? "" : id;
            // The apply call has to match the read in resetPositionVariablesByNvs: asset type 8
            // uses the modular context, newer versions with caption types other than 4 and 5 use
            // the modular renderer, and all other cases use the classic caption style.
            if (getCaptionAssetType() == 8) {
                mNvsCaption.applyModularCaptionContext(styleId);
            } else if (PhoneUtils.isVersionAtLeast12200()
                && getCaptionType() != 4
                && getCaptionType() != 5) {
                mNvsCaption.applyModularCaptionRenderer(styleId);
            } else {
                mNvsCaption.applyCaptionStyle(styleId);
            }

            mNvsCaption.setFontSize(letterSpacing);
            mNvsCaption.setScaleX(scaleX);
            mNvsCaption.setScaleY(scaleY);
            Debugger.logDebug(TAG, "setCaptionStyleId: fontSize:" + mNvsCaption.getFontSize()
                + "  ScaleX : " + mNvsCaption.getScaleX() + "  ScaleY : " + mNvsCaption.getScaleY());
        }
        // The engine's package id is read back into mCaptionStyleId here. For the default style
        // that id is the empty string, and getCaptionStyleId turns it back into the default id.
        resetPositionVariablesByNvs();
    }

    @Override
    public void translateCaption(PointF offset) {
        if (offset == null) {
            return;
        }

        if (mNvsCaption != null) {
            // The offset is relative, so the absolute translation is read back from the engine.
            // Without a bound caption the cached translation stays unchanged.
            mNvsCaption.translateCaption(offset);
            PointF translation = mNvsCaption.getCaptionTranslation();
            if (translation != null) {
                mTranslationX = translation.x;
                mTranslationY = translation.y;
            }
        }
        Debugger.logDebug(TAG, "translateCaption: (" + mTranslationX + "," + mTranslationY + ")");
    }

    @Override
    public void setTranslation(PointF translation) {
        if (translation == null) {
            return;
        }

        // Unlike translateCaption, the cached translation is updated even when no engine caption
        // is bound.
        if (mNvsCaption != null) {
            mNvsCaption.setCaptionTranslation(translation);
        }
        mTranslationX = translation.x;
        mTranslationY = translation.y;

        Debugger.logDebug(TAG, "setTranslation: (" + mTranslationX + "," + mTranslationY + ")");
    }

    @Override
    public PointF getTranslation() {
        return new PointF(mTranslationX, mTranslationY);
    }

    @Override
    public void scaleCaption(float scale, PointF anchor) {
        if (mNvsCaption != null) {
            mNvsCaption.scaleCaption(scale, anchor);
        }
        // The engine scales around the anchor, which can change both scale and translation, so the
        // cached fields are refreshed from the engine afterwards.
        resetPositionVariablesByNvs();
    }

    @Override
    public void rotateCaption(float degree, PointF anchor) {
        // Rotation is skipped while the engine reports no text bounding rect, but the cache is
        // still refreshed from the engine.
        if (mNvsCaption != null && mNvsCaption.getTextBoundingRect() != null) {
            mNvsCaption.rotateCaption(degree, anchor);
        }
        resetPositionVariablesByNvs();
    }

    @Override
    public void rotateCaption(float radian) {
        if (mNvsCaption != null && mNvsCaption.getTextBoundingRect() != null) {
            mNvsCaption.rotateCaption(radian);
        }
        resetPositionVariablesByNvs();
    }

    @Override
    public void setScaleX(float scaleX) {
        if (mNvsCaption != null) {
            mNvsCaption.setScaleX(scaleX);
        }

        mScaleX = scaleX;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public void setScaleY(float scaleY) {
        if (mNvsCaption != null) {
            mNvsCaption.setScaleY(scaleY);
        }

        mScaleY = scaleY;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public float getRotation() {
        return mRotationAngle;
    }

    @Override
    public void setRotation(float rotationZ) {
        if (mNvsCaption != null) {
            mNvsCaption.setRotationZ(rotationZ);
        }

        mRotationAngle = rotationZ;
    }

    @Override
    public PointF getAnchorPoint() {
        // When no caption is bound, empty new objects are returned instead of null, both here and
        // in the other geometry getters.
        if (mNvsCaption != null) {
            return mNvsCaption.getAnchorPoint();
        } else {
            return new PointF();
        }
    }

    @Override
    public List<PointF> getBoundingRectangleVertices() {
        if (mNvsCaption != null) {
            return mNvsCaption.getBoundingRectangleVertices();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<PointF> getCaptionBoundingVertices(int capetionIndex) {
        if (mNvsCaption != null) {
            return mNvsCaption.getCaptionBoundingVertices(capetionIndex);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public RectF getTextBoundingRect() {
        if (mNvsCaption != null) {
            return mNvsCaption.getTextBoundingRect();
        } else {
            return new RectF();
        }
    }

    @Override
    public void setZValue(float zValue) {
        if (mNvsCaption != null) {
            mNvsCaption.setZValue(zValue);
        }
    }

    @Override
    public float getZValue() {
        if (mNvsCaption != null) {
            return mNvsCaption.getZValue();
        }

        return 0;
    }

    @Override
    public void setClipAffinityEnabled(boolean enable) {
        if (mNvsCaption != null) {
            mNvsCaption.setClipAffinityEnabled(enable);
        }

        mClipAffinityEnabled = enable;
    }

    @Override
    public boolean getClipAffinityEnabled() {
        return mClipAffinityEnabled;
    }

    @Override
    public void setFontSize(float fontSize) {
        super.setFontSize(fontSize);

        // The base value is always stored. Only a positive size reaches the engine, so zero,
        // negative or NaN sizes are rejected there.
        if (mNvsCaption == null || !(fontSize > 0)) {
            return;
        }

        mNvsCaption.setFontSize(fontSize);
    }

    @Override
    public void setMaxFontSize(float fontSize) {
        super.setMaxFontSize(fontSize);

        if (mNvsCaption == null || !(fontSize > 0)) {
            return;
        }

        mNvsCaption.setFrameCaptionMaxFontSize(fontSize);
    }

    @Override
    public void setOriginRect(RectF originRect) {
        super.setOriginRect(originRect);
        if (mNvsCaption != null) {
            mNvsCaption.setTextFrameOriginRect(originRect);
        }
    }

    @Override
    public void setFontFamily(String fontFamily) {
        super.setFontFamily(fontFamily);

        if (mNvsCaption != null) {
            mNvsCaption.setFontFamily(fontFamily);
        }
    }

    @Override
    public String getFontFamily() {
        return super.getFontFamily();
    }

    @Override
    public void setFontFamily(int compoundCaptionIndex, String fontFamily) {
        Debugger.logDebug(TAG, "param compoundCaptionIndex is not used");
        super.setFontFamily(fontFamily);
        if (mNvsCaption != null) {
            mNvsCaption.setFontFamily(fontFamily);
        }
    }

    @Override
    public String getTextColor() {
        return super.getTextColor();
    }

    @Override
    public void setTextColor(String textColor) {
        super.setTextColor(textColor);

        // Empty colors are stored in the base but never parsed or sent to the engine.
        if (mNvsCaption != null && !TextUtil.isEmpty(textColor)) {
            NvsColor nvsColor = ColorUtil.parseNvsColor(textColor);
            mNvsCaption.setTextColor(nvsColor);
        }
    }

    @Override
    public void setInAnimationPackageId(String inAnimationPackageId) {
        super.setInAnimationPackageId(inAnimationPackageId);

        if (mNvsCaption != null) {
            // 先清除已应用的组合动画，再应用入场动画
            if (!TextUtil.isEmpty(mNvsCaption.getModularCaptionAnimationPackageId())) {
                // Passing null detaches the current combined animation.
                mNvsCaption.applyModularCaptionAnimation(null);
            }
            mNvsCaption.applyModularCaptionInAnimation(inAnimationPackageId);
        }
    }

    @Override
    public void setInAnimationDuration(int duration) {
        // The duration is clamped to the caption's span: with in time 0, out time 3000 and
        // duration 5, 5 * 1000 >= 3000, so the duration becomes 3000 / 1000 = 3. Equal values are
        // also recomputed, which gives the same result.
        if (duration * ONE_SECOND >= mOutTime - mInTime) {
            duration = (int) ((mOutTime - mInTime) / ONE_SECOND);
        }

        super.setInAnimationDuration(duration);

        // The duration is sent to the engine only once an in-animation package has been set.
        if (mNvsCaption != null && !TextUtil.isEmpty(getInAnimationPackageId())) {
            mNvsCaption.setModularCaptionInAnimationDuration(duration);
        }
    }

    @Override
    public void setBold(boolean isBold) {
        super.setBold(isBold);

        if (mNvsCaption != null) {
            mNvsCaption.setBold(isBold);
        }
    }

    @Override
    public boolean isDrawOutline() {
        return super.isDrawOutline();
    }

    @Override
    public void setDrawOutline(boolean isDrawOutline) {
        super.setDrawOutline(isDrawOutline);

        if (mNvsCaption != null) {
            mNvsCaption.setDrawOutline(isDrawOutline);
        }
    }

    @Override
    public String getOutlineColor() {
        return super.getOutlineColor();
    }

    @Override
    public void setOutlineColor(String outlineColor) {
        super.setOutlineColor(outlineColor);

        if (mNvsCaption != null && !TextUtil.isEmpty(outlineColor)) {
            NvsColor nvsColor = ColorUtil.parseNvsColor(outlineColor);
            mNvsCaption.setOutlineColor(nvsColor);
        }
    }

    @Override
    public float getOutlineWidth() {
        return super.getOutlineWidth();
    }

    @Override
    public void setOutlineWidth(float width) {
        super.setOutlineWidth(width);

        if (mNvsCaption != null) {
            mNvsCaption.setOutlineWidth(width);
        }
    }

    @Override
    public void setLetterSpacing(float spacing) {
        super.setLetterSpacing(spacing);

        if (mNvsCaption != null && spacing > 0) {
            // The letter-spacing type is set to 1 before the spacing value is sent. Zero or
            // negative spacing is stored but not sent.
            mNvsCaption.setLetterSpacingType(1);
            mNvsCaption.setLetterSpacing(spacing);
        }
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        super.setLineSpacing(lineSpacing);

        if (mNvsCaption != null && lineSpacing > 0) {
            mNvsCaption.setLineSpacing(lineSpacing);
        }
    }

    @Override
    public void setDrawShadow(boolean isDrawShadow) {
        super.setDrawShadow(isDrawShadow);

        if (mNvsCaption != null) {
            mNvsCaption.setDrawShadow(isDrawShadow);
        }
    }

    @Override
    public void setShadowColor(String shadowColor) {
        super.setShadowColor(shadowColor);

        if (mNvsCaption != null && !TextUtils.isEmpty(shadowColor)) {
            NvsColor nvsColor = ColorUtil.parseNvsColor(shadowColor);
            mNvsCaption.setShadowColor(nvsColor);
        }
    }

    @Override
    public void setShadowOffset(PointF offset) {
        super.setShadowOffset(offset);

        if (mNvsCaption != null) {
            mNvsCaption.setShadowOffset(offset);
        }
    }

    @Override
    public void setShadowFeather(float feather) {
        super.setShadowFeather(feather);

        if (mNvsCaption != null) {
            mNvsCaption.setShadowFeather(feather);
        }
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);

        // Zero or negative opacity is kept in the base but not applied to the engine.
        if (mNvsCaption != null && opacity > 0) {
            mNvsCaption.setOpacity(opacity);
        }
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        super.setBackgroundColor(backgroundColor);

        if (mNvsCaption != null && !TextUtils.isEmpty(backgroundColor)) {
            NvsColor nvsColor = ColorUtil.parseNvsColor(backgroundColor);
            mNvsCaption.setBackgroundColor(nvsColor);
        }
    }

    @Override
    public void setItalic(boolean isItalic) {
        super.setItalic(isItalic);

        if (mNvsCaption != null) {
            mNvsCaption.setItalic(isItalic);
        }
    }

    @Override
    public void setUnderline(boolean isUnderline) {
        super.setUnderline(isUnderline);

        if (mNvsCaption != null) {
            mNvsCaption.setUnderline(isUnderline);
        }
    }

    @Override
    public int getCationAlignment() {
        return super.getCationAlignment();
    }

    @Override
    public void setCaptionAlignment(int align) {
        super.setCaptionAlignment(align);

        if (mNvsCaption != null) {
            mNvsCaption.setTextAlignment(align);
        }
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        super.setTrackIndex(trackIndex);
        // The z value follows the track index. For example, track 2 gives z value 2.0, and z is
        // not set at all while no caption is bound.
        this.setZValue(trackIndex);
    }

    /**
     * Re-syncs cached fields and derived engine values from the bound caption after the engine has
     * changed scale, rotation, translation or style. It does nothing when no caption is bound.
     */
    private void resetPositionVariablesByNvs() {
        if (mNvsCaption == null) {
            return;
        }

        mScaleX = mNvsCaption.getScaleX();
        mScaleY = mNvsCaption.getScaleY();

        float fontSize = mNvsCaption.getFontSize();
        // The engine's font size goes through setFontSize, which also stores it in the base and
        // writes it back to the engine if it is positive.
        setFontSize(fontSize);

        PointF translation = mNvsCaption.getCaptionTranslation();
        if (translation != null) {
            mTranslationX = translation.x;
            mTranslationY = translation.y;
        }

        mRotationAngle = mNvsCaption.getRotationZ();

        // The style id is read from whichever package kind setCaptionStyleId applied, using the
        // same three-way choice.
        if (getCaptionAssetType() == 8) {
            mCaptionStyleId = mNvsCaption.getModularCaptionContextPackageId();
        } else if (PhoneUtils.isVersionAtLeast12200()
            && getCaptionType() != 4
            && getCaptionType() != 5) {
            mCaptionStyleId = mNvsCaption.getModularCaptionRendererPackageId();
        } else {
            mCaptionStyleId = mNvsCaption.getCaptionStylePackageId();
        }

        // The base holds the unscaled spacing, so repeated calls never compound. For example,
        // letter spacing 2 with mScaleX 1.5 sends 3 to the engine. Line spacing is also scaled by
        // the X scale.
        if (getLetterSpacing() > 0) {
            mNvsCaption.setLetterSpacing(getLetterSpacing() * mScaleX);
        }

        if (getLineSpacing() > 0) {
            mNvsCaption.setLineSpacing(getLineSpacing() * mScaleX);
        }

        // The shadow offset is scaled on each axis: offset (4, 2) at scale (2, 0.5) becomes (8, 1)
        // in the engine, while the base keeps (4, 2).
        PointF oldShadowOffset = getShadowOffset();
        if (oldShadowOffset != null) {
            PointF newShadowOffset = new PointF(
                    oldShadowOffset.x * mScaleX, oldShadowOffset.y * mScaleY);
            mNvsCaption.setShadowOffset(newShadowOffset);
        }

        Debugger.logDebug(TAG, "resetPositionVariablesByNvs: scale(" + mScaleX + "," + mScaleY + ")"
            + ",translation(" + mTranslationX + "," + mTranslationY + ")"
            + ",angle(" + mRotationAngle + ")"
            + ",captionStyleId(" + mCaptionStyleId + ")");
    }

    /**
     * Get default package id
     *
     * @return package id
     */
    @SuppressWarnings("SameReturnValue")
    protected static String getDefaultPackageId() {
        return "";
    }
}
