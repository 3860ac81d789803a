/*
 * Wraps the videoTemCfgVOList array of a response, which Gson decodes element by element into
 * VideoTemListBean objects. Each one holds an entry id, a title, banner, video and background
 * URLs, and the template id it points to.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoTemListResponseData {

    /**
     * Null when the key is missing; the getter returns this list itself, not a copy.
     */
    @SerializedName(value = "videoTemCfgVOList")
    private List<VideoTemListBean> mVideoTemLists;

    public List<VideoTemListBean> getVideoTemList() {
        return mVideoTemLists;
    }

    public void setVideoTemList(List<VideoTemListBean> videoTemList) {
        mVideoTemLists = videoTemList;
    }


    /**
     * Declared as an inner class without static, so code outside must construct it with an
     * instance of VideoTemListResponseData, as in outer.new VideoTemListBean().
     */
    public class VideoTemListBean {
        /**
         * mId identifies the list entry, while mTemplateId below names the template; both are
         * primitive and read 0 when their key is absent.
         */
        @SerializedName(value = "id")
        private int mId;

        @SerializedName(value = "title")
        private String mTitle;

        @SerializedName(value = "temBannerUrl")
        private String mTemBannerUrl;

        @SerializedName(value = "temVideoUrl")
        private String mTemVideoUrl;

        @SerializedName(value = "templateId")
        private int mTemplateId;

        @SerializedName(value = "bgUrl")
        private String mBgUrl;


        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTemBannerUrl() {
            return mTemBannerUrl;
        }

        public void setTemBannerUrl(String temBannerUrl) {
            mTemBannerUrl = temBannerUrl;
        }

        public String getTemVideoUrl() {
            return mTemVideoUrl;
        }

        public void setTemVideoUrl(String temVideoUrl) {
            mTemVideoUrl = temVideoUrl;
        }

        public int getTemplateId() {
            return mTemplateId;
        }

        public void setTemplateId(int templateId) {
            mTemplateId = templateId;
        }

        public String getBgUrl() {
            return mBgUrl;
        }

        public void setBgUrl(String bgUrl) {
            mBgUrl = bgUrl;
        }

        @Override
        public String toString() {
            // Lists every field of the entry, quoting the string ones.
            return "VideoTemListBean{" +
                    "mId=" + mId +
                    ", mTitle='" + mTitle + '\'' +
                    ", mTemBannerUrl='" + mTemBannerUrl + '\'' +
                    ", mTemVideoUrl='" + mTemVideoUrl + '\'' +
                    ", mTemplateId=" + mTemplateId +
                    ", mBgUrl='" + mBgUrl + '\'' +
                    '}';
        }
    }
}
