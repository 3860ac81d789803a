package com.coloros.videoeditor.template.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Status;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.EventDecorView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;
import com.coloros.videoeditor.editor.pojo.DraftDataHepler;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.TemplateDraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.editor.pojo.matting.MattingExecutor;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.edit.CenterLayoutManager;
import com.coloros.videoeditor.template.edit.TemplateEditActivity;
import com.coloros.videoeditor.template.edit.data.TemplateClipDataAdapter;
import com.coloros.videoeditor.template.edit.data.TemplateEditClipData;
import com.coloros.videoeditor.template.pojo.CameraTemplatePickData;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;
import com.coloros.videoeditor.template.ui.TemplateCaptionEditDialog;
import com.coloros.videoeditor.template.ui.TemplatePreviewUiController;
import com.coloros.videoeditor.template.ui.TimelinePlayView;
import com.coloros.videoeditor.template.viewmodel.TemplateEditViewModel;
import com.coloros.videoeditor.template.viewmodel.TimelinePlayViewController;
import com.coloros.videoeditor.template.widget.TemplateClipEditDialog;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.ClickGenerateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TemplatePreviewFragment extends BaseTemplatePlayFragment implements TemplateClipDataAdapter.OnItemClickListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = "TemplatePreviewFragment";

    private List<TemplateMediaPickerData> mMediaPickerDataList;

    private boolean videoFeedFromBridge;

    private ArrayList<EditableVideoClipInfo> mEditableClipInfos;

    private boolean mFromTemplateGuide;

    private String mTemplateGuideType;

    private boolean mFromTemplateGuideWithSound;

    private boolean mFromUnlockMaterial;

    private TaskDecoratorInfo mLimitTaskInfo;

    private boolean mCoverIsDynamic;
    private String mOapsUrl;
    private int mAdFloatId;
    private TemplateEditStatistics mEditStatistics;
    private String mSourceKey;
    private String mDraftPath = null;
    private String mEnterSource;
    private String mSelectedResolution;
    private ClickGenerateStatistics mGenerateStatistics;
    private int mEntryType = 1;

    private boolean mRemovePortraitClipEdit;

    private GlobalStatisticBean mGlobalStatisticBean;
    private VideoFeedVO mVideoFeedVO;
    private ArrayList<List<String>> mClipLabels;
    private boolean mEnterMattingAdjust;
    private boolean mIsDirectEnterPreviewPage;
    private boolean mIsOrder;
    private Disposable mattingDisposable = null;
    private int mattingProgress;
    private CustomAlertDialog mattingDialog;
    private int mMattingCount;
    private long mattingStartTime;
    private long mattingEndTime;
    private String mCameraStartFrom;
    private String mCompiledPath;
    private boolean mReplaceByClipEdit;
    IMaterialPickerProvider mIMaterialPickerProvider;
    private ImageView mCloseView;
    private LinearLayout mSortView;
    private TemplatePreviewUiController mUiController;

    private int selectedTabIndex = -1;

    private TabLayout mTabLayout;
    private HorizontalListView mClipList;
    private TemplateClipDataAdapter clipAdapter;
    private List<TemplateEditClipData<?>> clipDataList;
    private List<TemplateEditClipData<?>> captionDataList;
    private CenterLayoutManager clipLayoutManager;
    private TemplateClipEditDialog clipEditDialog;
    private CustomAlertDialog saveDraftDialog;
    private CustomAlertDialog exitDialog;
    private SuitableSizeG2TextView mGenerateButton;
    private TextView mBackButton;
    private CommonTipView guideTipView;
    private TemplateCaptionEditDialog captionEditDialog;
    private static final int RESULT_CODE_PICK_MATERIAL_TM = 701;
    private static final int RESULT_CODE_RETAKE_MATERIAL_TM = 200;
    private boolean isReplaced = false;
    private boolean isClipChanged = false;
    private boolean isSubtitleChanged = false;
    private boolean isKeepVoice = false;
    private long unlockMaterialId = 0;
    private String templateFeedId;
    private String tabId = "trimvideo";
    private String compileResolution;
    private EventDecorView mEventDecorView;
    private ArrayList<Integer> selectedIndices = new ArrayList<>();
    private BezierInterpolator showInterpolator = new BezierInterpolator(0, 0, 0.05f, 1, false);
    private BezierInterpolator hideInterpolator = new BezierInterpolator(0.2f, 0, 1, 1, false);

    private long videoId;

    private TemplateDraftInfo draftInfo;

    private Handler mMainHandler = new Handler();

    private boolean isWaitingDraftSave = false;
    private boolean isFromSlide;
    private boolean isGenerating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        return inflater.inflate(R.layout.template_edit_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debugger.logDebug(TAG, "onViewCreated");
        readArguments(getArguments());
        observeCompileDone();
        initViews(view, false);
    }

    /**
     * 初始化引擎
     */
    @Override
    public void initEngine() {
        editorEngine = viewModel.getEditorEngine();
        Debugger.logDebug(TAG, "initEngine is null:" + (editorEngine == null));
        timeline = viewModel.getTimeline();
        if (editorEngine != null) {
            editorEngine.addVideoPlayerListener(this);
            editorEngine.addStreamingEngineListener(this);
        }
    }

    private void observeCompileDone() {
        LiveDataBus.getInstance().with("notice_compile_done_from_template_export", String.class)
                .observe(activity, new Observer<String>() {
                    @Override
                    public void onChanged(String path) {
                        onCompileDone(path);
                    }

                    public void onCompileDone(String path) {
                        LiveDataBus.getInstance().remove("notice_compile_done_from_template_export");
                        mCompiledPath = path;
                        if (mReplaceByClipEdit) {
                            mReplaceByClipEdit = false;
                            return;
                        }
                        LiveDataBus.getInstance().with("template_play_activity_finish").setValue("value_save_type_works");
                        if (mEntryType != 2) {
                            if ((activity != null) && !activity.isFinishing()) {
                                saveDraft();
                            }
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                        if (mEntryType == 2) {
                            LiveDataBus.getInstance().with("back_camera", Boolean.class)
                                    .postValue(true);
                        }
                    }
                });
    }

    /**
     * 从参数获取相关属性
     */
    private void readArguments(Bundle bundle) {
        Debugger.logDebug(TAG, "initData, bundle null?" + (bundle == null));
        viewModel = ViewModelProviders.of(activity).get(TemplateEditViewModel.class);
        mEntryType = viewModel.getMode();

        if (mEntryType == 2) {
            mMediaPickerDataList = viewModel.getMediaPickerList();
        }

        if (bundle != null) {
            videoFeedFromBridge = bundle.getBoolean("video_feed_from_bridge");

            mFromTemplateGuide = bundle.getBoolean("from_template_guide");

            mTemplateGuideType = bundle.getString("from_template_guide_type");

            mFromTemplateGuideWithSound = bundle.getBoolean("from_template_guide_with_sound");

            mFromUnlockMaterial = bundle.getBoolean("from_unlock_material");

            unlockMaterialId = bundle.getLong("unlock_material_id", 0);

            mLimitTaskInfo = (TaskDecoratorInfo) bundle.getSerializable("limitTaskId");

            mCoverIsDynamic = bundle.getBoolean("cover_is_dynamic", false);

            mOapsUrl = bundle.getString("oaps_url");

            mAdFloatId = bundle.getInt("key_ad_float_id", 0);

            mSourceKey = bundle.getString("key_from");

            templateFeedId = bundle.getString("template_feed_id");

            mEnterSource = bundle.getString("enter_source");

            mSelectedResolution = bundle.getString("node_select_resolution");

            mEnterMattingAdjust = bundle.getBoolean("key_is_need_enter_matting_adjust_page", false);

            mRemovePortraitClipEdit = bundle.getBoolean("key_remove_portrait_template_clip_edit_fragment", false);

            mGlobalStatisticBean = (GlobalStatisticBean) bundle.getSerializable("global_statistic_bean");

            mVideoFeedVO = (VideoFeedVO) bundle.getSerializable("template_video_feed_vo");

            EditClipExtractView.ExtractClipInfo info = bundle.getParcelable("extractInfo");
            EditableVideoClipInfo clipInfo = (EditableVideoClipInfo) bundle.getSerializable("template_video_clip_info");
            applyExtractResult(info, clipInfo);
            isFromSlide = bundle.getBoolean("is_from_slide", true);

            mReplaceByClipEdit = bundle.getBoolean("key_replace_by_template_clip_edit_fragment", false);

            mClipLabels = (ArrayList<List<String>>) bundle.getSerializable("key_clip_lable");

            mIsOrder = bundle.getBoolean("is_order", false);

            mIsDirectEnterPreviewPage = bundle.getBoolean("is_direct_enter_preview_page", false);

            mCameraStartFrom = bundle.getString("template_camera_start_from", "");
        }


        viewModel.setTimeline(timeline, true);

        isKeepVoice = viewModel.isReady();

        mEditableClipInfos = (ArrayList<EditableVideoClipInfo>) viewModel.getClipInfos();

        mEditStatistics = viewModel.getStatistics();
        mGenerateStatistics = new ClickGenerateStatistics();
        mGenerateStatistics.initWithStartTime(activity, System.currentTimeMillis());

        Debugger.logDebug(TAG, "initData mIsKeepVoice: " + isKeepVoice);
    }

    /**
     * 检查人像抠图
     */
    private void checkPortraitMatting() {
        MattingExecutor executor = viewModel.getMattingExecutor();
        ArrayList<DetectType> types = new ArrayList<>();
        types.add(DetectType.Matting);
        types.add(DetectType.HeadAi);
        //获取当前timeline下所有需要抠图的片段
        MattingExecutor.MattingCheckInfo info = executor.checkMatting(editorEngine.getTimeline(), types);

        List<IVideoClip> needMattingClips = null;
        if (info != null && !info.clips.isEmpty()) {
            needMattingClips = info.clips.stream().filter(new Predicate<IVideoClip>() {
                @Override
                public boolean test(IVideoClip clip) {
                    return isKeptClip(clip);
                }

                /**
                 * AI头像片段如果trackIndex大于0，且与可编辑片段的trackIndex、clipIndex相同，则不再抠图。
                 */
                public boolean isKeptClip(IVideoClip clip) {
                    boolean keptClip = true;
                    if (MattingUtil.getDetectType(clip) == DetectType.HeadAi) {
                        int trackIndex = clip.getTrackIndex();
                        int clipIndex = clip.getClipIndex();
                        for (EditableVideoClipInfo clipInfo : mEditableClipInfos) {
                            if (clipInfo.mTrackIndex == trackIndex && trackIndex > 0 && clipInfo.mClipIndex == clipIndex) {
                                keptClip = false;
                                break;
                            }
                        }
                    }

                    return keptClip;
                }
            }).collect(Collectors.toList());
        }

        final boolean needMatting = (needMattingClips != null && !needMattingClips.isEmpty()) ? true : false;
        Debugger.logDebug(TAG, "checkPortrait needMatting:" + needMatting);
        if (needMatting) {
            mMattingCount = needMattingClips.size();
            MattingExecutor.MattingCheckInfo newInfo = new MattingExecutor.MattingCheckInfo();
            newInfo.clips.addAll(needMattingClips);
            mattingStartTime = System.currentTimeMillis();
            mattingDisposable = executor.startMatting(newInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                                   @Override
                                   public void accept(Integer index) throws Exception {
                                       onMattingProgress(index);
                                   }

                                   public void onMattingProgress(Integer index) throws Exception {
                                       mattingProgress++;
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    onMattingError(throwable);
                                }

                                public void onMattingError(Throwable throwable) throws Exception {
                                    Debugger.logDebug(TAG, "checkPortrait error " + throwable.getMessage());
                                    handlePortraitCheckResult(false);
                                }
                            },
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    onComplete();
                                }

                                public void onComplete() throws Exception {
                                    Debugger.logDebug(TAG, "checkPortrait onComplete");
                                    reportKeying(getMediaActionType(), String.valueOf(mattingEndTime - mattingStartTime), getMediaDetail(), mattingProgress, "complete");
                                    if (mattingDialog != null) {
                                        mattingDialog.dismiss();
                                    }
                                    timelinePlayViewController.updatePosition(0);
                                }
                            });
            if (mattingDialog == null) {
                mattingDialog = CustomAlertDialog.createWideDialog(activity);
                mattingDialog.setTitle(R.string.under_matting);
                mattingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mattingDisposable != null && !mattingDisposable.isDisposed()) {
                            mattingDisposable.dispose();
                        }
                        handlePortraitCheckResult(true);
                    }
                });
            }
            mattingDialog.show();
        } else {
            timelinePlayViewController.updatePosition(0);
            if (info != null) {
                mattingProgress = info.cachedCount;
                mMattingCount = info.totalCount;
            }
            if (mattingProgress != 0) {
                if (!TemplateClipEditFragment.class.getSimpleName().equals(mSourceKey)){
                    reportKeying(getMediaActionType(), String.valueOf(0), getMediaDetail(), mattingProgress, "complete");
                }
            }
        }
    }

    /**
     * 处理人像检测的结果
     *
     * @param isCancel
     */
    private void handlePortraitCheckResult(boolean isCancel) {
        mattingEndTime = System.currentTimeMillis();
        if (!isPortraitTemplateReady()) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            ITimeline timeline = editorEngine.getTimeline();
            ITimeline originTimeline = viewModel.getOutputTimeline();
            if (mEditableClipInfos != null && mEditableClipInfos.size() > 0) {
                for (EditableVideoClipInfo info : mEditableClipInfos) {
                    IVideoClip clip = TimelineUtil.getVideoClip(timeline, info.mTrackIndex, info.mClipIndex);
                    DetectType detectType = MattingUtil.getDetectType(clip);
                    if (detectType != null && detectType.getId() >= 0) {
                        IVideoClip outputClip = TimelineUtil.getVideoClip(originTimeline, info.mTrackIndex, info.mClipIndex);
                        if (clip != null && outputClip != null) {
                            BaseVideoClipEffect effect = clip.getRawEffect("AI Portrait");
                            clip.removeRawEffect(effect);

                            TemplateReplaceHelper.countRegion(info, outputClip, clip, new Size(timeline.getWidth(), timeline.getHeight()),
                                    clip.getFileVideoSize(), info.mTrackIndex,
                                    info.mClipIndex, viewModel.getFeedInfo().scaleType, false);
                            editorEngine.refreshClip(info.mTrackIndex, info.mClipIndex);
                        }
                    }
                }
            }
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
            Debugger.logDebug(TAG, "onPortraitCheckDeal setPreviewTimeline");
            viewModel.setTimeline(editorEngine.getTimeline(), true);
            reportKeying(getMediaActionType(), String.valueOf(mattingEndTime - mattingStartTime), getMediaDetail(), mattingProgress, isCancel ? "cancel " : "complete");
        }
    }

    /**
     * 判断是否人像模板已经准备完毕
     *
     * @return
     */
    private boolean isPortraitTemplateReady() {
        if (editorEngine == null) {
            // 容错
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return true;
        }
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList != null && !videoTrackList.isEmpty()) {
            Iterator<? extends IVideoTrack> it = videoTrackList.iterator();
            while (it.hasNext()) {
                IVideoTrack track = it.next();
                List<IVideoClip> clipList = track.getClipList();
                if (clipList != null && !clipList.isEmpty()) {
                    Iterator<IVideoClip> clipIterator = clipList.iterator();

                    while (clipIterator.hasNext()) {
                        IVideoClip clip = clipIterator.next();
                        if (!MattingUtil.hasPortraitEffect(clip)) {
                            continue;
                        }
                        boolean isAdded = false;
                        if (mEditableClipInfos != null && mEditableClipInfos.size() > 0) {
                            Iterator<EditableVideoClipInfo> infoIterator = mEditableClipInfos.iterator();
                            while (infoIterator.hasNext()) {
                                EditableClipInfo info = infoIterator.next();
                                if (clip.getTrackIndex() == info.mTrackIndex && clip.getClipIndex() == info.mClipIndex) {
                                    isAdded = true;
                                    break;
                                }

                            }
                        }
                        DetectParams params = MattingEffectHelper.buildParams(clip);
                        if (!isAdded) {
                            if (!MattingEffectHelper.getInstance().isCached(params, MattingUtil.getDetectType(clip))) {
                                Debugger.logDebug(TAG, "isPortraitTemplateReady clip not has cache clip:" + TimelineUtil.joinIndices(clip.getTrackIndex(), clip.getClipIndex()));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 数据处理--增加片段选择相关的处理
     */
    private void applyExtractResult(EditClipExtractView.ExtractClipInfo info, EditableVideoClipInfo clipInfo) {
        if (info == null) {
            Debugger.logError(TAG, "extractActionDoneHandle, info == null");
            return;
        }
        if (clipInfo == null) {
            Debugger.logError(TAG, "extractActionDoneHandle, info == null");
            return;
        }
        Debugger.logDebug(TAG, "extractActionDoneHandle, track index:"
                + clipInfo.getTrackIndex() + ", clip index:" + clipInfo.getClipIndex());
        if (!TextUtil.isEmpty(clipInfo.getResolution())) {
            mSelectedResolution = clipInfo.getResolution();
        }
        if (timeline == null) {
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(clipInfo.getTrackIndex());
        IVideoClip clip = (IVideoClip) videoTrack.getClip(clipInfo.getClipIndex());
        if (clip == null) {
            Debugger.logError(TAG, "extractActionDoneHandle, clip == null");
            return;
        }
        long tempIn = clip.getTrimIn();
        if (!info.mediaSrcFilePath.equals(clip.getSrcFilePath())) {
            clip.setFilePath(info.mediaFilePath);
            clip.setVideoType(info.isImage() ? 1 : 0);
            clip.setSrcFilePath(info.mediaSrcFilePath);
            clip.setReverseInfo(info.mediaSrcFilePath, info.trimOut - info.trimIn, info.trimIn);
            clip.setReversePlay(false);
        }
        clip.setTrimInPoint(0, true);
        clip.setTrimOutPoint(info.fileDuration, true);
        clip.setTrimOutPoint(info.trimOut, true);
        clip.setTrimInPoint(info.trimIn, true);
        if (clipInfo.getScaleType() == 1 && (clipInfo.getPortraitType() <=0 || mRemovePortraitClipEdit)) {
            if (info.startROI != null) {
                float originalRegionRatio = (float) clipInfo.getWidth() / clipInfo.getHeight();
                Debugger.logDebug(TAG, "extractActionDoneHandle mTimeline width:" + timeline.getWidth() + ", engine: height:" + timeline.getHeight() + ", originalRegionRatio:" + originalRegionRatio);
                Debugger.logDebug(TAG, "extractActionDoneHandle,roiRegion:" + info.startROI.toString());
                BaseVideoClipEffect effect = clip.getRawEffectByType(8);
                if (effect == null) {
                    effect = clip.appendEffect("Mask Cut", 2, 0, clip.getDuration(), clip.getTrackIndex(), true, 0, 8);
                }
                effect.setEffectType(8);
                SLRectF cutRect = new SLRectF(info.startROI.left, info.startROI.top, info.startROI.right, info.startROI.bottom);
                effect.setCutRectF(cutRect);
                float factScale = 1f;
                float scale = (timeline.getWidth() * 1f / timeline.getHeight()) * info.height / info.width;
                Debugger.logDebug(TAG, "extractActionDoneHandle scale=" + scale);
                if (Float.compare(scale, 1f) > 0) {
                    float spaceAmount = timeline.getWidth() * (1 / scale) * (Math.abs(cutRect.mRight - cutRect.mLeft) / 2f);
                    factScale = clipInfo.getTimelineWidth() / spaceAmount;
                } else if (Float.compare(scale, 1f) <= 0) {
                    float spaceAmount = timeline.getHeight() * scale * (Math.abs(cutRect.mBottom - cutRect.mTop) / 2f);
                    factScale = clipInfo.getTimelineHeight() / spaceAmount;
                }
                Debugger.logDebug(TAG, "extractActionDoneHandle fact=" + factScale);
                BaseVideoClipEffect transformEffect = clip.getEffectByType(9);
                if (transformEffect == null) {
                    transformEffect = clip.insertEffect("Custom Trasmform2D", 2, 0, clip.getDuration(),
                            0, true, 9, 0, 0);
                }
                transformEffect.setFloatValue("Scale X", factScale);
            }
        } else {
            clip.setEnableVideoClipROI(false);
        }
        Debugger.logDebug(TAG, "extractActionDoneHandle,info,trimIn: " + info.trimIn + ",info.trimOut: " + info.trimOut + ",clip.trimOut: " + clip.getTrimOut() + ",clip.trimIn: " + clip.getTrimIn() + ",info extractRegion:" + JsonUtil.toJson(info.startROI));
        if ((!info.mediaSrcFilePath.equals(clip.getSrcFilePath())) || tempIn != clip.getTrimIn()
                || ((info.startROI != null && clip.getStartROI() != null) && !info.startROI.equals(clip.getStartROI()))) {
            isClipChanged = true;
        }

        if (clipInfo.getPortraitType() > 0){
            if (mRemovePortraitClipEdit){
                // 如果主动删除人像效果、把人像效果删除掉
                BaseVideoClipEffect effect = clip.getRawEffect("AI Portrait");
                clip.removeRawEffect(effect);
            } else {
                if (!MattingUtil.hasPortraitEffect(clip)){
                    int detectId =  clipInfo.getPortraitType() == DetectType.Matting.getId() ? 5 : 6;
                    clip.insertEffect("AI Portrait", 2, 0, clip.getDuration(), 0, true, detectId , 0, 0);
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Debugger.logDebug(TAG, "onAttach");
    }

    /**
     * 初始化底部布局，包含结构选项卡、片段列表等
     *
     * @param rootView
     */
    private void initBottomView(View rootView) {
        Debugger.logDebug(TAG, "initBottomView");

        mTabLayout = rootView.findViewById(R.id.template_tabLayout);
        TabLayout.Tab tab = mTabLayout.newTab();
        TextView clipEditTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.template_tab_view, null);
        tab.setCustomView(clipEditTab);
        clipEditTab.setText(getString(R.string.template_clip_edit));
        mTabLayout.addTab(tab);

        captionDataList = buildCaptionData(timeline);
        if (!captionDataList.isEmpty()) {
            TabLayout.Tab captionTab = mTabLayout.newTab();
            TextView captionEditTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.template_tab_view, null);
            captionTab.setCustomView(captionEditTab);
            captionEditTab.setText(getString(R.string.template_caption_edit));
            mTabLayout.addTab(captionTab);
        } else {
            mTabLayout.setSelectedTabIndicatorHeight(0);
            clipEditTab.setTextColor(getResources().getColor(R.color.white, null));
            Debugger.logDebug(TAG, "initBottomView mEditClipCaptionList, empty");
        }

        int firstItemSpacing = getResources().getDimensionPixelSize(R.dimen.template_clip_list_first_item_spacing);
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.template_clip_list_item_spacing);
        mClipList = rootView.findViewById(R.id.template_clip_list);
        boolean isRtl = ScreenUtils.isLayoutRtl(getContext());
        mClipList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                if (itemPosition == 0) {
                    outRect.left = isRtl ? (itemSpacing / 2) : firstItemSpacing;
                    outRect.right = isRtl ? firstItemSpacing : (itemSpacing / 2);
                } else if (clipAdapter != null && itemPosition == clipAdapter.getItemCount() - 1) {
                    outRect.left = isRtl?  firstItemSpacing : (itemSpacing / 2) ;
                    outRect.right = isRtl ? (itemSpacing / 2): firstItemSpacing;
                } else {
                    outRect.left = itemSpacing / 2;
                    outRect.right = itemSpacing / 2;
                }
            }
        });
        clipLayoutManager = new CenterLayoutManager(getContext());
        mClipList.setLayoutManager(clipLayoutManager);

        mTabLayout.addOnTabSelectedListener(this);

        mTabLayout.selectTab(tab);

        if (clipAdapter.getItemCount() > 1) {
            mSortView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isCaptionActiveAt(long position, BaseCaption caption) {
        return caption != null && position >= caption.getInTime() && position < caption.getOutTime();
    }

    private void updateCaptionOverlay(BaseCaption caption) {
        if (caption == null || TextUtils.isEmpty(caption.getText())) {
            timelinePlayViewController.setDrawRectVisibility(View.GONE);
            return;
        }
        if (!isCaptionActiveAt(editorEngine.getCurrentPosition(), caption)) {
            timelinePlayViewController.setDrawRectVisibility(View.GONE);
            return;
        }

        List<PointF> points = caption.getBoundingRectangleVertices();
        if (points == null) {
            return;
        }

        List<PointF> listPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            PointF point = editorEngine.unscalePoint(points.get(i));
            if (point != null) {
                listPoints.add(point);
            }
        }

        timelinePlayViewController.setDrawRectPoints(listPoints);
        timelinePlayViewController.setDrawRectVisibility(View.VISIBLE);
    }

    @Override
    protected void updateViewState(View rootView, boolean isRecycle) {
        TimelinePlayView playView = rootView.findViewById(R.id.template_play_view);
        long startTime = viewModel.getStartTime();
        Debugger.logDebug(TAG, "initPlayView, startPosition:" + startTime);
        if (timeline != null) {
            // 起始位置超出timeline时长时从0开始
            startTime = (startTime > timeline.getDuration()) ? 0 : startTime;
        }
        this.timelinePlayViewController.initViewSource(playView, editorEngine, timeline,
                startTime, mEditableClipInfos, new TimelinePlayViewController.OnPlayViewListener() {
                    @Override
                    public void onReady() {
                        if (isRecycle) {
                            timelinePlayViewController.updatePosition(0);
                        }
                        checkPortraitMatting();
                    }
                });
        this.timelinePlayViewController.setPlayViewClickListener(this);
        this.timelinePlayViewController.setUseCenterPlayState(false);
        this.timelinePlayViewController.setUseControlEnabled(true);
        this.timelinePlayViewController.setAutoPlay(true);
    }

    /**
     * 可编辑的片段在不保留原声时静音
     *
     * @param enable true 保留可编辑片段的声音
     */
    private void muteClipsOutside(boolean enable) {
        ArrayList<EditableVideoClipInfo> infos = mEditableClipInfos == null ? new ArrayList<>() : (ArrayList<EditableVideoClipInfo>) mEditableClipInfos.clone();
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack track = timeline.getVideoTrack(i);
            if (track == null) {
                Debugger.logError(TAG, "setTimelineVolumeGain track is null!");
                continue;
            }
            List<IVideoClip> clips = track.getClipList();
            if (clips != null && !clips.isEmpty()) {
                for (int j = 0; j < clips.size(); j++) {
                    IVideoClip clip = clips.get(j);
                    boolean keepVoice = true;

                    for (EditableVideoClipInfo info : infos) {
                        if (info.getTrackIndex() == i && info.getClipIndex() == j) {
                            infos.remove(info);
                            keepVoice = enable;
                            break;
                        }
                    }

                    if (!keepVoice) {
                        clip.setMuted(true);
                    }
                }
            }
        }
    }

    private void initViews(View root, boolean recycleEngine) {
        mSortView = root.findViewById(R.id.template_edit_main_sort);
        mSortView.setOnClickListener(this);
        mEventDecorView = root.findViewById(R.id.root_view);
        mEventDecorView.setEventListener(new EventDecorView.TouchEventListener() {
            @Override
            public void dispatchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (guideTipView != null) {
                        guideTipView.dismissAndRelease();
                        guideTipView = null;
                    }
                }
            }
        });
        updateViewState(root, recycleEngine);
        initBottomView(root);
        muteClipsOutside(isKeepVoice);
        initSaveDraftDialog();
        initGenerateButton(root);
        initUiController(root);
    }

    private void initUiController(View root) {
        mCloseView = root.findViewById(R.id.img_close);
        mCloseView.setOnClickListener(this);
        mUiController = new TemplatePreviewUiController(getContext(), this, root, new TemplatePreviewUiController.ControllerListener() {
            @Override
            public List<TemplateEditClipData<?>> getClipInfos(ITimeline timeline) {
                return buildClipData(timeline);
            }

            @Override
            public void setSelectedPositions(List<Integer> currentIndices) {
                clipAdapter.setSelectedPositions(currentIndices);
            }

            @Override
            public void setSortEnabled(boolean enable) {
                Debugger.logError(TAG, "state" + enable);
                if (!enable) {
                    timelinePlayViewController.pausePlayer();
                }
            }

            @Override
            public void seekToTime(long pos) {
                timelinePlayViewController.seekTo(pos);
            }

            @Override
            public void applySortedTimeline(ITimeline cloneTimeline, int toIndex) {
                replaceTimeline(cloneTimeline, toIndex);
            }

            @Override
            public void onConfirm() {
                mIsToolbarVisible = true;
            }
        });
    }

    private void initGenerateButton(View root) {
        mGenerateButton = root.findViewById(R.id.template_edit_generate);
        mBackButton = root.findViewById(R.id.template_edit_back);
        mGenerateButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mGenerateButton.setText(R.string.template_generate);
        mGenerateButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGenerateButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if ((activity != null)
                        && !VideoUtils.getBoolean(TemplatePreviewFragment.this.activity,
                        "has_show_template_generate_guide_tips", false)) {
                    showGenerateGuideTip(mGenerateButton);
                    VideoUtils.saveBoolean(activity, "has_show_template_generate_guide_tips", true);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (mattingDisposable != null && !mattingDisposable.isDisposed()) {
            mattingDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mUiController != null) {
            mUiController.release();
        }

    }

    /**
     * @param id
     * @param position 位置
     */
    private void sendClickStatistic(String id, String position) {
        if (mEditStatistics == null) {
            return;
        }
        StatisticsEvent event = mEditStatistics.createEvent("click");
        if (!TextUtil.isEmpty(id)) {
            event.putParam("item_id", id);
        }

        if (!TextUtil.isEmpty(position)) {
            event.putParam("position", position);
        }

        addStatisticsExtras(event, true);
        mEditStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    public void sendOrderStatistic(String isTicker, String isOrder, String clickOrder) {
        StatisticsEvent event = mEditStatistics.createEvent("click");
        event.putParam("is_ticker", isTicker);
        event.putParam("is_order", isOrder);
        event.putParam("item_id", clickOrder);
        mEditStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    /**
     * 增加统计项数据
     */
    @Override
    public void addStatisticsExtras(StatisticsEvent event, boolean isClick) {
        if (activity instanceof TemplateEditActivity) {
            TemplateEditActivity editActivity = (TemplateEditActivity) activity;
            String tabId = editActivity.getTabId();
            if (!TextUtils.isEmpty(tabId)) {
                if (isClick) {
                    event.putParam("template_position", String.valueOf(editActivity.getPosition()));
                } else {
                    event.putParam("position", String.valueOf(editActivity.getPosition()));
                }

                event.putParam("tab_id", editActivity.getTabId());
            }

            String expId = editActivity.getExperienceId();
            String expParam = editActivity.getExperienceParameter();

            event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
            event.putParam("experience_parameter", TextUtils.isEmpty(expParam) ? "" : expParam);
        }
    }

    /**
     * @param result
     * @param position 位置
     */
    private void sendSubtitleReviseStatistic(boolean result, String position) {
        if (mEditStatistics == null) {
            return;
        }
        StatisticsEvent event = mEditStatistics.createEvent("subtitle_revise");
        event.putParam("revise_result", result ? "true" : "false");
        if (!TextUtil.isEmpty(position)) {
            event.putParam("position", position);
        }
        addStatisticsExtras(event, false);
        mEditStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    private void sendGenerateStatistic(String typeId, boolean isTrim, boolean isReplace, boolean isRevise, boolean isBack) {
        if (mEditStatistics == null) {
            return;
        }
        StatisticsEvent event;
        if (isBack) {
            event = mEditStatistics.createEvent("back");
        } else {
            event = mEditStatistics.createEvent("generate");
            Map<String, String> paramMap = CommonStatisticsKey.getInstance().getParams();
            if (paramMap != null) {
                Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null) {
                        event.putParam(key, value);
                    }
                }
            }
        }
        if (!TextUtil.isEmpty(typeId)) {
            event.putParam("tad_id", typeId);
        }

        event.putParam("is_clip_trim", isTrim ? "true" : "false");
        event.putParam("is_clip_replace", isReplace ? "true" : "false");
        event.putParam("is_subtitle_revise", isRevise ? "true" : "false");
        addStatisticsExtras(event, false);
        mEditStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    public void replaceTimeline(ITimeline cloneTimeline, int fromIndex) {
        viewModel.setTimeline(cloneTimeline, false);
        editorEngine.applyTimeline(cloneTimeline, false);
        timeline = cloneTimeline;
        refreshCaptionData();
        refreshClipList();

        ArrayList<Integer> selectedPositions = new ArrayList<>();
        selectedPositions.add(fromIndex);

        clipAdapter.setSelectedPositions(selectedPositions);
        clipAdapter.notifyDataSetChanged();
        timelinePlayViewController.seekTo(clipDataList.get(fromIndex).timelinePointIn);
    }

    /**
     * 刷新片段列表
     */
    private void refreshClipList() {
        clipDataList = buildEditClipList();
        if (clipAdapter == null) {
            clipAdapter = new TemplateClipDataAdapter(activity, clipDataList);
            clipAdapter.setSelectOnClick(true);
            mClipList.setItemAnimator(null);
            mClipList.setAdapter(clipAdapter);
            clipAdapter.setItemClickListener(this);
        } else {
            clipAdapter.setItems(clipDataList);
        }
        //更新列表
        updateSelectedIndices(timelinePlayViewController.getPosition(), true);
    }

    /**
     * 刷新字幕列表
     */
    private void refreshCaptionList() {
        if (captionDataList == null) {
            captionDataList = buildCaptionData(editorEngine != null ? editorEngine.getTimeline() : null);
        }
        if (clipAdapter == null) {
            clipAdapter = new TemplateClipDataAdapter(getContext(), captionDataList);
            clipAdapter.setSelectOnClick(true);
            mClipList.setItemAnimator(null);
            mClipList.setAdapter(clipAdapter);
            clipAdapter.setItemClickListener(this);
        } else {
            clipAdapter.setItems(captionDataList);
        }
        //更新列表
        updateSelectedIndices(timelinePlayViewController.getPosition(), true);
    }


    private List<TemplateEditClipData<?>> buildCaptionData(ITimeline timeline) {
        List<TemplateEditClipData<?>> clipInfos = new ArrayList<>();
        if (timeline == null) {
            return clipInfos;
        }
        List<BaseCaption> captionList = timeline.getCaptionListWithCaptionTemplate();
        List<Integer> editableCaptionList = viewModel.getIndexes();
        if (editableCaptionList != null) {
            Debugger.logDebug(TAG, "getEditCaptionData, editableCaptionList: " + JsonUtil.toJson(editableCaptionList));
        } else {
            Debugger.logDebug(TAG, "getEditCaptionData, editableCaptionList null");
        }
        for (int i = 0; i < captionList.size(); i++) {
            BaseCaption caption = captionList.get(i);
            IVideoClip clip = timeline.getVideoTrack(0).getClipByTimelinePostion(caption.getInTime());
            Debugger.logDebug(TAG, "getEditCaptionData  clip error ? " + (clip == null));
            if (clip != null) {
                boolean editable = (editableCaptionList == null || editableCaptionList.contains(i))
                        && caption.getCaptionType() != 4
                        && caption.getCaptionType() != 5;
                clipInfos.add(new TemplateEditClipData<BaseCaption>(
                        1,
                        caption,
                        clip.getSrcFilePath(),
                        caption.getDuration(),
                        clip.getTrimIn(),
                        caption.getInTime(),
                        caption.getOutTime(),
                        0,
                        i,
                        editable,
                        null));
            }
        }
        Collections.sort(clipInfos, new Comparator<TemplateEditClipData<?>>() {
            @Override
            public int compare(TemplateEditClipData o1, TemplateEditClipData o2) {
                if (o1.timelinePointIn != o2.timelinePointIn) {
                    return (int) (o1.timelinePointIn - o2.timelinePointIn);
                }
                if (o1.videoTrackIndex != o2.videoTrackIndex) {
                    return Long.compare(o1.videoTrackIndex, o2.videoTrackIndex);
                }
                return Long.compare(o1.timelinePointOut, o2.timelinePointOut);
            }
        });
        return clipInfos;
    }

    private int mCurrentThumbNailIndex;

    private void jumpToMaterialPicker(int position, IVideoClip currentVideoClip) {
        ITimeline currTimeLine = editorEngine.getTimeline();
        if (currTimeLine == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: timeline is null");
            return;
        }
        IVideoTrack currVideoTrack = currTimeLine.getVideoTrack(0);
        if (currVideoTrack == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: video track is null");
            return;
        }
        ArrayList<String> currVideoClipList = new ArrayList<>();
        for (IVideoClip videoClip : currVideoTrack.getClipList()) {
            if (!videoClip.getSrcFilePath().isEmpty() && !currVideoClipList.contains(videoClip.getSrcFilePath())) {
                currVideoClipList.add(videoClip.getSrcFilePath());
            }
        }
        mCurrentThumbNailIndex = position;
        Debugger.logDebug(TAG, "pickMaterial :" + mCurrentThumbNailIndex);
        String currentFilePath = currentVideoClip.getSrcFilePath();
        Postcard postcard = ARouter.getInstance().build("/material/activity")
                .withString("material_replace_original_filepath", currentFilePath)
                .withString("template_feed_id", templateFeedId)
                .withSerializable("template_video_feed_vo", mVideoFeedVO)
                .withLong("material_replace_duration", currentVideoClip.getTrimOut() - currentVideoClip.getTrimIn())
                .withSerializable("key_material_cloud_effect_info", (Serializable) currentVideoClip.getCloudEffectList())
                .withInt("from_where_to_pickmaterials", 3)
                .withStringArrayList("select_media_path_list", currVideoClipList)
                .withBoolean("Import Clip", true);
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        startActivityForResult(intent, RESULT_CODE_PICK_MATERIAL_TM);
    }

    /**
     * 构造生成列表
     */
    public List<TemplateEditClipData<?>> buildClipData(ITimeline timeline) {
        List<TemplateEditClipData<?>> clipInfos = new ArrayList<>();
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return null;
        }
        List<EditableVideoClipInfo> editClipData = viewModel.getClipInfos();
        EDITABLE_LOOP:
        for (EditableVideoClipInfo clipInfo : editClipData) {
            for (int i = 0; i < videoTrackList.size(); i++) {
                IVideoTrack track = videoTrackList.get(i);
                for (int j = 0; j < track.getClipCount(); j++) {
                    IVideoClip clip = (IVideoClip) track.getClip(j);
                    if (clipInfo.getTrackIndex() == i && clipInfo.getClipIndex() == j) {
                        clipInfos.add(new TemplateEditClipData<IVideoClip>(
                                0,
                                clip,
                                clip.getSrcFilePath(),
                                clip.getDuration(),
                                clip.getTrimIn(),
                                clip.getInPoint(),
                                clip.getOutPoint(),
                                i,
                                j,
                                true,
                                clipInfo));
                        continue EDITABLE_LOOP;
                    }
                }
            }
        }

        Collections.sort(clipInfos, new Comparator<TemplateEditClipData<?>>() {
            @Override
            public int compare(TemplateEditClipData o1, TemplateEditClipData o2) {
                if (o1.timelinePointIn != o2.timelinePointIn) {
                    return (int) (o1.timelinePointIn - o2.timelinePointIn);
                }
                if (o1.videoTrackIndex != o2.videoTrackIndex) {
                    return Long.compare(o1.videoTrackIndex, o2.videoTrackIndex);
                }
                return Long.compare(o1.timelinePointOut, o2.timelinePointOut);
            }
        });

        return clipInfos;
    }

    private List<TemplateEditClipData<?>> buildEditClipList() {
        List<TemplateEditClipData<?>> clipInfos = new ArrayList<>();
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return null;
        }
        List<EditableVideoClipInfo> editClipData = viewModel.getClipInfos();
        EDITABLE_LOOP:
        for (EditableVideoClipInfo clipInfo : editClipData) {
            for (int i = 0; i < videoTrackList.size(); i++) {
                IVideoTrack track = videoTrackList.get(i);
                for (int j = 0; j < track.getClipCount(); j++) {
                    IVideoClip clip = (IVideoClip) track.getClip(j);
                    if (clipInfo.getTrackIndex() == i && clipInfo.getClipIndex() == j) {
                        clipInfos.add(new TemplateEditClipData<IVideoClip>(
                                0,
                                clip,
                                clip.getSrcFilePath(),
                                clip.getDuration(),
                                clip.getTrimIn(),
                                clip.getInPoint(),
                                clip.getOutPoint(),
                                i,
                                j,
                                true,
                                clipInfo));
                        continue EDITABLE_LOOP;
                    }
                }
            }
        }

        Collections.sort(clipInfos, new Comparator<TemplateEditClipData<?>>() {
            @Override
            public int compare(TemplateEditClipData o1, TemplateEditClipData o2) {
                if (o1.timelinePointIn != o2.timelinePointIn) {
                    return (int) (o1.timelinePointIn - o2.timelinePointIn);
                }
                if (o1.videoTrackIndex != o2.videoTrackIndex) {
                    return Long.compare(o1.videoTrackIndex, o2.videoTrackIndex);
                }
                return Long.compare(o1.timelinePointOut, o2.timelinePointOut);
            }
        });

        return clipInfos;
    }

    public void updateSelectedIndices(long currentPosition, boolean force) {
        if (clipAdapter == null || (clipAdapter != null && clipAdapter.getItems() == null)) {
            return;
        }
        List<TemplateEditClipData<?>> clipData = clipAdapter.getItems();
        List<Integer> tempIndicesList = (List<Integer>) selectedIndices.clone();
        selectedIndices.clear();
        for (int i = 0; i < clipData.size(); i++) {
            TemplateEditClipData<?> data = clipData.get(i);
            if ((data.timelinePointIn <= currentPosition && data.timelinePointOut > currentPosition)
            ) {
                selectedIndices.add(i);
            }
        }
        if (currentPosition != 0 && (tempIndicesList.size() != selectedIndices.size()
                || !tempIndicesList.containsAll(selectedIndices)) || force) {
            clipAdapter.setSelectedPositions(selectedIndices);
            int startIndex = -1;
            if (selectedIndices.size() > 0) {
                startIndex = selectedIndices.get(0);
            }
            Debugger.logDebug(TAG, "updateSelect, startIndex:" + startIndex);
            if (startIndex >= 0) {
                mClipList.scrollToPosition(startIndex);
            }
        } else if (currentPosition <= 0) {
            clipAdapter.setSelectedPositions(selectedIndices);
            mClipList.scrollToPosition(0);
        }
    }

    private TemplateEditClipData<?> createClipData(int trackIndex, int clipIndex, boolean editable, IVideoClip clip, EditableVideoClipInfo clipInfo) {
        Debugger.logDebug(TAG, "getEditClipData src file: " + clip.getSrcFilePath() + ", trimIn:" + clip.getTrimIn() + ",getInPoint:" + clip.getInPoint());
        return new TemplateEditClipData<IVideoClip>(
                0,
                clip,
                clip.getSrcFilePath(),
                clip.getDuration(),
                clip.getTrimIn(),
                clip.getInPoint(),
                clip.getOutPoint(),
                trackIndex,
                clipIndex,
                editable,
                clipInfo);
    }

    private void refreshCaptionData() {
        ITimeline timeline = editorEngine.getTimeline();
        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            return;
        }
        captionDataList = buildCaptionData(timeline);
    }

    @Override
    public void onItemClick(int position, long timelinePoint) {
        mClipList.scrollToPosition(position);
        timelinePlayViewController.pausePlayer();
        timelinePlayViewController.seekTo(timelinePoint);
        viewModel.setStartTime(timelinePoint);
        timelinePlayViewController.setProgressPosition(timelinePoint);
        switch (selectedTabIndex) {
            case 0:
                sendClickStatistic("select_clip", String.valueOf(position));
                break;
            case 1:
                BaseCaption caption = null;
                if (captionDataList != null && captionDataList.size() > position) {
                    TemplateEditClipData<?> clipData = captionDataList.get(position);
                    if (clipData != null && clipData.content instanceof BaseCaption) {
                        caption = (BaseCaption) clipData.content;
                    }
                }
                if (caption == null) {
                    return;
                }
                updateCaptionOverlay(caption);
                sendClickStatistic("select_subtitle", String.valueOf(position));
                break;
            default:
                break;
        }

    }

    @Override
    public void onSelectedItemClick(int position, TemplateEditClipData<?> clipData) {
        switch (selectedTabIndex) {
            case 0:
                showClipEditDialog(position, clipData);
                sendClickStatistic("select_clip", String.valueOf(position));
                break;
            case 1: {
                showCaptionEditDialog((BaseCaption) clipData.content, position);
                sendClickStatistic("select_subtitle", String.valueOf(position));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(int position, long timelinePoint) {
        sendOrderStatistic("", "", "press_order");
        seekToClipPosition(position, timelinePoint, true);
    }

    /**
     * 从选取媒体页返回之后，对片段进行更新
     *
     * @param resultCode
     * @param data
     */
    public void onPickMaterialComplete(int resultCode, Intent data, List<SimplePickerItem> pickerItems) {
        Debugger.logDebug(TAG, "onPickMaterialComplete, resultCode:" + resultCode);
        if (pickerItems == null || pickerItems.isEmpty()) {
            Debugger.logDebug(TAG, "onPickMaterialComplete, empty");
            reportReplace("false", "", "", "", "", "template_match".equals(mSourceKey));
        } else {
            SimplePickerItem info = pickerItems.get(0);
            if (editorEngine == null) {
                Debugger.logError(TAG, "onPickMaterialComplete, editorEngine null");
                return;
            }
            ITimeline timeline = editorEngine.getTimeline();
            if (TimelineUtil.isVideoTrackEmpty(timeline)) {
                Debugger.logError(TAG, "onPickMaterialComplete, getCurrentTimeline null");
                return;
            }
            Debugger.logDebug(TAG, "onPickMaterialComplete, mCurrentThumbNailIndex:" + mCurrentThumbNailIndex);
            TemplateEditClipData<?> currentVideoClipInfo = clipDataList.get(mCurrentThumbNailIndex);

            if (currentVideoClipInfo == null) {
                Debugger.logError(TAG, "onPickMaterialComplete, getCurrentClipInfo null");
                return;
            }

            if (currentVideoClipInfo.clipInfo != null) {
                IVideoClip clip = (IVideoClip) timeline.getVideoTrack(currentVideoClipInfo.videoTrackIndex).getClip(currentVideoClipInfo.clipIndex);
                if (clip != null && clip.getPortraitType() == DetectType.HeadAi && !clip.isInMainTrack()) {
                    viewModel.getMattingStatus().removeObservers(activity);
                    TemplateMaterialMattingFragment fragment = new TemplateMaterialMattingFragment(mEditStatistics);
                    Bundle bundle = new Bundle();
                    ArrayList<EditableVideoClipInfo> infoList = new ArrayList<>();
                    infoList.add(currentVideoClipInfo.clipInfo);
                    bundle.putString("template_feed_id", templateFeedId);
                    bundle.putBoolean("key_template_matting_replace", true);
                    bundle.putString("template_video_clip_info_list", JsonUtil.toJson(infoList));
                    HashMap<String, SimplePickerItem> medias = new HashMap<>();
                    medias.put(TemplateEditViewModel.makeKey(currentVideoClipInfo.clipInfo.mTrackIndex, currentVideoClipInfo.clipInfo.getClipIndex()), info);
                    bundle.putString("key_template_replace_picker_item_list", JsonUtil.toJson(medias));
                    viewModel.setTimeline(timeline, false);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.template_edit_container, fragment, "matting_page");
                    transaction
                            .setCustomAnimations(R.anim.custom_bottom_dialog_enter, R.anim.custom_bottom_dialog_exit)
                            .hide(this)
                            .show(fragment)
                            .commit();

                    //report replacemode
                    String clipType = (clip.isImage() ? "image" : "video");
                    String replaceType = (1 == info.mediaType ? "image" : "video");
                    String portraitType = "";
                    if (clip.getPortraitType() != null) {
                        switch (clip.getPortraitType()) {
                            case Matting:
                                portraitType = "portrait";
                                break;
                            case HeadAi:
                                portraitType = "head";
                                break;
                            default:
                                break;
                        }
                    }
                    reportReplace("true", clipType, replaceType, String.valueOf(mCurrentThumbNailIndex),
                            portraitType, "template_match".equals(mSourceKey));

                } else {
                    replaceMaterial(info, timeline, currentVideoClipInfo);
                }
            }
        }
    }

    private void updateFragmentAdapter(SimplePickerItem info, ITimeline timeline, TemplateEditClipData<?> currentVideoClipInfo, IVideoClip clip) {
        viewModel.setTimeline(timeline, false);
        editorEngine.setTimeline(timeline);
        this.timeline = editorEngine.getTimeline();
        clipDataList.set(mCurrentThumbNailIndex, createClipData(currentVideoClipInfo.videoTrackIndex, currentVideoClipInfo.clipIndex, currentVideoClipInfo.editable, clip, currentVideoClipInfo.clipInfo));
        refreshCaptionData();
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        selectedPositions.add(mCurrentThumbNailIndex);

        clipAdapter.setSelectedPositions(selectedPositions);

        timelinePlayViewController.seekTo(currentVideoClipInfo.timelinePointIn);
        SimplePickerItem item = info;
        updateMediaPickerData(currentVideoClipInfo, item);
        updateClipLabels(mCurrentThumbNailIndex, item);
    }

    private void replaceMaterial(SimplePickerItem info, ITimeline timeline, TemplateEditClipData<?> currentVideoClipInfo) {

        if (info.mediaType == 1) {
            info.duration = currentVideoClipInfo.duration;
        }

        Debugger.logDebug(TAG, "onNormalReplaceMaterial,info.srcFilePath:" + info.srcFilePath + ",mCurrentIndex:" + mCurrentThumbNailIndex);
        ITimeline cloneTimeline = timeline.clone();
        ITimeline orignTimeline = viewModel.getOutputTimeline();
        IVideoClip origClip = null;
        if (orignTimeline != null) {
            origClip = (IVideoClip) orignTimeline.getVideoTrack(currentVideoClipInfo.videoTrackIndex).getClip(currentVideoClipInfo.clipIndex);
        }

        IVideoClip clip = (IVideoClip) cloneTimeline.getVideoTrack(currentVideoClipInfo.videoTrackIndex).getClip(currentVideoClipInfo.clipIndex);

        if (clip == null) {
            Debugger.logError(TAG, "onNormalReplaceMaterial, insert error");
            return;
        }

        String clipType = (clip.isImage() ? "image" : "video");
        String replaceType = (1 == info.mediaType ? "image" : "video");

        String portraitType = "";
        if (clip.getPortraitType() != null) {
            switch (clip.getPortraitType()) {
                case Matting:
                    portraitType = "portrait";
                    break;
                case HeadAi:
                    portraitType = "head";
                    break;
                default:
                    break;
            }
        }
        reportReplace("true", clipType, replaceType, String.valueOf(mCurrentThumbNailIndex), portraitType, "template_match".equals(mSourceKey));
        if (!info.srcFilePath.equals(currentVideoClipInfo.clipFilePath)) {
            replaceClip(info, currentVideoClipInfo.clipInfo, origClip, clip, cloneTimeline);
            clip.setReverseInfo(info.srcFilePath, currentVideoClipInfo.duration, 0);
            clip.setReversePlay(false);
            isReplaced = true;
        }
        if ((clip.getPortraitType() != null) && (clip.getPortraitType().getId() > 0)) {
            startMattingForReplace(info, cloneTimeline, currentVideoClipInfo, clip);
        } else {
            updateFragmentAdapter(info, cloneTimeline, currentVideoClipInfo, clip);
        }
    }

    /**
     * 对替换后的人像片段进行抠图，完成或取消后刷新片段列表
     *
     * @param info
     * @param timeline
     * @param currentClipInfo
     * @param clip
     */
    private void startMattingForReplace(SimplePickerItem info, ITimeline timeline, TemplateEditClipData<?> currentClipInfo, IVideoClip clip) {
        if (activity == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        if ((mattingDialog == null || !mattingDialog.isShowing())) {
            if (mattingDialog == null) {
                mattingDialog = CustomAlertDialog.createWideDialog(activity);
                mattingDialog.setTitle(R.string.under_matting);
            }
            mattingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    viewModel.stopMatting();
                    reportKeying(getMediaActionType(), String.valueOf(System.currentTimeMillis() - startTime), getMediaDetail(), mattingProgress, "cancel ");
                    BaseVideoClipEffect effect = clip.getRawEffect("AI Portrait");
                    clip.removeRawEffect(effect);
                    updateFragmentAdapter(info, timeline, currentClipInfo, clip);
                }
            });
            mattingDialog.show();
        }

        Debugger.logDebug(TAG, "startMatting");
        viewModel.getMattingStatus().removeObservers(activity);
        viewModel.getMattingStatus().observe(activity, status -> {
            if (status.status == Status.SUCCESS) {
                Debugger.logDebug(TAG, "startMatting SUCCESS");
                reportKeying(getMediaActionType(), String.valueOf(System.currentTimeMillis() - startTime), getMediaDetail(), mattingProgress, mIsDirectEnterPreviewPage ? "complete" : "next");
                if (mattingDialog != null && mattingDialog.isShowing()) {
                    mattingDialog.dismiss();
                }

                if (!MattingUtil.hasPortraitEffect(clip)){
                    DetectType type = clip.getPortraitType();
                    int detectId = type == DetectType.Matting ? 5 : 6;
                    clip.insertEffect("AI Portrait", 2, 0, clip.getDuration(), 0, true, detectId , 0, 0);
                }

                updateFragmentAdapter(info, timeline, currentClipInfo, clip);
            }
        });
        viewModel.startMatting(clip, clip.getPortraitType());
    }

    /**
     * 显示描述编辑的dialog
     *
     * @param caption  字幕
     * @param position
     */
    public void showCaptionEditDialog(final BaseCaption caption, int position) {
        if (caption == null) {
            return;
        }

        if (captionEditDialog == null) {
            captionEditDialog = new TemplateCaptionEditDialog(activity);
        }
        updateCaptionOverlay(caption);
        String currentString = caption.getText();
        if (captionEditDialog.isDialogShowing()) {
            return;
        }
        timelinePlayViewController.pausePlayer();
        timelinePlayViewController.seekTo(caption.getInTime());
        int maxCount = caption.getLimitLength() <= 0 ? 100 : caption.getLimitLength();
        captionEditDialog.show(currentString, maxCount, new TemplateCaptionEditDialog.OnInputChangeCallback() {
            @Override
            public void onInputChanged(CharSequence s) {
                Debugger.logDebug(TAG, "onUpdate charSequence: " + s.toString());

                ITimeline timeline = editorEngine.getTimeline();
                if (timeline == null) {
                    return;
                }
                boolean textChanged = false;
                if (TextUtil.isEmpty(s.toString().trim())) {
                    caption.setText("");
                    if (caption.getCaptionType() == 3) {
                        timeline.setTailCaptionText("");
                    }
                    isSubtitleChanged = true;
                    textChanged = true;
                } else {
                    textChanged = !s.toString().replace("\u000F", "").equals(caption.getText());
                    if (textChanged) {
                        isSubtitleChanged = true;
                    }
                    caption.setText(s.toString());
                    if (caption.getCaptionType() == 3) {
                        timeline.setTailCaptionText(s.toString());
                    }
                }
                if (textChanged) {
                    viewModel.incrementUndoCount();
                }
                viewModel.setTimeline(timeline, false);
                clipAdapter.notifyItemChanged(position);
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                updateCaptionOverlay(caption);
                sendSubtitleReviseStatistic(textChanged, String.valueOf(position));
            }
        });
    }

    private boolean isAdjustable(TemplateEditClipData<?> clipData) {
        if (clipData == null || clipData.clipInfo == null || clipData.content == null) {
            return true;
        }
        if (clipData.type != 0 || !((IVideoClip) clipData.content).isImage()) {
            return true;
        }
        // 图片在 scale type 为 0 时不可调节
        return clipData.clipInfo.getScaleType() != 0;
    }

    private void showClipEditDialog(int position, TemplateEditClipData<?> clipData) {
        Debugger.logDebug(TAG, "showClipEditDialog position: " + position);
        if (clipEditDialog == null) {
            clipEditDialog = new TemplateClipEditDialog(activity, mEntryType == 2);
        }
        int[] location = new int[]{0, 0};
        View viewAtPosition = mClipList.getChildAt(position - clipLayoutManager.findFirstVisibleItemPosition());
        if (viewAtPosition != null) {
            viewAtPosition.getLocationOnScreen(location);
        }

        int gravity = Gravity.CENTER;
        final int itemCount = clipAdapter.getItemCount();
        if (position < 2) {
            gravity = Gravity.START;
        } else if (itemCount > 3) {
            if (position > itemCount - 3 && position != 2) {
                gravity = Gravity.END;
            }
        }
        clipEditDialog.setAdjustEnabled(isAdjustable(clipData));
        int anchor = (int) (location[0] + getResources().getDimension(R.dimen.template_item_icon_width) / 2f);
        Context context = getContext();
        if (context != null && ScreenUtils.isLayoutRtl(context)) {
            anchor = (int) (ScreenUtils.getScreenWidth() - location[0] - getResources().getDimension(R.dimen.template_item_icon_width) / 2f);
        }
        clipEditDialog.setAnchor(anchor, gravity);
        clipEditDialog.setOnLayoutClickListener(new TemplateClipEditDialog.OnLayoutClickListener() {
            @Override
            public void onRecordAgainClick() {
                retakeMedia(position, clipData);
                sendClickStatistic("reshoot_video", "");
                if (clipEditDialog != null) {
                    clipEditDialog.dismiss();
                    clipEditDialog = null;
                }
            }

            @Override
            public void onReplaceClick() {
                viewModel.incrementEditCount();
                jumpToMaterialPicker(position, (IVideoClip) clipData.content);
                sendClickStatistic("replace", "");
                if (clipEditDialog != null) {
                    clipEditDialog.dismiss();
                    clipEditDialog = null;
                }
            }

            @Override
            public void onAdjustClick() {
                viewModel.getMattingStatus().removeObservers(activity);
                viewModel.incrementPlayCount();
                Bundle args = new Bundle();
                clipData.clipInfo.setResolution(mSelectedResolution);
                args.putSerializable("template_video_clip_info", clipData.clipInfo);
                args.putString("oaps_url", mOapsUrl);
                args.putBoolean("from_template_guide", mFromTemplateGuide);
                args.putString("key_from", mSourceKey);
                args.putString("template_feed_id", templateFeedId);
                args.putString("template_camera_start_from", mCameraStartFrom);
                TemplateClipEditFragment clipEditFragment = new TemplateClipEditFragment();
                clipEditFragment.setArguments(args);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.template_edit_container, clipEditFragment, "edit_clip");
                transaction
                        .setCustomAnimations(R.anim.custom_bottom_dialog_enter, R.anim.custom_bottom_dialog_exit)
                        .hide(TemplatePreviewFragment.this)
                        .show(clipEditFragment)
                        .commit();

                sendClickStatistic("trimvideo", "");
                if (clipEditDialog != null) {
                    clipEditDialog.dismiss();
                    clipEditDialog = null;
                }
            }

            @Override
            public void onDismiss() {
                sendClickStatistic("cancel", "");
                if (clipEditDialog != null) {
                    clipEditDialog.dismiss();
                    clipEditDialog = null;
                }
            }
        });
        if (!clipEditDialog.isShowing()) {
            clipEditDialog.show();
        }

        timelinePlayViewController.pausePlayer();
    }

    private void retakeMedia(int position, TemplateEditClipData<?> clipData) {
        Debugger.logDebug(TAG, "retakeMedia position:" + position);
        mCurrentThumbNailIndex = position;
        Bundle args = new Bundle();
        ITimeline timeline = viewModel.getOutputTimeline();
        for (TemplateEditClipData<?> editClipData : clipDataList) {
            if (editClipData == null || !editClipData.editable) {
                continue;
            }
            if (clipDataList.indexOf(editClipData) == mCurrentThumbNailIndex) {
                continue;
            }
            int videoTrackIndex = editClipData.videoTrackIndex;
            int clipIndex = editClipData.clipIndex;
            IVideoClip otherClip = editClipData.content instanceof IVideoClip ? (IVideoClip) editClipData.content : null;
            SimplePickerItem simplePickerItem = new SimplePickerItem(
                    otherClip.getSrcFilePath(),
                    otherClip.getFilePath(),
                    otherClip.getType(),
                    editClipData.duration,
                    otherClip.getWidth(),
                    otherClip.getHeight());
            simplePickerItem.needConvert = otherClip.needConvert();
            simplePickerItem.fileSystemPath = otherClip.getFileSystemPath();
            if (timeline != null) {
                TemplateReplaceHelper.replaceFile(editClipData.clipInfo, timeline, videoTrackIndex, clipIndex, simplePickerItem, viewModel.getFeedInfo().scaleType);
            }
        }
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        // 传入相机
        CameraInfo cameraData = new CameraInfo();
        args.putSerializable("template_camera_info", cameraData);
        String editableClipJson = JsonUtil.toJson(Collections.singleton(new EditableClipInfo(clipData.videoTrackIndex, clipData.clipIndex)));
        TemplateFeedInfo clone = viewModel.getFeedInfo().clone();
        Debugger.logDebug(TAG, "retakeMedia, templateFeedInfo:" + clone.toString());
        clone.editAbleClipList = editableClipJson;
        args.putParcelable("key_template_info", clone);
        args.putBoolean("template_camera_retake", true);
        Postcard postcard = ARouter.getInstance().build("/Camera/activity").with(args);
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        startActivityForResult(intent, RESULT_CODE_RETAKE_MATERIAL_TM);
    }

    /**
     * 更新Picker数据
     *
     * @param currentClipInfo
     * @param item
     */
    private void updateMediaPickerData(TemplateEditClipData<?> currentClipInfo, SimplePickerItem item) {
        if (mMediaPickerDataList == null || mMediaPickerDataList.isEmpty()) {
            return;
        }

        for (TemplateMediaPickerData pickerData : mMediaPickerDataList) {
            if (pickerData == null) {
                continue;
            }
            if (pickerData.clipInfo.getTrackIndex() != currentClipInfo.videoTrackIndex) {
                continue;
            }
            if (pickerData.clipInfo.getClipIndex() != currentClipInfo.clipIndex) {
                continue;
            }
            pickerData.data = item;
            break;
        }
    }

    private void updateClipLabels(int index, SimplePickerItem item) {
        if (mClipLabels != null && mClipLabels.size() > index) {
            mClipLabels.set(index, item.labelNames);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReplaceByClipEdit = false;
        Debugger.logDebug(TAG, "onActivityResult,requestCode :" + requestCode + ", resultCode:" + resultCode);
        if (requestCode == RESULT_CODE_PICK_MATERIAL_TM && resultCode == Activity.RESULT_OK) {
            onPickMaterialComplete(resultCode, data, mIMaterialPickerProvider.getPickerItems());
        } else if (requestCode == RESULT_CODE_RETAKE_MATERIAL_TM && resultCode == Activity.RESULT_OK) {
            SimplePickerItem info = IntentDataHolder
                    .getInstance()
                    .popExtra("template_camera_retake_path", SimplePickerItem.class);
            Debugger.logDebug(TAG, "onActivityResult,replaceItem:" + info);
            if (info != null) {
                onPickMaterialComplete(resultCode, data, Collections.singletonList(info));
            }
        }
    }

    @Override
    public void onPlayProgress(long position) {
        viewModel.setStartTime(position);
        if (timelinePlayViewController.isPlaying() && !timelinePlayViewController.isEditing()) {
            timelinePlayViewController.setPlayProgress(position);
            timelinePlayViewController.setProgressPosition(position);
            timelinePlayViewController.setDrawRectVisibility(View.GONE);
        }
        if (mUiController.isSortShown) {
            if (timelinePlayViewController.isPlaying()) {
                mUiController.scrollToTimelinePoint(position);
            }
        } else {
            updateSelectedIndices(position, false);
        }
    }

    @Override
    public void initStatistics() {
        Debugger.logDebug(TAG, "onEOF");
        timelinePlayViewController.resetProgress();
        mUiController.scrollToTimelinePoint(0);
        updateSelectedIndices(0, false);
        viewModel.setStartTime(0);
    }

    @Override
    public void onClick(View view) {
        String materialTypeId = selectedTabIndex == 0 ? "clip" : "subtitle";
        if (activity instanceof TemplateEditActivity) {
            TemplateEditActivity templateEditActivity = (TemplateEditActivity) activity;
            templateEditActivity.getTabId();
            templateEditActivity.getPosition();
            templateEditActivity.getExperienceId();
            templateEditActivity.getExperienceParameter();
        }

        if (view.getId() == R.id.template_edit_generate) {
            mGenerateStatistics.setPageId(getClass().getSimpleName());
            recordGenerateUsage();
            sendGenerateStatistic(materialTypeId, isClipChanged, isReplaced, isSubtitleChanged, false);
            if (isGenerating) {
                Debugger.logError(TAG, "onClick IsDealingGenerateClick");
                return;
            }
            if (mFromUnlockMaterial) {
                isWaitingDraftSave = true;
                saveDraftAsync(new OnSaveDraftResultListener() {
                    @Override
                    public void onSaveDraftResult(boolean saveSuccess, long videoId, String currentProjectDir) {
                        if (!saveSuccess) {
                            Debugger.logError(TAG, "onClick onSaveDraftResult is not SaveSuccess" + " videoId:" + videoId + " currentProjectDir:" + currentProjectDir);
                            return;
                        }
                        mDraftPath = currentProjectDir;
                        submitGenerate();
                    }
                });
            } else {
                submitGenerate();
            }
        } else if (view.getId() == R.id.template_edit_back) {
            onPlayReady();
            sendGenerateStatistic(materialTypeId, isClipChanged, isReplaced, isSubtitleChanged, true);
        } else if (view.getId() == R.id.img_close) {
            mUiController.hideSortPanel();
            mIsToolbarVisible = true;
            sendOrderStatistic("false", "", "");
        } else if (view.getId() == R.id.template_edit_main_sort) {
            sendOrderStatistic("", "", "click_order");
            timelinePlayViewController.pausePlayer();
            mUiController.showSortPanel(clipAdapter.getSelectedPositions(), timelinePlayViewController.getPosition(), editorEngine.getTimeline());
        }
    }

    private boolean mIsToolbarVisible = true;

    private void submitGenerate() {
        String tabId = null;
        String expID = null;
        String expParam = null;
        int position = 0;
        String sourcePage = null;
        String sourceFunction = null;
        String sourceFunctionCategory = null;
        String sourceFunctionId = null;
        String sourceFunctionCategoryPosition = null;
        String sourceFunctionPosition = null;
        String mutiTemplateId = null;
        if (activity instanceof TemplateEditActivity) {
            TemplateEditActivity templateEditActivity = (TemplateEditActivity) activity;
            tabId = templateEditActivity.getTabId();
            position = templateEditActivity.getPosition();
            expID = templateEditActivity.getExperienceId();
            expParam = templateEditActivity.getExperienceParameter();
            sourcePage = templateEditActivity.getSourcePage();
            sourceFunction = templateEditActivity.getSourceFunction();
            sourceFunctionCategory = templateEditActivity.getSourceFunctionCategory();
            sourceFunctionId = templateEditActivity.getSourceFunctionId();
            sourceFunctionCategoryPosition = templateEditActivity.getSourceFunctionCategoryPosition();
            sourceFunctionPosition = templateEditActivity.getSourceFunctionPosition();
            mutiTemplateId = templateEditActivity.getMutiTemplateId();
        }
        WorksEntity entity = new WorksEntity();
        DraftInfo draftInfo = new DraftInfo(entity);
        draftInfo.timeline = editorEngine.getTimeline().clone();
        draftInfo.originalTimeline = viewModel.getOutputTimeline();
        draftInfo.templateDraftInfo = buildDraftInfo(this.draftInfo);
        IntentDataHolder.getInstance().putExtra("data_extra_draft_info", draftInfo);
        Postcard postcard = ARouter.getInstance().build("/Compile/activity")
                .withInt("compile_source", (mEntryType == 2) ? 3 : 2)
                .withInt("key_ad_float_id", mAdFloatId)
                .withString("key_from", mSourceKey)
                .withBoolean("from_unlock_material", mFromUnlockMaterial)
                .withLong("unlock_material_id", unlockMaterialId)
                .withSerializable("limitTaskId", mLimitTaskInfo)
                .withBoolean("video_feed_from_bridge", videoFeedFromBridge)
                .withBoolean("from_template_guide", mFromTemplateGuide)
                .withBoolean("cover_is_dynamic", mCoverIsDynamic)
                .withString("oaps_url", String.valueOf(mOapsUrl))
                .withString("template_video_id", mEditStatistics.getVideoId())
                .withString("template_feed_id", mEditStatistics.getTemplateId())
                .withInt("clip_trim_cnt", viewModel.getPlayCount())
                .withInt("clip_replace_cnt", viewModel.getEditCount())
                .withInt("key_position", position)
                .withString("key_tab_id", tabId)
                .withString("expId", expID)
                .withString("expParam", expParam)
                .withInt("subtitle_revise_cnt", viewModel.getUndoCount())
                .withString("source_page", sourcePage)
                .withString("source_function", sourceFunction)
                .withString("source_function_category", sourceFunctionCategory)
                .withString("source_function_id", sourceFunctionId)
                .withString("enter_source", mEnterSource)
                .withString("source_function_category_position", sourceFunctionCategoryPosition)
                .withString("source_function_position", sourceFunctionPosition)
                .withString("muti_template_id", mutiTemplateId)
                .withSerializable("global_statistic_bean", mGlobalStatisticBean)
                .withSerializable("template_video_feed_vo", mVideoFeedVO)
                .withSerializable("is_from_slide", isFromSlide)
                .withBoolean("is_replaced", isReplaced)
                .withSerializable("key_clip_lable", mClipLabels)
                .withBoolean("is_order", mIsOrder)
                .withString("template_camera_start_from", mCameraStartFrom)
                .withString("CompileVideoResolution", compileResolution);

        if (mMediaPickerDataList != null) {
            postcard.withString("template_camera_clip_extra_info", serializeMediaPickerData(mMediaPickerDataList));
        }
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        startActivityForResult(intent, 100);
        isGenerating = false;
    }

    private void recordGenerateUsage() {
        mGenerateStatistics.setImportSource("template");
        mGenerateStatistics.setTemplateId(templateFeedId);
        mGenerateStatistics.setVideoId(mEditStatistics.getVideoId());
        mGenerateStatistics.setClickResult("sucess");
        mGenerateStatistics.reportClickGenerate();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (selectedTabIndex == position) {
            return;
        }
        selectedTabIndex = position;
        Debugger.logDebug(TAG, "onTabSelect, position: " + position);
        switch (position) {
            case 0:
                refreshClipList();
                timelinePlayViewController.setDrawRectVisibility(View.GONE);
                sendClickStatistic("clip_adjust", String.valueOf(position));
                if (clipAdapter != null && clipAdapter.getItemCount() > 1) {
                    mSortView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                refreshCaptionList();
                sendClickStatistic("subtitle_adjust", String.valueOf(position));
                mSortView.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        Debugger.logDebug(TAG, "onTabUnselected, position: " + position);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        Debugger.logDebug(TAG, "onTabReselected, position: " + position);
        onTabSelected(tab);
    }

    @Override
    public void onPlayReady() {
        if (this.mattingDialog != null && this.mattingDialog.isShowing()) {
            handlePortraitCheckResult(false);
            return;
        }
        if (mEntryType == 2) {
            if (exitDialog == null) {
                exitDialog = CustomAlertDialog.createTwoButtonDialog(activity);
                exitDialog.setTitle(R.string.camera_back_and_delete_video_content);
                exitDialog.setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LiveDataBus.getInstance().with("clip_retake_all").postValue(new Object());

                        dialog.dismiss();
                        TemplatePreviewFragment.this.activity.finish();
                        sendExitStatistic("4");
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        timelinePlayViewController.updatePosition(timelinePlayViewController.getPosition());
                        sendExitStatistic("3");
                    }
                });
                exitDialog.setPositiveTextColor(R.color.template_tab_select_color);
                exitDialog.setCanceledOnTouchOutside(false);
            }
            if (!exitDialog.isShowing()) {
                exitDialog.show();
                timelinePlayViewController.pausePlayer();
            }
        } else {
            sendExitStatistic("0");
            showSaveDraftDialog();
        }

    }

    /**
     * 显示保存草稿的dialog
     */
    private void showSaveDraftDialog() {
        if (captionEditDialog != null && captionEditDialog.isDialogShowing()) {
            captionEditDialog.hideKeyboard();
        }
        if (saveDraftDialog != null && !saveDraftDialog.isShowing()) {
            saveDraftDialog.show();
        }
    }

    private void initSaveDraftDialog() {
        if (saveDraftDialog == null) {
            saveDraftDialog = CustomAlertDialog.createDeleteDialog(activity, 5);
            saveDraftDialog.setPositiveTextColor(getContext().getColor(R.color.common_dialog_btn_text));
            String title = String.format(getString(R.string.save_draft_dialog_content), getString(R.string.main_page_draft));
            saveDraftDialog.setMessage(title)
                    .setPositiveButton(R.string.save_draft_dialog_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (!VideoUtils.getBoolean(getActivity(),
                                    "has_save_draft_here", true)) {
                                String toastContent = String.format(getString(R.string.draft_save_success), getString(R.string.main_page_draft));
                                ScreenUtils.showToast(activity, toastContent);
                            }

                            saveDraft();
                            if (mFromTemplateGuide) {
                                if (SystemUtils.isOverseaUser()) {
                                    ARouter.getInstance().build("/home/main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                                } else {
                                    ARouter.getInstance().build("/home/oversea_main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                                }
                            } else {
                                LiveDataBus.getInstance().with("template_play_activity_finish").setValue("");
                            }
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }).setNegativeButton(R.string.save_draft_dialog_not_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendExitStatistic("2");
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            saveDraftDialog.setPositiveTextColor(activity.getResources().getColor(R.color.editor_selected_text_color));
        }
    }

    private void sendExitStatistic(String operType) {
        StatisticsEvent event = mEditStatistics.createEvent("exit");
        event.putParam("tab_id", tabId);
        event.putParam("is_edit", (isReplaced || isSubtitleChanged) ? "true" : "false");
        event.putParam("oper_type", operType);
        Map<String, String> paramMap = CommonStatisticsKey.getInstance().getParams();
        if (paramMap != null) {
            Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        mEditStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void saveDraft() {
        saveDraftAsync(null);
    }

    private void saveDraftAsync(OnSaveDraftResultListener listener) {
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            return;
        }

        try {
            videoId = Long.parseLong(mEditStatistics.getVideoId());
        } catch (Exception e) {
            videoId = System.currentTimeMillis();
        }
        draftInfo = buildDraftInfo(draftInfo);

        compileResolution = VideoUtils.getString(activity, "pref_choose_resolution_ratio", "1080P");

        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jc) {
                boolean saveSuccess = DraftDataHepler.saveDraft(videoId, editorEngine.getTimeline(), viewModel.getOutputTimeline(), draftInfo, compileResolution);

                if (listener != null) {
                    listener.onSaveDraftResult(saveSuccess, videoId, DraftDataHepler.getDraftPath());
                }
                return saveSuccess;
            }
        });
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        if (!isWaitingDraftSave) {
            sendExitStatistic("1");
        }

    }

    private TemplateDraftInfo buildDraftInfo(TemplateDraftInfo info) {
        String tabId = selectedTabIndex == 0 ? "clip" : "subtitle";
        int position = 0;
        String expID = null;
        String expParam = null;
        if (activity instanceof TemplateEditActivity) {
            TemplateEditActivity templateEditActivity = (TemplateEditActivity) activity;
            position = templateEditActivity.getPosition();
            expID = templateEditActivity.getExperienceId();
            expParam = templateEditActivity.getExperienceParameter();
        }
        if (info == null) {
            info = new TemplateDraftInfo();
        }
        info.setFeedId(templateFeedId);
        info.setVideoId(mEditStatistics.getVideoId());
        info.setKeepVoice(isKeepVoice);
        info.setFromBridge(videoFeedFromBridge);
        info.setUrl(mOapsUrl);
        info.setVideoClipInfoList(JsonUtil.toJson(viewModel.getClipInfos()));
        info.setTemplateEditCaption(viewModel.getIndexes());
        info.setAdFloatId(mAdFloatId);
        info.setFrom(mSourceKey);
        info.setTabId(tabId);
        info.setPosition(position);
        info.setExpId(expID);
        info.setExpParam(expParam);
        return info;
    }

    private interface OnSaveDraftResultListener {
        void onSaveDraftResult(boolean saveSuccess, long videoId, String projectDir);
    }

    private String serializeMediaPickerData(List<TemplateMediaPickerData> pickerDataList) {
        if (pickerDataList == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (pickerDataList.isEmpty()) {
            return sb.toString();
        }

        for (int i = 0; i < pickerDataList.size(); i++) {
            TemplateMediaPickerData pickerData = pickerDataList.get(i);
            if (pickerData == null || pickerData.data == null) {
                continue;
            }

            if (pickerData.data instanceof CameraTemplatePickData) {
                CameraTemplatePickData templatePickData = ((CameraTemplatePickData) pickerData.data);
                if (templatePickData.cameraMediaInfo != null) {
                    CameraTemplatePickData.CameraMediaInfo mediaInfo = templatePickData.cameraMediaInfo;
                    if (mediaInfo.isVideo) {
                        sb.append(mediaInfo.isCompose ? "multi_video" : "single_video");
                    } else {
                        sb.append("photo_shoot");
                    }
                    sb.append("*");
                    sb.append(pickerData.startTime / 1000L);
                    sb.append("*").append(mediaInfo.isFront ? "true" : "false");
                }
            } else {
                sb.append("gallery_import").append("*");
                sb.append(pickerData.startTime / 1000L);
                sb.append("*").append("false");
            }
            if (i != pickerDataList.size() - 1) {
                sb.append("||");
            }
        }
        return sb.toString();
    }

    private String getMediaActionType() {
        return isReplaced ? "replace" : !mIsDirectEnterPreviewPage ? "next" : "import";
    }

    private String getMediaDetail() {
        StringBuilder mediaDetail = new StringBuilder();
        if (mMattingCount < 1) {
            Debugger.logError(TAG, "getMediaDetail, count < 1 .");
            return "";
        }

        for (int i = 1; i <= mMattingCount; i++) {
            int positionForList = i - 1;
            if (positionForList >= clipDataList.size()) {
                Debugger.logError(TAG, "getMediaDetail, error mattingCount.");
                continue;
            }

            TemplateEditClipData data = clipDataList.get(positionForList);
            IVideoClip clip = (IVideoClip) data.content;
            mediaDetail.append(clip.isImage() ? "image" : "video").append("*")
                    .append(clip.getFileDuration()).append("*")
                    .append((DetectType.Matting.getId() == data.clipInfo.getPortraitType()) ? "portrait" : "head").append("*")
                    .append(i <= mattingProgress).append("||");
        }

        int index = mediaDetail.lastIndexOf("||");
        if (index != -1) {
            mediaDetail.replace(index, mediaDetail.length(), "");
        }
        Debugger.logDebug(TAG, "getMediaDetail:" + mediaDetail.toString());
        return mediaDetail.toString();
    }

    /**
     * 定位到片段
     */
    private void seekToClipPosition(int position, long leftThumbPoint, boolean showSortView) {
        // 列表滚动到指定片段
        mClipList.scrollToPosition(position);
        // 记录位置
        timelinePlayViewController.pausePlayer();
        timelinePlayViewController.seekTo(leftThumbPoint);
        viewModel.setStartTime(leftThumbPoint);
        timelinePlayViewController.setProgressPosition(leftThumbPoint);
        BaseCaption caption = null;
        if (captionDataList != null && captionDataList.size() > position) {
            TemplateEditClipData<?> clipData = captionDataList.get(position);
            if (clipData != null && clipData.content instanceof BaseCaption) {
                caption = (BaseCaption) clipData.content;
            }
        }
        if (showSortView && clipDataList != null && clipDataList.size() > 1) {
            if (mIsToolbarVisible) {
                mUiController.showSortPanel(clipAdapter.getSelectedPositions(), timelinePlayViewController.getPosition(), editorEngine.getTimeline());
                mUiController.vibrate();
            } else {
                mUiController.hideSortPanel();
            }
            mIsToolbarVisible = !mIsToolbarVisible;
        }
        if (caption == null) {
            return;
        }
        updateCaptionOverlay(caption);
    }

    /**
     * 展示"一键成片"引导提示
     *
     * @param textView
     */
    private void showGenerateGuideTip(SuitableSizeG2TextView textView) {
        guideTipView = new CommonTipView(getContext(), 102, 1);
        guideTipView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTipView.dismissAndRelease();
            }
        });

        int paddingTop = (int) getContext().getResources().getDimension(com.coloros.common.R.dimen.user_guide_tip_distance_anchor_view);
        guideTipView.setPaddingTop(paddingTop);
        guideTipView.setText(getResources().getString(R.string.same_template_guide_generate_template_tip));
        guideTipView.setCloseVisible(true);
        guideTipView.showTipView(textView);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public TemplateEditStatistics getStatistics() {
        return mEditStatistics;
    }

}
