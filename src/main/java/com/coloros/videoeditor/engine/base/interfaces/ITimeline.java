package com.coloros.videoeditor.engine.base.interfaces;

import android.graphics.Bitmap;
import android.util.Size;

import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 时间线接口
 */
public interface ITimeline extends Cloneable {

    /**
     * 获取所有视频轨信息
     *
     * @return 所有视频轨信息
     */
    List<? extends IVideoTrack> getVideoTrackList();

    /**
     * 获取所有音频轨信息
     *
     * @return 所有音频轨信息
     */
    List<? extends IAudioTrack> getAudioTrackList();

    /**
     * 获取视频轨个数
     *
     * @return 视频轨个数
     */
    int getVideoTrackCount();

    /**
     * 获取音频轨个数
     *
     * @return 音频轨个数
     */
    int getAudioTrackCount();

    /**
     * 根据序号获取音频轨信息
     *
     * @param index 轨道序号
     * @return 音频轨信息
     */
    IAudioTrack getAudioTrack(int index);

    /**
     * 根据序号获取视频轨信息
     *
     * @param index 轨道序号
     * @return 视频轨信息
     */
    IVideoTrack getVideoTrack(int index);

    /**
     * 删除指定音频轨信息
     *
     * @param index 音频轨序号
     */
    void removeAudioTrack(int index);

    /**
     * 删除指定视频轨信息
     *
     * @param index 视频轨序号
     */
    void removeVideoTrack(int index);

    /**
     * 获取所有水印信息
     *
     * @return 水印信息列表
     */
    List<BaseWaterMark> getWatermarkList();

    /**
     * 添加图片水印
     *
     * @param filePath   图片路径
     * @param leftMargin 左边空隙长度
     * @param topMargin  顶部空隙长度
     * @param rotation   旋转角度
     * @param alpha      透明度
     * @param zorder     z 轴顺序
     * @return 水印对象
     */
    BaseWaterMark addWatermarkIcon(String filePath, int leftMargin, int topMargin, float rotation, int alpha,
        int zorder);

    /**
     * 添加文本水印
     *
     * @param captionParams 字幕相关参数
     * @return 水印数据
     */
    BaseWaterMark addWaterMarkText(CaptionParams captionParams);

    /**
     * 移除指定的水印
     *
     * @param watermarkInfo 水印信息
     */
    void removeWatermark(BaseWaterMark watermarkInfo);

    /**
     * 添加输出固定水印
     *
     * @param fileName 水印文件路径
     * @param posX     水印X轴位置
     * @param posY     水印Y轴位置
     * @param scale    水印缩放比例
     * @param time     增加水印的时长
     * @param width    目标画面宽
     * @param height   目标画面高
     * @return true or false
     */
    boolean addOutputWatermark(String fileName, int posX, int posY, float scale, int time, int width, int height);

    /**
     * 获取所有字幕数据
     *
     * @return 字幕列表
     */
    List<BaseCaption> getCaptionList();

    /**
     * 通过时间轴的位置获取对应的字幕
     *
     * @param position 时间轴的绝对位置
     * @param param    比例
     * @return 此时间轴位置上的字幕
     */
    BaseCaption getCaptionByTimelinePosition(long position, float param);

    /**
     * 添加组合字幕
     *
     * @param trackIndex        字幕轨道
     * @param style             字幕样式
     * @param inPoint           入点位置
     * @param outPoint          出点位置
     * @param text              字幕文本
     * @param animationType     效果
     * @param animationDuration 效果持续时间
     * @param animationCurve    效果参数
     * @param orientation       方向
     * @return 字幕对象
     */
    BaseCaption appendCompoundCaption(int trackIndex, String style, long inPoint, long outPoint, String text,
        int animationType, long animationDuration, float animationCurve, int orientation);

    /**
     * 获取字幕数目
     *
     * @return 字幕数目
     */
    int getCaptionCount();

    /**
     * 排序Caption
     */
    void sortCaption();

