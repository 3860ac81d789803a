/*
 * A rectangle with a timestamp, the file's width, height and rotation degree, serialized by Gson
 * under the JSON names given in the annotations.
 */
package com.coloros.videoeditor;

import com.google.gson.annotations.SerializedName;

public class PortraitDetectInfo extends SLRectF {
    @SerializedName(value = "degree")
    public int fileDegree;
    @SerializedName(value = "fileHeight")
    public int fileHeight;
    /**
     * The JSON key is "fileWith", so JSON must use that spelling to fill fileWidth.
     */
    @SerializedName(value = "fileWith")
    public int fileWidth;
    @SerializedName(value = "timeStamp")
    public long timeStamp = 0;

    public PortraitDetectInfo(long timeStamp, float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        this.timeStamp = timeStamp;
    }

    /**
     * Copies only the four edges, so fileWidth, fileHeight and fileDegree stay 0 until they are
     * set.
     */
    public PortraitDetectInfo(long timeStamp, SLRectF rect) {
        this(timeStamp, rect.mLeft, rect.mTop, rect.mRight, rect.mBottom);
    }

    @Override
    public String toString() {
        return "PortraitDetectInfo{timeStamp=" + this.timeStamp + ", mLeft=" + this.mLeft + ", " + "mTop=" + this.mTop + ", mRight=" + this.mRight + ", fileWidth=" + this.fileWidth + ", fileHeight=" + this.fileHeight + ", fileDegree=" + this.fileDegree + ", mBottom=" + this.mBottom + '}';
    }
}
