package com.coloros.videoeditor.engine.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Size;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.AudioFromVideoData;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IHardwareErrorListener;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITimelineCompileListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFrameRetriever;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象编辑引擎基类.
 * 本类包含了编辑引擎需要完成的抽象接口，如切换引擎有需求，直接继承EditorEngine实现类似
 * 的功能即可.
 *
 */
public abstract class EditorEngine {

    /**
     * These fields have no locking; the listener lists are plain ArrayLists shared by every add,
     * remove and notify call below.
     */
    protected boolean ready = false;

    protected String key;

    /**
     * Each add method for these lists checks contains() first, so a listener registered twice is
     * kept once and a single remove() drops it. Both contains and remove match by the listener's
     * equals.
     */
    protected List<IVideoPlayerListener> videoPlayerListeners = new ArrayList<IVideoPlayerListener>();

    protected List<ITimelineCompileListener> timelineCompileListeners = new ArrayList<ITimelineCompileListener>();

    protected List<IStreamingEngineListener> streamingEngineListeners = new ArrayList<IStreamingEngineListener>();

    protected List<ISeekingListener> seekingListeners = new ArrayList<ISeekingListener>();
    protected boolean needSeekCallback = true;

    protected List<ITimelineChangedListener> timelineChangedListeners =
            new ArrayList<ITimelineChangedListener>();

    protected List<IHardwareErrorListener> hardwareErrorListeners = new ArrayList<IHardwareErrorListener>();

    protected List<IImageGrabListener> imageGrabListeners = new ArrayList<IImageGrabListener>();

    /**
     * 视频输出帧率.
     */
    protected int frameRate = 30;

    /**
     * 视频输出宽.
     */
    protected int width = 1920;

    /**
     * 视频输出高.
     */
    protected int height = 1080;