    /**
     * 获取指定索引的字幕
     *
     * @param index 字幕的索引
     * @return 指定索引的<code>BaseCaption</code>
     */
    BaseCaption getCaption(int index);

    /**
     * 添加字幕
     *
     * @param params 字幕显示参数
     * @return 字幕封装对象
     */
    BaseCaption appendCaption(CaptionParams params);

    /**
     * 设置字幕样式
     *
     * @param text  字幕
     * @param style 字幕样式
     * @return 字幕对象
     */
    BaseCaption setCaptionStyle(BaseCaption text, String style);

    /**
     * 从字幕列表中移除指定的字幕
     *
     * @param caption 字幕数据
     * @return true or false
     */
    boolean removeFromCaptionList(BaseCaption caption);

    /**
     * 移除字幕
     *
     * @param caption 字幕数据
     * @return true or false
     */
    boolean removeCaption(BaseCaption caption);

    /**
     * 获取所有字幕模板
     *
     * @return 字幕模板集合
     */
    List<BaseCaptionTemplate> getCaptionTemplateList();

    /**
     * 根据某个时间戳获取所有的字幕模板
     *
     * @param timePosition 当前时间戳
     * @return 所有的字幕模板
     */
    List<BaseCaptionTemplate> getCaptionTemplatesByTimelinePosition(long timePosition);

    /**
     * 移除字幕模板
     *
     * @param captionTemplateData 字幕模板
     */
    void removeCaptionTemplate(BaseCaptionTemplate captionTemplateData);

    /**
     * 添加字幕模板
     *
     * @param startPosition 起始位置
     * @param inPoint       入点位置
     * @param outPoint      出点位置
     * @return 添加的字幕模板
     */
    BaseCaptionTemplate addCaptionTemplate(long startPosition, long inPoint, long outPoint);

    /**
     * 根据某个时间戳获取当前点的字幕模板
     *
     * @param timePosition   当前时间戳
     * @param aspectRatioMod 比例
     * @return 字幕模板
     */
    BaseCaptionTemplate getCaptionTemplateByTimelinePosition(long timePosition, float aspectRatioMod);

    /**
     * 增加朗读字幕
     *
     * @param jsonData        字幕数据
     * @param iAudioClip      音频片段
     * @param minDuration     最短时间
     * @param hasSmooth       是否需要平滑
     * @param isAutoAdjustRes 是否自动调整
     * @return 字幕数组
     */
    List<BaseCaption> addNarratorCaption(List<NarratorCaptionEntity> jsonData, IAudioClip iAudioClip, long minDuration,
        boolean hasSmooth, boolean isAutoAdjustRes);

    /**
     * 删除所有朗读字幕
     */
    void removeNarratorCaption();

    /**
     * 设置视频宽和高
     *
     * @param width  视频输出宽
     * @param height 视频输出高
     * @return true or false
     */
    boolean setVideoSize(int width, int height);

    /**
     * 获取输出视频的宽
     *
     * @return 输出视频的宽
     */
    int getWidth();

    /**
     * 获取输出视频的高
     *
     * @return 输出视频的高
     */
    int getHeight();

    /**
     * 获取输出视频的帧率
     *
     * @return 输出视频帧率
     */
    int getFps();

    /**
     * 获取当前制作比例
     *
     * @return 当前制作比例
     */
    float getCurMakeRatio();

    /**
     * 根据指定的时间戳从时间线中获取对应的图片
     *
     * @param position     图片时间线上的位置
     * @param getImageType 获取图片类型
     * @return 对应时间戳处的图片
     */
    Bitmap grabImageFromTimeline(long position, int getImageType);

    /**
     * 根据指定的时间戳从时间线中异步获取对应的图片
     *
     * @param position     图片时间线上的位置
     * @param getImageType 获取图片类型
     * @param listener     获取图片回调
     * @return true or false
     */
    boolean grabImageFromTimelineAsync(long position, int getImageType, IImageGrabListener listener);

    /**
     * 根据时间线宽高获取字幕字号
     *
     * @param width  宽
     * @param height 高
     * @return 字幕字号
     */
    float getCaptionFontSizeFromTimelineSize(int width, int height);

