/*
 * Carries the state of one template feed item between Android components as a Parcelable, and
 * copies itself through a Parcel round trip. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order, and clone relies on that pairing to rebuild an equal
 * object.
 */
package com.coloros.videoeditor.template.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个模板广场列表item的TemplateId
 */
public class TemplateFeedInfo implements Parcelable, Cloneable {

    /**
     * Parcelable factory that the framework and clone use to turn a Parcel back into an instance.
     */
    public static final Creator<TemplateFeedInfo> CREATOR = new Creator<TemplateFeedInfo>() {
        @Override
        public TemplateFeedInfo createFromParcel(Parcel in) {
            return new TemplateFeedInfo(in);
        }

        @Override
        public TemplateFeedInfo[] newArray(int size) {
            return new TemplateFeedInfo[size];
        }
    };
    public String templateId;
    public String tabId;
    /**
     * listItem的位置position
     */
    public int position;
    /**
     * 用于指示模板详情页是否保留原视频音轨
     */
    public boolean keepVoice;
    /**
     * 模板播放视频id
     */
    public String videoId;
    /**
     * 模板播放画幅方式
     */
    public int scaleType = 0;
    /**
     * 模板播放视频本地路径
     */
    public String templateVideoLocalPath;
    /**
     * 存储用户编辑的时间轴Json信息
     */
    public String editAbleClipList;
    /**
     * 模板编辑Pos里可编辑的Caption坐标
     */
    public List<Integer> editAbleCaptionList = new ArrayList<>();

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The field initializer has
     * already set the caption list to an empty ArrayList, so readList appends into it; for
     * example, a written list [2, 5] comes back as [2, 5].
     */
    protected TemplateFeedInfo(Parcel in) {
        templateId = in.readString();
        tabId = in.readString();
        position = in.readInt();
        keepVoice = in.readByte() != 0;
        videoId = in.readString();
        scaleType = in.readInt();
        templateVideoLocalPath = in.readString();
        editAbleClipList = in.readString();
        in.readList(editAbleCaptionList, null);
    }

    /**
     * The other fields keep their defaults: tabId, videoId and the local path are null, position
     * is 0, keepVoice is false and scaleType is 0. A null caption list leaves the list empty.
     */
    public TemplateFeedInfo(String template, String jsonStr, List<Integer> captionPosList) {
        templateId = template;
        editAbleClipList = jsonStr;
        if (captionPosList != null) {
            editAbleCaptionList.addAll(captionPosList);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        dest.writeString(tabId);
        dest.writeInt(position);
        dest.writeByte((byte) (keepVoice ? 1 : 0));
        dest.writeString(videoId);
        dest.writeInt(scaleType);
        dest.writeString(templateVideoLocalPath);
        dest.writeString(editAbleClipList);
        dest.writeList(editAbleCaptionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 通过Parcel序列化实现深拷贝
     *
     * @return TemplateFeedInfo
     */
    @Override
    public TemplateFeedInfo clone() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        // Rewinds to the start after writing; without this, createFromParcel would read from the
        // end of the data.
        parcel.setDataPosition(0);
        TemplateFeedInfo feedInfo = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return feedInfo;
    }

    @Override
    public String toString() {
        return "TemplateFeedInfo{"
                + "templateId='" + templateId + '\''
                + ", tabId='" + tabId + '\''
                + ", position=" + position
                + ", keepVoice=" + keepVoice
                + ", scaleType=" + scaleType
                + ", templateVideoLocalPath='" + templateVideoLocalPath + '\''
                + ", editAbleClipList='" + editAbleClipList + '\''
                + ", editAbleCaptionList=" + editAbleCaptionList
                + '}';
    }
}
