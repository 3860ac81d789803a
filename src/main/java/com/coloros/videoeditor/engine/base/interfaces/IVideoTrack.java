package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.data.BaseTransition;

import java.util.List;

/**
 * 视频轨接口
 */
public interface IVideoTrack extends ITrack {
    /**
     * 添加一个资源文件到视频轨中
     *
     * @param filePath    资源文件路径
     * @param srcFilePath 原始文件路径
     * @param fileType    文件类型
     * @param inPoint     视频轨中添加的位置
     * @return 新建的片段对象
     */
    IVideoClip addVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn, long trimOut,
            int width, int height, String fileSystemPath, long inPoint);

    /**
     * 在指定位置插入一个资源文件
     *
     * @param clipIndex   插入的片段序号
     * @param filePath    资源文件路径
     * @param srcFilePath 原始文件路径
     * @param fileType    文件类型
     * @return 新建的片段对象
     */
    IVideoClip insertVideoClip(int clipIndex, String filePath, String srcFilePath, int fileType, boolean needConvert,
            long trimIn, long trimOut, int width, int height, String fileSystemPath);

    /**
     * 添加一个资源文件到视频轨的尾部
     *
     * @param filePath    资源文件路径
     * @param srcFilePath 原始文件路径
     * @param fileType    文件类型
     * @return 返回添加的视频片段对象
     */
    IVideoClip appendVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert,
        long trimIn, long trimOut, int width, int height, String fileSystemPath);

    /**
     * 添加一个资源文件到视频轨的尾部
     *
     * @param filePath    资源文件路径
     * @param srcFilePath 原始文件路径
     * @param fileType    文件类型
     * @return 返回添加的视频片段对象
     */
    IVideoClip appendVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn,
        long trimOut, String fileSystemPath);

    /**
     * 添加一个VideoClip 到尾部
     *
     * @param iVideoClip 视频片段
     * @return 添加的视频片段
     */
    IVideoClip appendVideoClip(IVideoClip iVideoClip);

    /**
     * 批量添加VideoClip 到尾部
     *
     * @param clips 视频片段列表
     */
    void appendVideoClips(List<IVideoClip> clips);

    /**
     * 设置轨道中所有视频和图片铺满预览窗口
     *
     * @param isFullScreen 是否铺满
     */
    void setAllVideoAndImageFullOfLiveWindow(boolean isFullScreen);

    /**
     * 获取片尾片段
     *
     * @return 片尾片段
     */
    IVideoClip getTailClip();

    /**
     * 添加片尾片段
     *
     * @return 新增的片段
     */
    IVideoClip addTailClip();

    /**
     * 根据指定的时间戳从轨道中获取对应的片段
     *
     * @param timelinePosition 时间戳
     * @return 对应的片段
     */
    IVideoClip getClipByTimelinePostion(long timelinePosition);

    /**
     * 获取用户片段数
     *
     * @return 用户片段数
     */
    int getUserClipCount();

    /**
     * 多轨道下根据时间戳获取片段
     *
     * @param timelinePosition 时间戳
     * @return 对应的视频片段|null
     */
    IVideoClip getClipByTimelinePositionForMultiTrack(long timelinePosition);

    /**
     * 多轨道下根据时间戳获取下一个片段
     *
     * @param timelinePosition 时间戳
     * @return 对应的视频片段|null
     */
    IVideoClip getClipByTimelinePositionForMultiTrackNextClip(long timelinePosition);

    /**
     * 获取片段的入点
     *
     * @param clipIndex 片段序号
     * @return 入点
     */
    long getClipInPoint(int clipIndex);

    /**
     * 获取片段序号
     *
     * @param clip 片段
     * @return 片段序号
     */
    int getClipIndex(IVideoClip clip);

    /**
     * 获取所有片段
     *
     * @return 片段列表
     */
    List<IVideoClip> getClipList();

    /**
     * 获取转场
     *
     * @param transitionIndex 转场索引
     * @return 指定索引的 Transition
     */
    BaseTransition getTransition(int transitionIndex);

    /**
     * 设置转场效果
     *
     * @param transitionIndex Transition 的索引
     * @param transition      转场
     */
    void setTransition(int transitionIndex, BaseTransition transition);

    /**
     * 获取转场效果的个数
     *
     * @return 转场效果的个数
     */
    int getTransitionCount();

    /**
     * 移动指定索引片段到新的索引位置
     *
     * @param clipIndex 要移动的片段序号
     * @param clip      新的序号
     * @return true 片段移动成功 false 片段移动失败
     */
    boolean moveClip(int clipIndex, int clip);

    /**
     * 是否包含图片
     *
     * @return true 轨道包含图片
     */
    boolean isContainImage();

    /**
     * 是否包含片尾片段
     *
     * @return true 轨道包含片尾片段
     */
    boolean isContainTailClip();

    /**
     * 移除片尾片段
     *
     * @param clipIndex 片段序号
     */
    void removeTailClip(int clipIndex, boolean keepTimeDilation);

    /**
     * 克隆一个VideoTrack
     *
     * @return 克隆的VideoTrack
     */
    IVideoTrack clone();
}
