/*
 * Lets the user place each uploaded clip over a reference frame after head detection, then writes
 * those placements back into the shared template timeline. On view creation it reads clip and
 * picker data from the arguments, builds one TemplateMattingVO and one
 * TemplateMattingAdjustFragment per clip to process, and shows a loading dialog. Once every adjust
 * page reports it has measured, clips go to the view model one at a time. The status observer
 * posts handler messages that advance a shared clipCount until all clips are done; it then renders
 * a preview cutout per clip and starts a background Matting pass over clips that already carry a
 * type-5 effect. Replacing a clip's material rewinds the counters so only that clip is processed
 * again. The next button turns the adjust results into transform and effect changes before the
 * preview page is shown.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.PortraitDetectInfo;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.TransformOffsetInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.TemplateMattingMaterialAdapter;
import com.coloros.videoeditor.template.edit.TemplateEditActivity;
import com.coloros.videoeditor.template.edit.data.TemplateEditClipData;
import com.coloros.videoeditor.template.pojo.TemplateMattingResultVO;
import com.coloros.videoeditor.template.pojo.TemplateMattingVO;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;
import com.coloros.videoeditor.template.viewmodel.TemplateEditViewModel;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Receives three kinds of callback from each adjust page: measurement finished, material replaced,
 * and touch down or up on the top image. The pages live in adjustFragments and are shown through a
 * ViewPager and a horizontal thumbnail list that share positions, so a position means the same
 * clip in both.
 */