    /**
     * 获取时间线的总时长
     *
     * @return 时间线时长
     */
    long getDuration();

    /**
     * 获取时间线效果信息
     *
     * @return 效果集合
     */
    List<String> getTimelineEffectInfo();

    /**
     * 获取时间线上某点的所有贴纸
     *
     * @param timelinePosition 指定时间线上的位置
     * @return 对应时间戳处的贴纸集合
     */
    List<BaseSticker> getStickersByTimelinePosition(long timelinePosition);

    /**
     * 获取时间线上某点的动画贴纸
     *
     * @param timelinePosition 指定时间线的绝对位置
     * @param aspectRatioMod   比例
     * @return 动画贴纸
     */
    BaseSticker getAnimatedStickersByTimelinePosition(long timelinePosition, float aspectRatioMod);

    /**
     * 添加片尾贴纸
     */
    void addTailClipSticker(String fileName, int posX, int posY, int width, int height, long inPoint, long outPoint,
            int widthDupli, int affirmedPos);

    /**
     * 获取所有滤镜集合
     *
     * @return 所有滤镜集合
     */
    List<BaseVideoFx> getVideoFxs();

    /**
     * 移除此滤镜
     *
     * @param videoFx 滤镜
     */
    void removeVideoFx(BaseVideoFx videoFx);

    /**
     * 添加全局滤镜
     *
     * @param fxTag    滤镜标识
     * @param fxOrder  滤镜序号
     * @param fxType   滤镜类型
     * @param inPoint  入点
     * @param outPoint 出点
     * @return 滤镜特效对象
     */
    BaseVideoFx addVideoFx(String fxTag, long fxOrder, int fxType, long inPoint, long outPoint, String fileName,
                         String packageName, String packData, String ai);

    /**
     * 添加滤镜
     *
     * @return 滤镜特效对象
     */
    BaseVideoFx addFilterFx(String fxValue, long index, int fxId, String trackName, float defaultValue,
        long inPoint, long outPoint, String processGroup, String filterMd5Value, String md5DecideVersionNumber);

    /**
     * 移除视频轨道滤镜
     *
     * @param videoFx 滤镜
     */
    void removeTrackVideoFx(BaseVideoFx videoFx, int trackIndex, boolean hasSpecialEffect);

    /**
     * 添加视频轨道滤镜
     *
     * @param trackIndex 轨道序号
     * @param fxTag      滤镜标识
     * @param fxOrder    滤镜序号
     * @param fxType     滤镜类型
     * @param inPoint    入点
     * @param outPoint   出点
     * @return 滤镜
     */
    BaseVideoFx addTrackVideoFx(int trackIndex, String fxTag, long fxOrder, int fxType, long inPoint, long outPoint,
            String description, String viewName, String extraInfo);

    /**
     * 重建自定义滤镜
     */
    void rebuildCustomVideoFx();

    /**
     * 移除滤镜
     *
     * @param filter 滤镜
     */
    void removeFilterVideoFx(BaseVideoFx filter);

    /**
     * 获取时间线下所有滤镜集合
     *
     * @return 所有滤镜集合
     */
    List<BaseVideoFx> getFilterVideoFxs();

    /**
     * 重建全部人脸贴纸
     */
    void rebuildFaceSticker();

    /**
     * 删除全部的贴纸效果
     */
    void removeAllStickerEffects();

    /**
     * 删除全部的片尾贴纸效果
     */
    void removeAllTailStickerEffects(boolean isDelTailCaption);

    /**
     * 为时间线追加一个音频轨,并且将新添的音频轨返回
     *
     * @return 新添的音频轨
     */
    IAudioTrack appendAudioTrack();

    /**
     * 为时间线追加一个视频轨,并且将新添的视频轨返回
     *
     * @return 新添的视频轨
     */
    IVideoTrack appendVideoTrack();

