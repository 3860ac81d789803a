/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTimelineCompoundCaption (a renderer no registry
 * serves): a caption package of several text items over a time range. It keeps each item's text and font
 * and the whole's placement; the package is not read, so it holds one item until the app sets more, and
 * each item's box is one font-size square a character (stacked one under the other). */
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each caption item's text and font in two parallel lists, which setText and setFontFamily
 * grow together with empty text and a null font, while the getters give null past the end. Box
 * sizes come from character counts times the fixed item size: three characters make a box 216
 * wide. Placement goes to the shared transform base.
 */
public class NvsTimelineCompoundCaption extends NvsTransformedFx {
    private static final float ITEM_FONT_SIZE = 72f;

    private final String mPackageId;
    private final List<String> mTexts = new ArrayList<>();
    private final List<String> mFonts = new ArrayList<>();

    NvsTimelineCompoundCaption(long inPoint, long duration, String packageId) {
        super(inPoint, duration);
        mPackageId = packageId;
        mTexts.add("");
        mFonts.add(null);
    }

    public String getCaptionStylePackageId() {
        return mPackageId;
    }

    public int getCaptionCount() {
        return mTexts.size();
    }

    public void setText(int captionIndex, String text) {
        ensure(captionIndex);
        mTexts.set(captionIndex, text);
    }

    public String getText(int captionIndex) {
        return captionIndex >= 0 && captionIndex < mTexts.size() ? mTexts.get(captionIndex) : null;
    }

    public void setFontFamily(int captionIndex, String fontFamily) {
        ensure(captionIndex);
        mFonts.set(captionIndex, fontFamily);
    }

    public String getFontFamily(int captionIndex) {
        return captionIndex >= 0 && captionIndex < mFonts.size() ? mFonts.get(captionIndex) : null;
    }

    private void ensure(int captionIndex) {
        while (captionIndex >= mTexts.size()) {
            mTexts.add("");
            mFonts.add(null);
        }
    }

    private RectF itemRect(int captionIndex) {
        RectF all = baseRect();
        String text = getText(captionIndex);
        float width = (text == null ? 0 : text.length()) * ITEM_FONT_SIZE;
        float top = all.top - captionIndex * ITEM_FONT_SIZE;
        return new RectF(-width / 2, top, width / 2, top - ITEM_FONT_SIZE);
    }

    @Override
    RectF baseRect() {
        int longest = 0;
        for (String text : mTexts) {
            longest = Math.max(longest, text == null ? 0 : text.length());
        }
        float width = longest * ITEM_FONT_SIZE;
        float height = mTexts.size() * ITEM_FONT_SIZE;
        return new RectF(-width / 2, height / 2, width / 2, -height / 2);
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

    public List<PointF> getCaptionBoundingVertices(int captionIndex, int boundingType) {
        if (captionIndex < 0 || captionIndex >= mTexts.size()) {
            return null;
        }
        return vertices(itemRect(captionIndex));
    }

    public List<PointF> getCompoundBoundingVertices(int boundingType) {
        return vertices(baseRect());
    }
}
