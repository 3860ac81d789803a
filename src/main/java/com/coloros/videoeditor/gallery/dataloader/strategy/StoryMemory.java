/*
 * Holds one story card: its type, image and video counts, time range, cover item, title and
 * labels, plus the ordering and cover fields stored with it for the desktop card table. The album
 * loaders create it and fill in the times and counts while they group items. They then set the
 * title and cover, and getTimeText and getCountText turn these fields into display strings.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import com.coloros.common.utils.ContextUtil;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 一个故事的内容 */
public class StoryMemory {

    /**
     * Set by the loaders to their getAlbumType value; getTimeText and isLocation branch on it.
     */
    public int type;
    public int subType;//子对应上面的type
    public int imageCount;
    public int videoCount;

    public long createTime;

    private int index;

    private MediaItem cover;

    public long mediaDate;

    public List<String> labels = new ArrayList<>();
    public String title;
    public long startTime, endTime;
    private boolean selected = false;
    public String albumKey;
    /**
     * Per-instance formatter in the default locale, used only for the year-only time text.
     */
    DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    //标签模板
    public String tag;
    /**
     * Ordering values, cover media id and timeline date of the memory, as the desktop card table
     * stores them with the memory it shows.
     */
    public int priority;
    public int oldPriority;
    public long coverId;
    public String timelineDate;
    public long timelineDateDb;

    public String getTitle() {
        return title;
    }

    /**
     * Uses startTime, or endTime when startTime is zero or negative; type 23333 shows only the
     * year, and every other type shows a full date from GalleryUtils.
     */
    public String getTimeText() {
        long time = startTime > 0 ? startTime : endTime;
        if (type == 23333) {
            return yearFormat.format(new Date(time));
        }
        return GalleryUtils.formatDate(ContextUtil.getContext(), time);
    }

    public boolean isNoType(){
        return type == -1;
    }


    /**
     * Puts the video part first, then the image part, joined by two spaces; a zero count leaves
     * its part out, so both counts zero give an empty string.
     */
    public String getCountText() {
        StringBuffer sb = new StringBuffer();
        if (videoCount > 0) {
            sb.append(videoCount)
                    .append(ContextUtil.getContext().getString(
                            R.string.text_video_album));
        }
        if (imageCount > 0) {
            if(sb.length() > 0){
                sb.append("  ");
            }
            sb.append(imageCount)
                    .append(ContextUtil.getContext().getString(
                            R.string.text_image_album));
        }
        return sb.toString();
    }

    public boolean isLocation(){
        return type == 95 || subType == 95;
    }
    /**
     * mediaDate follows the new cover's index; a null cover clears the cover but leaves mediaDate
     * as it was.
     */
    public void setCover(MediaItem cover) {
        this.cover = cover;
        if(null != cover) {
            mediaDate = cover.getIndex();
        }
    }
    public MediaItem getCover() {
        return cover;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Copies only labels, mediaDate, selection, counts and cover; the labels list and cover become
     * shared references, and title, type and times on the target stay as they were.
     */
    public void copyTo(StoryMemory story){
        story.labels = labels;
        story.mediaDate = mediaDate;
        story.setSelected(selected);
        story.videoCount = videoCount;
        story.imageCount = imageCount;
        story.cover = cover;
    }
}
