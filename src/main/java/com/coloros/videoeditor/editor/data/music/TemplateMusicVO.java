/*
 * Gson model of one template music entry. Ids, names, title, nickname, video length and the URLs
 * of the cover, music and video files come from the JSON keys given in the annotations.
 * mMusicFilePath has no annotation and holds the path of the local copy of the music. Every
 * accessor only stores and returns a value, and the class is Serializable, so an entry keeps all
 * of its fields, including the local path, when passed through Java serialization.
 */
package com.coloros.videoeditor.editor.data.music;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 模板音乐
 *
 */
public class TemplateMusicVO implements Serializable {
    @SerializedName("id")
    private int mMusicId;
    /**
     * The feed id is kept as a string, unlike the int music id.
     */
    @SerializedName("feedId")
    private String mFeedId;
    /**
     * The key musicName holds a list of strings, not a single name, and is null when absent.
     */
    @SerializedName("musicName")
    private List<String> mMusicNameList;
    @SerializedName("coverFileUrl")
    private String mCoverFileUrl;
    /**
     * Remote music file URL; the local copy's path is kept separately in mMusicFilePath.
     */
    @SerializedName("musicFileUrl")
    private String mMusicFileUrl;
    @SerializedName("videoFileUrl")
    private String mVideoFileUrl;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("soloopId")
    private String mSoloopId;
    @SerializedName("nickname")
    private String mNickname;

    /**
     * Stays 0 when the key is missing.
     */
    @SerializedName("videoLength")
    private long mVideoLength;


    private String mMusicFilePath;//本地音乐资源的存储路径

    public int getMusicId() {
        return mMusicId;
    }

    public void setMusicId(int musicId) {
        mMusicId = musicId;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    public List<String> getMusicNameList() {
        return mMusicNameList;
    }

    public void setMusicNameList(List<String> musicNameList) {
        this.mMusicNameList = musicNameList;
    }

    public String getCoverFileUrl() {
        return mCoverFileUrl;
    }

    public void setCoverFileUrl(String coverFileUrl) {
        this.mCoverFileUrl = coverFileUrl;
    }

    public String getMusicFileUrl() {
        return mMusicFileUrl;
    }

    public void setMusicFileUrl(String musicFileUrl) {
        this.mMusicFileUrl = musicFileUrl;
    }

    public String getVideoFileUrl() {
        return mVideoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.mVideoFileUrl = videoFileUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSoloopId() {
        return mSoloopId;
    }

    public void setSoloopId(String soloopId) {
        this.mSoloopId = soloopId;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public long getVideoLength() {
        return mVideoLength;
    }

    public void setVideoLength(long videoLength) {
        this.mVideoLength = videoLength;
    }

    public String getMusicFilePath() {
        return mMusicFilePath;
    }

    public void setMusicFilePath(String musicFilePath) {
        mMusicFilePath = musicFilePath;
    }

    @Override
    public String toString() {
        // Prints every field; the video length appears under the label mMusicDuration, wrapped in
        // quotes.
        return "TemplateMusicVO{" +
                "mMusicId=" + mMusicId +
                ", mFeedId='" + mFeedId + '\'' +
                ", mMusicNameList=" + mMusicNameList +
                ", mCoverFileUrl='" + mCoverFileUrl + '\'' +
                ", mMusicFileUrl='" + mMusicFileUrl + '\'' +
                ", mVideoFileUrl='" + mVideoFileUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSoloopId='" + mSoloopId + '\'' +
                ", mNickname='" + mNickname + '\'' +
                ", mMusicDuration='" + mVideoLength + '\'' +
                ", mMusicFilePath='" + mMusicFilePath + '\'' +
                '}';
    }
}