    /**
     * 添加特效效果
     *
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param stickerName 资源名称
     * @param type        种类
     * @return 效果
     */
    BaseVideoTimelineEffect appendEffect(long startTime, long endTime, String stickerName, int type);

    /**
     * 加入贴纸
     *
     * @return 添加的贴纸
     */
    BaseVideoTimelineEffect addSticker(String fileName, int posX, int posY, int width, int height, long inPoint,
        long outPoint, int trackIndex, int rotation, boolean isFlip, float scale);

    /**
     * 获取动画贴纸集合
     *
     * @return 动画贴纸集合
     */
    List<BaseSticker> getAnimatedStickers();

    /**
     * 添加动画贴纸
     *
     * @return 动画贴纸
     */
    BaseSticker addAnimatedSticker(String fileName, long inPoint, long outPoint, long duration, String writePath,
        float aspectRatioMod);

    /**
     * 移除动画贴纸
     *
     * @param animatedSticker 动画贴纸
     */
    void removeAnimatedSticker(BaseSticker animatedSticker);

    /**
     * 设置 AI 缓存 StackId
     *
     * @param stackId StackId
     */
    void setAiCacheStackId(int stackId);

    /**
     * 获取 AI 缓存 StackId
     *
     * @return StackId
     */
    int getAiCacheStackId();

    /**
     * 获取音乐路径
     *
     * @return 音乐路径
     */
    String getMusicPath();

    /**
     * 获取音乐路径集合
     *
     * @return 音乐路径集合
     */
    ArrayList<String> getMusicPathList();

    /**
     * 设置音乐路径
     *
     * @param musicPath 音乐路径
     */
    void setMusicPath(String musicPath);

    /**
     * 获取音乐 ID
     *
     * @return 音乐 ID
     */
    int getMusicId();

    /**
     * 设置音乐 ID
     *
     * @param musicId 音乐 ID
     */
    void setMusicId(int musicId);

    /**
     * 获取音乐卡点类型
     *
     * @return 卡点类型
     */
    int getMusicPointType();

    /**
     * 设置音乐卡点类型
     *
     * @param pointtype 卡点类型
     */
    void setMusicPointType(int pointtype);

    /**
     * 是否需要循环音乐
     *
     * @return true or false
     */
    boolean getNeedCycleMusic();

    /**
     * 设置是否需要循环音乐
     *
     * @param isNeedCycleMusic 是否需要循环音乐
     */
    void setNeedCycleMusic(boolean isNeedCycleMusic);

    /**
     * 是否跳过音频
     *
     * @return true or false
     */
    boolean getSkipAudio();

    /**
     * 设置是否跳过音频
     *
     * @param skipAudio 是否跳过音频
     */
    void setSkipAudio(boolean skipAudio);

    /**
     * 图片是否需要移动
     *
     * @return true or false
     */
    boolean isNeedPicMove();

    /**
     * 设置图片是否需要移动
     *
     * @param needPicMove true or false
     */
    void setNeedPicMove(boolean needPicMove);

    /**
     * 获取可添加字幕或贴纸的轨道序号
     *
     * @param inPoint  入点
     * @param outPoint 出点
     * @return 轨道序号
     */
    float getCanAddCaptionOrStickerTrackIndex(long inPoint, long outPoint);

    /**
     * 获取按轨道分组的字幕和贴纸
     *
     * @return 字幕和贴纸集合
     */
    HashMap<Integer, List<BaseVideoTimelineEffect>> getCaptionAndStickerList();

    /**
     * 获取原始尺寸
     *
     * @return 原始尺寸
     */
    Size getOriginalSize();

    /**
     * 设置原始尺寸
     *
     * @param uiSize 原始尺寸
     */
    void setOriginalSize(Size uiSize);

    /**
     * 获取 AI 字幕样式
     *
     * @return AI 字幕样式 ID
     */
    String getAiCaptionStyleId();

    /**
     * 设置 AI 字幕样式
     *
     * @param styleId AI 字幕样式 ID
     */
    void setAiCaptionStyleId(String styleId);

    /**
     * 获取推荐模板 ID
     *
     * @return 推荐模板 ID
     */
    int getRecommendTemplateId();

