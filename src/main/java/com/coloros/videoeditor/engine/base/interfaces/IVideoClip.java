package com.coloros.videoeditor.engine.base.interfaces;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.PortraitDetectInfo;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.ReverseVideoInfo;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.image.PhotoAutoRect;
import com.coloros.videoeditor.portrait.DetectType;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;
import java.util.Map;

/**
 * 视频片段接口定义
 */
public interface IVideoClip extends IClip {
    /**
     * 获取片段的 transform 效果，主轨道按类型获取，其他轨道按名称获取
     *
     * @param clip 视频片段
     * @return transform 效果，片段为空时返回 null
     */
    static BaseVideoClipEffect getTransformEffect(IVideoClip clip) {
        // A null clip yields null instead of a NullPointerException, so callers must handle a null
        // result.
        if (clip == null) {
            // The log entry uses the interface name as its tag, which tells a null input apart
            // from a lookup that simply found nothing.
            Debugger.e("IVideoClip", "getTransformEffect error, videoClip is null");
            return null;
        }
        // Main-track clips are looked up by effect type and clips on other tracks by effect name.
        // The branch depends only on isInMainTrack(), so moving a clip between tracks changes
        // which lookup is used on the next call.
        if (clip.isInMainTrack()) {
            // Whatever getEffectByType returns, null included, goes straight back to the caller.
            // There is no fallback to the name lookup below.
            return clip.getEffectByType(1);
        }
        // The name is passed as written. It must stay in step with the name under which
        // non-main-track clips store their transform effect. There is no fallback to the type
        // lookup above.
        return clip.getEffect("Transform 2D");
    }

    /**
     * 判断片段是否属于主轨道
     *
     * @return true:主轨道 false:画中画
     */
    boolean isInMainTrack();

    /**
     * 获取素材文件路径
     *
     * @return 素材文件路径
     */
    String getFileSystemPath();

    /**
     * 获取片段的原始文件路径
     *
     * @return 原始文件路径
     */
    String getSrcFilePath();

    /**
     * 设置片段的原始文件路径
     *
     * @param srcFilePath 原始文件路径
     */
    void setSrcFilePath(String srcFilePath);

    /**
     * 获取入点时间
     *
     * @return 入点时间
     */
    long getRequestTrimInTime();

    /**
     * 获取出点时间
     *
     * @return 出点时间
     */
    long getRequestTrimOutTime();

    /**
     * 设置视频片段的入点时间
     *
     * @param requestTrimInTime 入点时间
     */
    void setRequestTrimInTime(long requestTrimInTime);

    /**
     * 设置视频片段的出点时间
     *
     * @param requestTrimOutTime 出点时间
     */
    void setRequestTrimOutTime(long requestTrimOutTime);

    /**
     * 返回文件类型
     *
     * @return 文件类型
     */
    int getFileType();

    /**
     * 获取视频片段类型
     *
     * @return 视频片段类型
     */
    int getVideoType();

    /**
     * 设置视频片段类型
     *
     * @param videoType 视频片段类型
     */
    void setVideoType(int videoType);

    /**
     * 设置片段类型
     *
     * @param clipType 片段类型
     */
    void setClipType(int clipType);

    /**
     * 获取片段额外旋转角度
     *
     * @return 旋转角度
     */
    int getExtraVideoRotation();

    /**
     * 设置片段额外旋转角度
     *
     * @param rotation 旋转角度
     */
    void setExtraVideoRotation(int rotation);

    /**
     * 获取片段宽度
     *
     * @return 片段宽度
     */
    int getWidth();

    /**
     * 获取片段高度
     *
     * @return 片段高度
     */
    int getHeight();

    /**
     * 判断视频片段是否是图片
     *
     * @return true:图片 false:不是图片
     */
    boolean isImage();

    /**
     * 设置图片入点
     *
     * @param imageTrimIn 图片入点
     */
    void setImageTrimIn(long imageTrimIn);

    /**
     * 获取图片入点
     */
    long getImageTrimIn();

    /**
     * 获取图片运动模式
     */
    int getImageMotionMode();

    /**
     * 设置图片运动模式
     */
    void setImageMotionMode(int motionMode);

    /**
     * 设置图片运动 ROI
     *
     * @param startRoi 图片初始ROI
     * @param endRoi   图片结束ROI
     */
    void setImageMotionROI(RectF startRoi, RectF endRoi);

    /**
     * 获取图片运动初始 ROI
     *
     * @return 初始 ROI
     */
    RectF getStartROI();

    /**
     * 获取图片运动结束 ROI
     *
     * @return 结束 ROI
     */
    RectF getEndROI();

    /**
     * 图片运动动画是否开启
     *
     * @return true or false
     */
    boolean getImageMotionAnimationEnabled();

    /**
     * 设置是否开启图片运动动画
     * false:关闭 true:开启
     */
    void setImageMotionAnimationEnabled(boolean enable);

