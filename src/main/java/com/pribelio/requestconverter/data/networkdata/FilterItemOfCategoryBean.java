/*
 * A filter item adds a float strength read from the JSON key "strength" to the shared item fields.
 * Its setValues overload fills the base fields through the parent method and then sets the
 * strength.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 滤镜的单个数据
 */

public class FilterItemOfCategoryBean extends BaseItemOfCategoryBean {

    /**
     * 强度值
     */
    @SerializedName(value = "strength")
    private float mStrength;

    public FilterItemOfCategoryBean() {
    }

    public float getStrength() {
        return mStrength;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    /**
     * The strength parameter is a long and is widened to float when stored, so 80 becomes 80.0f,
     * and fractional strengths cannot be passed through this method.
     */
    public void setValues(int id, String iconPath, String filePath, String zhName, String chName, String enName,
                          String version, String updateTime, long strength) {
        // 首先调用父类方法
        super.setValues(id, iconPath, filePath, zhName, chName, enName, version, updateTime);
        // Set after the parent call, which assigns only the eight shared fields and so cannot
        // overwrite it.
        mStrength = strength;
    }

    @Override
    public String toString() {
        return "FilterItemOfCategoryBean{" +
                "mStrength=" + mStrength +
                "} " + super.toString();
    }

}
