/*
 * Records the outcome of one matting run on an edit clip: offset info, the clip's position in the
 * edit list, a success flag, top and bottom rectangles and a time stamp. Because the class is
 * Serializable, Java serialization writes every non-transient field, and writing fails with
 * NotSerializableException unless TransformOffsetInfo and SLRectF are serializable too.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.data.TransformOffsetInfo;

import java.io.Serializable;

public class TemplateMattingResultVO implements Serializable {

    /**
     * 缓存变换偏移信息
     */
    private TransformOffsetInfo mTransformOffsetInfo;

    /**
     * 缓存当前执行的片段在编辑片段列表中的位置
     */
    private int mPosInEditClip;

    /**
     * 缓存当前执行抠图是否成功
     */
    private boolean mIsMattingSuccess;
    /**
     * Both rects stay null until they are set; unlike in TemplateMattingVO, these getters apply no
     * default.
     */
    private SLRectF mTopRectF;
    private SLRectF mBottomRectF;

    /**
     * Stored and returned as given, with no unit or conversion applied.
     */
    private long mTimeStamp;

    public TransformOffsetInfo getTransformOffsetInfo() {
        return mTransformOffsetInfo;
    }

    public void setTransformOffsetInfo(TransformOffsetInfo transformOffsetInfo) {
        this.mTransformOffsetInfo = transformOffsetInfo;
    }

    public int getPosInEditClip() {
        return mPosInEditClip;
    }

    public void setPosInEditClip(int posInEditClip) {
        this.mPosInEditClip = posInEditClip;
    }

    public boolean isMattingSuccess() {
        return mIsMattingSuccess;
    }

    public void setMattingSuccess(boolean successTag) {
        this.mIsMattingSuccess = successTag;
    }

    public SLRectF getTopRectF() {
        return mTopRectF;
    }

    public void setTopRectF(SLRectF topRectF) {
        this.mTopRectF = topRectF;
    }

    public SLRectF getBottomRectF() {
        return mBottomRectF;
    }

    public void setBottomRectF(SLRectF bottomRectF) {
        this.mBottomRectF = bottomRectF;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStampTag) {
        this.mTimeStamp = timeStampTag;
    }

    /**
     * Puts each field on its own line for logging.
     */
    @Override
    public String toString() {
        return "TemplateMattingResultVO{" +
                "mTransformOffsetInfo=" + mTransformOffsetInfo +
                "\n, mPosInEditClip=" + mPosInEditClip +
                "\n, mIsMattingSuccess=" + mIsMattingSuccess +
                "\n, mTopRectF=" + mTopRectF +
                "\n, mBottomRectF=" + mBottomRectF +
                "\n, mTimeStamp=" + mTimeStamp +
                "\n}";
    }
}
