/*
 * Turns a parsed project description (a TimeLine read from JSON with Gson) into an editing-engine
 * ITimeline and reports one overall result. convertVideoData fills the video tracks and clips
 * itself. Then speed, audio, fx, filter, caption and three watermark converters are each set up by
 * runConverter and registered in converterResultMap. Every converter callback goes to
 * onCheckConvertResult, which posts a check and reports to OnApplyAllResourceFinish once all
 * entries are complete, or at once for error code 3. Context, engine, managers and project JSON
 * must be set before convert; the two adjust methods later push a changed ITimeline into the
 * registered converters.
 */
package com.coloros.videoeditor.editor.convert;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor.convert.data.VideoInfo;
import com.coloros.videoeditor.editor.convert.manager.PackageInstallManager;
import com.coloros.videoeditor.editor.convert.typeadapter.CaptionStyleItemBeanAdapter;
import com.coloros.videoeditor.editor.convert.typeadapter.VideoClipAdapter;
import com.coloros.videoeditor.editor.convert.typeadapter.VideoTrackAdapter;
import com.coloros.videoeditor.editor.convert.utils.ConvertUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.TimeLine;
import com.pribelio.requestconverter.data.VideoAspectRatio;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.Volume;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.clip.VideoClip;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;
import com.pribelio.requestconverter.data.networkdata.TemplateResponseBean;
import com.pribelio.requestconverter.data.track.VideoTrack;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TimeLine数据对ITimeline数据的转换
 */
public class Converter {
    private static final String TAG = "Converter";

    /* 是否AI编辑 */
    private boolean isAiEditor = false;
    /* Gson实例 */
    private Gson gson = null;
    /* 水印转换器 */
    private WatermarkConverter watermarkConverter = null;
    /* 可调节间距的水印转换器 */
    private WatermarkWithMarginConverter watermarkWithMarginConverter = null;
    /* 水印图标转换器 */
    private WatermarkIconConverter watermarkIconConverter = null;
    /* 视频宽度的缩放比 */
    private double widthRate = 1.0;
    /* 视频高度的缩放比 */
    private double heightRate = 1.0;
    /**
     * Used to read media info and video ids from content URIs, and handed to every sub-converter
     * in setup.
     */
    private Context context = null;
    // TimeLine(原数据)的Clip在clipIds中的索引Map
    private Map<Clip, Integer> clipIndexMap = new HashMap();
    // TimeLine(原数据)的宽度。为了给视频缩放的比例而存的值
    private int orgTimelineWidth = 1080;
    // TimeLine(原数据)的高度。为了给视频缩放的比例而存的值
    private int orgTimelineHeight = 1920;
    // ITimeline数据的原始时长。为了判断时长是否变化而存的值
    private long timelineDuration = 0;
    /**
     * Distinct video ids of valid clips, in track then clip order, filled by addClipId and emptied
     * by every reset.
     */
    private List<Integer> clipIds = new ArrayList();
    /**
     * Parsed project; null until setTimeLine runs, and while it is null convertInternal reports
     * failure code 2 at once.
     */
    private TimeLine timeLine;
    /**
     * Recreated by setAssetManager, reset by every reset, and handed to every sub-converter in
     * setup; stays null while no asset manager is set.
     */
    private PackageInstallManager<? extends Clip> packageInstallManager = null;
    // Converter和对应的ResultItem的Map.
    private Map<BaseConverter, ResultItem> converterResultMap = new ConcurrentHashMap();
    /**
     * convertVideoData returns null when this is unset, so convertInternal then fails with code 2.
     */
    private EditorEngine editorEngine;
    /**
     * Dereferenced without a null check whenever a clip carries a VideoTransform, so it must be
     * set before converting such a project.
     */
    private IEffectManager effectManager = null;
    // 是否已经通知了ITimeline的转换结果
    private boolean isResultNotified = false;
    /**
     * Replaced on each convertInternal call; failures reported from forEachClip use whatever value
     * it holds then, which may still be null.
     */
    private OnApplyAllResourceFinish applyFinishListener;
    private IAssetManager mAssetManager = null;
    /**
     * Written by setITimeline and directly by both adjust methods; only setITimeline also
     * refreshes timelineDuration.
     */
    private volatile ITimeline iTimeline;
    private boolean isAspectAdjusting = false;

    /**
     * Only parseTimeLine uses this Gson instance, and only to read JSON, so the custom adapters
     * for tracks, clips and caption styles are what matter here.
     */
    public Converter() {
        gson = new GsonBuilder()
                .registerTypeAdapter(VideoTrack.class, new VideoTrackAdapter())
                .registerTypeAdapter(VideoClip.class, new VideoClipAdapter())
                .registerTypeAdapter(CaptionStyleItemBean.class, new CaptionStyleItemBeanAdapter())
                .serializeNulls()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();
    }

    /**
     * 设置是否AI编辑
     */
    public void setAiEditor(boolean isAiEditor) {
        // Read by convertVideoData for the output size, the pan-and-scan value and the image
        // motion mode.
        this.isAiEditor = isAiEditor;
    }

    /**
     * 设置context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 从工程json中获取clipId
     *
     * @param templateJsonPath 工程json字符串
     */
    public List<Integer> getClipIdsFromJson(String templateJsonPath) {
        // Cleared first because addClipId skips ids already present, so ids left from an earlier
        // project would hide clips of the new one.
        clipIds.clear();
        // A parse failure stores null, and forEachClip then reports code 2 through the current
        // listener instead of collecting anything.
        setTimeLineFromJson(templateJsonPath);
        // The returned list is the field itself, so a later reset or another call here empties and
        // refills the list the caller holds.
        return collectClipIds();
    }

