/*
 * Holds the start and end trim times of one recognized clip segment, built through
 * getRecognizedRange and Serializable. Both values are stored exactly as given, with no check on
 * their order.
 */
package com.coloros.videoeditor.editor.data;

import java.io.Serializable;

/**
 * 保存识别片段的数据.
 */
public class RecognizedClipRange implements Serializable {

    /**
     * 显示开始时间
     */
    private long mTrimIn;
    /**
     * 显示结束时间
     */
    private long mTrimOut;

    public long getTrimIn() {
        return mTrimIn;
    }

    public void setTrimIn(long mTrimIn) {
        this.mTrimIn = mTrimIn;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public void setTrimOut(long mTrimOut) {
        this.mTrimOut = mTrimOut;
    }

    /**
     * 获取识别片段范围.
     *
     * @param trimIn  开始时间
     * @param trimOut 结束时间
     */
    public static RecognizedClipRange getRecognizedRange(long trimIn,
                                                         long trimOut) {
        // Sets both bounds on a new instance, so callers never receive a half-filled range.
        RecognizedClipRange recognizedClipRange = new RecognizedClipRange();
        recognizedClipRange.setTrimIn(trimIn);
        recognizedClipRange.setTrimOut(trimOut);
        return recognizedClipRange;
    }

    @Override
    public String toString() {
        // For trimIn 1000 and trimOut 5000 the text is "<1000-5000>".
        StringBuilder sb = new StringBuilder("<");
        sb.append(mTrimIn);
        sb.append("-");
        sb.append(mTrimOut);
        sb.append(">");
        return sb.toString();
    }

}
