/*
 * One named group of app entries parsed by Gson. name and appList map to their JSON keys, and each
 * AppFrame holds one app's icon, name, package and sort value.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProportionFrames {
    @SerializedName("name")
    private String mName;

    @SerializedName("appList")
    private List<AppFrame> mAppList;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<AppFrame> getAppList() {
        return mAppList;
    }

    public void setAppList(List<AppFrame> list) {
        this.mAppList = list;
    }

    /**
     * Gains only the type from BaseResourceBean, which has no members.
     */
    public static class AppFrame extends BaseResourceBean {
        /**
         * Filled from the appIcon key, although its accessors are named getAppUrl and setAppUrl.
         */
        @SerializedName("appIcon")
        private String mAppUrl;

        @SerializedName("appName")
        private String mAppName;

        @SerializedName("appPackage")
        private String mAppPackage;

        /**
         * The sort value is kept as sent and defaults to 0 when absent; nothing here orders the
         * list by it.
         */
        @SerializedName("sort")
        private int mSort;

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String name) {
            this.mAppName = name;
        }

        public String getAppPackage() {
            return mAppPackage;
        }

        public void setAppPackage(String pkg) {
            this.mAppPackage = pkg;
        }

        public String getAppUrl() {
            return mAppUrl;
        }

        public void setAppUrl(String url) {
            this.mAppUrl = url;
        }

        public int getSort() {
            return mSort;
        }

        public void setmSort(int mSort) {
            this.mSort = mSort;
        }
    }
}
