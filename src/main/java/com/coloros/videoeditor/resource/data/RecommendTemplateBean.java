/*
 * Holds a recommended-template response decoded by Gson. The JSON keys list, topicList, expItemId
 * and expParam fill the four fields through their @SerializedName mappings. Plain getters and
 * setters read or replace those fields without copying them.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
* 推荐模板bean.
*
*/
public class RecommendTemplateBean {

    /**
     * 模板Id列表.
     */
    @SerializedName(value = "list")
    private ArrayList<Integer> mTemplateIdList;

    /**
     * 话题列表.
     */
    @SerializedName(value = "topicList")
    private List<String> mTopicList;

    /**
     * Filled from the JSON key expItemId and left null when that key is absent, as are the other
     * reference fields of this bean.
     */
    @SerializedName(value = "expItemId")
    private String mExpItemId;

    @SerializedName(value = "expParam")
    private String mExpParam;


    public List<String> getTopicList() {
        return mTopicList;
    }

    public void setTopicList(List<String> topicList) {
        mTopicList = topicList;
    }

    /**
     * Returns the stored ArrayList itself, so any change a caller makes to it also changes this
     * bean.
     */
    public ArrayList<Integer> getTemplateIdList() {
        return mTemplateIdList;
    }

    public void setTemplateIdList(ArrayList<Integer> templateIdList) {
        mTemplateIdList = templateIdList;
    }

    public String getExpItemId() {
        return mExpItemId;
    }

    public void setExpItemId(String expItemId) {
        mExpItemId = expItemId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public void setExpParam(String expParam) {
        mExpParam = expParam;
    }

    @Override
    public String toString() {
        // Prints the template ids and both exp fields but leaves out mTopicList.
        return "RecommendTemplateBean{"
                + "mTemplateIdList=" + mTemplateIdList
                + ", mExpItemId='" + mExpItemId + '\''
                + ", mExpParam='" + mExpParam + '\''
                + '}';
    }
}