    public EditorEngine() {
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 添加播放监听器.
     *
     * @param listener VideoPlayer监听器实现类
     * @see IVideoPlayerListener
     */
    public void addVideoPlayerListener(IVideoPlayerListener listener) {
        if (!videoPlayerListeners.contains(listener)) {
            videoPlayerListeners.add(listener);
        }
    }

    /**
     * 移除播放监听器.
     *
     * @param listener VideoPlayer监听器实现类
     * @see IVideoPlayerListener
     */
    public void removeVideoPlayerListener(IVideoPlayerListener listener) {
        Debugger.logDebug("EditorEngine", "removeVideoPlayerListener");
        videoPlayerListeners.remove(listener);
    }

    /**
     * 添加TimelineCompile监听器.
     *
     * @param listener TimelineCompile监听器实现类
     * @see ITimelineCompileListener
     */
    public void addTimelineCompileListener(ITimelineCompileListener listener) {
        if (!timelineCompileListeners.contains(listener)) {
            timelineCompileListeners.add(listener);
        }
    }

    /**
     * 移除TimelineCompile监听器.
     *
     * @param listener TimelineCompile监听器实现类
     * @see ITimelineCompileListener
     */
    public void removeTimelineCompileListener(ITimelineCompileListener listener) {
        timelineCompileListeners.remove(listener);
    }

    /**
     * 添加Streaming监听器.
     *
     * @param listener Streaming监听器实现类
     * @see IStreamingEngineListener
     */
    public void addStreamingEngineListener(IStreamingEngineListener listener) {
        if (!streamingEngineListeners.contains(listener)) {
            streamingEngineListeners.add(listener);
        }
    }

    /**
     * 移除Streaming监听器.
     *
     * @param listener Streaming监听器实现类
     */
    public void removeStreamingEngineListener(IStreamingEngineListener listener) {
        streamingEngineListeners.remove(listener);
    }

    /**
     * 添加拖动监听器.
     *
     * @param listener seeking监听器实现类
     * @see ISeekingListener
     */
    public void addSeekingListener(ISeekingListener listener) {
        if (!seekingListeners.contains(listener)) {
            seekingListeners.add(listener);
        }
    }

    /**
     * Whether seeking listeners are told of seek positions.
     */
    public void setNeedSeekCallback(boolean needSeekCallback) {
        this.needSeekCallback = needSeekCallback;
    }

    /**
     * 添加时间轴改变监听器.
     *
     * @param listener timeline改变监听器实现类
     * @see ITimelineChangedListener
     */
    public void addTimelineChangedListener(ITimelineChangedListener listener) {
        // Unlike the other add methods, this one has no duplicate check. Adding the same listener
        // twice makes notifyTimelineChanged call it twice, and one remove() drops only one copy.
        timelineChangedListeners.add(listener);
    }

    /**
     * Lets callers check before addTimelineChangedListener, which would otherwise store a second
     * copy.
     */
    public boolean hasTimelineChangedListener(ITimelineChangedListener listener) {
        return timelineChangedListeners.contains(listener);
    }

    /**
     * 移除时间轴改变监听器.
     *
     * @param listener timeline改变监听器实现类
     * @see ITimelineChangedListener
     */
    public void removeTimelineChangedListener(ITimelineChangedListener listener) {
        timelineChangedListeners.remove(listener);
    }

    /**
     * Iterates the live list with for-each, so a listener that adds or removes a timeline listener
     * inside onTimelineChanged triggers ConcurrentModificationException. With no listeners,
     * nothing is called.
     */
    public void notifyTimelineChanged(boolean needUpdateView) {
        for (ITimelineChangedListener listener : timelineChangedListeners) {
            // getTimeline() is evaluated again for each listener, so every listener receives the
            // timeline current at its own turn.
            listener.onTimelineChanged(getTimeline(), needUpdateView);
        }
    }

    /**
     * 添加硬件错误监听器.
     *
     * @param listener HardwareError监听器实现类
     * @see IHardwareErrorListener
     */
    public void addHardwareErrorListener(IHardwareErrorListener listener) {
        if (!hardwareErrorListeners.contains(listener)) {
            hardwareErrorListeners.add(listener);
        }
    }

    /**
     * 移除硬件错误监听器.
     *
     * @param listener HardwareError监听器实现类
     * @see IHardwareErrorListener
     */
    public void removeHardwareErrorListener(IHardwareErrorListener listener) {
        hardwareErrorListeners.remove(listener);
    }

    public void addImageGrabListener(IImageGrabListener listener) {
        if (!imageGrabListeners.contains(listener)) {
            imageGrabListeners.add(listener);
        }
    }

    public void removeImageGrabListener(IImageGrabListener listener) {
        imageGrabListeners.remove(listener);
    }

    /**
     * Argument order is frame rate, then width, then height. Nothing is range-checked, so zero or
     * negative values are stored as given. Until this is called, the values are 30 fps and
     * 1920x1080.
     */
    public void setVideoFormat(int frameRate, int videoWidth, int videoHeight) {
        width = videoWidth;
        height = videoHeight;
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /** The engine's picture size (its timeline resolution). */
    public Size getVideoResolution() {
        return new Size(width, height);
    }

    /** The playback position on the current timeline. */
    public long getTimelineCurrentPosition() {
        return getCurrentPosition();
    }

    public void seekTimeline(long position, int mode) {
        seekTo(position, mode);
    }

    /** Redraws the current frame after a clip of the timeline was changed in place. */
    public void refreshClip(int trackIndex, int clipIndex) {
        seekTo(getCurrentPosition(), 0);
    }

    /** Redraws the current frame when refresh is true. */
    public void setPreviewRefresh(boolean refresh) {
        if (refresh) {
            seekTo(getCurrentPosition(), 0);
        }
    }

    /** Width of the preview window, in view pixels. */
    public int getLiveWindowWidth() {
        View view = getPreviewView();
        return (view != null) ? view.getWidth() : getVideoWidth();
    }

    /** Height of the preview window, in view pixels. */
    public int getLiveWindowHeight() {
        View view = getPreviewView();
        return (view != null) ? view.getHeight() : getVideoHeight();
    }

    /** A preview-window point in the timeline's canonical space. */
    public PointF mapViewToCanonical(PointF point) {
        return unscalePoint(point);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reports false when setTimeline returns null or throws any Exception. The exception is logged
     * and not rethrown, so callers only ever see the boolean.
     */
    public boolean trySetTimeline(ITimeline timeline) {
        try {
            return setTimeline(timeline) != null;
        } catch (Exception e) {
            Debugger.logError("EditorEngine", "trySetTimeline failed, exception = " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolution order is the timeline's original size when both sides are positive, then the file
     * size of the first clip on video track 0, then 0x0.
     */
    public Size getVideoSize() {
        ITimeline timeline = getTimeline();
        if(timeline != null){
            Size size = timeline.getOriginalSize();
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                return size;
            }
        }

        // Reached when there is no original size or it has a zero or negative side. Once the track
        // count is positive, track 0 is used without a null check.
        if(timeline != null && timeline.getVideoTrackCount() > 0){
            IVideoTrack vt = timeline.getVideoTrack(0);
            if(vt.getClipCount()>0) {
                // getClip returns Object, so the cast below throws ClassCastException if track 0
                // holds anything other than an IVideoClip.
                Object clip = vt.getClip(0);
                if(clip !=null){
                    // The clip's size is written back without the positivity check above. A later
                    // call returns it from the first branch only if both sides are positive;
                    // otherwise this fallback runs again.
                    Size size = ((IVideoClip)clip).getFileVideoSize();
                    timeline.setOriginalSize(size);
                    return size;
                }
            }
        }

        // Returned for no timeline, no video track, an empty first track or a null first clip.
        // Callers get 0x0 rather than null in these cases.
        return new Size(0, 0);
    }

    /**
     * 初始化引擎.
     *
     * @param context 实例化Engine的上下文内容
     */
    public abstract void initialize(Context context);

    /**
     * 释放编辑引擎.
     */
    public abstract void destroy();

    /**
     * 绑定Context.
     *
     * @param context context
     */
    public abstract void bindContext(Context context);

    /**
     * 释放Context.
     *
     * @param context context
     */
    public abstract void releaseContext(Context context);

    /**
     * 设置预览的view宽高.
     *
     * @param width  宽
     * @param height 高
     */
    public abstract void setPreviewSize(int width, int height);

    /**
     * 切换引擎内部的Timeline.
     *
     * @param timeline 引擎内部Timeline
     */
    public abstract ITimeline setTimeline(ITimeline timeline);

    /**
     * getVideoSize and notifyTimelineChanged read getTimeline(), not this method.
     */
    public abstract ITimeline getCurrentTimeline();

    /**
     * Used by getVideoSize and by every timeline-changed notification. A null result makes
     * getVideoSize return 0x0 and is passed straight to listeners.
     */
    public abstract ITimeline getTimeline();

    public abstract ITimeline createTimeline(boolean compileBeforePlaying);

    /**
     * 应用Timeline.
     */
    public abstract ITimeline applyTimeline(ITimeline timeline, boolean compileBeforePlaying);

    public abstract List<AudioFromVideoData> extractAudio(long minTime,
                                                          long maxTime, int processLevel,
                                                          long sampleRate, String path,
                                                          List<IVideoClip> videoClips) throws Exception;

    /**
     * 播放视频.
     */
    public abstract void play();

    /**
     * 暂停播放视频.
     */
    public abstract void pause();

    public abstract Bitmap grabImage();

    /**
     * 停止播放视频.
     */
    public abstract void stop();

    /**
     * 查询当前是否正在播放视频.
     *
     * @return 是否正在播放视频
     */
    public abstract boolean isPlaying();

    /**
     * 查询当前播放时间.
     *
     * @return 当前播放时间
     */
    public abstract long getCurrentPosition();

    /**
     * 查看当前视频段时长.
     *
     * @return 当前视频段时长
     */
    public abstract long getDuration();

    /**
     * 根据编辑的Timeline，准备播放内容
     */
    public abstract void prepare();

    /**
     * 获取filter管理器.
     *
     * @return filter管理器
     */
    public abstract IVideoFilterManager getFilterManager();

    /**
     * 获取当前预览View.
     *
     * @return 当前预览View
     **/
    public abstract View getPreviewView();

    /**
     * 设置预览的View.
     *
     * @param videoView 预览View
     */
    public abstract void setPreviewView(View videoView);

    /**
     * 设置播放速度.
     *
     * @param speed 播放速度
     */
    public abstract void setSpeed(int speed);

    /**
     * 获取视频宽度.
     *
     * @return 视频宽度
     */
    public abstract int getVideoWidth();

    /**
     * 获取视频高度.
     *
     * @return 视频高度
     */
    public abstract int getVideoHeight();

    /**
     * 是否循环播放视频.
     *
     * @param looping true为循环播放
     */
    public abstract void setLooping(boolean looping);

    /**
     * 是否正在调整播放进度.
     *
     * @return true表示正在调整播放进度
     */
    public abstract boolean isSeeking();

    /**
     * 设置截取时间.
     *
     * @param startPos 截取开始时间
     * @param duration 截取时长
     */
    public abstract void setTrimRange(long startPos, long duration);

    /**
     * seek到某时间.
     *
     * @param ms   时间
     * @param mode seek模式
     */
    public abstract void seekTo(long ms, int mode);

    /**
     * 设置展示模式.
     *
     * @param displayMode 展示模式
     */
    public abstract void setDisplayMode(int displayMode);

    /**
     * 设置裁剪区间.
     *
     * @param cropWidth  宽
     * @param cropHeight 高
     */
    public abstract void setCropRegion(int cropWidth, int cropHeight);

    /**
     * 获取转向.
     *
     * @return 转向
     */
    public abstract int getRotation();

    /**
     * 是否硬件加速.
     *
     * @return true表示硬件加速
     */
    public abstract boolean isHardwareAccelerated();

    /**
     * 添加字幕.
     *
     * @param displayText  字幕文本
     * @param timeStart    字幕开始时间
     * @param timeDuration 字幕时长
     * @param imagePath    字幕模板路径
     * @param fontID       字体ID
     * @param textColor    字体颜色
     * @param backOpacity  背景透明度
     * @return 添加后更新的caption对象
     */
    public abstract BaseCaption addCaption(String displayText, long timeStart,
                                           long timeDuration, String imagePath,
                                           int fontID, long textColor,
                                           float backOpacity);

    /**
     * 添加字幕.
     *
     * @param displayText  字幕文本
     * @param timeStart    字幕开始时间
     * @param timeDuration 字幕时长
     * @param imagePath    字幕模板路径
     * @param fontPath     字体路径
     * @param textSize     字体大小
     * @param textColor    字体颜色
     * @param backOpacity  背景透明度
     * @return 添加后更新的caption对象
     */
    public abstract BaseCaption addStyledCaption(String displayText, long timeStart,
                                                 long timeDuration, String imagePath,
                                                 int textSize, long textColor,
                                                 float backOpacity, String fontPath, String colorPlotPath, String vtastSticker);

    /**
     * 获取当前时间节点上的字幕.
     *
     * @param time 指定时间轴时间
     * @return 当前时间点下的所有字幕
     */
    public abstract List<BaseCaption> getCaptionsAt(long time);

    /**
     * remove 选中的caption对象.
     *
     * @param clip 选中的caption对象
     */
    public abstract void removeCaption(BaseCaption clip);

    /**
     * 缩放点.
     *
     * @param point 点
     * @return 点
     */
    public abstract PointF scalePoint(PointF point);

    /**
     * 取消缩放点.
     *
     * @param p 点
     * @return 点
     */
    public abstract PointF unscalePoint(PointF p);

    /**
     * 限制点.
     *
     * @param p 点
     * @return 点
     */
    public abstract PointF clampPoint(PointF p);

    /**
     * 文件状态信息
     *
     * @param path 文件路径
     * @return 文件状态信息
     */
    public abstract IAVFileInfo getFileInfo(String path);

    /**
     * 加载Timeline.
     *
     * @param timeline 需要播放的timeline对象
     */
    public abstract void loadTimeline(ITimeline timeline, boolean compileBeforePlaying);

    public abstract void prepareTimeline(ITimeline timeline, boolean compileBeforePlaying,boolean needRefreshVideoView);

    /**
     * 播放片段.
     *
     * @param clip                 clip
     * @param startTimeInTrack     裁剪开始位置
     * @param endTimeInTrack       裁剪结束位置
     * @param iVideoPlayerListener iVideoPlayerListener
     */
    public abstract void playClip(final IVideoClip clip, final long startTimeInTrack,
                                  final long endTimeInTrack, IVideoPlayerListener iVideoPlayerListener);

    public abstract IVideoFrameRetriever createFrameRetriever(String path);

    /**
     * 选择轨道.
     *
     * @param trackIndex 轨道索引.
     */
    public abstract void selectTracks(int[] trackIndex);

    public abstract void setAudioEnabled(boolean enabled,int streamCount);

    /**
     * 视频导出.
     *
     * @param startTime 开始时间
     * @param duration  时长
     * @param width     宽
     * @param filePath  路径
     * @param frameRate 帧率
     * @return 是否成功
     */
    public abstract boolean exportVideo(long startTime,long duration, int width,String filePath,int frameRate);

    /**
     * Called from notifyTimelineChanged with the value of getTimeline() at that moment and the
     * needUpdateView flag passed through unchanged.
     */
    public interface ITimelineChangedListener {
        void onTimelineChanged(ITimeline timeline, boolean needUpdateView);
    }
}
