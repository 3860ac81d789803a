/*
 * Maps each supported video ratio to its own fixed integer index, which
 * VideoUtils.getSizeForRatioIndex turns into a video Size.
 */
package com.coloros.videoeditor.theme.aspectratio;

import android.util.Size;

import com.coloros.common.utils.VideoUtils;

/**
 * 常用的几种视频比例
 */
public enum AspectRatio {
    /**
     * 1:1比例
     */
    ASPECT_RATIO_1_1(0),

    /**
     * 3:4比例
     */
    ASPECT_RATIO_3_4(2),

    /**
     * 4:3比例
     */
    ASPECT_RATIO_4_3(1),

    /**
     * 9:16比例
     */
    ASPECT_RATIO_9_16(4),

    /**
     * 16:9比例
     */
    ASPECT_RATIO_16_9(3);

    /**
     * This index does not follow declaration order: ASPECT_RATIO_3_4 is declared second but stores
     * 2, while 4:3 stores 1, so use this value and not ordinal().
     */
    private int mVideoAspectRatio;

    AspectRatio(int ratio) {
        mVideoAspectRatio = ratio;
    }

    /**
     * 返回当前比例对应的视频尺寸
     *
     * @return Size 视频尺寸
     */
    public Size getVideoAspectRatioSize(){
        return VideoUtils.getSizeForRatioIndex(mVideoAspectRatio);
    }

    /**
     * 获取当前视频比例信息
     *
     * @return int 视频比例
     */
    public int getVideoAspectRatio(){
        return mVideoAspectRatio;
    }
}
