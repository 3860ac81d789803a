/*
 * Serializable data bean for three global statistic values. The SerializedName annotations make
 * Gson read and write them under the JSON keys enter_source, action_id and muti_template_id
 * instead of the m-prefixed field names.
 */
package com.pribelio.statistic.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GlobalStatisticBean implements Serializable {
    @SerializedName(value = "enter_source")
    private String mEnterSource;

    @SerializedName(value = "action_id")
    private String mActionId;

    @SerializedName(value = "muti_template_id")
    private String mMutiTemplateId;

    public String getEnterSource() {
        return mEnterSource;
    }

    public void setEnterSource(String enterSource) {
        this.mEnterSource = enterSource;
    }

    public String getActionId() {
        return mActionId;
    }

    public void setActionId(String actionId) {
        this.mActionId = actionId;
    }

    public String getMutiTemplateId() {
        return mMutiTemplateId;
    }

    public void setMutiTemplateId(String mutiTemplateId) {
        this.mMutiTemplateId = mutiTemplateId;
    }

}
