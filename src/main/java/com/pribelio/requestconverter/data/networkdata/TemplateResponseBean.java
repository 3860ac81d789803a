/*
 * Decodes a template list response: the outer bean holds the "musicTemplateList" array and the
 * nested TemplateListBean maps each element. Each template carries names, category, linked song
 * id, language, icon and zip paths, template id, version, update time and a movie marker on top of
 * BaseResourceBean. All fields are bound through SerializedName and exposed by plain getters and
 * setters, and the toString methods print the whole list for logging.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateResponseBean
{

    /**
     * The JSON key is "musicTemplateList"; the getter follows that name while the setter is
     * setTemplateList, so the two do not form a matching bean property pair.
     */
    @SerializedName("musicTemplateList")
    private List<TemplateListBean> mTemplateList;

    /**
     * Returns the stored list itself, or null when the key was absent.
     */
    public List<TemplateListBean> getMusicTemplateList()
    {
        return mTemplateList;
    }

    public void setTemplateList(List<TemplateListBean> templateList)
    {
        mTemplateList = templateList;
    }

    @Override
    public String toString()
    {
        // The label reads "TemplateResponseData", not the class name; the list part is printed
        // through each element's own toString.
        return "TemplateResponseData{" + "mTemplateList=" + mTemplateList + '}';
    }

    /**
     * Static nested class, so Gson can create it without an outer TemplateResponseBean instance.
     */
    public static class TemplateListBean extends BaseResourceBean
    {
        /**
         * Chinese display name; there is no "zhName" field in this template type.
         */
        @SerializedName("chName")
        private String mChName;

        /**
         * 英文名称
         */
        @SerializedName("enName")
        private String mEnName;

        /**
         * 模板名称
         */
        @SerializedName("templateName")
        private String mTemplateName;

        /**
         * 分类名称
         */
        @SerializedName("category")
        private String mCategory;

        /**
         * Links the template to a song by the numeric id also used in SongListBean; an absent key
         * leaves 0.
         */
        @SerializedName("songId")
        private int mSongId;

        /**
         * 所属语言
         */
        @SerializedName("langs")
        private String mLangs;

        /**
         * 图标路径
         */
        @SerializedName("iconPath")
        private String mIconPath;

        /**
         * Path to the template's zip archive, stored as received.
         */
        @SerializedName("zipPath")
        private String mZipPath;

        /**
         * 模板的ID
         */
        @SerializedName("templateId")
        private int mTemplateId;

        @SerializedName("version")
        private String mVersion;

        @SerializedName("updateTime")
        private String mUpdateTime;

        /**
         * Stored as an int, not a boolean; the initializer gives 0 when the key is missing and the
         * object comes from the no-argument constructor.
         */
        @SerializedName("isMovie")
        private int mIsMovie = 0;

        public int getIsMovie()
        {
            return mIsMovie;
        }

        public void setIsMovie(int isMovie)
        {
            mIsMovie = isMovie;
        }

        public String getChName()
        {
            return mChName;
        }

        public void setChName(String chName)
        {
            mChName = chName;
        }

        public String getEnName()
        {
            return mEnName;
        }

        public void setEnName(String enName)
        {
            mEnName = enName;
        }

        public String getTemplateName()
        {
            return mTemplateName;
        }

        public void setTemplateName(String templateName)
        {
            mTemplateName = templateName;
        }

        public String getCategory()
        {
            return mCategory;
        }

        public void setCategory(String category)
        {
            mCategory = category;
        }

        public int getSongId()
        {
            return mSongId;
        }

        public void setSongId(int songId)
        {
            mSongId = songId;
        }

        public String getLangs()
        {
            return mLangs;
        }

        public void setLangs(String langs)
        {
            mLangs = langs;
        }

        public String getIconPath()
        {
            return mIconPath;
        }

        public void setIconPath(String iconPath)
        {
            mIconPath = iconPath;
        }

        public String getZipPath()
        {
            return mZipPath;
        }

        public void setZipPath(String zipPath)
        {
            mZipPath = zipPath;
        }

        public int getTemplateId()
        {
            return mTemplateId;
        }

        public void setTemplateId(int templateId)
        {
            mTemplateId = templateId;
        }

        public String getVersion()
        {
            return mVersion;
        }

        public void setVersion(String version)
        {
            mVersion = version;
        }

        public String getUpdateTime()
        {
            return mUpdateTime;
        }

        public void setUpdateTime(String updateTime)
        {
            mUpdateTime = updateTime;
        }

        @Override
        public String toString()
        {
            // Prints mIsMovie between quotes although it is an int, so it shows as, for example,
            // mIsMovie='1'; parent fields are not included.
            return "TemplateListBean{" + "mChName='" + mChName + '\'' + ", mEnName='" + mEnName
                    + '\'' + ", mTemplateName='" + mTemplateName + '\'' + ", mCategory='"
                    + mCategory + '\'' + ", mSongId=" + mSongId + ", mLangs='" + mLangs + '\''
                    + ", mIconPath='" + mIconPath + '\'' + ", mZipPath='" + mZipPath + '\''
                    + ", mTemplateId=" + mTemplateId + ", mVersion='" + mVersion + '\''
                    + ", mUpdateTime='" + mUpdateTime + '\'' + ", mIsMovie='" + mIsMovie + '\''
                    + '}';
        }
    }
}
