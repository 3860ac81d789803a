/*
 * Gson-mapped sticker category that adds a name, two icon paths, task and subscript data, a decal
 * id string, a description and an access limit to the fields inherited from EffectCategoryBean.
 * The sortOrder and hidden fields have no JSON name and carry @Expose with both directions off,
 * which Gson honours only when built to require @Expose. Those two fields hold local state set
 * through setSortOrder and setHidden. For DbSyncUtils the bean reports its inherited id as its
 * identity.
 */
package com.coloros.videoeditor.sticker.data;

import com.coloros.common.utils.DbSyncUtils;
import com.coloros.oversea.category.base.data.EffectCategoryBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 贴纸分类信息实体类
 * @Tags StickerCategoryBean
 */
public class StickerCategoryBean extends EffectCategoryBean implements DbSyncUtils.DataIdentity {
    /**
     * 贴纸分类名称
     */
    @SerializedName("categoryName")
    private String categoryName2;
    /**
     * 分类图标地址
     */
    @SerializedName("iconPath")
    private String iconPath;
    /**
     * 分类选中图标地址
     */
    @SerializedName("pickIconPath")
    private String pickIconPath;
    /**
     * 任务ID
     */
    @SerializedName("taskId")
    private long taskId;
    /**
     * 分类标签
     */
    @SerializedName("subscriptType")
    private int subscriptType;
    /**
     * 分类贴纸列表
     */
    @SerializedName("decalIds")
    private String decalIds;
    /**
     * 分类描述
     */
    @SerializedName("categoryDesc")
    private String categoryDesc;
    /**
     * 本地数据排序
     */
    @Expose(serialize = false, deserialize = false)
    private int sortOrder;
    /** Above 0 for a category with limited access. */
    @SerializedName("limitType")
    private int limitType;

    /**
     * An int that stays 0 when the payload has no showTaskIcon key; setShowTaskIcon overwrites it
     * locally.
     */
    @SerializedName("showTaskIcon")
    private int showTaskIcon = 0;
    /**
     * Local-only flag with a setter but no getter in this class.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean hidden;

    /**
     * Identity is the inherited category id taken through getBaseId, so beans sharing an id report
     * equal identities.
     */
    @Override
    public Object getIdentity() {
        return getBaseId();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The raw decalIds string is returned as received; no parsing into ids happens here.
     */
    public String getDecalIds() {
        return decalIds;
    }

    public int getSubscriptType() {
        return subscriptType;
    }

    public void setSubscriptType(int subscriptType) {
        this.subscriptType = subscriptType;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getShowTaskIcon() {
        return showTaskIcon;
    }

    public void setShowTaskIcon(int showTaskIcon) {
        this.showTaskIcon = showTaskIcon;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategoryName2() {
        return categoryName2;
    }

    public void setCategoryName2(String categoryName2) {
        this.categoryName2 = categoryName2;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPickIconPath() {
        return pickIconPath;
    }

    public void setPickIconPath(String pickIconPath) {
        this.pickIconPath = pickIconPath;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Starts with the parent's toString and leaves out sortOrder, limitType and hidden; previewUrl
     * and thumbnailUrl are inherited fields.
     */
    @Override
    public String toString() {
        return super.toString() + "StickerCategoryBean{" + "mId='" + id + '\''
                + ", mCategoryName='" + categoryName2 + '\''
                + ", mIconPath='" + iconPath + '\''
                + ", mPickIconPath='" + pickIconPath + '\''
                + ", mTaskId='" + taskId + '\''
                + ", mIsShowTaskIcon='" + showTaskIcon + '\''
                + ", mSubscriptType='" + subscriptType + '\''
                + ", mDecalIds='" + decalIds + '\''
                + ", mExportPreviewUrl='" + previewUrl + '\'' + ", mExportThumbnailUrl='" + thumbnailUrl + '\''
                + ", mCategoryDesc='" + categoryDesc + '\''
                + '}';
    }

    /**
     * Returns the inherited id field as an Integer; getIdentity relies on it.
     */
    public Integer getBaseId() {
        return this.id;
    }

}
