/*
 * Holds a banner section parsed by Gson: an ordering value under "typeOrder" and the BannerInfoDto
 * entries under "bannerList".
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Banner Bean
 */
public class BannerBean implements Serializable {
    @SerializedName(value = "typeOrder")
    private int mTypeOrder;
    /**
     * Stays null when the JSON omits bannerList, so check it before iterating.
     */
    @SerializedName(value = "bannerList")
    private List<BannerInfoDto> mBannerList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int pTypeOrder) {
        this.mTypeOrder = pTypeOrder;
    }

    public List<BannerInfoDto> getBannerList() {
        return mBannerList;
    }

    public void setBannerList(List<BannerInfoDto> pBannerList) {
        this.mBannerList = pBannerList;
    }

    @Override
    public String toString() {
        // List elements print with Object's default toString, because BannerInfoDto defines none.
        return "BannerBean{"
                + "mTypeOrder="
                + mTypeOrder
                + ", mBannerList="
                + mBannerList
                + '}';
    }
}
