/*
 * Gson-mapped group that pairs a "typeOrder" integer with the "specialEffectList" array, each
 * element parsed as a SpecialEffectVO.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SpecialEffectBean implements Serializable{
    @SerializedName("typeOrder")
    private int mTypeOrder;
    /**
     * This stays null rather than empty when "specialEffectList" is missing. The setter and getter
     * store and return the caller's list reference without copying it.
     */
    @SerializedName("specialEffectList")
    private List<SpecialEffectVO> mSpecialEffectList;

    public int getTypeOrder() {
        return mTypeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        mTypeOrder = typeOrder;
    }

    public List<SpecialEffectVO> getSpecialEffectList() {
        return mSpecialEffectList;
    }

    public void setSpecialEffectList(List<SpecialEffectVO> specialEffectList) {
        mSpecialEffectList = specialEffectList;
    }
}
