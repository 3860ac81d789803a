/*
 * Gson target for the effect list call: a status code, a message and a list of effect beans. Only
 * the list has a getter; code and message are visible only through toString.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 3D卡通列表
 */
public class ThreeDCartoonListResponse {
    /**
     * 状态码
     */
    @SerializedName("code")
    private int code;
    /**
     * 信息
     */
    @SerializedName("message")
    private String message;
    /**
     * 数据信息
     */
    @SerializedName("data")
    private List<ThreeDCartoonBean> data;

    /**
     * Returns null when the response had no data key, and Gson does not replace it with an empty
     * list.
     */
    public List<ThreeDCartoonBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ThreeDCartoonResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