public class TemplateMaterialMattingFragment extends BaseTemplatePlayFragment implements
        TemplateMattingAdjustFragment.OnFinishMeasuredListener,
        TemplateMattingAdjustFragment.OnMattingReplaceMaterialListener,
        TemplateMattingAdjustFragment.OnTopImageTouchDownAndUpListener {
    private static final String TAG = "TemplateMaterialMattingFragment";
    private NearRecyclerView recyclerView;
    private ViewPager viewPager;
    private MattingPageAdapter pageAdapter;
    private TemplateMattingMaterialAdapter materialAdapter;
    private Context context;
    // 需要抠像的数据集合
    private List<TemplateMattingVO> mattingVOList = new ArrayList<>();
    /**
     * One adjust page per entry of mattingVOList, created in initData in the same loop.
     * onMeasureFinished compares the size of this list with measuredCount, and onClick reads the
     * adjust results by the same index it uses for mattingVOList.
     */
    private List<TemplateMattingAdjustFragment> adjustFragments = new ArrayList<>();
    // 下一步按钮
    private SuitableSizeG2TextView nextButton;
    /**
     * Back arrow; in replace mode it restores backupTimeline and returns to the preview page,
     * otherwise it finishes the activity.
     */
    private ImageView backArrow;
    // 点击图片调整位置提示文字
    private SuitableSizeG2TextView tipText;

    // 需要抠像的集合，不区分主次轨道
    private List<TemplateEditClipData<IVideoClip>> mattingClipDataList = new ArrayList<>();
    // 附带抠像效果的片段集合
    private List<IVideoClip> portraitClips = new ArrayList<>();
    // 全量的集合
    private List<TemplateEditClipData<IVideoClip>> allClipDataList = new ArrayList<>();

    // 是否为预览页替换封面
    private boolean isReplaceMode = false;
    /**
     * Maps a key of the form trackIndex_clipIndex, such as "1_0", to the picker item chosen for
     * that slot. It is parsed from the arguments and is required in replace mode: there, binding
     * stops when it is null or empty.
     */
    private Map<String, SimplePickerItem> pickerItemMap;
    /**
     * Timeline from getOutputTimeline, read once in initData. It is the reference for main-track
     * lookups, original clips, bottom-image rotation and region recalculation. Each use checks it
     * for null, and those steps are skipped when it is absent.
     */
    private ITimeline originalTimeline;
    /**
     * Clone of timeline taken in initData before getMattingClip reassigns timeline from the view
     * model. The back arrow in replace mode hands this copy back to the view model, discarding the
     * edits made on this page.
     */
    private ITimeline backupTimeline;
    // 替换上一个视频封面的index
    private int replaceIndex;
    /**
     * Feed id from the arguments, defaulting to an empty string. It names the screenshot cache
     * subdirectory searched in initData and is put back into the arguments of the preview fragment
     * created on leaving.
     */
    private String templateFeedId;
    /**
     * Entry key from the arguments; statistics only record whether it equals "template_match".
     */
    private String fromKey;
    /**
     * Set to true by onMaterialReplaced and not cleared anywhere in this class. While true,
     * applyMattingEffects rebuilds only the clip at replaceIndex, matedCount grows only for a clip
     * not yet counted, and getOperationType reports "replace".
     */
    private boolean isReplacing;
    /**
     * Set by startMatting. Together with isBackgroundMatting it gates processMattingStatus, so
     * status updates that arrive before this page has requested any matting are ignored.
     */
    private boolean isMattingStarted;
    /**
     * True while the background Matting pass over portraitClips is running; stopBackgroundMatting
     * and onDestroy reset it to false.
     */
    private boolean isBackgroundMatting;
    /**
     * Position in portraitClips of the clip in the background pass. It starts at -1 so that the
     * first MSG_DEAL_MATTING_PORTRAIT_DATA increments it to 0; every reset puts it back to -1.
     */
    private int portraitIndex = -1;
    /**
     * Set when every adjust page has measured and matting starts; the reported duration is endTime
     * minus this value.
     */
    private long startTime;
    /**
     * Set when the sequential pass ends or the user cancels it; on the next button it is reported
     * as it stands, which is 0 if neither has happened.
     */
    private long endTime;
    /**
     * Kept in a field so that unregisterObservers removes the same instance that initViewModel
     * registered.
     */
    private Observer<TemplateEditViewModel.MattingStatus> statusObserver = this::processMattingStatus;
    /**
     * Number of head-detection results handled so far, which is also the index of the next clip to
     * start. onMaterialReplaced decrements it by one so that the replaced clip's finish message
     * brings it back to the list size. Cancelling sets it straight to the size, so a late finish
     * message takes it past the size, where neither branch of the handler acts.
     */
    private int clipCount;
    /**
     * Number of clips counted as processed, used only for statistics. getMediaDetail marks the
     * first matedCount entries as true.
     */
    private int matedCount;
    /**
     * Posted for each successful HeadAi result; each one advances the sequential pass by one clip.
     */
    private static final int MSG_DEAL_FINISHED_MATTING_DATA = 291;
    /**
     * Posted once when the sequential pass ends and again after each successful Matting result;
     * each one advances the background pass by one clip.
     */
    private static final int MSG_DEAL_MATTING_PORTRAIT_DATA = 293;
    /**
     * Incremented by each onMeasureFinished callback. Matting starts only when it equals the
     * number of adjust pages, and onMaterialReplaced decrements it so that the replaced page's
     * next measurement triggers matting again.
     */
    private int measuredCount;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Both message kinds come from processMattingStatus or from this handler
     * itself. This keeps each pass strictly one clip at a time, because the next request is sent
     * only after the previous result arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DEAL_FINISHED_MATTING_DATA:
                    // With three clips, the first success moves clipCount from 0 to 1 and starts
                    // clip 1. The second moves it to 2 and starts clip 2. The third moves it to 3,
                    // which equals the list size and ends the pass.
                    clipCount++;
                    // During a replacement the clip is counted only if its index lies beyond the
                    // clips already counted. For example, with matedCount 2, replacing index 1
                    // leaves it at 2, while replacing index 2 raises it to 3.
                    if (!isReplacing || replaceIndex > matedCount - 1) {
                        matedCount++;
                    }
                    Debugger.d(TAG, "MSG_DEAL_FINISHED_MATTING_DATA: "
                            + "hasMatedCount:" + matedCount
                            + ", clipCount:" + clipCount
                            + ", list size:" + mattingClipDataList.size());
                    // The next clip is started with the detect type stored on its view object.
                    // This relies on mattingVOList and mattingClipDataList sharing indices; a
                    // negative count ends handling of the message without starting anything.
                    if (clipCount < mattingClipDataList.size()) {
                        Debugger.d(TAG, "MSG_DEAL_FINISHED_MATTING_DATA: "
                                + "mClipCount: start matting continue...");
                        if (clipCount >= 0) {
                            startMatting(mattingClipDataList.get(clipCount),
                                    mattingVOList.get(clipCount).getDetectType());
                        } else {
                            return;
                        }
                    }
                    // Reached once per full pass, and once after each replacement, because the
                    // replaced clip's result brings the count back to the list size. Only here are
                    // the dialog closed, the preview cutouts rebuilt, the statistics reported and
                    // the background pass started.
                    if (clipCount == mattingClipDataList.size()) {
                        Debugger.d(TAG, "MSG_DEAL_FINISHED_MATTING_DATA: "
                                + "mClipCount: end matting and update data.");
                        dismissMattingDialog();
                        // applyMattingEffects reads the masks produced by the pass to build the
                        // preview cutouts, so it has to run after every requested clip has
                        // finished.
                        applyMattingEffects();

                        endTime = System.currentTimeMillis();
                        reportKeying(getOperationType(),
                                String.valueOf(endTime - startTime),
                                getMediaDetail(),
                                matedCount, "complete");
                        // The background Matting pass is started only from this point, after the
                        // sequential pass has finished, so its requests do not interleave with the
                        // head-detection requests.
                        this.sendEmptyMessage(MSG_DEAL_MATTING_PORTRAIT_DATA);
                    }
                    break;
                case MSG_DEAL_MATTING_PORTRAIT_DATA:
                    Debugger.d(TAG, "MSG_DEAL_MATTING_PORTRAIT_DATA...");
                    // portraitIndex advances once per message, so a Matting success for clip n
                    // leads to a request for clip n+1. Once the index reaches
                    // portraitClips.size(), no further request is made and the pass ends quietly.
                    portraitIndex += 1;
                    if (!portraitClips.isEmpty() && portraitIndex < portraitClips.size()) {
                        Debugger.d(TAG, "MSG_DEAL_MATTING_PORTRAIT_DATA: "
                                + "mPortraitListCount=" + portraitIndex);
                        isBackgroundMatting = true;
                        // Each background clip is requested with DetectType.Matting, whatever type
                        // its slot declares.
                        viewModel.startMatting(portraitClips.get(portraitIndex),
                                DetectType.Matting);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Loading dialog created on the first call to showMattingDialog and reused after that; it is
     * dismissed but never set back to null.
     */
    private CustomAlertDialog mattingDialog;
    /**
     * Tapping a thumbnail moves the ViewPager to the same position; the pager's page listener then
     * updates the thumbnail selection.
     */
    private TemplateMattingMaterialAdapter.OnMatingItemClickListener itemClickListener
            = (view, position, item) -> viewPager.setCurrentItem(position);
    /**
     * Returned by getStatistics; null when the no-argument constructor was used.
     */
    private TemplateEditStatistics statistics;

    /**
     * Keeps the statistics object that getStatistics returns to the base class.
     */
    public TemplateMaterialMattingFragment(TemplateEditStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * No-argument form used when the framework recreates the fragment; statistics then stays null.
     */
    public TemplateMaterialMattingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_material_matting_fragment_layout,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();
        // The order matters. initViewModel must set viewModel before initData reads timelines and
        // clip infos from it, and initData must fill mattingVOList and adjustFragments before
        // initViews hands them to the adapters.
        initViewModel();
        initData(getArguments());
        initViews(view);
        // The loading dialog appears before any matting starts. It stays up until the pass ends, a
        // STOP status arrives or the user cancels.
        showMattingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending pass messages so that no startMatting call runs after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        portraitIndex = -1;
        isBackgroundMatting = false;
        // The view model is scoped to the activity and can outlive this fragment, so any matting
        // still running there is stopped and its listener unregistered.
        if (viewModel != null) {
            viewModel.stopMatting();
            viewModel.unregisterListener();
        }
    }

    /**
     * Called after the next button is handled. It removes both the stored observer and any other
     * observer owned by this fragment, so later status changes no longer reach
     * processMattingStatus.
     */
    public void unregisterObservers() {
        if (viewModel != null) {
            viewModel.getMattingStatus().removeObserver(statusObserver);
            viewModel.getMattingStatus().removeObservers(TemplateMaterialMattingFragment.this);
        }
    }

    /**
     * Builds one TemplateMattingVO and one adjust page per clip in mattingClipDataList. Each view
     * object gets its clip, sizes, detection rectangle and timestamp from the clip's reference
     * portrait detection info, plus a bottom image and the rotation of the original clip.
     */
    private void initData(Bundle arguments) {
        // Without arguments nothing is built; both lists stay empty, and the pager shows no pages.
        if (arguments == null) {
            Debugger.e(TAG, "initData bundle == null");
            return;
        }
        originalTimeline = viewModel.getOutputTimeline();
        templateFeedId = arguments.getString("template_feed_id", "");
        fromKey = arguments.getString("key_from");
        isReplaceMode = arguments.getBoolean("key_template_matting_replace",
                false);
        // The clone is taken from timeline as it is before getMattingClip replaces the field with
        // the view model's timeline on the next line.
        backupTimeline = timeline.clone();
        getMattingClip(arguments);
        for (int index = 0; index < mattingClipDataList.size(); index++) {
            TemplateEditClipData<IVideoClip> data = mattingClipDataList.get(index);
            int trackIndex = data.clipInfo.getTrackIndex();
            int clipIndex = data.clipInfo.getClipIndex();
            // The clip is looked up again by track and clip index in timeline, which
            // getMattingClip has just taken from the view model.
            IVideoClip videoClip = (IVideoClip) timeline.
                    getVideoTrack(trackIndex)
                    .getClip(clipIndex);
            String topImageFile = data.clipFilePath;
            TemplateMattingVO vo = new TemplateMattingVO();
            vo.setVideoClip(videoClip);
            vo.setTrackIndex(trackIndex);
            vo.setClipIndex(clipIndex);
            vo.setTimeline(timeline);
            vo.setTopImageUrl(topImageFile);
            vo.setMattingListPosition(index);
            vo.setTemplateFeedId(templateFeedId);
            vo.setEditClipListPosition(getEditClipListPosition(videoClip));
            // Both binding paths add a clip to mattingClipDataList only when this info is
            // non-null, so report is used here without a check.
            PortraitDetectInfo report = videoClip.getReferencePortraitDetectInfo();
            // The local named height holds the clip width and width holds the clip height. They
            // are passed crosswise to setFileHeight and setFileWidth below, so the stored values
            // end up matching the clip's own width and height.
            int height = videoClip.getWidth();
            int width = videoClip.getHeight();
            // When the clip reports no size, the detection info's file size is used instead, with
            // the two dimensions swapped when fileDegree is 1 or 3. For example, a 1920 by 1080
            // file with fileDegree 1 ends up with fileWidth 1080 and fileHeight 1920.
            if (videoClip.getHeight() <= 0 || videoClip.getWidth() <= 0) {
                height = report.fileWidth;
                width = report.fileHeight;
                // 修复旋转角度
                int fileDegree = report.fileDegree;
                if (fileDegree == 1 || fileDegree == 3) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
            }
            vo.setFileHeight(width);
            vo.setFileWidth(height);
            vo.setCurrentStamp(report.timeStamp);
            vo.setDetectType(data.clipInfo.getPortraitType());
            // The bottom rectangle is the detection box recorded for the reference frame at
            // report.timeStamp.
            SLRectF rectF = new SLRectF(report.mLeft, report.mTop, report.mRight, report.mBottom);
            Debugger.d(TAG, "bottom rectF:" + rectF.toString());
            vo.setBottomRectF(rectF);

            // Screenshot of the reference frame, cached under the feed's subdirectory and named
            // from track, clip and timestamp. An empty URL is stored when the file does not exist.
            File imageFile = new File(TemplateResourceSetHelper.cacheDir +
                    File.SEPARATOR + templateFeedId,
                    FileUtil.generateScreenShotName(trackIndex, clipIndex, report.timeStamp));
            vo.setBottomImageUrl(imageFile.exists() ? imageFile.getAbsolutePath() : "");
            ReferenceClipInfo referenceClipInfo = getReferenceClipInfo(vo.getVideoClip());
            Debugger.d(TAG, "initData, isNeedShowUserMaterial:"
                    + referenceClipInfo.needShowUserMaterial);
            // When this clip overlaps a main-track slot that has its own editable entry, the
            // bottom image shows user material instead of the template screenshot. The adjust page
            // is also told to crop it, through setCropBottomImage below.
            if (referenceClipInfo.needShowUserMaterial) {
                // 如果是续拍类型的，而且片段是同一个文件，那么下面镜像就是用户素材
                if (1 == referenceClipInfo.repeatType && referenceClipInfo.isSameFile) {
                    Debugger.d(TAG, "initData, allow repeat.");
                    vo.setBottomImageUrl(topImageFile);
                } else {
                    Debugger.d(TAG, "initData, not allow repeat.");
                    IVideoClip referenceClip = (IVideoClip) timeline.
                            getVideoTrack(referenceClipInfo.trackIndex)
                            .getClip(referenceClipInfo.clipIndex);
                    vo.setBottomImageUrl(referenceClip.getFilePath());
                }
                vo.setReferenceSize(referenceClipInfo.referenceSize);
            }
            Debugger.d(TAG, "initData, imageFile:" + vo.getTopImageUrl()
                    + ", exist: true");
            // Rotation of the bottom image comes from the original clip's Transform 2D effect.
            // With keyframes it is sampled at the detection timestamp made clip-relative by
            // subtracting the in point: a stamp of 5000 with in point 2000 reads the value at
            // 3000.
            if (originalTimeline != null) {
                IVideoClip originalClip = (IVideoClip) originalTimeline.
                        getVideoTrack(trackIndex)
                        .getClip(clipIndex);
                vo.setOriginalVideoClip(originalClip);

                BaseVideoClipEffect clipEffect = originalClip.getEffect("Transform 2D");
                boolean hasKeyframeEffect = originalClip.hasKeyframeEffect();
                vo.setBottomImageScaleDegree(hasKeyframeEffect
                        ? clipEffect.getFloatValAtTime("Rotation",
                        vo.getCurrentStamp() - originalClip.getInPoint())
                        : clipEffect.getFloatValue("Rotation"));
            }
            // Added in loop order, so mattingVOList and adjustFragments keep the indices of
            // mattingClipDataList.
            mattingVOList.add(vo);

            TemplateMattingAdjustFragment fragment = new TemplateMattingAdjustFragment(vo);
            // In replace mode the page hides its replace button, because the material was just
            // chosen on the preview page.
            fragment.setReplaceButtonHidden(isReplaceMode);
            fragment.setCropBottomImage(referenceClipInfo.needShowUserMaterial);
            fragment.setMaterialReplaceListener(this);
            fragment.setFinishMeasuredListener(this);
            fragment.setTopImageTouchListener(this);
            adjustFragments.add(fragment);
        }
    }

    private void initViewModel() {
        // The view model is obtained with the activity as scope, so timelines, clip infos and the
        // matting status are shared with the other template pages. The observer is bound to this
        // fragment's lifecycle.
        viewModel = ViewModelProviders.of(activity).get(TemplateEditViewModel.class);
        viewModel.getMattingStatus().observe(this, statusObserver);
    }

    /**
     * Turns view model status updates into handler messages, so the next matting request is sent
     * from the handler rather than from inside the observer callback.
     */
    private void processMattingStatus(TemplateEditViewModel.MattingStatus status) {
        // Statuses are ignored until startMatting has run or the background pass is active.
        if (!isMattingStarted && !isBackgroundMatting) {
            Debugger.d(TAG, "processData, no matting but receive message.");
            return;
        }
        Debugger.d(TAG, "processData, status:" + status.status);
        switch (status.status) {
            case SUCCESS:
                IVideoClip clip = status.clip;
                if (clip != null) {
                    Debugger.d(TAG, "processData, clip.getPortraitType():"
                            + clip.getPortraitType());
                    // Routing is by the returned clip's portrait type. HeadAi results advance the
                    // sequential pass and Matting results advance the background pass; any other
                    // type only logs.
                    if (clip.getPortraitType() == DetectType.HeadAi) {
                        handler.sendEmptyMessage(MSG_DEAL_FINISHED_MATTING_DATA);
                    } else if (clip.getPortraitType() == DetectType.Matting) {
                        handler.sendEmptyMessage(MSG_DEAL_MATTING_PORTRAIT_DATA);
                    }
                } else {
                    Debugger.e(TAG, "processData, error:clip is null.");
                }
                break;
            case LOADING:
                Debugger.d(TAG, "processData, loading...");
                break;
            case START:
                Debugger.d(TAG, "processData, start.");
                break;
            case STOP:
                Debugger.d(TAG, "processData, stop!");
                // A stop closes the dialog and, if the background pass was running, resets its
                // index and flag so that a later pass starts from the first portrait clip.
                dismissMattingDialog();
                if (isBackgroundMatting) {
                    Debugger.d(TAG, "processData, stop background matting portrait.");
                    stopBackgroundMatting();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取引用廊片的信息
     */
    private ReferenceClipInfo getReferenceClipInfo(IVideoClip clip) {
        // Describes how a clip on an upper track relates to the main-track slot it starts over.
        // Fields stay at their defaults, with needShowUserMaterial false and indices -1, when
        // there is no original timeline, the clip is on the main track, no main clip covers its in
        // point, or that slot has no editable entry.
        ReferenceClipInfo info = new ReferenceClipInfo();
        if (originalTimeline == null) {
            return info;
        }
        // 只检测主轨以上轨道片段的引用情况
        if (clip.getTrackIndex() < 1) {
            // Main-track clips have track index 0, so they return the defaults at this point.
            return info;
        }
        // 判断这个片段的播放时间是否在主轨片段内
        IVideoClip clipMain = null;
        // A main clip covers the clip when its in point is at or before the clip's in point and
        // its out point lies after it. Main clip 0..3000 covers a clip starting at 1500, but not
        // one starting at 3000.
        List<IVideoClip> clipList = originalTimeline.getVideoTrack(0).getClipList();
        for (int i = 0; i < clipList.size(); i++) {
            IVideoClip main = clipList.get(i);
            if (main.getInPoint() <= clip.getInPoint()
                    && main.getOutPoint() > clip.getInPoint()) {
                clipMain = main;
                break;
            }
        }
        if (clipMain == null) {
            return info;
        }
        // The index is resolved in the current timeline by matching in and out points, then used
        // to find the slot's editable entry. No entry means the main slot is not user-editable,
        // and the defaults are returned.
        int clipIndex = getClipIndex(clipMain);
        Debugger.d(TAG, "isNeedPutClipReplaceUserMaterial, clipIndex:" + clipIndex);
        if (clipIndex == -1) {
            return info;
        }
        EditableVideoClipInfo infoClip = getEditableVideoClipInfo(clipMain.getTrackIndex(),
                clipIndex);
        info.needShowUserMaterial = infoClip != null;
        if (infoClip != null) {
            // The referenced clip is the one the editable entry points at in the original
            // timeline; its size becomes referenceSize.
            IVideoClip referenceClip = (IVideoClip) originalTimeline.
                    getVideoTrack(infoClip.mTrackIndex)
                    .getClip(infoClip.mClipIndex);
            info.referenceSize = new Size(referenceClip.getWidth(), referenceClip.getHeight());
            info.trackIndex = infoClip.mTrackIndex;
            info.clipIndex = infoClip.mClipIndex;
            // canAllowRepeat treats a repeatType of 1 as the repeat case.
            info.repeatType = infoClip.getIsRepeat();
            // isSameFile compares the referenced clip's file with this clip's file in the original
            // timeline, found at this clip's index in the current timeline. It stays false when
            // that index cannot be resolved.
            int referenceClipIndex = getClipIndex(clip);
            if (referenceClipIndex != -1) {
                IVideoClip currentClip = (IVideoClip) originalTimeline.getVideoTrack(
                        clip.getTrackIndex())
                        .getClip(referenceClipIndex);
                info.isSameFile = referenceClip.getFilePath().equals(currentClip.getFilePath());
            }
        }
        return info;
    }

    /**
     * Marks matting as started and looks the clip up in the current timeline by the data's track
     * and clip index. The integer type is mapped to DetectType: only the Matting id yields
     * Matting, and any other value, including 0, yields HeadAi.
     */
    private void startMatting(TemplateEditClipData<?> data, int detectType) {
        isMattingStarted = true;
        Debugger.d(TAG, "startMatting");
        IVideoClip video = (IVideoClip) timeline.getVideoTrack(data.clipInfo.getTrackIndex())
                .getClip(data.clipInfo.getClipIndex());
        DetectType detectTypeEnum = DetectType.HeadAi;
        if (DetectType.Matting.getId() == detectType) {
            detectTypeEnum = DetectType.Matting;
        }
        viewModel.startMatting(video, detectTypeEnum);
    }

    private void applyMattingEffects() {
        // Preview cutouts are built on an engine created for this call, initialised here and
        // released after the last clip.
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(context);
        // After a replacement only the replaced slot is rebuilt, so cutouts for the other slots
        // remain as they were.
        if (isReplacing) {
            applyMattingEffectAndAdjust(engine, mattingClipDataList.get(replaceIndex));
        } else {
            for (int index = 0; index < mattingClipDataList.size(); index++) {
                applyMattingEffectAndAdjust(engine, mattingClipDataList.get(index));
            }
        }
        engine.releaseContext(context);
    }

    /**
     * Fills one view object with the real top image size, the head rectangle from the cached
     * HeadAi mask and a cutout frame grabbed at the mask's timestamp. Finally it asks the matching
     * adjust page to reposition its image.
     */
    private void applyMattingEffectAndAdjust(EditorEngine engine,
                                             TemplateEditClipData<IVideoClip> data) {
        IVideoClip originalVideoClip = data.content;
        TemplateMattingVO templateMattingVO = getTemplateMattingVOByClip(originalVideoClip);
        // A data entry without a matching view object is skipped, leaving its page untouched.
        if (templateMattingVO == null) {
            Debugger.e(TAG, "applyMattingEffectAndAdjust, templateMattingVO is null");
            return;
        }
        // The top size comes from the source file's own dimensions, not from the clip, so the
        // preview uses the final picture size.
        IAVFileInfo info = EditorEngineGlobalContext.getInstance()
                .getAVFileInfo(originalVideoClip.getSrcFilePath());

        // 拿到最终的照片尺寸，再赋值给预览界面
        templateMattingVO.setTopHeight(info.getVideoHeidht());
        templateMattingVO.setTopWidth(info.getVideoWidth());

        // The mask is fetched from MattingEffectHelper for the view object's current clip with
        // DetectType.HeadAi, whatever type the slot declares.
        DetectParams params = MattingEffectHelper.buildParams(templateMattingVO.getVideoClip());
        MattingMaskWrapper wrapper = MattingEffectHelper.getInstance()
                .getMask(params, DetectType.HeadAi);
        Debugger.d(TAG, "wrapper: " + wrapper);
        // No mask means no head was found or the result is not available. The rectangle and cutout
        // are cleared so the page can fall back to showing the unmasked image.
        if (wrapper == null) {
            Debugger.d(TAG, "applyMattingEffectAndAdjust, wrapper is null");
            templateMattingVO.setTopRectF(null);
            templateMattingVO.setTopMattingPicShot(null);
        } else {
            templateMattingVO.setTopRectF(wrapper.rectF);
            Debugger.d(TAG, "applyMattingEffectAndAdjust, rectF:"
                    + wrapper.rectF.toString());
            // The preview timeline uses a compressed size derived from the clip's dimensions, and
            // the grab below uses the same width.
            Size compressSize = VideoUtils.compressSize(
                    new Size(originalVideoClip.getWidth(),
                            originalVideoClip.getHeight()));
            engine.setVideoFormat(30,
                    compressSize.getWidth(),
                    compressSize.getHeight());
            ITimeline newTimeline = engine.createTimeline(false);
            IVideoTrack track = newTimeline.appendVideoTrack();
            // The clip is copied onto a single fresh track with the same file, source path, type
            // and trims, so the grab reads the same media range as the timeline clip.
            IVideoClip newClip = track.appendVideoClip(originalVideoClip.getFilePath(),
                    originalVideoClip.getSrcFilePath(),
                    originalVideoClip.getFileType(),
                    originalVideoClip.needConvert(),
                    originalVideoClip.getTrimIn(),
                    originalVideoClip.getTrimOut(),
                    originalVideoClip.getFileSystemPath());
            engine.trySetTimeline(newTimeline);
            if (newClip != null) {
                // Effects are removed and image motion switched off, so the grabbed frame carries
                // only the portrait effect added next.
                newClip.removeAllEffect();
                if (newClip.isImage()) {
                    newClip.setImageMotionAnimationEnabled(false);
                    newClip.setImageMotionMode(0);
                }
                // Matting maps to 5, HeadAi to 6, and any other value to 5. This number is the
                // type passed to MattingUtil.addPortraitEffect.
                int detectType = DetectType.Matting.getId() == templateMattingVO.getDetectType() ?
                        5 : (DetectType.HeadAi.getId() == templateMattingVO.getDetectType() ?
                                6
                                : 5);
                BaseVideoClipEffect portraitEffectValue = getMattingEffect(newClip, detectType);
                Debugger.d(TAG, "applyMattingEffectAndAdjust, mattingEffect:"
                        + portraitEffectValue);
            }
            // Seeks to the timestamp of the buffer the mask came from and grabs that frame, so the
            // cutout lines up with wrapper.rectF.
            engine.seekTo(wrapper.bufferTimestamp, 0);
            templateMattingVO.setTopMattingPicShot(newTimeline.grabImageFromTimeline(wrapper.bufferTimestamp,
                    compressSize.getWidth()));
        }
        // The page is found by track and clip index, because the view object's clip may have been
        // swapped by a replacement.
        int index = getMattingVOIndex(templateMattingVO);
        Debugger.d(TAG, "applyMattingEffectAndAdjust, index = " + index);
        if (index != -1) {
            adjustFragments.get(index).adjustOriginalImagePosition();
        }
    }

    /**
     * Matches by clip and track index rather than by identity, so a view object keeps its position
     * after its clip is replaced. The result is -1 for null input or no match.
     */
    private int getMattingVOIndex(TemplateMattingVO vo) {
        if (vo == null) {
            return -1;
        }
        for (int position = 0; position < mattingVOList.size(); position++) {
            TemplateMattingVO candidate = mattingVOList.get(position);
            if (vo.getClipIndex() == candidate.getClipIndex()
                    && vo.getTrackIndex() == candidate.getTrackIndex()) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Converts the clip to its index in the current timeline by in and out points, then matches
     * that index and the clip's track against the stored view objects. The result is null when
     * either step fails.
     */
    private TemplateMattingVO getTemplateMattingVOByClip(IVideoClip clip) {
        if (clip == null) {
            Debugger.e(TAG, "getTemplateMattingVOByClip, clip null");
            return null;
        }
        int i = getClipIndex(clip);
        Debugger.d(TAG, "getTemplateMattingVOByClip, clipIndex:" + i);
        if (i == -1) {
            Debugger.e(TAG, "getTemplateMattingVOByClip, no find.");
            return null;
        }
        for (TemplateMattingVO vo : mattingVOList) {
            if (clip.getTrackIndex() == vo.getTrackIndex() && i == vo.getClipIndex()) {
                return vo;
            }
        }
        return null;
    }

    /**
     * 根据不同轨道，获取片段的位置
     */
    private int getClipIndex(IVideoClip clip) {
        if (clip == null) {
            Debugger.e(TAG, "getClipIndex, clip null");
            return -1;
        }
        // Searches the clip's own track in the current timeline for the first clip with equal in
        // and out points. Two clips that share both points on one track therefore resolve to the
        // earlier one. The result is -1 when the clip, track list or clip list is missing or
        // empty, or when nothing matches.
        List<IVideoTrack> trackList = (List<IVideoTrack>) timeline.getVideoTrackList();
        if (trackList == null || trackList.isEmpty()) {
            Debugger.e(TAG, "getClipIndex, trackList null");
            return -1;
        }
        IVideoTrack track = trackList.get(clip.getTrackIndex());
        List<IVideoClip> clipList = track.getClipList();
        if (clipList == null || clipList.isEmpty()) {
            Debugger.e(TAG, "getClipIndex, clipList null");
            return -1;
        }
        for (int i = 0; i < clipList.size(); i++) {
            IVideoClip trackClip = clipList.get(i);
            if (trackClip.getInPoint() == clip.getInPoint()
                    && trackClip.getOutPoint() == clip.getOutPoint()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares by reference, so only the exact clip object stored in allClipDataList matches; an
     * equal clone returns -1.
     */
    private int getEditClipListPosition(IVideoClip clip) {
        if (clip == null) {
            return -1;
        }
        for (int i = 0; i < allClipDataList.size(); i++) {
            TemplateEditClipData data = allClipDataList.get(i);
            if (clip == data.content) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the slot's entry in the view model's clip info list, or -1 when the slot has
     * none.
     */
    private int getEditableVideoClipInfoIndex(int trackId, int clipId) {
        List<EditableVideoClipInfo> list = viewModel.getClipInfos();
        for (int i = 0; i < list.size(); i++) {
            EditableVideoClipInfo videoClipInfo = list.get(i);
            if (trackId == videoClipInfo.getTrackIndex()
                    && clipId == videoClipInfo.getClipIndex()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Takes the working timeline from the view model, parses the editable clip list and the picker
     * map from the arguments, and binds them into allClipDataList and mattingClipDataList. A null
     * timeline or an empty clip list leaves both lists empty.
     */
    private void getMattingClip(Bundle arguments) {

        timeline = viewModel.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "getMattingClip, timeline is null");
            return;
        }
        String clipInfosJson = arguments.
                getString("template_video_clip_info_list");
        // The editable clip list arrives as JSON and is read back as an ArrayList of
        // EditableVideoClipInfo through a Gson type token.
        List<EditableVideoClipInfo> editableVideoClipInfoList = JsonUtil.fromJsonType(clipInfosJson,
                new TypeToken<ArrayList<EditableVideoClipInfo>>() {
                });
        if (editableVideoClipInfoList == null || editableVideoClipInfoList.isEmpty()) {
            Debugger.e(TAG, "getMattingClip, editableVideoClipInfoList is null");
            return;
        }
        String pickerItemsJson = arguments.
                getString("key_template_replace_picker_item_list");
        pickerItemMap = JsonUtil.fromJsonType(pickerItemsJson,
                new TypeToken<Map<String, SimplePickerItem>>() {
                });
        // An empty picker map stops binding only in replace mode; the import path does not use it.
        if (pickerItemMap == null || pickerItemMap.isEmpty()) {
            if (isReplaceMode) {
                Debugger.e(TAG, "getMattingClip, SimplePickerItem is null");
                return;
            }
        }
        onBindTemplateEditClipDataList(editableVideoClipInfoList);
        // Both lists are sorted the same way, so clips appear in timeline order in the thumbnail
        // list and are processed in that order.
        sortClipDataList(allClipDataList);
        sortClipDataList(mattingClipDataList);
    }

    /**
     * In replace mode it binds the single slot that has a picker item, applying the new material
     * first. Otherwise it binds every editable slot above the main track and keeps those with
     * HeadAi detection for matting; it also collects all clips carrying a type-5 effect for the
     * background pass.
     */
    private void onBindTemplateEditClipDataList(List<EditableVideoClipInfo> editableVideoClipInfoList) {
        List<IVideoTrack> videoTracks = (List<IVideoTrack>) timeline.getVideoTrackList();
        if (videoTracks == null) {
            Debugger.e(TAG,
                    "onBindTemplateEditClipDataList, videoTrackList is null");
            return;
        }
        if (isReplaceMode) {
            if (pickerItemMap == null || pickerItemMap.isEmpty()) {
                Debugger.d(TAG, "onBindTemplateEditClipDataList mPickerItemList empty");
                return;
            }

            // 只有一个素材
            for (EditableVideoClipInfo clipInfo : editableVideoClipInfoList) {
                IVideoClip originalClip = null;
                if (originalTimeline != null) {
                    originalClip = (IVideoClip) originalTimeline.getVideoTrack(
                            clipInfo.mTrackIndex).getClip(clipInfo.mClipIndex);
                }
                IVideoClip originalVideoClip = (IVideoClip) timeline.
                        getVideoTrack(clipInfo.mTrackIndex).getClip(clipInfo.mClipIndex);
                // Picker keys join track and clip index with an underscore, so track 1, clip 2
                // looks up "1_2".
                final String key = clipInfo.mTrackIndex + "_" + clipInfo.mClipIndex;
                SimplePickerItem simplePickerItem = pickerItemMap.get(key);
                Debugger.d(TAG, "onBindTemplateEditClipDataList simplePickerItem:"
                        + (simplePickerItem != null));
                if (simplePickerItem != null) {
                    // The picked item is applied to this slot first. The edit data below is then
                    // built from the clip as it stands in timeline after that call.
                    replaceClip(simplePickerItem, clipInfo,
                            originalClip,
                            originalVideoClip, timeline);

                    final TemplateEditClipData<IVideoClip> editClipData =
                            new TemplateEditClipData<>(0,
                                    originalVideoClip, originalVideoClip.getFilePath(),
                                    originalVideoClip.getDuration(),
                                    originalVideoClip.getTrimIn(), originalVideoClip.getInPoint(),
                                    originalVideoClip.getOutPoint(),
                                    clipInfo.mTrackIndex, clipInfo.mClipIndex,
                                    true, clipInfo);

                    allClipDataList.add(editClipData);
                    // In replace mode any clip with reference detection info is queued for
                    // matting, whatever its portrait type.
                    if (originalVideoClip.getReferencePortraitDetectInfo() != null) {
                        mattingClipDataList.add(editClipData);
                    }

                    // 判断后面重复分支是否使用了同一个视频
                    ReferenceClipInfo referenceClipInfo = getReferenceClipInfo(
                            originalVideoClip);
                    // When the slot repeats from the same file, the referenced slot receives the
                    // same material through TemplateReplaceHelper. That only happens when both its
                    // editable entry and the original clip exist.
                    if (referenceClipInfo.canAllowRepeat()) {
                        if (referenceClipInfo.trackIndex == -1 ||
                                referenceClipInfo.clipIndex == -1) {
                            // With no resolved reference slot, binding ends here.
                            return;
                        }
                        EditableVideoClipInfo info = getEditableVideoClipInfo(
                                referenceClipInfo.trackIndex, referenceClipInfo.clipIndex);
                        if (info != null && originalClip != null) {
                            TemplateReplaceHelper.replaceClip(info, originalClip,
                                    timeline, referenceClipInfo.trackIndex,
                                    referenceClipInfo.clipIndex,
                                    simplePickerItem, info.getScaleType());
                        }
                    }
                    // Only the first slot with a picker item is bound, so mattingClipDataList
                    // holds at most one entry in replace mode.
                    return;
                }
            }
        } else {
            // Main-track clips are not bound; with a single track nothing is added to either list.
            if (videoTracks.size() > 1) {
                // 只保留主轨以上轨道的绑定
                for (EditableVideoClipInfo clipInfo : editableVideoClipInfoList) {
                    // Each editable entry is compared against every upper-track clip; the
                    // positions that match exactly become edit data.
                    for (int i = 1; i < videoTracks.size(); i++) {
                        IVideoTrack videoTrack = videoTracks.get(i);
                        for (int j = 0; j < videoTrack.getClipCount(); j++) {
                            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(j);
                            if (clipInfo.getTrackIndex() == i
                                    && clipInfo.getClipIndex() == j) {
                                TemplateEditClipData<IVideoClip> editClipData =
                                        new TemplateEditClipData<>(0,
                                                videoClip, videoClip.getFilePath(),
                                                videoClip.getDuration(),
                                                videoClip.getTrimIn(), videoClip.getInPoint(),
                                                videoClip.getOutPoint(),
                                                i, j,
                                                true, clipInfo);
                                allClipDataList.add(editClipData);
                                // Only clips that have reference detection info and whose slot
                                // declares HeadAi are queued for the sequential pass; other slots
                                // still appear in allClipDataList.
                                if (videoClip.getReferencePortraitDetectInfo() != null) {
                                    // 检测是否后续轨道人像需要抠像修改
                                    if (DetectType.HeadAi.getId() == clipInfo.getPortraitType()) {
                                        mattingClipDataList.add(editClipData);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Debugger.d(TAG, "only has one track.");
            }
            // 找到带抠像效果的片段
            for (int i = 0; i < videoTracks.size(); i++) {
                IVideoTrack videoTrack = videoTracks.get(i);
                for (int j = 0; j < videoTrack.getClipCount(); j++) {
                    IVideoClip videoClip = (IVideoClip) videoTrack.getClip(j);
                    BaseVideoClipEffect effect = videoClip.getEffect(0);
                    if (effect != null && effect.getEffectType() == 5) {
                        portraitClips.add(videoClip);
                    }
                }
            }
        }
    }

    /**
     * Orders by timeline in point, then by video track index, then by out point. For example, two
     * clips starting at 1000 on tracks 2 and 1 sort track 1 first. The raw Comparator's
     * compare(Object, Object) casts both sides and delegates to the typed overload.
     */
    private void sortClipDataList(List<TemplateEditClipData<IVideoClip>> clipDataList) {
        Collections.sort(clipDataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((TemplateEditClipData<?>) o1, (TemplateEditClipData<?>) o2);
            }

            public int compare(TemplateEditClipData<?> t1,
                               TemplateEditClipData<?> t2) {
                if (t1.timelinePointIn != t2.timelinePointIn) {
                    return (int) (t1.timelinePointIn - t2.timelinePointIn);
                }
                if (t1.videoTrackIndex != t2.videoTrackIndex) {
                    return Long.compare(t1.videoTrackIndex, t2.videoTrackIndex);
                }
                return Long.compare(t1.timelinePointOut, t2.timelinePointOut);
            }
        });
    }

    /**
     * The first call builds the dialog through CustomDialogHelper with a cancel handler; later
     * calls reshow it only when it is hidden.
     */
    private void showMattingDialog() {
        if (mattingDialog == null) {
            mattingDialog = CustomDialogHelper.showLoadingDialog(context,
                    getResources().getString(R.string.under_matting),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling stops the helper's matting, closes the dialog and reports
                            // the partial result with the status "cancel ".
                            MattingEffectHelper.getInstance().stopMatting();
                            dialog.dismiss();
                            // Setting clipCount to the list size means a finish message that still
                            // arrives takes it past the size, so no further clip is started.
                            clipCount = mattingClipDataList.size();

                            endTime = System.currentTimeMillis();
                            reportKeying(getOperationType(),
                                    String.valueOf(endTime - startTime),
                                    getMediaDetail(),
                                    matedCount, "cancel ");
                            // 需要取消抠像效果
                            if (isReplaceMode) {
                                // Replace mode has a single bound slot. Its track and clip come
                                // from the first picker key, and its AI Portrait raw effect is
                                // removed so the new material stays unmasked.
                                if (pickerItemMap != null && pickerItemMap.size() > 0) {
                                    int trackIndex = 0;
                                    int clipIndex = 0;
                                    SimplePickerItem item = null;
                                    for (Map.Entry<String, SimplePickerItem> mapEntry
                                            : pickerItemMap.entrySet()) {
                                        // A key such as "2_1" gives track 2, clip 1; a key without
                                        // an underscore leaves both at 0.
                                        String[] arrays = mapEntry.getKey().split("_");
                                        if (arrays.length > 1) {
                                            trackIndex = Integer.parseInt(arrays[0]);
                                            clipIndex = Integer.parseInt(arrays[1]);
                                        }
                                        item = mapEntry.getValue();
                                        break;
                                    }
                                    if (item != null) {
                                        IVideoClip clip = (IVideoClip)timeline.
                                                getVideoTrack(trackIndex).getClip(clipIndex);
                                        if (clip != null) {
                                            clip.removeRawEffect(clip.getRawEffect(
                                                    "AI Portrait"));
                                            if (adjustFragments != null
                                                    && !adjustFragments.isEmpty()) {
                                                // The single replace-mode slot is the first adjust
                                                // page, which is marked as having no matting area
                                                // and reset to the file's full size with no head
                                                // rectangle.
                                                adjustFragments.get(0).setHasMattingArea(false);
                                                TemplateMattingVO vo =
                                                        getTemplateMattingVOByClip(clip);
                                                if (vo != null) {
                                                    IAVFileInfo info = EditorEngineGlobalContext
                                                            .getInstance()
                                                            .getAVFileInfo(clip.getSrcFilePath());

                                                    vo.setTopHeight(info.getVideoHeidht());
                                                    vo.setTopWidth(info.getVideoWidth());
                                                    vo.setTopRectF(null);
                                                    adjustFragments.get(0).
                                                            adjustOriginalImagePosition();
                                                }
                                            }
                                        }
                                    }
                                }
                                // The edited timeline is pushed back to the view model so the
                                // preview sees the removed effect.
                                viewModel.setTimeline(timeline, false);
                            } else {
                                // Outside replace mode the clips finished so far still get their
                                // preview cutouts.
                                applyMattingEffects();
                            }
                        }
                    });
            // Setting the dialog non-cancelable keeps the back key from dismissing it.
            mattingDialog.setCancelable(false);
        } else {
            if (!mattingDialog.isShowing()) {
                mattingDialog.show();
            } else {
                Debugger.d(TAG, "showMattingDialog, is showing.");
            }
        }
    }

    private void dismissMattingDialog() {
        if (mattingDialog != null && mattingDialog.isShowing()) {
            mattingDialog.dismiss();
        }
    }

    /**
     * Binds the buttons to onClick, wires the thumbnail list and the pager to the shared view
     * objects and pages, and keeps their selection in step.
     */
    private void initViews(View view) {
        nextButton = view.findViewById(R.id.matting_adjust_next);
        nextButton.setOnClickListener(this);
        // The next button starts disabled and gray; onMeasureFinished enables it and turns it
        // yellow once every page has measured.
        nextButton.setClickable(false);
        nextButton.setBackgroundResource(R.drawable.common_button_gray_background);
        backArrow = view.findViewById(R.id.matting_adjust_back_arrow);
        backArrow.setOnClickListener(this);
        tipText = view.findViewById(R.id.tip_text);

        recyclerView = view.findViewById(R.id.matting_adjust_recycler_view);
        materialAdapter = new TemplateMattingMaterialAdapter(itemClickListener);
        // The adapter receives mattingVOList itself, so changes made to view objects appear after
        // notifyItemChanged.
        materialAdapter.setItems(mattingVOList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,
                false));
        recyclerView.setAdapter(materialAdapter);
        recyclerView.addItemDecoration(new MattingItemDecoration());

        viewPager = view.findViewById(R.id.matting_adjust_view_pager);
        // Behavior 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page is resumed.
        pageAdapter = new MattingPageAdapter(getChildFragmentManager(),
                1);
        // The offscreen limit equals the page count, so every adjust page is created up front and
        // can report onMeasureFinished; matting starts only after all of them have.
        viewPager.setOffscreenPageLimit(adjustFragments.size());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                materialAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    @Override
    public void onEngineReady() {
        if (isBackgroundMatting) {
            stopBackgroundMatting();
        }
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Swaps the material of one slot for the first picked item on a clone of the timeline, and
     * updates both clip lists and the view object. A repeating reference slot gets the same file.
     * The clone becomes the working timeline, and the counters are rewound so matting runs again
     * for this slot alone.
     */
    @Override
    public void onMaterialReplaced(int mattingListPosition, int editClipListPosition,
                                   Intent data, List<SimplePickerItem> pickerItemList) {
        // data暂时不用
        Debugger.d(TAG, "onReplace, mattingListPosition: "
                + mattingListPosition + ", editClipListPosition:" + editClipListPosition
                + ",size:" + pickerItemList.size());
        // An empty pick or an unchanged file is reported as a failed replacement, and nothing else
        // changes.
        if (pickerItemList.isEmpty()) {
            Debugger.d(TAG, "replace material is empty");
            reportReplace("false", "", "",
                    String.valueOf(editClipListPosition), "",
                    "template_match".equals(fromKey));
            return;
        }
        SimplePickerItem item = pickerItemList.get(0);
        // editClipListPosition indexes allClipDataList, while mattingListPosition indexes
        // mattingClipDataList, mattingVOList and adjustFragments.
        TemplateEditClipData<IVideoClip> oldData = allClipDataList.get(editClipListPosition);
        if (item.srcFilePath.equals(oldData.clipFilePath)) {
            Debugger.d(TAG, "file is same.");
            reportReplace("false", "", "",
                    String.valueOf(editClipListPosition), "",
                    "template_match".equals(fromKey));
            return;
        }
        // replaceIndex tells the handler, applyMattingEffects and onMeasureFinished which slot to
        // process.
        isReplacing = true;
        replaceIndex = mattingListPosition;
        // For mediaType 1 the picked item takes the old slot's duration.
        if (item.mediaType == 1) {
            item.duration = oldData.duration;
        }

        // This local shadows the backupTimeline field, so the copy that the back arrow restores is
        // not affected by this replacement.
        ITimeline backupTimeline = timeline.clone();
        IVideoClip clip = (IVideoClip) backupTimeline.getVideoTrack(oldData.videoTrackIndex)
                .getClip(oldData.clipIndex);
        int indexInVideoClipInfoList = getEditableVideoClipInfoIndex(
                oldData.videoTrackIndex, oldData.clipIndex);

        // The clone records the clip's duration and media type from before replaceFile changes
        // them.
        final IVideoClip originalVideoClip = clip.clone();
        String sourceMediaType = originalVideoClip.isImage()
                ? "image" : "video";
        clip.setReverseInfo(item.srcFilePath, oldData.duration, 0L);
        // The new file fills the slot from time 0 for the original clip's duration.
        clip.replaceFile(item.path, item.srcFilePath, item.mediaType,
                item.needConvert, 0L,
                originalVideoClip.getDuration(), item.width,
                item.height, item.fileSystemPath, false);

        TemplateEditClipData<IVideoClip> newData =
                new TemplateEditClipData<>(0,
                        clip, clip.getFilePath(), clip.getDuration(),
                        clip.getTrimIn(), clip.getInPoint(),
                        clip.getOutPoint(),
                        oldData.videoTrackIndex, oldData.clipIndex, true,
                        oldData.clipInfo);

        String targetMediaType = clip.isImage()
                ? "image" : "video";

        // Both lists are overwritten in place, so their indices and the view object's positions
        // stay valid.
        allClipDataList.set(editClipListPosition, newData);
        mattingClipDataList.set(mattingListPosition, newData);

        TemplateMattingVO vo = mattingVOList.get(mattingListPosition);
        vo.setTopImageUrl(newData.clipFilePath);
        vo.setVideoClip(clip);
        vo.setTopHeight(item.height);
        vo.setTopWidth(item.width);
        // The top rectangle goes back to the view object's default until the new material has been
        // processed.
        vo.setTopRectF(vo.mDefaultRectF);

        ReferenceClipInfo referenceClipInfo = getReferenceClipInfo(clip);
        // A repeating reference slot that uses the same file also receives the new material, so
        // both slots keep showing the same media.
        if (referenceClipInfo.canAllowRepeat()) {
            // 可以重复时，说明有复用的数据
            if (referenceClipInfo.trackIndex != -1
                    && referenceClipInfo.clipIndex != -1) {
                EditableVideoClipInfo info = getEditableVideoClipInfo(referenceClipInfo.trackIndex,
                        referenceClipInfo.clipIndex);
                if (info != null) {
                    IVideoClip referenceVideoClip = (IVideoClip) backupTimeline.
                            getVideoTrack(referenceClipInfo.trackIndex)
                            .getClip(referenceClipInfo.clipIndex);
                    referenceVideoClip.replaceFile(item.path, item.srcFilePath, item.mediaType,
                            item.needConvert, 0L, referenceVideoClip.getDuration(),
                            item.width, item.height, item.fileSystemPath, false);
                    // The reference clip's custom transform and mask cut are removed before its
                    // region is recalculated against the original reference clip at the timeline's
                    // size.
                    BaseVideoClipEffect transClipEffect = referenceVideoClip.
                            getEffect("Custom Trasmform2D");
                    BaseVideoClipEffect maskEffect = referenceVideoClip.
                            getRawEffect("Mask Cut");
                    if (transClipEffect != null) {
                        referenceVideoClip.removeEffect(transClipEffect);
                    }
                    if (maskEffect != null) {
                        referenceVideoClip.removeRawEffect(maskEffect);
                    }
                    List<EditableVideoClipInfo> infoList = viewModel.getClipInfos();
                    int indexInfoList = getEditableVideoClipInfoIndex(referenceClipInfo.trackIndex,
                            referenceClipInfo.clipIndex);
                    if (indexInfoList != -1) {
                        EditableVideoClipInfo originalInfo = infoList.get(indexInfoList);
                        if (originalTimeline != null) {
                            IVideoClip originalReferenceClip = (IVideoClip) originalTimeline.
                                    getVideoTrack(referenceClipInfo.trackIndex)
                                    .getClip(referenceClipInfo.clipIndex);
                            TemplateReplaceHelper.countRegion(originalInfo, originalReferenceClip,
                                    referenceVideoClip, new Size(timeline.getWidth(), timeline.getHeight()),
                                    referenceVideoClip.getFileVideoSize(),
                                    referenceClipInfo.trackIndex,
                                    referenceClipInfo.clipIndex,
                                    originalInfo.getScaleType(), false);
                        }
                    }
                    // The bottom image now shows the new material too, and the page and thumbnail
                    // are refreshed to match.
                    vo.setBottomImageUrl(clip.getFilePath());
                    adjustFragments.get(mattingListPosition).loadBottomImage(true);
                    materialAdapter.notifyItemChanged(mattingListPosition);
                }
            }
        }
        adjustFragments.get(mattingListPosition).setHasMattingArea(true);
        // The clone becomes the working timeline both here and in the view model.
        timeline = backupTimeline;
        viewModel.setTimeline(backupTimeline, false);
        // 默认位置
        adjustFragments.get(mattingListPosition).resetTopImageTransform();
        // Rewinding both counters by one makes the replaced page's next measurement bring
        // measuredCount back to the page count. That restarts matting at replaceIndex, and the
        // single result then brings clipCount back to the list size.
        clipCount--;
        measuredCount--;
        // Reloading the top image lets the page measure again, which is what triggers
        // onMeasureFinished.
        adjustFragments.get(mattingListPosition).loadTopImage(true);
        // The portrait type is reported as "portrait" for Matting and "head" for HeadAi; other
        // types are reported as empty.
        String mattingType = "";
        if (clip.getPortraitType() != null) {
            switch (clip.getPortraitType()) {
                case Matting:
                    mattingType = "portrait";
                    break;
                case HeadAi:
                    mattingType = "head";
                    break;
                default:
                    break;
            }
        }
        reportReplace("true",
                sourceMediaType,
                targetMediaType,
                String.valueOf(editClipListPosition),
                mattingType,
                "template_match".equals(fromKey));
    }

    /**
     * Applies each adjust result to the working timeline. A successful slot gets the portrait
     * effect and its Transform 2D values set from the user's offset. A failed slot loses an AI
     * Portrait raw effect of type 6, and its region is recalculated.
     */
    private void onMattingMaterialDeal(List<TemplateMattingResultVO> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            Debugger.e(TAG, "onMattingMaterialDeal, addMattingOffset resultList null");
            return;
        }
        for (int i = 0; i < resultList.size(); i++) {
            TemplateMattingResultVO data = resultList.get(i);
            TemplateEditClipData<IVideoClip> clipData =
                    allClipDataList.get(data.getPosInEditClip());
            // The clip is read from the current timeline at the slot's position. The detect type
            // computed next is 5 only when MattingUtil reports Matting; HeadAi and any other value
            // give 6.
            IVideoClip videoTrackClip = (IVideoClip) timeline
                    .getVideoTrack(clipData.videoTrackIndex)
                    .getClip(clipData.clipIndex);
            // 槽位上的检测类型以这个为准
            int detectType = DetectType.HeadAi == MattingUtil.getDetectType(videoTrackClip)
                    || DetectType.Matting != MattingUtil.getDetectType(videoTrackClip)
                    ? 6
                    : 5;
            // 生成效果不需要区域
            videoTrackClip.setEnableVideoClipROI(false);
            // A missing original timeline returns from the whole method, so later entries in the
            // list are not processed either.
            if (originalTimeline == null) {
                Debugger.d(TAG, "onMattingMaterialDeal, original is null");
                return;
            }
            TransformOffsetInfo offsetInfo = data.getTransformOffsetInfo();
            // A success with keyframes rescales every keyframe by the user's offset relative to
            // the value sampled at the detection timestamp. A success without keyframes writes the
            // offsets as the static transform.
            if (data.isMattingSuccess()) {
                BaseVideoClipEffect mattingEffectValue = getMattingEffect(videoTrackClip, detectType);
                Debugger.d(TAG, "onMattingMaterialDeal, mattingEffect:" + mattingEffectValue);
                if (videoTrackClip.hasKeyframeEffect()) {
                    BaseVideoClipEffect clipEffect = videoTrackClip.getEffect(
                            "Transform 2D");
                    if (clipEffect != null) {
                        // Values are sampled at the detection timestamp made relative to the
                        // clip's in point, the same instant the user adjusted on.
                        float selfRotation = clipEffect.getFloatValAtTime(
                                "Rotation",
                                data.getTimeStamp() - videoTrackClip.getInPoint());
                        float selfScaleX = clipEffect.getFloatValAtTime(
                                "Scale X",
                                data.getTimeStamp() - videoTrackClip.getInPoint());
                        float selfScaleY = clipEffect.getFloatValAtTime(
                                "Scale Y",
                                data.getTimeStamp() - videoTrackClip.getInPoint());
                        float selfTransX = clipEffect.getFloatValAtTime(
                                "Trans X",
                                data.getTimeStamp() - videoTrackClip.getInPoint());
                        float selfTransY = clipEffect.getFloatValAtTime(
                                "Trans Y",
                                data.getTimeStamp() - videoTrackClip.getInPoint());
                        // All keyframes are cleared on the effect and then rewritten from the
                        // clip's keyframe list below.
                        clipEffect.removeAllKeyframe();
                        // Rotation and translation become differences and scale becomes a ratio.
                        // For example, a sampled Scale X of 2 with an offset of 3 gives a factor
                        // of 1.5.
                        float rotation = offsetInfo.getRotationZOffset() - selfRotation;
                        float scaleX = offsetInfo.getScaleXOffset() / selfScaleX;
                        float scaleY = offsetInfo.getScaleYOffset() / selfScaleY;
                        float transX = offsetInfo.getTransXOffset() - selfTransX;
                        float transY = offsetInfo.getTransYOffset() - selfTransY;
                        List<BaseKeyFrameInfo> list = videoTrackClip.getKeyFrameList();
                        if (list.size() > 1) {
                            for (int n = 0; n < list.size(); n++) {
                                BaseKeyFrameInfo keyFrame = list.get(n);
                                // Rotation adds the difference and scale multiplies by the ratio.
                                // Translation adds the difference weighted by the keyframe's scale
                                // relative to the sampled scale: with sampled Scale X 2, Trans X
                                // 10 and offset 30, a keyframe at scale 4 moves by (4 / 2) * 20 =
                                // 40.
                                float rotationDegree = keyFrame.getRotation() + rotation;
                                float scaleXBuffer = keyFrame.getScaleX() * scaleX;
                                float scaleYBuffer = keyFrame.getScaleY() * scaleY;
                                float transXBuffer = keyFrame.getX()
                                        + ((keyFrame.getScaleX() / selfScaleX) * transX);
                                float transYBuffer = keyFrame.getY()
                                        + ((keyFrame.getScaleY() / selfScaleY) * transY);
                                // 设置偏移量
                                clipEffect.setFloatValAtTime("Rotation",
                                        rotationDegree,
                                        keyFrame.getTime() - videoTrackClip.getTrimIn());
                                // Keyframe times are converted to effect time by subtracting the
                                // clip's trim in.
                                clipEffect.setFloatValAtTime("Scale X",
                                        scaleXBuffer, keyFrame.getTime() - videoTrackClip.getTrimIn());
                                clipEffect.setFloatValAtTime("Scale Y",
                                        scaleYBuffer, keyFrame.getTime() - videoTrackClip.getTrimIn());
                                clipEffect.setFloatValAtTime("Trans X",
                                        transXBuffer, keyFrame.getTime() - videoTrackClip.getTrimIn());
                                clipEffect.setFloatValAtTime("Trans Y",
                                        transYBuffer, keyFrame.getTime() - videoTrackClip.getTrimIn());
                                // The keyframe objects are updated too, so the clip's keyframe
                                // list agrees with the effect values just written.
                                keyFrame.setRotation(rotationDegree);
                                keyFrame.setScaleX(scaleXBuffer);
                                keyFrame.setScaleY(scaleYBuffer);
                                keyFrame.setX(transXBuffer);
                                keyFrame.setY(transYBuffer);
                            }
                        }
                    }
                } else {
                    BaseVideoClipEffect clipEffect = videoTrackClip.getEffect(
                            "Transform 2D");
                    // Without keyframes the offsets are absolute values; nothing is written when
                    // there is no offset or no Transform 2D effect.
                    if (offsetInfo != null && clipEffect != null) {
                        clipEffect.setFloatValue("Rotation",
                                offsetInfo.getRotationZOffset());
                        clipEffect.setFloatValue("Scale X",
                                offsetInfo.getScaleXOffset());
                        clipEffect.setFloatValue("Scale Y",
                                offsetInfo.getScaleYOffset());
                        clipEffect.setFloatValue("Trans X",
                                offsetInfo.getTransXOffset());
                        clipEffect.setFloatValue("Trans Y",
                                offsetInfo.getTransYOffset());
                    }
                }
            } else {
                IVideoClip originalVideoClip = (IVideoClip) originalTimeline.getVideoTrack(
                        clipData.videoTrackIndex)
                        .getClip(clipData.clipIndex);
                // 需要判断是否有抠像效果
                if (videoTrackClip.hasPortraitEffect()) {
                    // Only an AI Portrait raw effect of type 6 is removed; afterwards the slot's
                    // region is recalculated from the original clip at the timeline's size.
                    BaseVideoClipEffect rawEffect = videoTrackClip.
                            getRawEffect("AI Portrait");
                    if (rawEffect != null &&
                            rawEffect.getEffectType() == 6) {
                        videoTrackClip.removeRawEffect(rawEffect);
                        EditableVideoClipInfo info = getEditableVideoClipInfo(
                                clipData.videoTrackIndex,
                                clipData.clipIndex);
                        if (info == null) {
                            Debugger.d(TAG, "onMattingMaterialDeal, info is null.");
                        }
                        else {
                            TemplateReplaceHelper.countRegion(info, originalVideoClip,
                                    videoTrackClip,
                                    new Size(timeline.getWidth(), timeline.getHeight()),
                                    videoTrackClip.getFileVideoSize(),
                                    info.getTrackIndex(), info.getClipIndex(),
                                    info.getScaleType(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * First editable entry in the view model whose track and clip index match, or null when there
     * is none.
     */
    private EditableVideoClipInfo getEditableVideoClipInfo(int trackIndex, int clipIndex) {
        List<EditableVideoClipInfo> list = viewModel.getClipInfos();
        for (EditableVideoClipInfo videoClipInfo : list) {
            if (clipIndex == videoClipInfo.getClipIndex()
                    && trackIndex == videoClipInfo.getTrackIndex()) {
                return videoClipInfo;
            }
        }
        return null;
    }

    /**
     * Adds the portrait effect of the given type through MattingUtil and returns it; a null clip
     * yields null.
     */
    private BaseVideoClipEffect getMattingEffect(IVideoClip videoClip, int detectType) {
        if (videoClip == null) {
            return null;
        }
        return MattingUtil.addPortraitEffect(videoClip, detectType);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.matting_adjust_back_arrow) {
            // In replace mode leaving discards this page's edits by restoring backupTimeline, then
            // swaps the container to a new preview fragment.
            if (isReplaceMode) {
                viewModel.setTimeline(backupTimeline, false);
                TemplatePreviewFragment fragment = new TemplatePreviewFragment();
                Bundle bundle = activity.getIntent().getExtras();
                // The intent extras are deep-copied, so adding the feed id does not change the
                // activity's intent.
                bundle = bundle.deepCopy();
                bundle.putString("template_feed_id", templateFeedId);
                fragment.setArguments(bundle);
                FragmentManager manager = activity.getSupportFragmentManager();
                ((TemplateEditActivity) getActivity()).setPreviewFragment(fragment);
                FragmentTransaction ft = manager.beginTransaction();
                // This page is removed and the preview put in its place; commitAllowingStateLoss
                // lets the transaction go through after state has been saved.
                ft.remove(this).replace(R.id.template_edit_container, fragment)
                        .show(fragment).commitAllowingStateLoss();
            } else {
                activity.finish();
            }
        } else if (viewId == R.id.matting_adjust_next) {
            // The next button reports with the status "next"; any background pass is stopped
            // before the timeline is changed.
            reportKeying(getOperationType(),
                    String.valueOf(endTime - startTime),
                    getMediaDetail(),
                    matedCount, "next");
            if (isBackgroundMatting) {
                stopBackgroundMatting();
            }
            if (activity instanceof TemplateEditActivity) {
                // One result per adjust page, paired by index with mattingVOList. Each result
                // carries the page's offsets and matting flag, the slot's position in
                // allClipDataList, both rectangles and the detection timestamp.
                List<TemplateMattingResultVO> list = new ArrayList<>();
                for (int i = 0; i < adjustFragments.size(); i++) {
                    TransformOffsetInfo info = adjustFragments.get(i).getAdjustResult();
                    int clipListPosition = mattingVOList.get(i).getEditClipListPosition();
                    TemplateMattingResultVO vo = new TemplateMattingResultVO();
                    vo.setMattingSuccess(adjustFragments.get(i).getHasMattingArea());
                    vo.setPosInEditClip(clipListPosition);
                    vo.setTransformOffsetInfo(info);
                    vo.setTopRectF(mattingVOList.get(i).getTopRectF());
                    vo.setBottomRectF(mattingVOList.get(i).getBottomRectF());
                    vo.setTimeStamp(mattingVOList.get(i).getCurrentStamp());
                    list.add(vo);
                }
                // The results are applied before the timeline is pushed, so the preview receives
                // the adjusted clips.
                onMattingMaterialDeal(list);
                viewModel.setTimeline(timeline, false);
                if (isReplaceMode) {
                    TemplatePreviewFragment fragment = new TemplatePreviewFragment();
                    Bundle bundle = activity.getIntent().getExtras();
                    bundle = bundle.deepCopy();
                    bundle.putString("template_feed_id", templateFeedId);
                    fragment.setArguments(bundle);
                    FragmentManager manager = activity.getSupportFragmentManager();
                    ((TemplateEditActivity) activity).setPreviewFragment(fragment);
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.remove(this).replace(R.id.template_edit_container, fragment)
                            .show(fragment).commitAllowingStateLoss();
                } else {
                    ((TemplateEditActivity) activity).showPreviewPage();
                }
                // Observers are removed last, so no status update reaches this page once it has
                // handed over.
                unregisterObservers();
            }
        }
    }

    /**
     * Resets the background pass so a later pass starts from the first portrait clip, and stops
     * matting in the view model.
     */
    private void stopBackgroundMatting() {
        portraitIndex = -1;
        isBackgroundMatting = false;
        viewModel.stopMatting();
    }

    /**
     * Builds one entry per matting clip in the form type*fileDuration*head*counted, joined by
     * "||". With two clips and matedCount 1 the result reads like
     * "image*3000*head*true||video*5000*head*false".
     */
    private String getMediaDetail() {
        StringBuilder detail = new StringBuilder();
        for (int index = 1; index <= mattingClipDataList.size(); index++) {
            TemplateEditClipData<IVideoClip> data = mattingClipDataList.get(index - 1);
            IVideoClip clip = data.content;
            detail.append(clip.isImage() ? "image" : "video")
                    .append("*")
                    .append(clip.getFileDuration())
                    .append("*")
                    .append("head")
                    .append("*")
                    .append(index <= matedCount).append("||");
        }

        // Removes the separator after the last entry; an empty list yields an empty string.
        int lastIndex = detail.lastIndexOf("||");
        if (lastIndex != -1) {
            detail.replace(lastIndex, detail.length(), "");
        }
        Debugger.d(TAG, "getMediaDetail:" + detail.toString());
        return detail.toString();
    }

    private String getOperationType() {
        // Any replacement, whether done on this page or arriving in replace mode, is reported as
        // "replace".
        return isReplacing || isReplaceMode
                ? "replace"
                : "import";
    }

    @Override
    public TemplateEditStatistics getStatistics() {
        return statistics;
    }

    @Override
    public String getPageId() {
        // 预览也算一个页面，所以这个需要记录到预览页面去
        if (isReplaceMode) {
            return TemplatePreviewFragment.class.getSimpleName();
        }
        return getClass().getSimpleName();
    }

    @Override
    public void initStatistics() {

    }

    /**
     * The playback callbacks below are left empty, because this page does not react to playback
     * events.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayProgress(long position) {

    }

    @Override
    protected void updateViewState(View viewGroup, boolean ready) {

    }

    @Override
    public void onMeasureFinished() {
        measuredCount++;
        Debugger.d(TAG, "finishMeasuredCount:" + measuredCount);
        if (measuredCount == adjustFragments.size()) {
            Debugger.d(TAG, "MSG_DEAL_FINISHED_MEASURE_DATA: start matting first...");
            // A running background pass is stopped so its requests do not mix with the sequential
            // pass about to start.
            if (isBackgroundMatting) {
                Debugger.d(TAG, "stop background matting portrait.");
                viewModel.stopMatting();
            }
            showMattingDialog();
            if (!nextButton.isClickable()) {
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.common_button_yellow_background);
            }

            // On first entry replaceIndex is 0, so the pass starts at the first clip. After a
            // replacement it restarts at the replaced slot.
            startTime = System.currentTimeMillis();
            startMatting(mattingClipDataList.get(replaceIndex),
                    mattingVOList.get(replaceIndex).getDetectType());

        }
    }

    @Override
    public void onTopImageTouchUp() {
        // Restores full white text and a shadow when the finger lifts from the top image.
        tipText.setTextColor(Color.WHITE);
        tipText.setShadowLayer(2.0f, 0.0f, 2.0f, getResources().getColor(R.color.black_25));
    }

    @Override
    public void onTopImageTouchDown() {
        // Dims the tip and removes its shadow while the top image is being touched.
        tipText.setTextColor(getResources().getColor(R.color.white_50));
        tipText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
    }

    /**
     * Result of getReferenceClipInfo. The indices default to -1 and needShowUserMaterial to false,
     * meaning no reference slot was found.
     */
    class ReferenceClipInfo {
        Size referenceSize;
        int trackIndex = -1;
        int clipIndex = -1;
        boolean needShowUserMaterial;
        int repeatType;
        boolean isSameFile;

        /**
         * Repeat handling applies only when a reference slot exists, its repeat type is 1, and
         * both slots use the same file.
         */
        boolean canAllowRepeat() {
            return needShowUserMaterial && 1 == repeatType && isSameFile;
        }
    }

    /**
     * Serves the adjust pages from adjustFragments. Leaving a page only hides its fragment, so
     * each page keeps its state and measured layout while the user moves between pages.
     */
    class MattingPageAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public MattingPageAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            return adjustFragments.get(position);
        }

        @Override
        public int getCount() {
            return adjustFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the superclass attaches the page, it is explicitly shown, which undoes a hide
            // done by destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // No transaction is committed while the activity is finishing or destroyed.
            if (context instanceof TemplateEditActivity
                    && (((TemplateEditActivity) context).isFinishing()
                    || ((TemplateEditActivity) context).isDestroyed())) {
                Debugger.e(TAG, "instantiateItem, activity is destroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // destroyItem does not call the superclass and only hides the fragment, so the page is
            // never detached.
            if (context instanceof TemplateEditActivity
                    && (((TemplateEditActivity) context).isFinishing()
                    || ((TemplateEditActivity) context).isDestroyed())) {
                Debugger.e(TAG, "instantiateItem, activity is destroyed");
                return;
            }
            Fragment fragment = adjustFragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Gives the first thumbnail a dp_24 left margin and the last a dp_24 right margin, with dp_5
     * everywhere else. A single item therefore gets dp_24 on both sides.
     */
    class MattingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                      @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                    parent.getLayoutManager();
            if (linearLayoutManager == null) {
                return;
            }
            // The count comes from the layout manager and the position from the adapter, so the
            // last-item check uses adapter positions.
            int itemCount = linearLayoutManager.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // 首项加大左间距，末项加大右间距
            if (position == 0) {
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_24);
            } else {
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_5);
            }
            if (position == (itemCount - 1)) {
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_24);
            } else {
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_5);
            }
        }
    }
}
