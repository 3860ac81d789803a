/*
 * Collects resource status entries into a list and serializes that list, in insertion order, as
 * the JSON body of a request parameter. Callers chain addRequestBean and call
 * buildJsonRequestParam once the list is complete. Each entry carries a numeric id and a type,
 * normally one of the RESOURCE_TYPE_* constants.
 */
package com.coloros.videoeditor.resource.data.report;

import com.coloros.common.networklib.param.JsonRequestParam;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 资源状态上报请求参数
 *
 */
public class ResourceStatusRequest {
    /**
     * Mutable backing list; it accepts null and duplicate entries, since add performs no checks.
     */
    private List<ResourceStatusRequestBean> mResourceStatusRequestList = new ArrayList<>();

    /**
     * 资源类型为模板
     */
    public static final int RESOURCE_TYPE_TEMPLATE = 1;

    /**
     * 资源类型为音乐
     */
    public static final int RESOURCE_TYPE_MUSIC = 2;

    /**
     * 资源类型为字幕
     */
    public static final int RESOURCE_TYPE_CAPTION = 3;

    /**
     *
     * @param requestBean 添加请求对象
     * @return 当前请求对象
     */
    public ResourceStatusRequest addRequestBean(ResourceStatusRequestBean requestBean) {
        mResourceStatusRequestList.add(requestBean);
        return this;
    }

    /**
     * 构建json请求参数数据
     *
     * @return JsonRequestParam
     */
    public JsonRequestParam buildJsonRequestParam() {
        // Serializes the list as it stands at call time; beans added afterwards are left out
        // unless this is called again.
        return new JsonRequestParam(JsonUtil.toJson(mResourceStatusRequestList));
    }

    /**
     * 获取请求数据列表
     *
     * @return List<ResourceStatusRequestBean>
     */
    public List<ResourceStatusRequestBean> getResourceStatusRequestList() {
        // Returns the live list rather than a copy, so changes made through it alter what the next
        // build serializes.
        return mResourceStatusRequestList;
    }


    public static class ResourceStatusRequestBean extends BaseResourceBean {
        @SerializedName("id")
        private int mId;

        @SerializedName("type")
        private int mType;

        public ResourceStatusRequestBean() {
            // nothing
        }

        public ResourceStatusRequestBean(int id, int type) {
            mId = id;
            mType = type;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResourceStatusRequestBean that = (ResourceStatusRequestBean) o;
            // Two beans are equal when both id and type match, e.g. (5, RESOURCE_TYPE_MUSIC)
            // equals another (5, 2), but (5, 1) does not.
            return mId == that.mId && mType == that.mType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mId, mType);
        }
    }
}
