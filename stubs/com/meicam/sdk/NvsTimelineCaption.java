/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTimelineCaption (a renderer no registry serves):
 * a caption over a time range. It keeps its text, style ids, font and colour settings and placement; no
 * glyph is drawn, so its text box is worked out from the character count and font size (one font-size
 * square a character, one font size a line), or is the text frame the app sets. */
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * Only the text, font size, letter and line spacing and the frame rect feed the box that every
 * bounding query uses. Outline, shadow, bold and italic never change its size, as real glyph
 * rendering would.
 */
public class NvsTimelineCaption extends NvsTransformedFx {
    public static final int BOUNDING_TYPE_TEXT = 0;
    public static final int BOUNDING_TYPE_FRAME = 1;
    public static final int BOUNDING_TYPE_TEXT_FRAME = 2;

    private static final float DEFAULT_FONT_SIZE = 72f;

    private String mText;
    private String mCaptionStyleId;
    private String mModularContextId;
    private String mModularRendererId;
    private String mModularAnimationId;
    private String mModularInAnimationId;
    private int mModularInAnimationDuration;
    private float mFontSize = DEFAULT_FONT_SIZE;
    private float mFrameCaptionMaxFontSize;
    private String mFontFamily;
    private boolean mBold;
    private boolean mItalic;
    private boolean mUnderline;
    private NvsColor mTextColor = new NvsColor(1, 1, 1, 1);
    private boolean mDrawOutline;
    private NvsColor mOutlineColor;
    private float mOutlineWidth;
    private boolean mDrawShadow;
    private NvsColor mShadowColor;
    private PointF mShadowOffset = new PointF();
    private float mShadowFeather;
    private NvsColor mBackgroundColor;
    private float mLetterSpacing;
    private int mLetterSpacingType;
    private float mLineSpacing;
    private float mOpacity = 1.0f;
    private int mTextAlignment;
    private RectF mTextFrameOriginRect;

    NvsTimelineCaption(String text, long inPoint, long duration, String styleId) {
        super(inPoint, duration);
        mText = text;
        mCaptionStyleId = styleId;
    }

