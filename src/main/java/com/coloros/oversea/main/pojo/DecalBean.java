/*
 * Holds the decal section of the cover data: an ordering value from "typeOrder" and DecalListBean
 * entries from "decalList", both filled by Gson.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * decal bean
 */
public class DecalBean implements Serializable {
    @SerializedName(value = "typeOrder")
    private int mTypeOrder;
    /**
     * Left null when the JSON lacks decalList, so check it before iterating.
     */
    @SerializedName(value = "decalList")
    private List<DecalListBean> mDecalList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int pTypeOrder) {
        this.mTypeOrder = pTypeOrder;
    }

    public List<DecalListBean> getDecalList() {
        return mDecalList;
    }

    public void setDecalList(List<DecalListBean> pDecalList) {
        this.mDecalList = pDecalList;
    }
}