    /**
     * 获取PAN
     *
     * @return pan 值
     */
    float getPan();

    /**
     * 获取SCAN
     *
     * @return scan 值
     */
    float getScan();

    /**
     * 设置PAN/SCAN
     *
     * @param pan            pan 值
     * @param scan           scan 值
     * @param isKeyFramePlay 是否关键帧播放
     */
    void setPanAndScan(float pan, float scan, boolean isKeyFramePlay);

    /**
     * 设置不透明度
     *
     * @param opacity opacity
     */
    void setOpacity(float opacity);

    /**
     * 获取不透明度
     *
     * @return 不透明度
     */
    float getOpacity();

    /**
     * 开始图片 transform
     *
     * @param durationMs 参数值
     * @param isPan      是否 pan
     */
    void startTranseFromImage(float durationMs, boolean isPan);

    /**
     * 更新图片 transform
     *
     * @param durationMs 参数值
     * @param isPan      是否 pan
     * @return 是否更新成功
     */
    boolean changeTranseFromImage(float durationMs, boolean isPan);

    /**
     * 改变图片移动
     *
     * @param value 移动值
     * @param mode  模式
     */
    void changeImageMove(float value, int mode);

    /**
     * 获取文件视频尺寸
     *
     * @return 视频尺寸
     */
    Size getFileVideoSize();

    /**
     * 设置是否为全画幅
     *
     * @param value true or false
     */
    void setFullPicture(boolean value);

    /**
     * 判断是否填充
     *
     * @return true or false
     */
    boolean isFillPadding();

    /**
     * 设置是否填充
     *
     * @param fillPadding true:填充 false:不填充
     */
    void setFillPadding(boolean fillPadding);

    /**
     * 设置文件日期
     *
     * @param fileDate 文件日期
     */
    void setFileDate(long fileDate);

    /**
     * 获取文件时长
     *
     * @return 文件时长
     */
    @Override
    long getFileDuration();

    /**
     * 获取片段时长
     *
     * @return 片段时长
     */
    @Override
    long getDuration();

    /**
     * 获取常速时长
     *
     * @return 常速时长
     */
    long getNormalSpeedDuration();

    /**
     * 设置片段入点
     *
     * @param inPoint 入点
     */
    void setInPoint(long inPoint);

    /**
     * 设置文件位置
     *
     * @param fileLocation 文件位置
     */
    void setFileLocation(String fileLocation);

    /**
     * 判断是否需要转换
     *
     * @return true or false
     */
    boolean needConvert();

    /**
     * 设置是否需要转换
     *
     * @param needConvert true:需要 false:不需要
     */
    void setNeedConvert(boolean needConvert);

    /**
     * 获取倒放文件路径
     *
     * @return 倒放路径
     */
    String getReversePath();

    /**
     * 设置倒放
     *
     * @param isReverse true:倒放 false:正常
     */
    void setReversePlay(boolean isReverse);

    /**
     * 判断当前片段是否倒放
     *
     * @return true:倒放 false:正常
     */
    boolean isReversePlay();

    /**
     * 获取倒放参数信息
     *
     * @return 倒放参数信息
     */
    ReverseVideoInfo getReverseInfo();

    /**
     * 设置倒放信息
     *
     * @param nvsClipReversPath nvsClipReversPath
     * @param srcInPoint        srcInPoint
     * @param srcOutPoint       srcOutPoint
     */
    void setReverseInfo(String nvsClipReversPath, long srcInPoint, long srcOutPoint);

    /**
     * 是否有音频
     *
     * @return true:有 false:没有
     */
    boolean haveAudio();

    /**
     * 绑定 SDK 片段对象
     *
     * @param clip SDK 片段对象
     */
    void bindNvsObject(NvsVideoClip clip);

    /**
     * 是否已绑定 SDK 对象
     *
     * @return 是否已绑定
     */
    boolean haveBindObj();

    /**
     * 获取片段标签
     *
     * @return 获取片段标签
     */
    String getTag();

    /**
     * 设置片段标签
     *
     * @param tag 标签
     */
    void setTag(String tag);


    /**
     * 克隆一个VideoClip
     *
     * @return 克隆的VideoClip
     */
    IVideoClip clone();

    /**
     * 设置是否启用片段 ROI
     *
     * @param enable true or false
     */
    void setEnableVideoClipROI(boolean enable);

    /**
     * 判断是否启用片段 ROI
     *
     * @return true or false
     */
    boolean isEnableVideoClipROI();

    /**
     * 获取片段轨道
     *
     * @return 片段轨道
     */
    int getTrackIndex();

    /**
     * 设置片段轨道
     *
     * @param trackIndex 轨道序号
     */
    void setTrackIndex(int trackIndex);