    @Override
    RectF baseRect() {
        if (mTextFrameOriginRect != null) {
            return new RectF(mTextFrameOriginRect);
        }
        // For the text ab, newline, cde at size 72 with no spacing, the longest line has 3
        // characters, so the width is 3*72=216 and the height is 2*72=144. The box then runs from
        // -108 to 108 across and from 72 to -72 down, whereas the engine measures real glyphs.
        String text = mText == null ? "" : mText;
        // The -1 limit keeps trailing empty lines, so a text ending in a newline counts one more
        // line of height.
        String[] lines = text.split("\n", -1);
        int longest = 0;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        float width = longest * mFontSize + Math.max(0, longest - 1) * mLetterSpacing;
        float height = lines.length * mFontSize + (lines.length - 1) * mLineSpacing;
        return new RectF(-width / 2, height / 2, width / 2, -height / 2);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void applyCaptionStyle(String styleId) {
        mCaptionStyleId = styleId;
    }

    public String getCaptionStylePackageId() {
        return mCaptionStyleId;
    }

    public void applyModularCaptionContext(String packageId) {
        mModularContextId = packageId;
    }

    public String getModularCaptionContextPackageId() {
        return mModularContextId;
    }

    public void applyModularCaptionRenderer(String packageId) {
        mModularRendererId = packageId;
    }

    public String getModularCaptionRendererPackageId() {
        return mModularRendererId;
    }

    public void applyModularCaptionAnimation(String packageId) {
        mModularAnimationId = packageId;
    }

    public String getModularCaptionAnimationPackageId() {
        return mModularAnimationId;
    }

    public void applyModularCaptionInAnimation(String packageId) {
        mModularInAnimationId = packageId;
    }

    public String getModularCaptionInAnimationPackageId() {
        return mModularInAnimationId;
    }

    public void setModularCaptionInAnimationDuration(int duration) {
        mModularInAnimationDuration = duration;
    }

    public int getModularCaptionInAnimationDuration() {
        return mModularInAnimationDuration;
    }

    public void setFontSize(float fontSize) {
        if (fontSize > 0) {
            mFontSize = fontSize;
        }
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFrameCaptionMaxFontSize(float fontSize) {
        mFrameCaptionMaxFontSize = fontSize;
    }

    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public boolean getBold() {
        return mBold;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    public boolean getItalic() {
        return mItalic;
    }

    public void setUnderline(boolean underline) {
        mUnderline = underline;
    }

    public boolean getUnderline() {
        return mUnderline;
    }

    public void setTextColor(NvsColor color) {
        mTextColor = color;
    }

    public NvsColor getTextColor() {
        return mTextColor;
    }

    public void setDrawOutline(boolean drawOutline) {
        mDrawOutline = drawOutline;
    }

    public boolean getDrawOutline() {
        return mDrawOutline;
    }

    public void setOutlineColor(NvsColor color) {
        mOutlineColor = color;
    }

    public NvsColor getOutlineColor() {
        return mOutlineColor;
    }

    public void setOutlineWidth(float width) {
        mOutlineWidth = width;
    }

    public float getOutlineWidth() {
        return mOutlineWidth;
    }

    public void setDrawShadow(boolean drawShadow) {
        mDrawShadow = drawShadow;
    }

    public boolean getDrawShadow() {
        return mDrawShadow;
    }

    public void setShadowColor(NvsColor color) {
        mShadowColor = color;
    }

    public NvsColor getShadowColor() {
        return mShadowColor;
    }

    public void setShadowOffset(PointF offset) {
        mShadowOffset = offset;
    }

    public PointF getShadowOffset() {
        return mShadowOffset;
    }

    public void setShadowFeather(float feather) {
        mShadowFeather = feather;
    }

    public float getShadowFeather() {
        return mShadowFeather;
    }

    public void setBackgroundColor(NvsColor color) {
        mBackgroundColor = color;
    }

    public NvsColor getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setLetterSpacing(float spacing) {
        mLetterSpacing = spacing;
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    public void setLetterSpacingType(int type) {
        mLetterSpacingType = type;
    }

    public void setLineSpacing(float spacing) {
        mLineSpacing = spacing;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setTextAlignment(int alignment) {
        mTextAlignment = alignment;
    }

    public int getTextAlignment() {
        return mTextAlignment;
    }

    public void setTextFrameOriginRect(RectF rect) {
        mTextFrameOriginRect = rect == null ? null : new RectF(rect);
    }

    public void setScaleX(float scaleX) {
        if (scaleX > 0) {
            mScaleX = scaleX;
        }
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleY(float scaleY) {
        if (scaleY > 0) {
            mScaleY = scaleY;
        }
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setCaptionTranslation(PointF translation) {
        mTransX = translation.x;
        mTransY = translation.y;
    }

    public PointF getCaptionTranslation() {
        return center();
    }

    public PointF getAnchorPoint() {
        return center();
    }

    public void translateCaption(PointF offset) {
        translate(offset);
    }

    public void scaleCaption(float scale, PointF anchor) {
        scaleAbout(scale, scale, anchor);
    }

    public void rotateCaption(float angle, PointF anchor) {
        rotateAbout(angle, anchor);
    }

    public void rotateCaption(float angle) {
        rotateAbout(angle, null);
    }

    /** The text box, unscaled and unrotated, in canonical coordinates about the caption's centre. */
    public RectF getTextBoundingRect() {
        return baseRect();
    }

    public List<PointF> getBoundingRectangleVertices() {
        return vertices(baseRect());
    }

    /**
     * boundingType is ignored, so all three types give the same text box, where the engine returns
     * a different outline for frame types.
     */
    public List<PointF> getCaptionBoundingVertices(int boundingType) {
        return vertices(baseRect());
    }
}
