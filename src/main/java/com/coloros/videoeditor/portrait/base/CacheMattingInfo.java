/*
 * Gson-mapped records for the matting cache of one source file. CacheMattingInfo lists the covered
 * time sections and the stored frame ids. SingleByteBean holds one frame's mask metadata, and
 * copyTo moves that metadata into a MattingMaskWrapper for callers.
 */
package com.coloros.videoeditor.portrait.base;

import com.coloros.videoeditor.SLPointF;
import com.coloros.videoeditor.SLRectF;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CacheMattingInfo {

    @SerializedName("num")
    public int count;

    @SerializedName("md5path")
    public String md5Path;

    @SerializedName("sections")
    private List<SectionInfo> sections;

    @SerializedName("ids")
    private List<Long> ids;

    /**
     * Fields missing from the JSON stay null, so the list is created on first access. The returned
     * list is the live field, so adding to it changes this object.
     */
    public List<CacheMattingInfo.SectionInfo> getSections() {
        if (null == sections) {
            sections = new ArrayList<SectionInfo>();
        }
        return sections;
    }

    public void setSections(List<CacheMattingInfo.SectionInfo> sections) {
        this.sections = sections;
    }

    /**
     * Created lazily like the sections list, so callers can iterate the ids without a null check.
     */
    public List<Long> getIds() {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        return ids;
    }

    /**
     * A time range; isCached treats both start and end as inclusive.
     */
    public static class SectionInfo {
        @SerializedName("start")
        public long start;

        @SerializedName("end")
        public long end;


    }

    static class SingleByteBean {
        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        @SerializedName("rectF")
        public SLRectF rectF;

        @SerializedName("offset")
        public SLPointF offset;

        @SerializedName("scale")
        public SLPointF scale;

        @SerializedName("timelineSize")
        public SLPointF timelineSize;

        @SerializedName("size")
        public long size;

        @SerializedName("effective")
        public boolean effective = false;

        @SerializedName("isUpsideDownTexture")
        public boolean upsideDownTexture;

        /**
         * Copies metadata only and leaves buffer and bufferTimestamp to the caller. width and
         * height go to bufferWidth and bufferHeight, and timelineSize becomes originalSize. A null
         * target is ignored.
         */
        void copyTo(MattingMaskWrapper into) {
            if (into == null) {
                return;
            }

            into.bufferHeight = height;
            into.bufferWidth = width;
            into.rectF = rectF;
            into.offset = offset;
            into.scale = scale;
            into.originalSize = timelineSize;
            into.effective = effective;
            into.upsideDownTexture = upsideDownTexture;
        }
    }

}
