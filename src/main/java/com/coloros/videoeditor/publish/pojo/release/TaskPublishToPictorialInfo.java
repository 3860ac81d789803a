/*
 * Holds the card description sent with a task publish when the pictorial flag is set. It has
 * setters and no getters, so values are read back only through toString or serialization under the
 * JSON names in the annotations.
 */
package com.coloros.videoeditor.publish.pojo.release;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskPublishToPictorialInfo {

    @SerializedName("cardContent")
    private String cardContent;
    @SerializedName("cardType")
    private int cardType;
    @SerializedName("source")
    private int source;
    @SerializedName("ssoid")
    private String ssoid;
    @SerializedName("topic")
    private String topic;
    /**
     * Each entry describes one video of the card; see VideoInfos.
     */
    @SerializedName("videoInfos")
    private List<VideoInfos> videoInfos;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("token")
    private String token;
    @SerializedName("nickname")
    private String nickname;

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setVideoInfos(List<VideoInfos> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The labels use an m-prefixed form that differs from the JSON names, and nickname is printed
     * as mNickName.
     */
    @Override
    public String toString() {
        return "TaskPublishToPictorialInfo{" +
                "mCardContent='" + cardContent + '\'' +
                ", mCardType=" + cardType +
                ", mSource=" + source +
                ", mSsoid='" + ssoid + '\'' +
                ", mTopic='" + topic + '\'' +
                ", mVideoInfos=" + videoInfos +
                ", mUuid='" + uuid + '\'' +
                ", mToken='" + token + '\'' +
                ", mNickName='" + nickname + '\'' +
                '}';
    }
}
