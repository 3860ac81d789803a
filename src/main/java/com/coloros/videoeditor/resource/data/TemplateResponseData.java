/*
 * Wraps the musicTemplateList array of a template response, which Gson decodes element by element
 * into TemplateListBean objects. Each of these extends BaseResourceBean and adds names, a
 * category, a song id, download paths, version data and a list of sourceChannels flags. Two
 * fields, mShowType and mAiTabId, carry @Expose with both directions turned off, which marks them
 * for values set by code after parsing rather than values read from JSON.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateResponseData {

    /**
     * Stays null when the response has no musicTemplateList key, so callers that iterate it must
     * check for null first.
     */
    @SerializedName(value = "musicTemplateList")
    private List<TemplateListBean> mTemplateList;

    /**
     * Named after the JSON key, but it returns the same mTemplateList field that setTemplateList
     * replaces.
     */
    public List<TemplateListBean> getMusicTemplateList() {
        return mTemplateList;
    }

    public void setTemplateList(List<TemplateListBean> templateList) {
        mTemplateList = templateList;
    }

    @Override
    public String toString() {
        // Relies on List.toString, which in turn calls TemplateListBean.toString on each element.
        return "TemplateResponseData{"
                + "mTemplateList=" + mTemplateList
                + '}';
    }

    /**
     * Inherits whatever BaseResourceBean declares; this class adds only the template-specific
     * fields below.
     */
    public static class TemplateListBean extends BaseResourceBean {
        @SerializedName(value = "chName")
        private String mChName;

        @SerializedName(value = "enName")
        private String mEnName;

        @SerializedName(value = "templateName")
        private String mTemplateName;

        @SerializedName(value = "category")
        private String mCategory;

        /**
         * 是否剧情模板. 0：非剧情模板， 1：剧情模板
         */
        @SerializedName(value = "isMovie")
        private int mIsMovie = 0;

        /**
         * Primitive, so a template without songId reads as 0, and callers cannot tell that apart
         * from a real id 0.
         */
        @SerializedName(value = "songId")
        private int mSongId;

        @SerializedName(value = "langs")
        private String mLangs;

        @SerializedName(value = "iconPath")
        private String mIconPath;

        @SerializedName(value = "zipPath")
        private String mZipPath;

        @SerializedName(value = "templateId")
        private int mTemplateId;

        @SerializedName(value = "version")
        private String mVersion;

        @SerializedName(value = "updateTime")
        private String mUpdateTime;

        /**
         * 功能支持标记列表.
         */
        @SerializedName(value = "sourceChannels")
        private List<Integer> mShowTypeList;

        /**
         * 不参与序列化的展示类型，取值见 TemplateResponseDataV2.SHOW_TYPE_BREENO / SHOW_TYPE_NORMAL.
         */
        @Expose(serialize = false, deserialize = false)
        private int mShowType;

        @Expose(serialize = false, deserialize = false)
        private String mAiTabId;

        public String getAiTabId() {
            return mAiTabId;
        }

        /**
         * Assigns through this. because the parameter name shadows the field.
         */
        public void setAiTabId(String mAiTabId) {
            this.mAiTabId = mAiTabId;
        }

        /**
         * Returns 1 for a story template and 0 otherwise, per the field's documented values; any
         * other number from the server is passed through unchanged.
         */
        public int getIsMovie() {
            return mIsMovie;
        }

        public void setIsMovie(int movie) {
            mIsMovie = movie;
        }

        public String getChName() {
            return mChName;
        }

        public void setChName(String chName) {
            mChName = chName;
        }

        public String getEnName() {
            return mEnName;
        }

        public void setEnName(String enName) {
            mEnName = enName;
        }

        public String getTemplateName() {
            return mTemplateName;
        }

        public void setTemplateName(String templateName) {
            mTemplateName = templateName;
        }

        public String getCategory() {
            return mCategory;
        }

        public void setCategory(String category) {
            mCategory = category;
        }

        public int getSongId() {
            return mSongId;
        }

        public void setSongId(int songId) {
            mSongId = songId;
        }

        public String getLangs() {
            return mLangs;
        }

        public void setLangs(String langs) {
            mLangs = langs;
        }

        public String getIconPath() {
            return mIconPath;
        }

        public void setIconPath(String iconPath) {
            mIconPath = iconPath;
        }

        public String getZipPath() {
            return mZipPath;
        }

        public void setZipPath(String zipPath) {
            mZipPath = zipPath;
        }

        public int getTemplateId() {
            return mTemplateId;
        }

        public void setTemplateId(int templateId) {
            mTemplateId = templateId;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            mVersion = version;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            mUpdateTime = updateTime;
        }

        /**
         * Returns the decoded sourceChannels list itself, or null if the key was missing.
         */
        public List<Integer> getShowTypeList() {
            return mShowTypeList;
        }

        public void setShowTypeList(List<Integer> showTypeList) {
            mShowTypeList = showTypeList;
        }

        /**
         * An instance whose show type was never set holds 0, which matches neither
         * SHOW_TYPE_BREENO (1) nor SHOW_TYPE_NORMAL (2).
         */
        public int getShowType() {
            return mShowType;
        }

        public void setShowType(int showType) {
            mShowType = showType;
        }

        @Override
        public String toString() {
            // Builds its text from the JSON-backed fields only; mShowType, mAiTabId and anything
            // declared in BaseResourceBean do not appear in it.
            return "TemplateListBean{"
                    + "mChName='" + mChName
                    + '\''
                    + ", mEnName='" + mEnName
                    + '\''
                    + ", mTemplateName='" + mTemplateName
                    + '\''
                    + ", mCategory='" + mCategory
                    + '\''
                    + ", mSongId=" + mSongId
                    + ", mLangs='" + mLangs
                    + '\''
                    + ", mIconPath='" + mIconPath
                    + '\''
                    + ", mZipPath='" + mZipPath
                    + '\''
                    + ", mTemplateId=" + mTemplateId
                    + ", mVersion='" + mVersion
                    + '\''
                    + ", mUpdateTime='" + mUpdateTime
                    + '\''
                    + ", mIsMovie='" + mIsMovie
                    + '\''
                    + ", mIsMovie='" + mIsMovie + '\''
                    + ", mShowTypeList='" + mShowTypeList + '\''
                    + '}';
        }
    }
}
