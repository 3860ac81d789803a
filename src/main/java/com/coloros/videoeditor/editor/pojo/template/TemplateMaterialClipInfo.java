/*
 * Bundles a template feed's picker data into a Parcelable. The three-argument constructor sets the
 * feed id, part times and timeline location, while the two file addresses are assigned directly as
 * public fields. writeToParcel and the Parcel constructor carry all five strings between screens.
 */
package com.coloros.videoeditor.editor.pojo.template;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the material picker needs to make a video from a template feed: the feed id, the template's
 * part times (JSON), where its timeline is, and its resource and video file addresses. Passed
 * between screens as an intent extra.
 */
public class TemplateMaterialClipInfo implements Parcelable {

    public String feedId;
    public String partTimeList;
    public String timelineContent;
    public String resourceUrl;
    public String videoFileUrl;

    public TemplateMaterialClipInfo(String feedId, String partTimeList, String timelineContent) {
        this.feedId = feedId;
        this.partTimeList = partTimeList;
        this.timelineContent = timelineContent;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them; adding or reordering a
     * field means changing both places, or every later value lands in the wrong field.
     */
    protected TemplateMaterialClipInfo(Parcel in) {
        feedId = in.readString();
        partTimeList = in.readString();
        timelineContent = in.readString();
        resourceUrl = in.readString();
        videoFileUrl = in.readString();
    }

    public static final Creator<TemplateMaterialClipInfo> CREATOR = new Creator<TemplateMaterialClipInfo>() {
        @Override
        public TemplateMaterialClipInfo createFromParcel(Parcel in) {
            return new TemplateMaterialClipInfo(in);
        }

        @Override
        public TemplateMaterialClipInfo[] newArray(int size) {
            return new TemplateMaterialClipInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(partTimeList);
        dest.writeString(timelineContent);
        dest.writeString(resourceUrl);
        dest.writeString(videoFileUrl);
    }
}
