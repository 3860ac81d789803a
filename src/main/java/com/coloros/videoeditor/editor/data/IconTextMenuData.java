/*
 * Menu data that adds a text resource id, an icon URL, text content, a tag and file text to the
 * icon menu data. Its three constructors fill different subsets, and any field not set stays 0 or
 * null.
 */
package com.coloros.videoeditor.editor.data;

/**
 * 编辑菜单的图标，文本封装
 */
public class IconTextMenuData extends IconMenuData {

    /**
     * 文本资源Id
     */
    private int textResId;

    /**
     * 图标url
     */
    private String iconUrl;

    /**
     * 文本内容
     */
    private CharSequence text;

    private String tag;

    private String fileText;

    /**
     * 构造方法
     *
     * @param resId 资源id
     * @param textResId 文本id
     * @param iconUrl icon url
     * @param text 文本内容
     */
    public IconTextMenuData(int resId, int textResId, String iconUrl, String text) {
        // Chains to the one-argument constructor, so extraResId stays 0 on this path.
        this(resId);
        this.iconUrl = iconUrl;
        this.text = text;
        this.textResId = textResId;
    }

    public IconTextMenuData(int resId) {
        super(resId);
    }

    /**
     * Fills extraResId and textResId but leaves iconUrl and text null.
     */
    public IconTextMenuData(int resID, int extraResId, int textResId) {
        super(resID, extraResId);
        this.textResId = textResId;
    }

    public void setFileText(String fileText) {
        this.fileText = fileText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getFileText() {
        return fileText;
    }

    /**
     * Any CharSequence is accepted here, whereas the four-argument constructor takes a String.
     */
    public void setText(CharSequence text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // The tag and the ids held by the parent classes are not included in the printed text.
        return "IconTextMenuData{"
                + "mFileText='"
                + fileText
                + '\''
                + ", mText="
                + text
                + ", mTextResId="
                + textResId
                + ", mIconUrl='"
                + iconUrl
                + '\''
                + '}';
    }

}