    /**
     * 设置是否自动识别区域
     *
     * @param autoRecognizeRoI 是否开启自动识别区域
     */
    void setAutoRecognizeRoI(boolean autoRecognizeRoI);

    /**
     * 判断是否开启自动识别区域
     *
     * @return true or false
     */
    boolean isAutoRecognizeRoI();

    /**
     * 是否在辅助流上下文中
     *
     * @return true or false
     */
    boolean isInAuxiliaryStreamingContext();

    /**
     * 设置是否在辅助流上下文中
     *
     * @param inAuxiliaryStreamingContext true or false
     */
    void setInAuxiliaryStreamingContext(boolean inAuxiliaryStreamingContext);

    /**
     * 获取人像检测信息
     *
     * @return 人像检测信息
     */
    PortraitDetectInfo getReferencePortraitDetectInfo();

    /**
     * 设置片段的人像检测类型
     */
    void setPortraitType(DetectType detectType);

    /**
     * 获取片段的人像检测类型
     */
    DetectType getPortraitType();

    /**
     * 获取倒放源文件路径
     *
     * @return 源文件路径
     */
    String getReverseSourceFilePath();

    /**
     * 设置人像检测信息
     *
     * @param portraitDetectInfo portraitDetectInfo
     */
    void setReferencePortraitDetectInfo(PortraitDetectInfo portraitDetectInfo);

    /**
     * 是否有云端效果
     *
     * @return true or false
     */
    boolean hasCloudEffect();

    /**
     * 添加云端效果
     *
     * @param cloudEffectInfo 云端效果信息
     */
    void addCloudEffect(BaseCloudEffectInfo cloudEffectInfo);

    /**
     * 移除所有云端效果
     */
    void removeAllCloudEffect();

    /**
     * 是否有人脸贴纸效果
     *
     * @return true or false
     */
    boolean hasFaceStickerEffect();

    /**
     * 是否有关键帧效果
     *
     * @return true or false
     */
    boolean hasKeyframeEffect();

    /**
     * 是否有人像效果
     *
     * @return true or false
     */
    boolean hasPortraitEffect();

    /**
     * 重建人脸贴纸
     */
    void rebuildFaceSticker();

    /**
     * 设置裁剪尺寸
     *
     * @param width  宽
     * @param height 高
     */
    void setCuttedTailorSize(int width, int height);

    /**
     * 获取裁剪尺寸
     *
     * @return 裁剪尺寸
     */
    Size getCuttedTailorSize();

    /**
     * 获取原始效果列表
     *
     * @return 原始效果列表
     */
    List<BaseVideoClipEffect> getRawEffectList();

    /**
     * 添加原始效果
     *
     * @param rawEffect rawEffect
     */
    void appendRawEffect(BaseVideoClipEffect rawEffect);

    /**
     * 移除原始效果
     *
     * @param videoClipEffect 效果
     */
    void removeRawEffect(BaseVideoClipEffect videoClipEffect);

    /**
     * 获取片段的特效
     *
     * @param effectName 特效名称
     * @return 片段特效
     */
    BaseVideoClipEffect getEffect(String effectName);

    /**
     * 添加特效
     *
     * @param videoClipEffect videoClipEffect
     */
    void appendEffect(BaseVideoClipEffect videoClipEffect);

    /**
     * 添加故事板特效
     *
     * @param videoClipEffect 特效
     */
    void appendStoryBoardFx(BaseVideoClipEffect videoClipEffect);

    /**
     * 获取原始特效
     *
     * @param effectName 特效名称
     * @return 片段特效
     */
    BaseVideoClipEffect getRawEffect(String effectName);

    /**
     * 根据类型获取原始特效
     *
     * @param type 特效类型
     * @return 片段特效
     */
    BaseVideoClipEffect getRawEffectByType(int type);

    /**
     * 设置默认背景
     *
     * @return 背景效果
     */
    BaseVideoClipEffect setDefaultSourceBackground();

    /**
     * 添加卡通效果
     *
     * @param cartoonEffect 卡通效果
     */
    void addCartoonEffect(BaseVideoClipEffect cartoonEffect);

    /**
     * 获取云端效果列表
     *
     * @return 云端效果列表
     */
    List<BaseCloudEffectInfo> getCloudEffectList();

    /**
     * 获取图片自动区域
     *
     * @return 图片自动区域
     */
    PhotoAutoRect getPhotoAutoRect();

    /**
     * 设置图片自动区域
     *
     * @param photoAutoRect 图片自动区域
     */
    void setPhotoAutoRect(PhotoAutoRect photoAutoRect);

    /**
     * 获取仅本地保存的数据
     *
     * @return 数据表
     */
    Map<String, String> getLocalOnlyMap();

    /**
     * 获取混合模式
     *
     * @return 混合模式
     */
    int getBlendingMode();