    /**
     * 设置推荐模板 ID
     *
     * @param recommendTemplateId 推荐模板 ID
     */
    void setRecommendTemplateId(int recommendTemplateId);

    /**
     * 同步音频到视频
     *
     * @return 同步结果
     */
    boolean syncAudioToVideo();

    /**
     * 设置模板 ID
     *
     * @param selectedStyleId 模板 ID
     */
    void setTemplateId(int selectedStyleId);

    /**
     * 获取模板 ID
     *
     * @return 模板 ID
     */
    int getTemplateId();

    /**
     * 设置节点分辨率
     *
     * @param resolution 分辨率
     */
    void setNodeResolution(String resolution);

    /**
     * 设置片尾字幕文本
     *
     * @param text 文本
     */
    void setTailCaptionText(String text);

    /**
     * 移除片尾字幕数据
     */
    void removeTailCaptionData();

    /**
     * 设置是否需要识别 AI 字幕
     *
     * @param isNeedRecognize true or false
     */
    void setNeedRecognizeAiCaption(boolean isNeedRecognize);

    /**
     * 是否需要识别 AI 字幕
     *
     * @return true or false
     */
    boolean isNeedRecognizeAiCaption();

    /**
     * 设置 AI 字幕是否可见
     *
     * @param isVisible true or false
     */
    void setAiCaptionVisible(boolean isVisible);

    /**
     * AI 字幕是否可见
     *
     * @return true 可见
     */
    boolean getAiCaptionsVisible();

    /**
     * 将字幕和贴纸移动到下一轨道，为 AI 字幕让出位置
     */
    void captionAndStickerMoveToNextTrackForAI();

    /**
     * 获取所有 AI 字幕
     *
     * @return AI 字幕集合
     */
    List<BaseCaption> getAllAiCaptions();

    /**
     * 清除所有 AI 字幕
     */
    void clearAICaption();

    /**
     * 克隆时间轴
     *
     * @return 时间轴实例
     */
    ITimeline clone();

    /**
     * 获取 AI 字幕数
     *
     * @return AI 字幕数
     */
    int getAICaptionSize();

    /**
     * 增加字幕入点和出点时间
     *
     * @param position                 字幕位置
     * @param absoluteTimelinePosition 时间
     */
    void addCaptionInAndOutTime(int position, long absoluteTimelinePosition);

    /**
     * 减少字幕入点和出点时间
     *
     * @param position                 字幕位置
     * @param absoluteTimelinePosition 时间
     */
    void reduceCaptionInAndOutTime(int position, long absoluteTimelinePosition);

    /**
     * 获取轨道序号
     *
     * @param track 轨道
     * @return 轨道序号
     */
    int getTrackIndex(ITrack track);

    /**
     * 获取时间线效果实例
     *
     * @param pathPrefix 轨道位置
     * @param trackIndex 序号
     * @return 效果实例
     */
    BaseVideoTimelineEffect getVideoTimelineEffectFromMap(float pathPrefix, int trackIndex);

    /**
     * 是否是主轨道
     *
     * @param iTrack 视频轨
     * @return 是否是主轨道
     */
    boolean isMainTrack(IVideoTrack iTrack);

    /**
     * 移除模板元素
     *
     * @param isRemoveAll 是否全部移除
     */
    void removeTemplateElements(boolean isRemoveAll);

    /**
     * 获取人脸贴纸个数
     *
     * @return 人脸贴纸个数
     */
    int getFaceStickerCount();

    /**
     * 获取人脸贴纸集合
     *
     * @return 人脸贴纸集合
     */
    List<BaseVideoFx> getFaceStickerList();

    /**
     * 设置当前画面比例
     *
     * @param aspectRatioMod 画面比例
     */
    void setCurrentAspectRatio(int aspectRatioMod);

    /**
     * 获取包含字幕模板字幕的字幕集合
     *
     * @return 字幕集合
     */
    List<BaseCaption> getCaptionListWithCaptionTemplate();

}
