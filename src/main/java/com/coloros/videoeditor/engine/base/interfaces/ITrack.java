package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.data.Volume;

/**
 * 轨道接口
 */
public interface ITrack extends Cloneable {
    /**
     * 获取音量增益
     *
     * @return 音量增益
     */
    Volume getVolumeGain();

    /**
     * 设置音量增益
     *
     * @param leftGain  左声道
     * @param rightGain 右声道
     */
    void setVolumeGain(float leftGain, float rightGain);

    /**
     * 获取片段个数
     *
     * @return 片段个数
     */
    int getClipCount();


    /**
     * 获取片段
     *
     * @param clipIndex 片段序号
     * @return 片段
     */
    IClip getClip(int clipIndex);

    /**
     * 移除指定序号的片段
     *
     * @param clipIndex        需要移除的片段的序号
     * @param keepTimeDilation 是否保持整个轨道的时间长度;
     * @return true or false
     */
    boolean removeClip(int clipIndex, boolean keepTimeDilation);

    /**
     * 移除全部的片段
     *
     * @return true|false
     */
    boolean removeAllClips();

    /**
     * 切割指定序号的片段
     *
     * @param clipIndex  需要切割的片段的序号
     * @param splitTime  切割时间戳(相对轨道)
     * @param isCallback 是否需要回调;
     * @return true or false
     */
    boolean splitClip(int clipIndex, long splitTime, boolean isCallback);

    /**
     * 获取轨道总时长
     *
     * @return 总时长
     */
    long getDuration();

    /**
     * 获取静音状态
     *
     * @return true|false
     */
    boolean isMuted();

    /**
     * 开启或关闭当前轨静音
     *
     * @param enable true:静音 false:取消静音
     */
    void setMuted(boolean enable);
}
