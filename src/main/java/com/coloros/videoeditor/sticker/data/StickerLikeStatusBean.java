/*
 * Body for a like or unlike change: the sticker ids, the material type set by the constructor, an
 * isSyncLocal flag that defaults to 0 and an isLike int, all under JSON names.
 */
package com.coloros.videoeditor.sticker.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸喜爱状态的实体类
 * @Tags StickerLikeStatusBean
 */
public class StickerLikeStatusBean {
    /**
     * transient, so Gson neither writes nor reads it; the value exists only in memory.
     */
    public transient int localFlag;
    /**
     * 喜爱的贴纸Id列表
     */
    @SerializedName("idList")
    private List<Integer> idList = new ArrayList<>();
    /**
     * 资源类型
     */
    @SerializedName("materialType")
    private int materialType = 4;
    /**
     * 是否仅同步记录
     */
    @SerializedName("isSyncLocal")
    private int isSyncLocal = 0;
    /**
     * 是否为喜爱状态
     */
    @SerializedName("isLike")
    private int isLike;

    /**
     * The argument replaces the initializer value 4.
     */
    public StickerLikeStatusBean(int materialType) {
        this.materialType = materialType;
    }

    /**
     * Returns the live list, not a copy, so callers fill in the ids by adding to it directly.
     */
    public List<Integer> getIdList() {
        return idList;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsSyncLocal() {
        return isSyncLocal;
    }

    public void setIsSyncLocal(int isSyncLocal) {
        this.isSyncLocal = isSyncLocal;
    }

    @Override
    public String toString() {
        return "StickerLikeStatusBean{"
                + "mIdList=" + idList
                + ", mMaterialType=" + materialType
                + ", mIsSyncLocal=" + isSyncLocal
                + ", mIsLike=" + isLike
                + '}';
    }
}
