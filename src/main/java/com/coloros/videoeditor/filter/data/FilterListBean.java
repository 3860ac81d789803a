/*
 * Holds one filter as Gson maps it from a JSON object, with read-only getters. Gson fills each
 * field from its annotated key. Absent keys leave strings null and ints 0.
 */
package com.coloros.videoeditor.filter.data;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

public class FilterListBean extends BaseResourceBean {

    @SerializedName("zhName")
    private String zhName;

    @SerializedName("chName")
    private String chName;

    @SerializedName("enName")
    private String enName;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("iconPath")
    private String iconPath;

    /**
     * Filled from the JSON key "id"; getId returns it.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("categoryId")
    private int categoryId;

    /**
     * No getter reads position; only toString prints it.
     */
    @SerializedName("position")
    private int position;

    @SerializedName("version")
    private String version;

    @SerializedName("publishTime")
    private String publishTime;

    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getVersion() {
        return version;
    }

    public String getPublishTime() {
        return publishTime;
    }

    @Override
    public String toString() {
        // Prints every field. publishTime appears under the mUpdateTime label.
        return "FilterListBean{"
                 + "mZhName='" + zhName + '\''
                 + ", mChName='" + chName + '\''
                 + ", mEnName='" + enName + '\''
                 + ", mFilePath='" + filePath + '\''
                 + ", mIconPath='" + iconPath + '\''
                 + ", mFilterId='" + id + '\''
                 + ", mCategoryId='" + categoryId + '\''
                 + ", mPosition='" + position + '\''
                 + ", mVersion='" + version + '\''
                 + ", mUpdateTime='" + publishTime + '}';
    }
}
