/*
 * Adds the full style of a caption on top of the overview bean: text colour and size, an optional
 * outline with its own colour and width, bold, clip affinity and an alignment code. Colours stay
 * as strings here and are never parsed. Alignment uses the int constants of the nested
 * CaptionAlignment annotation and defaults to centre, and isCationAlignmentValid range-checks it.
 * A fixed class type name is written under "class_type" so saved JSON identifies this class.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 字幕库 详细数据
 */

public class CaptionStyleFullInfoBean extends CaptionStyleItemBean{

    /**
     * class 类型
     */
    public final static String JSON_TYPE_NAME = CaptionStyleFullInfoBean.class.getCanonicalName();


    /**
     * 字体颜色
     */
    @SerializedName(value = "textColor")
    private String mTextColor = null;
    /**
     * 字体大小
     */
    @SerializedName(value = "fontSize")
    private float mFontSize = 0;

    /**
     * 描边
     */
    @SerializedName(value = "drawOutline")
    private boolean mDrawOutline = false;

    /**
     * 描边颜色
     */
    @SerializedName(value = "outlineColor")
    private String mOutlineColor = null;
    /**
     * 描边宽度
     */
    @SerializedName(value = "outlineWidth ")
    private float mOutlineWidth = 0;


    /**
     * 在入出点跟随
     */
    @SerializedName(value = "clipAffinityEnabled")
    private boolean mClipAffinityEnabled = false;
    /**
     * 文字加粗
     */
    @SerializedName(value = "bold")
    private boolean mBold = false;
    /**
     * 文字对齐
     */
    @SerializedName(value = "cationAlignment")
    private int mCationAlignment = CaptionAlignment.ALIGNMENT_CENTER;

    /**
     * 保存json时写入的类型名
     */
    @SerializedName(value = "class_type")
    private String mClassTypeForSave = JSON_TYPE_NAME;

    /**
     * Leaves the style fields at their declared defaults: null colours, zero sizes, flags off and
     * centre alignment.
     */
    public CaptionStyleFullInfoBean(){
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    public boolean isDrawOutline() {
        return mDrawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        mDrawOutline = drawOutline;
    }

    public String getOutlineColor() {
        return mOutlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        mOutlineColor = outlineColor;
    }

    public float getOutlineWidth() {
        return mOutlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        mOutlineWidth = outlineWidth;
    }

    public boolean isClipAffinityEnabled() {
        return mClipAffinityEnabled;
    }

    public void setClipAffinityEnabled(boolean clipAffinityEnabled) {
        mClipAffinityEnabled = clipAffinityEnabled;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    /**
     * The annotation only marks the expected constants; Java does not enforce them, so any int can
     * be stored or read here.
     */
    @CaptionAlignment
    public int getCationAlignment() {
        return mCationAlignment;
    }

    /**
     * Stores the value as given, without validation; callers should check it with
     * isCationAlignmentValid.
     */
    public void setCationAlignment(@CaptionAlignment int cationAlignment) {
        mCationAlignment = cationAlignment;
    }

    /**
     * Accepts only the range 0 to 2, the left to right constants: 1 gives true, while -1 or 3 give
     * false.
     */
    public boolean isCationAlignmentValid(){
        return mCationAlignment >= CaptionAlignment.ALIGNMENT_LEFT && mCationAlignment <= CaptionAlignment.ALIGNMENT_RIGHT;
    }

    @Override
    public String toString() {
        // Prints only the outline and alignment fields of this class, then appends the parent's
        // string with id, names and paths.
        return "CaptionStyleFullInfoBean{" +
                "mDrawOutline=" + mDrawOutline +
                ", mOutlineColor='" + mOutlineColor + '\'' +
                ", mOutlineWidth=" + mOutlineWidth +
                ", mCationAlignment=" + mCationAlignment +
                "} " + super.toString();
    }

    /**
     * 文字对齐方式 int 枚举
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CaptionAlignment {

        /**
         * 左对齐
         */
        int ALIGNMENT_LEFT = 0;
        /**
         * 居中对齐
         */
        int ALIGNMENT_CENTER = 1;
        /**
         * 右对齐
         */
        int ALIGNMENT_RIGHT = 2;
    }

}
