/*
 * Models a caption style list from a server response, with Gson filling each field from the JSON
 * key in its @SerializedName. The outer object holds only the subtitleList entries. Each
 * CaptionStyleNetBean carries one style's numeric id, string subtitle id, name, icon and style
 * paths, and update time exactly as received.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * To provide CaptionStyleResponseData
 **/

public class CaptionStyleResponseData {
    /**
     * Null when subtitleList is absent from the response.
     */
    @SerializedName(value = "subtitleList")
    private List<CaptionStyleNetBean> mSubtitleList;

    public List<CaptionStyleNetBean> getSubtitleList() {
        return mSubtitleList;
    }

    public void setSubtitleList(List<CaptionStyleNetBean> subtitleList) {
        this.mSubtitleList = subtitleList;
    }

    /**
     * Prints the list through each entry's own toString.
     */
    @Override
    public String toString() {
        return "CaptionStyleResponseData{" +
                "mSubtitleList=" + mSubtitleList +
                '}';
    }

    /**
     * Accessors read and write fields directly, with no validation or conversion.
     */
    public static class CaptionStyleNetBean {
        /**
         * The numeric id and the string subtitleId come from separate keys, and neither is derived
         * from the other here.
         */
        @SerializedName("id")
        private int mId;

        @SerializedName("subtitleId")
        private String mSubtitleId;

        @SerializedName("subtitleName")
        private String mSubtitleName;

        @SerializedName("iconPath")
        private String mIconPath;

        /**
         * A second icon path kept alongside iconPath; nothing in this class chooses between the
         * two.
         */
        @SerializedName("enIconPath")
        private String mEnIconPath;

        @SerializedName("relatedFunction")
        private String mRelatdFunction;

        @SerializedName("stylePath")
        private String mStylePath;

        /**
         * Kept as an unparsed string.
         */
        @SerializedName("updateTime")
        private String mUpdateTime;

        /**
         * A string rather than a number, so any comparison has to be done as text.
         */
        @SerializedName("subtitleType")
        private String mSubtitleType;

        public String getSubtitleType() {
            return mSubtitleType;
        }

        public void setSubtitleType(String mSubtitleType) {
            this.mSubtitleType = mSubtitleType;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public String getSubtitleId() {
            return mSubtitleId;
        }

        public void setSubtitleId(String subtitleId) {
            this.mSubtitleId = subtitleId;
        }

        public String getSubtitleName() {
            return mSubtitleName;
        }

        public void setSubtitleName(String subtitleName) {
            this.mSubtitleName = subtitleName;
        }

        public String getIconPath() {
            return mIconPath;
        }

        public void setIconPath(String iconPath) {
            this.mIconPath = iconPath;
        }

        public String getRelatdFunction() {
            return mRelatdFunction;
        }

        public void setRelatdFunction(String relatdFunction) {
            this.mRelatdFunction = relatdFunction;
        }

        public String getStylePath() {
            return mStylePath;
        }

        public void setStylePath(String stylePath) {
            this.mStylePath = stylePath;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.mUpdateTime = updateTime;
        }

        public String getEnIconPath() {
            return mEnIconPath;
        }

        public void setEnIconPath(String enIconPath) {
            mEnIconPath = enIconPath;
        }

        /**
         * Lists all nine fields, quoting each string value.
         */
        @Override
        public String toString() {
            return "CaptionStyleNetBean{" +
                    "mId=" + mId +
                    ", mSubtitleId='" + mSubtitleId + '\'' +
                    ", mSubtitleName='" + mSubtitleName + '\'' +
                    ", mIconPath='" + mIconPath + '\'' +
                    ", mEnIconPath='" + mEnIconPath + '\'' +
                    ", mRelatdFunction='" + mRelatdFunction + '\'' +
                    ", mStyleName='" + mStylePath + '\'' +
                    ", mUpdateTime='" + mUpdateTime + '\'' +
                    ", mSubtitleType='" + mSubtitleType + '\'' +
                    '}';
        }
    }
}