    /**
     * 设置混合模式
     *
     * @param blendingMode 混合模式
     */
    void setBlendingMode(int blendingMode);

    /**
     * 获取支持的最大速度
     *
     * @return 最大速度
     */
    float getMaxSupportSpeed();

    /**
     * 获取 transform 效果参数值
     *
     * @param effect    效果
     * @param paramName 参数名称
     * @return 参数值
     */
    float getTransFormFloatValue(BaseVideoClipEffect effect, String paramName);

    /**
     * 设置 transform 效果参数值
     *
     * @param effect    效果
     * @param paramName 参数名称
     * @param value     参数值
     */
    void setTransFormFloatValue(BaseVideoClipEffect effect, String paramName, float value);

    /**
     * 根据类型获取效果
     *
     * @param type 效果类型
     * @return 效果
     */
    BaseVideoClipEffect getEffectByType(int type);

    /**
     * 根据类型和时间获取效果
     *
     * @param type 效果类型
     * @param time 时间
     * @return 效果
     */
    BaseVideoClipEffect getEffectByType(int type, long time);

    /**
     * 根据类型获取效果列表
     *
     * @param type 效果类型
     * @return 效果列表
     */
    List<BaseVideoClipEffect> getEffectsByType(int type);

    /**
     * 在指定位置插入效果
     *
     * @param position 位置
     * @param effect   效果
     */
    void insertEffect(int position, BaseVideoClipEffect effect);

    /**
     * 替换片段文件
     */
    void replaceFile(String filePath, String srcFilePath, int fileType, boolean isImage,
        long trimIn, long trimOut, int width, int height, String tag, boolean keepEffects);

    /**
     * 添加效果
     *
     * @param effectName 效果名称
     * @return 效果实例
     */
    BaseVideoClipEffect appendEffect(String effectName, int effectType, long inPoint, long outPoint,
        int effectMode, boolean isBuiltin, int panValue, int scanValue);


    /**
     * 获取指定索引的效果
     *
     * @param index 效果索引
     * @return 效果
     */
    BaseVideoClipEffect getEffect(int index);

    /**
     * 获取效果列表
     *
     * @return 效果列表
     */
    List<BaseVideoClipEffect> getEffectList();

    /**
     * 移除指定索引的效果
     *
     * @param index 效果索引
     */
    void removeEffect(int index);

    /**
     * 移除效果
     *
     * @param effect 效果
     */
    void removeEffect(BaseVideoClipEffect effect);

    /**
     * 移除所有效果
     */
    void removeAllEffect();

    /**
     * 清除效果
     */
    void clearEffects();

    /**
     * 清除效果渲染缓存
     *
     * @param type 类型
     * @return true or false
     */
    boolean clearEffectRendererCache(int type);

    /**
     * 片段 transform 是否改变
     *
     * @return true or false
     */
    boolean isClipTransformChanged();

    /**
     * 获取片段类型
     *
     * @return 片段类型
     */
    int getClipType();

    /**
     * 移除 transform 效果
     */
    void removeTransformEffect();

    /**
     * 设置 transform 效果值
     */
    void setTransformEffectValue(float panX, float scanY, float windowLength, float windowHeight);

    /**
     * 插入效果
     *
     * @param effectResName 效果名称
     * @return 效果实例
     */
    BaseVideoClipEffect insertEffect(String effectResName, int effectType, long inPoint,
        long outPoint, int effectMode, boolean isBuiltin, int panValue, int scanValue, int position);

    /**
     * 添加关键帧效果
     *
     * @param effect 效果
     */
    void addKeyframeEffect(BaseVideoClipEffect effect, int type, int index);

    /**
     * 添加关键帧
     *
     * @param keyFrameInfo 关键帧信息
     */
    void addKeyFrame(BaseKeyFrameInfo keyFrameInfo);

    /**
     * 获取关键帧列表
     *
     * @return 关键帧列表
     */
    @Override
    List<BaseKeyFrameInfo> getKeyFrameList();

    /**
     * 移除所有关键帧
     */
    void removeAllKeyFrame();

    /**
     * 获取 AI 字幕 ID
     *
     * @return AI 字幕 ID
     */
    long getAICaptionId();

    /**
     * 设置 AI 字幕 ID
     *
     * @param captionId AI 字幕 ID
     */
    void setAICaptionId(long captionId);

    /**
     * 获取画中画吸附点
     *
     * @return 吸附点
     */
    PointF getPipAdsorbPointF();

    /**
     * 设置画中画吸附点
     *
     * @param pointF 吸附点
     */
    void setPipAdsorbPointF(PointF pointF);

    /**
     * 获取画中画初始点列表
     *
     * @return 初始点列表
     */
    List<PointF> getPipInitPointFList();

    /**
     * 设置画中画初始点列表
     *
     * @param pointFList 初始点列表
     */
    void setPipInitPointFList(List<PointF> pointFList);

}