    /**
     * 设置EditorEngine.
     */
    public void setEditorEngine(EditorEngine engine) {
        editorEngine = engine;
    }

    /**
     * 设置IAssetManager.
     */
    public void setAssetManager(IAssetManager manager) {
        mAssetManager = manager;
        // The old manager is reset before it is dropped, so converters set up later never receive
        // it.
        if (packageInstallManager != null) {
            packageInstallManager.reset();
            packageInstallManager = null;
        }
        // A null manager leaves packageInstallManager null, and null is what runConverter then
        // passes to each converter.
        if (manager != null) {
            packageInstallManager = new PackageInstallManager<>(manager);
        }
    }

    /**
     * 设置IEffectManager
     */
    public void setEffectManager(IEffectManager manager) {
        effectManager = manager;
    }

    /**
     * 获取ITimeline对象.
     */
    public ITimeline getITimeline() {
        return iTimeline;
    }

    /**
     * 设置ITimeline对象
     */
    public void setITimeline(ITimeline timeline) {
        // This setter updates the duration baseline; the two adjust methods assign the field
        // directly.
        iTimeline = timeline;
        // A null timeline keeps the previous duration baseline unchanged.
        if (iTimeline != null) {
            timelineDuration = iTimeline.getDuration();
        }
    }

    /**
     * 把TimeLine的工程json转为TimeLine对象
     *
     * @param templateJsonPath 工程json字符串
     */
    public TimeLine parseTimeLine(String templateJsonPath) {
        TimeLine timeLine = null;
        try {
            // The argument holds the JSON text itself, not a file path; any parse or adapter
            // exception is printed and null is returned.
            timeLine = gson.fromJson(templateJsonPath, TimeLine.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return timeLine;
    }

    /**
     * 把TimeLine的数据转存到ITimeline
     *
     * @param timeline 指定要转换的ITimeline数据,并设为当前ITimeline数据
     * @param callBack 结果回调
     */
    public void convert(final ITimeline timeline, final OnApplyAllResourceFinish callBack) {
        // subscribeOn the Android main thread makes convertInternal run there at subscription; the
        // outcome reaches callBack through onCheckConvertResult, not through this Single.
        Single.create(new SingleOnSubscribe<Void>() {
            @Override
            public void subscribe(SingleEmitter<Void> emitter) throws Exception {
                convertInternal(timeline, callBack);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onResult((Void) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        Debugger.logError(TAG, "convert, onSubscribe");
                    }

                    public void onResult(Void result) {
                        Debugger.logError(TAG, "convert, onSuccess");
                        // 转换成功的话，会在异步回调onCheckConvertResult()回调成功。
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by convertInternal ends up here and is only logged;
                        // this observer never calls callBack itself.
                        Debugger.logError(TAG, "convert, onError");
                    }
                });
    }

    /**
     * 获取TimeLine的输出Path.
     */
    public String getOutputPath() {
        // Null when no project is loaded.
        String outputPath = null;
        if (timeLine != null) {
            outputPath = timeLine.getOutputPath();
        }
        return outputPath;
    }

    /**
     * 获取TimeLine的AddOutputTimeInOutputFileName.
     */
    public boolean isAddOutputTimeInOutputFileName() {
        // False when no project is loaded.
        boolean ret = false;
        if (timeLine != null) {
            ret = timeLine.isAddOutputTimeInOutputFileName();
        }
        return ret;
    }

    /**
     * 获取TimeLine的LastModifiedTimeInMillis.
     */
    public Long getLastModifiedTimeInMillis() {
        // Null when no project is loaded.
        Long lastModifiedTimeInMillis = null;
        if (timeLine != null) {
            lastModifiedTimeInMillis = timeLine.getLastModifiedTimeInMillis();
        }
        return lastModifiedTimeInMillis;
    }

    /**
     * 把TimeLine的数据转存到ITimeline
     *
     * @param timeline 指定要转换的ITimeline数据,并设为当前ITimeline数据
     * @param callBack 结果回调
     */
    public void convertInternal(ITimeline timeline, OnApplyAllResourceFinish callBack) {
        // Stored first so every failure path below and every sub-converter callback report to this
        // callback.
        applyFinishListener = callBack;

        // With no converter passed, no map entry changes; if the map is empty the posted check
        // sees every task finished and reports failure with a null timeline.
        if (timeLine == null) {
            Debugger.logError(TAG, "convert, mTimeLine is null");
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        Debugger.logError(TAG, "convert. before convertVideoData. mITimeline:" + iTimeline);
        // convertVideoData either fills the given timeline or creates a new one; setITimeline then
        // records its duration as the baseline for doTimelineDurationAdjust.
        setITimeline(convertVideoData(timeline));
        if (iTimeline == null) {
            Debugger.logError(TAG, "convert, mITimeline is null");
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        /* 转换各个数据 */
        convertSpeedData(iTimeline);
        convertAudioData(iTimeline);
        convertFxData(iTimeline);
        convertFilterData(iTimeline);
        convertCaptionData(iTimeline);
        convertWatermarkData(iTimeline);
        convertWatermarkWithMarginData(iTimeline);
        convertWatermarkIconData(iTimeline);
    }

    /**
     * 视频比例调节同步timeline至模板转换类，以及其子类
     *
     * @param timeline 当前编辑的iTimeline
     */
    public boolean doAspectRatioAdjust(ITimeline timeline) {
        iTimeline = timeline;
        if (iTimeline == null) {
            Debugger.logError(TAG, "doAspectRatioAdjust mITimeline == null");
            // A null timeline reports code 2 through the listener of the last convert call.
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return false;
        }
        // reset(false) keeps the converters registered, so updateConvertersTimeline below can
        // still reach them, while their state and the clip ids are cleared.
        reset(false);
        // Cleared so that callbacks from the re-run watermark work can report a result again.
        isResultNotified = false;
        // 更新Converter数据
        updateConvertersTimeline(iTimeline);
        double newTimelineWidth = iTimeline.getWidth();
        double newTimelineHeight = iTimeline.getHeight();
        // Floating-point ratios of new size to the size computed from the first clip; for example
        // 1080x1920 adjusted to 720x1280 gives 0.666… for both rates.
        widthRate = newTimelineWidth / orgTimelineWidth;
        heightRate = newTimelineHeight / orgTimelineHeight;
        Debugger.logDebug(TAG, "doAspectRatioAdjust width:" + newTimelineWidth +
                " height:" +
                newTimelineHeight +
                " mOrgTimeLineWidth:" + orgTimelineWidth + " mOrgTimeLineHeight:" + orgTimelineHeight +
                " mTargetToOrgRateOfWidth:" + widthRate + " mTargetToOrgRateOfHeight:" + heightRate);
        // The plain watermark converter gets its new scales before release; the margin converter
        // gets them after release; the icon converter is not released but told to adjust its
        // aspect ratio.
        if (watermarkConverter != null) {
            watermarkConverter.setWidthScale(widthRate);
            watermarkConverter.setHeightScale(heightRate);
            watermarkConverter.release();
        }

        if (watermarkWithMarginConverter != null) {
            watermarkWithMarginConverter.release();
            watermarkWithMarginConverter.setWidthScale(widthRate);
            watermarkWithMarginConverter.setHeightScale(heightRate);
        }

        if (watermarkIconConverter != null) {
            watermarkIconConverter.setWidthScale(widthRate);
            watermarkIconConverter.setHeightScale(heightRate);

            watermarkIconConverter.adjustAspectRatio();
        }
        isAspectAdjusting = false;
        return true;
    }

    /**
     * 视频时长调节同步timeline至模板转换类
     *
     * @param timeline 当前编辑的iTimeline
     */
    public boolean doTimelineDurationAdjust(ITimeline timeline) {
        // Assigned even when the duration turns out unchanged and false is returned.
        iTimeline = timeline;

        if (iTimeline == null) {
            Debugger.logError(TAG, "doTimelineDurationAdjust mITimeline == null");
            return false;
        }
        // The baseline comes from setITimeline, from the last reported result or from the previous
        // adjust; an equal duration, such as 10000000 before and after, changes nothing.
        if (timelineDuration == iTimeline.getDuration()) {
            Debugger.logDebug(TAG, "doTimelineDurationAdjust TimelineDuration:" + timelineDuration +
                    " not changed");
            return false;
        }

        // Converters receive the new timeline only when the duration has actually changed.
        updateConvertersTimeline(iTimeline);
        if (watermarkConverter != null) {
            watermarkConverter.adjustTimelineDuration();
        }

        if (watermarkWithMarginConverter != null) {
            watermarkWithMarginConverter.adjustTimelineDuration();
        }

        if (watermarkIconConverter != null) {
            watermarkIconConverter.adjustTimelineDuration();
        }
        // Moving the baseline makes a repeated call with the same timeline return false.
        timelineDuration = iTimeline.getDuration();
        return true;
    }

    /**
     * 刷新各个模板转换类持有的timeline
     *
     * @param timeline 当前编辑的iTimeline
     */
    private void updateConvertersTimeline(ITimeline timeline) {
        // A null timeline is ignored and each converter keeps the timeline it had.
        if (timeline == null) {
            return;
        }
        // Only converters registered by runConverter since the last resetAll are reached.
        for (BaseConverter converter : converterResultMap.keySet()) {
            if (converter != null) {
                converter.setTimeline(timeline);
            }
        }
    }

    /**
     * 重置.
     */
    public void resetAll() {
        // Besides the per-run data, this drops all registered converters and clears the notified
        // flag, so the next convert starts from an empty result map.
        reset(true);
    }

    // 重置TimeLine转ITimeline类的中间数据,resetAll为true时还重置通知状态和转换器列表
    protected void reset(boolean resetAll) {
        Debugger.logDebug(TAG, "reset resetAll:" + resetAll);

        // Empties the same list that collectClipIds returned earlier.
        clipIds.clear();
        // Converters are reset but stay registered unless resetAll is true.
        for (BaseConverter converter : converterResultMap.keySet()) {
            if (converter != null) {
                converter.reset();
            }
        }
        clipIndexMap.clear();
        // After a reported result only reset(false) runs, so isResultNotified stays true; a later
        // convert can only report its result after resetAll or doAspectRatioAdjust clears the
        // flag.
        if (resetAll) {
            isResultNotified = false;
            converterResultMap.clear();
        }
        if (packageInstallManager != null) {
            packageInstallManager.reset();
        }
    }

    /**
     * 解析和设置TimeLine. 并把TimeLine的工程json转为TimeLine对象
     *
     * @param templateJsonPath 工程json字符串
     */
    protected void setTimeLineFromJson(String templateJsonPath) {
        // A parse failure stores null and so replaces any previously loaded project.
        TimeLine timeLine = parseTimeLine(templateJsonPath);
        setTimeLine(timeLine);
    }

    /**
     * 设置模板数据
     *
     * @param timeLine 模板数据
     */
    protected void setTimeLine(TimeLine timeLine) {
        Debugger.logDebug(TAG, "setTimeLine: mTimeLine:" + JsonUtil.toJson(timeLine));
        this.timeLine = timeLine;
    }

    /**
     * 收集所有的clipId
     */
    protected List<Integer> collectClipIds() {
        // Only clips whose resource exists and is valid reach addClipId; structural problems are
        // reported as code 2 inside forEachClip.
        iterateValidClips(timeLine);
        return clipIds;
    }

    /**
     * TimeLine数据对ITimeline数据的转换
     */
    private ITimeline convertVideoData(ITimeline timeline) {
        // Either the caller's timeline is reused, with its existing tracks and clips refilled by
        // index, or a new one is created below.
        ITimeline outITimeline = timeline;
        List<VideoTrack> videoTracks = timeLine.getVideoTrackList();
        // No tracks means nothing to convert, and convertInternal turns the null into failure code
        // 2.
        if (videoTracks == null || videoTracks.isEmpty()) {
            return null;
        }
        int videoTrackCount = videoTracks.size();

        if (editorEngine == null) {
            return null;
        }
        // With no timeline given, the engine creates one; otherwise the given one is set on the
        // engine before it is filled.
        if (timeline == null) {
            Debugger.logDebug(TAG, "convertVideoData to createTimeline");
            outITimeline = editorEngine.createTimeline(true);
            if (outITimeline == null) {
                return null;
            }
        } else {
            editorEngine.trySetTimeline(timeline);
        }

        // A project width or height of 0 or less means the size is taken from the first clip
        // below.
        VideoAspectRatio videoAspectRatio = timeLine.getVideoAspectRatio();
        int timeLineWidth = timeLine.getWidth();
        int timeLineHeight = timeLine.getHeight();
        Uri uri = null;
        // 已转换的轨道数，作为ITimeline中的轨道索引
        int convertedTrackCount = 0;

        // Null tracks are skipped without using up an ITimeline track slot; for tracks [null, A,
        // B], A fills ITimeline track 0, the main track, and B fills track 1.
        for (int videoTrackIndex = 0; videoTrackIndex < videoTrackCount; videoTrackIndex++) {
            VideoTrack videoTrack = videoTracks.get(videoTrackIndex);
            if (videoTrack == null) {
                continue;
            }
            List<VideoClip> videoClips = videoTrack.getVideoClipList();
            if (videoClips == null || videoClips.isEmpty()) {
                // If the first non-null track has no clips, the whole conversion fails; empty
                // tracks after a filled one are skipped.
                if (convertedTrackCount == 0) {
                    return null;
                } else {
                    continue;
                }
            }
            // An existing track at this index is reused; a new one is appended only when the index
            // is past the last track.
            IVideoTrack iVideoTrack = outITimeline.getVideoTrack(convertedTrackCount);
            if (iVideoTrack == null) {
                iVideoTrack = outITimeline.appendVideoTrack();
            }
            // Only the first converted track counts as the main track, which selects the transform
            // path and the pan-and-scan flag below.
            boolean isMainTrack = convertedTrackCount == 0;
            int videoClipCount = videoClips.size();
            // 已添加的片段数，作为轨道中的片段索引
            int addedClipCount = 0;

            for (int videoClipIndex = 0; videoClipIndex < videoClipCount; videoClipIndex++) {
                VideoClip videoClip = videoClips.get(videoClipIndex);
                if (videoClip == null) {
                    continue;
                }
                Resource resource = videoClip.getResource();
                // Only resources of type VIDEO or IMAGE that report valid pass this check.
                if (!isValidResource(resource, Resource.ResourceType.VIDEO)
                        && !isValidResource(resource, Resource.ResourceType.IMAGE)) {
                    continue;
                }
                // True only for the first clip actually added to the main track; if earlier clips
                // were skipped, the next one that passes takes this role.
                boolean isFirstClip = convertedTrackCount == 0 && addedClipCount == 0;
                // Project values of 0 or less are replaced from the media info below; for example
                // a width of 0 with 1920-wide media gives 1920.
                int videoWidth = videoClip.getWidth();
                int videoHeight = videoClip.getHeight();
                // Only MEDIA_STORE resources are added; a valid resource with any other access
                // type adds nothing and does not advance addedClipCount.
                if (resource.getAccessType() == Resource.AccessType.MEDIA_STORE) {
                    try {
                        uri = Uri.parse(resource.getMediaStoreUri());

                        VideoInfo videoInfo = ConvertUtils.getVideoInfo(context, uri, true, null);
                        if (videoInfo != null) {
                            if (videoWidth <= 0) {
                                videoWidth = videoInfo.getWidth();
                            }
                            if (videoHeight <= 0) {
                                videoHeight = videoInfo.getHeight();
                            }
                        }
                    } catch (Exception e) {
                        // A failure on the first main-track clip aborts the whole conversion; on
                        // any later clip only that clip is skipped.
                        Debugger.logDebug(TAG,
                                "convertVideoData video uri " + uri + " is invalid e:" + e.getMessage());
                        // 主轨道首个有效资源获取失败时才返回
                        if (isFirstClip) {
                            return null;
                        }
                        continue;
                    }
                    // 根据首个有效资源计算时间线宽高和拉伸填充背景
                    if (isFirstClip) {
                        // The project size is overridden only when width or height is 0 or less; a
                        // 1920x1080 clip recorded at 90 degrees gives a 1080x1920 timeline.
                        if (timeLineWidth <= 0 || timeLineHeight <= 0) {
                            float recordVideoRotationInDegrees = videoClip.getRecordVideoRotation();
                            // Only exactly 90 or 270 swap the sides; any other value, such as -90,
                            // keeps width and height as they are.
                            if (Float.compare(recordVideoRotationInDegrees, 90) == 0 || Float.compare(recordVideoRotationInDegrees, 270) == 0) {
                                timeLineWidth = videoHeight;
                                timeLineHeight = videoWidth;
                            } else {
                                timeLineWidth = videoWidth;
                                timeLineHeight = videoHeight;
                            }
                        }
                        // A movie template is one whose detail reports getIsMovie() == 1; a
                        // missing resource or detail counts as not a movie.
                        Resource<TemplateResponseBean.TemplateListBean> templateResource = timeLine.getTemplateResource();
                        TemplateResponseBean.TemplateListBean templateListBean = null;
                        boolean isMovieTemplate = false;
                        if (templateResource != null && templateResource.getDetail() != null) {
                            templateListBean = templateResource.getDetail();
                            isMovieTemplate = templateListBean != null &&
                                    templateListBean.getIsMovie() == 1;
                            Debugger.logDebug(TAG, "convertVideoData templateListBean:" + templateListBean);
                        } else {
                            Debugger.logDebug(TAG, "convertVideoData templateListBeanResource == null or it's detail is null.");
                        }
                        // The computed size becomes both the timeline video size and the engine
                        // video format, which keeps the engine's current frame rate.
                        Size size = ConvertUtils.calculateOutputSize(timeLineWidth, timeLineHeight,
                                isAiEditor, isMovieTemplate, videoAspectRatio);
                        Debugger.logDebug(TAG, "convertVideoData isFirstClip. timeLineWidth:" +
                                timeLineWidth +
                                " timeLineHeight:" + timeLineHeight +
                                " mIsAiEditor:" + isAiEditor + " isMovieTemplate:" + isMovieTemplate + " size:" + size + " videoAspectRatio:" + videoAspectRatio
                                + "\nmEditorEngine:" + editorEngine + " iTimeline:" + outITimeline);
                        // The pre-output size is kept as the denominator of the rates that
                        // doAspectRatioAdjust computes.
                        orgTimelineWidth = timeLineWidth;
                        orgTimelineHeight = timeLineHeight;
                        timeLineWidth = size.getWidth();
                        timeLineHeight = size.getHeight();
                        outITimeline.setVideoSize(timeLineWidth, timeLineHeight);
                        editorEngine.setVideoFormat(editorEngine.getFrameRate(), timeLineWidth, timeLineHeight);
                    }

                    String filePath = resource.getTargetFilePath();
                    // A clip already in this slot is reused only when it is of the concrete engine
                    // clip class checked next; otherwise a new clip is added.
                    IClip outputClip = iVideoTrack.getClip(addedClipCount);
                    boolean isMeicamClip = outputClip instanceof MeicamVideoClip;
                    IVideoClip outputVideoClip = null;

                    // addVideoClip gets 0 for video resources and 1 for images, and images use a
                    // fixed end time instead of the clip's end time in the file.
                    if (!isMeicamClip) {
                        switch (resource.getResourceType()) {
                            case VIDEO:
                                outputVideoClip = iVideoTrack.addVideoClip(filePath, filePath
                                        , 0,
                                        false, videoClip.getStartTimeInFile(),
                                        videoClip.getEndTimeInFile(), videoWidth, videoHeight,
                                        filePath, videoClip.getStartTimeInTimeLine());
                                break;
                            case IMAGE:
                                outputVideoClip = iVideoTrack.addVideoClip(filePath, filePath
                                        , 1, false,
                                        videoClip.getStartTimeInFile(), 3000000L, videoWidth, videoHeight,
                                        filePath, videoClip.getStartTimeInTimeLine());
                                break;
                        }
                        // A failed add skips the clip without advancing addedClipCount, so the
                        // next clip tries the same slot.
                        if (outputVideoClip == null) {
                            continue;
                        }
                    } else {
                        // 复用轨道中已有的MeicamVideoClip，只更新时间参数
                        outputVideoClip = (IVideoClip) outputClip;
                        ((MeicamVideoClip) outputClip).setInPoint(videoClip.getStartTimeInTimeLine());
                        ((MeicamVideoClip) outputClip).setTrimIn(videoClip.getStartTimeInFile());
                        ((MeicamVideoClip) outputClip).setTrimOut(videoClip.getEndTimeInFile());
                    }

                    // 添加默认效果
                    if (outputVideoClip.getVideoType() == 0) {
                        // Applied to reused clips as well; the second value depends on the AI flag
                        // and the third on whether this is the main track.
                        outputVideoClip.setPanAndScan(0f, isAiEditor ? 1f : 0f, isMainTrack);
                    }
                    if (outputVideoClip.getVideoType() == 1) {
                        // Motion mode is 2 in AI editing and 0 otherwise.
                        outputVideoClip.setImageMotionMode(isAiEditor ? 2 : 0);
                    }
                    // 转换音量
                    if (videoClip.getVolume() != null) {
                        // Left and right gains are applied separately as given in the project.
                        Volume volume = videoClip.getVolume();
                        outputVideoClip.setVolumeGain(volume.getLeftVolume(),
                                volume.getRightVolume());
                    }

                    // 视频特效转换，目前只支持变换二维
                    VideoTransform videoTransform = videoClip.getVideoTransform();
                    if (videoTransform != null) {
                        // Each flag decides which parameters are written, and the effect is
                        // attached only if at least one flag is set.
                        boolean validScale = ConvertUtils.hasScale(videoTransform);
                        boolean validRotation = ConvertUtils.hasRotation(videoTransform);
                        boolean validTranslation = ConvertUtils.hasTranslation(videoTransform);

                        // On the main track a new effect sized to the clip is marked main and
                        // attached as a storyboard fx; on other tracks the effect looked up by id
                        // is attached through appendEffect.
                        if (isMainTrack) {
                            BaseVideoClipEffect effect =
                                    effectManager.createEffect(outputVideoClip.getWidth(),
                                            outputVideoClip.getHeight(), videoClip.getDuration());
                            if (effect != null) {
                                effect.setIsMainEffect(true);
                                effect.setEffectType(1);
                                if (validScale) {
                                    effect.setLocalFloatValue("Scale X",
                                            videoTransform.getScale());
                                    effect.setLocalFloatValue("Scale Y",
                                            videoTransform.getScale());
                                }
                                if (validRotation) {
                                    effect.setLocalFloatValue("Rotation",
                                            videoTransform.getDegree());
                                }
                                if (validTranslation) {
                                    effect.setLocalFloatValue("Trans X",
                                            videoTransform.getTransX());
                                    effect.setLocalFloatValue("Trans Y",
                                            videoTransform.getTransY());
                                }
                                if (validScale || validRotation || validTranslation) {
                                    outputVideoClip.appendStoryBoardFx(effect);
                                }
                            }
                        } else {
                            BaseVideoClipEffect effect =
                                    effectManager.getEffectById("Transform 2D");
                            if (effect != null) {
                                if (validScale) {
                                    effect.setFloatValue("Scale X",
                                            videoTransform.getScale());
                                    effect.setFloatValue("Scale Y",
                                            videoTransform.getScale());
                                }
                                if (validRotation) {
                                    effect.setFloatValue("Rotation",
                                            videoTransform.getDegree());
                                }
                                if (validTranslation) {
                                    effect.setFloatValue("Trans X",
                                            videoTransform.getTransX());
                                    effect.setFloatValue("Trans Y",
                                            videoTransform.getTransY());
                                }
                                if (validScale || validRotation || validTranslation) {
                                    outputVideoClip.appendEffect(effect);
                                }
                            }
                        }
                    }
                    // Advancing only after a clip was added or reused keeps the slot index aligned
                    // with the clips actually present in the track.
                    addedClipCount++;
                }
            }
            // Advances for every track with a clip list, even if none of its clips were added, so
            // later tracks keep their positions.
            convertedTrackCount++;
        }
        return outITimeline;
    }

    /**
     * 判断当前资源是否有效
     *
     * @param resource     OCM资源
     * @param resourceType 期望的资源类型
     * @return true为合法的资源，false为非法资源
     */
    protected boolean isValidResource(Resource resource, Resource.ResourceType resourceType) {
        // All three must hold: the resource exists, has the expected type and reports itself
        // valid.
        return resource != null && resource.getResourceType() == resourceType && resource.isValid();
    }

    /**
     * 转换FX数据
     */
    private void convertFxData(ITimeline timeline) {
        Debugger.logDebug(TAG, "convertFxData iTimeline:" + timeline);
        runConverter(timeline, new FxConverter());
    }

    /**
     * 转换速度数据
     */
    private void convertSpeedData(ITimeline timeline) {
        Debugger.logDebug(TAG, "convertFilterData iTimeline:" + timeline);
        runConverter(timeline, new SpeedConvert());
    }

    /**
     * 转换Filter数据。
     */
    private void convertFilterData(ITimeline timeline) {
        Debugger.logDebug(TAG, "convertFilterData iTimeline:" + timeline);
        runConverter(timeline, new FilterConvert());
    }

    /**
     * 转换音乐数据
     */
    private void convertAudioData(final ITimeline timeline) {
        Debugger.logDebug(TAG, "convertAudioData iTimeline:" + timeline);
        runConverter(timeline, new AudioConverter());
    }

    /**
     * 转换字幕数据
     */
    private void convertCaptionData(final ITimeline timeline) {
        Debugger.logDebug(TAG, "convertCaptionData iTimeline:" + timeline);
        runConverter(timeline, new CaptionConverter());
    }

    // 转换水印数据
    private void convertWatermarkData(final ITimeline timeline) {
        Debugger.logDebug(TAG, "convertWatermarkData iTimeline:" + timeline);
        // Reports code 2 through the current listener and registers nothing.
        if (timeline == null) {
            Debugger.logDebug(TAG, "convertWatermarkData iTimeline == null");
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        // Created once and reused on later runs; the scales are refreshed on each run from the
        // current rates, which stay 1.0 until doAspectRatioAdjust changes them.
        if (watermarkConverter == null) {
            watermarkConverter = new WatermarkConverter<>();
        }
        watermarkConverter.setWidthScale(widthRate);
        watermarkConverter.setHeightScale(heightRate);
        runConverter(timeline, watermarkConverter);
    }

    // 转换可调节间距的水印数据
    private void convertWatermarkWithMarginData(final ITimeline timeline) {
        Debugger.logDebug(TAG, "convertWatermarkWithMarginData iTimeline:" + timeline);
        if (timeline == null) {
            Debugger.logDebug(TAG, "convertWatermarkWithMarginData iTimeline == null");
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        // Created once and kept across runs, like the plain watermark converter.
        if (watermarkWithMarginConverter == null) {
            watermarkWithMarginConverter = new WatermarkWithMarginConverter();
        }
        watermarkWithMarginConverter.setWidthScale(widthRate);
        watermarkWithMarginConverter.setHeightScale(heightRate);
        runConverter(timeline, watermarkWithMarginConverter);
    }

    // 转换水印图标数据
    private void convertWatermarkIconData(final ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "convertWatermarkData iTimeline == null");
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }

        // Created once and kept across runs; doAspectRatioAdjust relies on this instance to
        // re-apply scales.
        if (watermarkIconConverter == null) {
            watermarkIconConverter = new WatermarkIconConverter();
        }
        watermarkIconConverter.setWidthScale(widthRate);
        watermarkIconConverter.setHeightScale(heightRate);
        runConverter(timeline, watermarkIconConverter);
    }

    /**
     * 运行子类转换器convert
     *
     * @param iTimeline 当前数据转换的目的容器
     * @param converter 当前转换器
     */
    private <Converter extends BaseConverter> void runConverter(ITimeline iTimeline, Converter converter) {
        Debugger.logDebug(TAG, "convert converter:" + converter + "\niTimeline:" + iTimeline);
        // Every converter gets the same shared state: context, project, target timeline, asset
        // manager, engine and install manager.
        converter.setup(context, timeLine, iTimeline, mAssetManager, editorEngine, packageInstallManager);
        // put replaces any earlier entry for a reused watermark converter, so a result from a
        // previous run is not counted again.
        converterResultMap.put(converter, new ResultItem(null, null));

        final ITimeline timeline = iTimeline;

        // Both outcomes pass the outer converter, not taskTag, so the right map entry is updated
        // even when taskTag is null.
        BaseConverter.OnConvertFinishedListener converterFinishListener = new BaseConverter.OnConvertFinishedListener<Converter>() {
            @Override
            public void onConvertFinished(Converter taskTag) {
                Debugger.logDebug(TAG, "onConvertSuccess taskTag:" + taskTag);
                onCheckConvertResult(converter, applyFinishListener, timeline, 0);
            }

            @Override
            public void onConvertFailed(Converter taskTag, int errorCode) {
                Debugger.logDebug(TAG, "onConvertFailed taskTag:" + taskTag);
                onCheckConvertResult(converter, applyFinishListener, timeline, errorCode);
            }
        };
        // With no timeline the converter is never started, and its entry is marked failed with
        // code 2 right away.
        if (iTimeline == null) {
            converterFinishListener.onConvertFailed(null, 2);
            return;
        }
        converter.startConvert(converterFinishListener);
    }

    /**
     * 检查转换结果
     *
     * @param converter              当前转换器
     * @param applyFinishListener    最后的转换结果回调
     * @param timeline               转换目的容器
     * @param convertErrorCode       转换状态码，0为成功
     */
    private <Converter extends BaseConverter> void onCheckConvertResult(Converter converter,
                                                                        final OnApplyAllResourceFinish applyFinishListener, final ITimeline timeline, int convertErrorCode) {
        // Early failures pass a null converter, so no entry changes and only the error code drives
        // the outcome.
        ResultItem resultItem = getResultItem(converter);
        if (resultItem != null) {
            resultItem.setErrorCode(convertErrorCode);
            resultItem.setSuccess(convertErrorCode == 0);
        }
        // Both flags are read from the map when the posted runnable runs, so converters
        // registered later in the same main-thread pass are included.
        final int errorCode = convertErrorCode;
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final boolean isAllTaskFinished = isAllTaskFinished();
                final boolean ret = isConvertSucceeded();
                Debugger.logDebug(TAG, "onCheckConvertResult mIsNotifiedConvertResult:" + isResultNotified +
                        " ret:" + ret + " errorCode:" + errorCode + " isAllTaskFinished:" + isAllTaskFinished
                        + " converterResultIndexMap:" + converterResultMap + "\nconverter:" + converter);
                // Converter的回调可能有多个。isAllTaskFinished为true表示所有Converter的回调都完成了时才抛出转换结果。
                // errorCode为3时不用等待Converter的回调。
                if (!isResultNotified && (errorCode == 3
                        || isAllTaskFinished)) {
                    if (timeline != null) {
                        // The converted duration becomes the baseline that
                        // doTimelineDurationAdjust compares against.
                        timelineDuration = timeline.getDuration();
                        Debugger.logDebug(TAG, "onCheckConvertResult water:" + timeline.getWatermarkList().size());
                    }
                    // A failed entry in the map or a non-zero errorCode selects onApplyFailed.
                    // errorCode is only passed along through onApplyFailed.
                    if (applyFinishListener != null) {
                        // A failed entry or a non-zero code both report failure; for example, all
                        // entries succeeding while this call carries code 3 still gives
                        // onApplyFailed.
                        if (!ret || errorCode != 0) {
                            applyFinishListener.onApplyFailed(timeline, errorCode);
                        } else {
                            applyFinishListener.onApplySucceeded(timeline);
                        }
                    }
                    // 重置转换ITimeline的中间数据
                    reset(false);
                    isResultNotified = true;
                }
            }
        });
    }

    /**
     * 获取转换结果
     */
    private <Converter extends BaseConverter> ResultItem getResultItem(Converter converter) {
        ResultItem result = null;
        // Early failure paths pass no converter, so they have no entry to update.
        if (converter == null) {
            return null;
        }
        result = converterResultMap.get(converter);
        return result;
    }

    /**
     * 是否所有Converter的转换任务已结束
     *
     * @return true 为已结束, false 为未结束
     */
    private boolean isAllTaskFinished() {
        return checkConvertResult(true);
    }

    /**
     * 是否所有Converter的转换任务都成功
     *
     * @return true 为都成功, false 为非都成功
     */
    private boolean isConvertSucceeded() {
        return checkConvertResult(false);
    }

    /**
     * 检查每个Converter的状态
     * @param checkOnlyComplete 是否只检测是否完成，不检测是否成功
     * @return true 为都已完成,并依据checkOnlyComplete决定是否都成功
     */
    private boolean checkConvertResult(boolean checkOnlyComplete) {
        // Entries that are not complete add to neither count.
        boolean ret = false;
        int successCount = 0;
        int failCount = 0;
        if (converterResultMap == null) {
            return false;
        }
        for (ResultItem resultItem : converterResultMap.values()) {
            if (resultItem == null) {
                continue;
            }
            if (resultItem.isComplete()) {
                if (resultItem.getSuccess()) {
                    successCount++;
                } else {
                    failCount++;
                }
            }
        }
        // This evaluates as (checkOnlyComplete and all complete) or all succeeded; with 3 entries,
        // 2 succeeded and 1 failed, the finish check is true and the success check false; an empty
        // map makes both true.
        if (checkOnlyComplete && (successCount + failCount) == converterResultMap.size() ||
                successCount == converterResultMap.size()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 寻找资源有效的clip
     */
    private void iterateValidClips(TimeLine timeLine) {
        // Repeats the validity test that forEachClip already applies before calling the listener.
        forEachClip(timeLine, new OnIterateListener<VideoClip>() {
            @Override
            public void onIterate(VideoClip videoClip) {
                if (videoClip == null || videoClip.getResource() == null ||
                        !videoClip.getResource().isValid()) {
                    return;
                }
                // 自定义操作
                addClipId(videoClip);
            }
        });
    }

    private void forEachClip(TimeLine timeLine, OnIterateListener<VideoClip> onIterateListener) {
        // Every structural problem, namely a null project, no tracks, an empty first non-null
        // track or no valid clip at all, is reported as code 2 through the current listener.
        if (timeLine == null) {
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        List<VideoTrack> videoTracks = timeLine.getVideoTrackList();
        if (videoTracks == null || videoTracks.isEmpty()) {
            onCheckConvertResult(null, applyFinishListener, null, 2);
            return;
        }
        int videoTrackCount = videoTracks.size();
        // Counts only tracks that have clips and clips with a valid resource; for example, two
        // tracks holding only invalid clips give one non-zero count and one zero, which is still
        // reported as a failure.
        int assignedVideoClipCount = 0;
        int assignedVideoTrackCount = 0;

        for (int videoTrackIndex = 0; videoTrackIndex < videoTrackCount; videoTrackIndex++) {
            VideoTrack videoTrack = videoTracks.get(videoTrackIndex);
            if (videoTrack == null) {
                continue;
            }
            List<VideoClip> videoClips = videoTrack.getVideoClipList();
            if (videoClips == null || videoClips.isEmpty()) {
                if (assignedVideoTrackCount == 0) {
                    onCheckConvertResult(null, applyFinishListener, null, 2);
                    return;
                } else {
                    continue;
                }
            }
            assignedVideoTrackCount++;
            int videoClipCount = videoClips.size();

            for (int videoClipIndex = 0; videoClipIndex < videoClipCount; videoClipIndex++) {
                VideoClip videoClip = videoClips.get(videoClipIndex);
                if (videoClip == null || videoClip.getResource() == null ||
                        !videoClip.getResource().isValid()) {
                    continue;
                }
                assignedVideoClipCount++;
                if (onIterateListener != null) {
                    onIterateListener.onIterate(videoClip);
                }
            }
        }
        if (assignedVideoTrackCount == 0 || assignedVideoClipCount == 0) {
            onCheckConvertResult(null, applyFinishListener, null, 2);
        }
    }

    private void addClipId(Clip clip) {
        if (clip == null) {
            return;
        }
        // The id is derived from the clip with the help of the context, so the same media in two
        // clips gives the same id.
        int videoId = ConvertUtils.getVideoIdFromClip(context, clip);
        // Duplicates are dropped and only the first clip with an id is mapped; for ids 7, 9, 7 the
        // list becomes [7, 9] and the third clip gets no entry in clipIndexMap.
        if (clipIds.contains(videoId)) {
            return;
        }
        clipIds.add(videoId);
        // The stored value is the id's position in clipIds, valid until the next reset clears
        // both.
        clipIndexMap.put(clip, clipIds.size() - 1);
    }

    /**
     * Callback that forEachClip calls once for each clip that passes its validity test.
     */
    private interface OnIterateListener<T> {
        void onIterate(T t);
    }

    /**
     * 转换完成回调.
     */
    public interface OnApplyAllResourceFinish {
        /**
         * TimeLine数据对ITimeline数据的转换成功的回调
         *
         * @param iTm 转换后的ITimeline数据
         */
        void onApplySucceeded(ITimeline iTm);

        /**
         * 转换失败的回调
         *
         * @param errorCode        错误码。
         * @param iTm 转换后的ITimeline数据
         */
        void onApplyFailed(ITimeline iTm, int errorCode);
    }
}
