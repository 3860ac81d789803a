/*
 * Gson builds this description of one narrator entry: names in three languages, cover and file
 * paths, sound length, id, version, timestamps, a checksum, a size, and the NarratorCaptionBean
 * captions that belong to the narrator. Fields are private and have only getters, so an instance
 * is read-only after parsing. Gson fills the id key into narratorId, and it builds each element of
 * the soundSubtitleDtoList array as a nested caption bean.
 */
package com.coloros.videoeditor.music.data.base;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NarratorListBean extends BaseResourceBean {
    @SerializedName("zhName")
    private String zhName;

    @SerializedName("traName")
    private String traName;

    @SerializedName("enName")
    private String enName;

    @SerializedName("coverPath")
    private String coverPath;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("soundLength")
    private int soundLength;

    @SerializedName("id")
    private int narratorId;

    @SerializedName("version")
    private String version;

    @SerializedName("updateTime")
    private String updateTime;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("fileMD5")
    private String fileMd5;

    /**
     * Declared as a String here, not as a long as in NarratorCaptionBean, so the size is kept as
     * received rather than parsed into a number.
     */
    @SerializedName("fileSize")
    private String fileSize;

    @SerializedName("soundSubtitleDtoList")
    private List<NarratorCaptionBean> soundSubtitleDtoList;


    public String getZhName() {
        return zhName;
    }

    public String getTraName() {
        return traName;
    }

    public String getEnName() {
        return enName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getSoundLength() {
        return soundLength;
    }

    public int getNarratorId() {
        return narratorId;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the stored list itself, or null when the soundSubtitleDtoList key was absent, so
     * callers should check for null before iterating.
     */
    public List<NarratorCaptionBean> getSoundSubtitleDtoList() {
        return soundSubtitleDtoList;
    }
}
