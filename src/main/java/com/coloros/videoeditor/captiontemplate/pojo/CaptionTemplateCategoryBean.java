/*
 * Gson target for one caption template category; getCategories passes the list on unchanged, and
 * the category id is what getTemplatesByCategory takes to fetch and cache that category's
 * templates.
 */
package com.coloros.videoeditor.captiontemplate.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 字幕模板分类bean
 */
public class CaptionTemplateCategoryBean {
    @SerializedName("id")
    private int id;

    @SerializedName("position")
    private int position;

    /**
     * The three name fields are kept side by side, each with its own getter; nothing here picks
     * one over the others.
     */
    @SerializedName("enName")
    private String enName;

    @SerializedName("chName")
    private String chName;

    @SerializedName("zhName")
    private String zhName;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private int status;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("updateTime")
    private String updateTime;

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getChName() {
        return chName;
    }

    public String getZhName() {
        return zhName;
    }
}
