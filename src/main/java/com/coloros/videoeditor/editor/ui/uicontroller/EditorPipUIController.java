/*
 * Drives the picture-in-picture editing menu and its timeline: it finds the menu's buttons,
 * forwards their clicks to an external button listener, and registers itself with the timeline
 * view model for selection, clip-change, scale, scroll and track-icon callbacks. Timeline
 * callbacks flow into the editor engine and the editor state: selecting a clip stores it in
 * mSelectVideoClip and refreshes which buttons are enabled, dragging a clip to another track
 * rebuilds it there with its properties copied, and trimming reselects it and prunes its
 * keyframes. Keyframes live as a list on the clip and are rebuilt into its "Transform 2D" effect
 * whenever that list changes. setTimelineViewModel has to be called before createView, because
 * listener binding happens there, and setEditorEngine before any timeline callback that reads the
 * engine. A debounced handler message reports which menu icons are on screen once scrolling or
 * layout has settled.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.cartoon.VideoClipCartoonInstaller;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.IClipChangeListener;
import com.coloros.videoeditor.engine.ui.IClipScaleListener;
import com.coloros.videoeditor.engine.ui.OnClipAdjustListener;
import com.coloros.videoeditor.engine.ui.OnMainTrackIconClickListener;
import com.coloros.videoeditor.engine.ui.OnScrollingListener;
import com.coloros.videoeditor.engine.ui.OnSelectListener;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own listener for five timeline interfaces; bindTimelineListeners and
 * setEditorEngine register this instance with the view model, so all callbacks below arrive on the
 * same object and share mSelectVideoClip and mCurrentScrollFlag.
 */
public class EditorPipUIController extends EditorBaseUIController implements IClipChangeListener, IClipScaleListener, OnMainTrackIconClickListener, OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorPipUIController";

    /*
     * 滚动状态标记
     * 0 正常
     * 2 滑动状态*/
    private int mCurrentScrollFlag = 0;

    private boolean mIsSeekTimeline = true;
    // 为 true 时忽略时间线滚动回调，开始滚动时复位
    private boolean mIsScrollLocked = false;
    private int mCurrentPositionX;
    /**
     * Pixels per engine time unit, set in initTimelineMetrics and read only by timeToPixel; stays
     * 0 until setEditorEngine runs, so timeToPixel returns 0 before then.
     */
    private double mScale;
    /**
     * Half the screen width in pixels, computed alongside mScale in initTimelineMetrics.
     */
    private int mHalfScreen;
    /**
     * What code for the debounced exposure report; the same code is removed before each new post
     * so at most one report is pending.
     */
    private static final int MSG_CHECK_ITEM_VISIBLE = 0x03;

    private TimelineViewModel mTimelineViewModel;
    private EditorEngine mEditorEngine;

    // 3D特效是否有新增内容
    private boolean mIs3dNewInfoExist = false;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the controller; its only job is to call reportVisibleItems when the delayed
     * MSG_CHECK_ITEM_VISIBLE fires.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_ITEM_VISIBLE) {
                reportVisibleItems();
            }
        }
    };

    public EditorPipUIController(Context context, ViewGroup box, EditorBaseState state) {
        super(context, box, state);
    }

    /**
     * Must be called before createView: bindTimelineListeners runs inside createView and registers
     * nothing when this field is still null.
     */
    public void setTimelineViewModel(TimelineViewModel viewModel) {
        mTimelineViewModel = viewModel;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_pip_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_pip_submenu_layout;
    }

    private LinearLayout mAddLayout;
    private LinearLayout mAddLayoutOut;
    private LinearLayout mCuttingLayout;
    private LinearLayout mDeleteLayout;

    // 当前选中的画中画视频
    private IVideoClip mSelectVideoClip;
    private LinearLayout othersParentLayout;
    private LinearLayout maskLayout;
    private LinearLayout volumeLayout;
    private LinearLayout cartoonLayout;
    private LinearLayout aiLayout;
    private LinearLayout filterLayout;
    private LinearLayout hierarchyLayout;
    private LinearLayout blendLayout;
    private LinearLayout effectLayout;

    private LinearLayout cartoon3dLayout;
    private View cutTailorLayout;

    private ImageView cartoon3dRedDot;
    private ImageView cutTailorRedDot;
    private ImageView volumeIcon3;

    private ImageView filterIcon;

    private TextView filterText;

    private ImageView addIcon;

    private ImageView cutIcon;

    private ImageView hierarchyIcon;

    private ImageView deleteIcon;

    private ImageView mixIcon;

    private ImageView cartoonIcon;

    private ImageView aiIcon;

    private ImageView cartoon3dIcon;

    private ImageView cutTailorIcon;

    private HorizontalScrollView scrollView;

    private OnButtonClickListener mButtonClickListener;

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    /**
     * super.createView runs first because every lookup below reads views out of container; each
     * menu entry then gets this controller as click listener, so all taps end up in onClick.
     */
    @Override
    public void createView() {
        super.createView();

        othersParentLayout = container.findViewById(R.id.pip_others_parent_layout);

        mAddLayout = container.findViewById(R.id.pip_add_layout);
        mAddLayout.setOnClickListener(EditorPipUIController.this);
        mAddLayoutOut = container.findViewById(R.id.pip_add_layout_out);
        mAddLayoutOut.setOnClickListener(EditorPipUIController.this);
        mCuttingLayout = container.findViewById(R.id.pip_cutting_layout);
        mCuttingLayout.setOnClickListener(EditorPipUIController.this);
        mDeleteLayout = container.findViewById(R.id.pip_delete_layout);
        mDeleteLayout.setOnClickListener(EditorPipUIController.this);

        volumeLayout = container.findViewById(R.id.pip_volume_layout);
        volumeLayout.setOnClickListener(EditorPipUIController.this);
        cartoonLayout = container.findViewById(R.id.pip_cartoon_layout);
        cartoonLayout.setOnClickListener(EditorPipUIController.this);
        aiLayout = container.findViewById(R.id.pip_ai_layout);
        aiLayout.setOnClickListener(EditorPipUIController.this);
        filterLayout = container.findViewById(R.id.pip_filter_layout);
        filterLayout.setOnClickListener(EditorPipUIController.this);

        hierarchyLayout = container.findViewById(R.id.pip_hierarchy_layout);
        hierarchyLayout.setOnClickListener(EditorPipUIController.this);

        blendLayout = container.findViewById(R.id.pip_blend_layout);
        blendLayout.setOnClickListener(EditorPipUIController.this);

        effectLayout = container.findViewById(R.id.pip_effect_layout);
        effectLayout.setOnClickListener(EditorPipUIController.this);

        maskLayout = container.findViewById(R.id.pip_mask_layout);
        maskLayout.setOnClickListener(this);

        cutTailorLayout = container.findViewById(R.id.pip_cut_tailor_layout);
        cutTailorLayout.setOnClickListener(EditorPipUIController.this);

        cartoon3dLayout = container.findViewById(R.id.pip_3d_cartoon_layout);
        cartoon3dLayout.setOnClickListener(EditorPipUIController.this);

        cartoon3dRedDot = container.findViewById(R.id.pip_3d_red_dot);
        cutTailorRedDot = container.findViewById(R.id.pip_cut_tailor_red_dot);

        // Scroll container of the menu row; updateGuideState attaches the listeners that schedule
        // exposure reports to it.
        scrollView = container.findViewById(R.id.scroll_pip_view);

        volumeIcon3 = container.findViewById(R.id.iv_pip_volume);

        filterIcon = container.findViewById(R.id.iv_pip_filter);

        filterText = container.findViewById(R.id.iv_pip_filter_txt);

        addIcon = container.findViewById(R.id.pip_add_layout_img);

        cutIcon = container.findViewById(R.id.iv_pip_cut);

        hierarchyIcon = container.findViewById(R.id.iv_pip_hierarchy);

        deleteIcon = container.findViewById(R.id.pip_delete);

        mixIcon = container.findViewById(R.id.iv_pip_mix);

        cartoonIcon = container.findViewById(R.id.iv_pip_cartoon);

        aiIcon = container.findViewById(R.id.iv_pip_ai);

        cartoon3dIcon = container.findViewById(R.id.pip_3d_cartoon);

        cutTailorIcon = container.findViewById(R.id.pip_cut_tailor);


        // Relies on setTimelineViewModel having been called already; otherwise no timeline
        // callbacks reach this controller.
        bindTimelineListeners();

        selectedIndexes.add(R.id.pip_cutting_layout);
        tempIndexes.add(R.id.pip_delete_layout);

        // The AI entry is hidden only when the context is an EditorStateContext whose isLoading()
        // returns false; any other context leaves it visible.
        boolean isEditorActivity = context instanceof EditorStateContext;
        boolean isActivityInLoading = isEditorActivity && !((EditorStateContext) context).isLoading();
        if (isActivityInLoading) {
            aiLayout.setVisibility(View.GONE);
        }
        // The 3D cartoon entry follows the stored preference each time the view is created.
        if (!PrefUtils.isEditorCartoonIsShow(context)) {
            cartoon3dLayout.setVisibility(View.GONE);
        } else {
            cartoon3dLayout.setVisibility(View.VISIBLE);
        }

        // Also installs the scroll and one-shot layout listeners, so the first exposure report is
        // scheduled from here.
        updateGuideState();

        // During the offline period only the filter icon and its label are greyed out.
        if (TimeUtil.isOfflinePeriod()) {
            filterIcon.setEnabled(false);
            filterText.setEnabled(false);
        }

    }

    /**
     * Re-reads the stored guide flags and shows or hides the two red dots to match;
     * mIs3dNewInfoExist mirrors the 3D dot and is later read by updateCartoonState and
     * getItemRedDotFlag.
     */
    public void updateGuideState() {
        if (!PrefUtils.isEditorCartoonGuide(context)) {
            mIs3dNewInfoExist = true;
            cartoon3dRedDot.setVisibility(View.VISIBLE);
        } else {
            mIs3dNewInfoExist = false;
            cartoon3dRedDot.setVisibility(View.GONE);
        }

        // The cut-tailor dot is shown only when its guide flag is unset and the app version code
        // is at most 13700; with the flag unset and a higher version code its visibility is left
        // unchanged.
        if (cutTailorRedDot != null) {
            if (!PrefUtils.getBoolean(context, "editor_cuttailor_guide", false)) {
                if (PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()) <= 13700) {
                    cutTailorRedDot.setVisibility(View.VISIBLE);
                }
            } else {
                cutTailorRedDot.setVisibility(View.GONE);
            }
        }

        // Debounces exposure reporting: each scroll step cancels the pending message and posts a
        // new one 1000 ms later, so a report fires only after the row has stopped moving for a
        // full second.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mHandler.removeMessages(MSG_CHECK_ITEM_VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_ITEM_VISIBLE, 1000);
            }
        });

        // One-shot listener: it removes itself on the first global layout, so the initial report
        // is scheduled once per call rather than on every layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHandler.removeMessages(MSG_CHECK_ITEM_VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_ITEM_VISIBLE, 1000);
            }
        });
    }

    /**
     * Clears the red dot belonging to the tapped entry and persists the matching guide flag so
     * updateGuideState keeps it hidden later; the 3D flag is written only if its dot was showing,
     * while the cut-tailor flag is written on every tap when that dot view exists.
     */
    public void loadIconDrawable(int id) {
        if (id == R.id.pip_3d_cartoon_layout) {
            if (cartoon3dRedDot.getVisibility() == View.VISIBLE) {
                mIs3dNewInfoExist = false;
                cartoon3dRedDot.setVisibility(View.GONE);
                PrefUtils.setEditorCartoonGuide(context, true);
            }
        } else if (id == R.id.pip_cut_tailor_layout) {
            if (cutTailorRedDot != null) {
                cutTailorRedDot.setVisibility(View.GONE);
                PrefUtils.setBoolean(context, "editor_cuttailor_guide", true);
            }
        }
    }


    /**
     * Does nothing when the view model is missing; otherwise it wires selection, clip-change,
     * track-icon and scale callbacks to this instance and forwards clip trimming progress to
     * mScrollListener.
     */
    private void bindTimelineListeners() {
        if (mTimelineViewModel != null) {
            mTimelineViewModel.setSelectListener(this);
            mTimelineViewModel.setClipChangeListener(this);
            mTimelineViewModel.setMainTrackIconClickListener(this);
            mTimelineViewModel.setClipScaleListener(this);

            // Fixes the timeline at seven tracks in the view model.
            mTimelineViewModel.setTrackCount(7);

            // Tick and seek events during a trim are passed to mScrollListener with frameOnly
            // false, while begin and done stop playback; the begin and done handlers read
            // mEditorEngine directly, so setEditorEngine must have run before a trim starts.
            mTimelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustTick(long adjustDuration) {
                    if (mScrollListener != null) {
                        mScrollListener.onScrollTo(adjustDuration, false);
                    }
                }

                @Override
                public void onAdjustSeek(long adjustDuration) {
                    if (mScrollListener != null) {
                        mScrollListener.onScrollTo(adjustDuration, false);
                    }
                }

                @Override
                public void onAdjustBegin() {
                    if (mEditorEngine.isPlaying()) {
                        mEditorEngine.stop();
                    }
                }

                @Override
                public void onAdjustDone() {
                    if (mEditorEngine.isPlaying()) {
                        mEditorEngine.stop();
                    }
                }
            });
        }

    }

    /**
     * Re-runs the prepared-timeline hook and then rebuilds the main track's mute style from the
     * given timeline.
     */
    public void refreshTimeline(ITimeline timelineEdit) {
        onTimelinePrepared(timelineEdit);
        refreshMuteButton(timelineEdit);
    }

    /**
     * isClickAllowed, from the base controller, can veto the tap before it is forwarded; with no
     * button listener set the click is dropped.
     */
    @Override
    public void onClick(View view) {
        if (!isClickAllowed(view)) {
            return;
        }
        if (mButtonClickListener != null) {
            mButtonClickListener.onButtonClick(view);
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper clipView, ClipModel selectClip) {

    }


    @Override
    public boolean canExpandTrack() {
        return false;
    }

    /*
     * 是否可选
     *
     * @param clipView 控件
     * @param sc       数据
     * @return true or false*/
    @Override
    public boolean canSelect(ClipViewWrapper clipView, ClipModel sc) {
        // Returns false for every clip view and model.
        return false;
    }

    public void onTrackSelected(ITimeline timelineEdit, int track) {

    }

    /**
     * Adding a track opens the material picker through the state; nothing happens when there is no
     * state.
     */
    @Override
    public void onTrackAdd() {
        if (state != null) {
            state.jumpToMaterialPicker();
        }
    }

    /**
     * Stops playback first, then asks the state to append a tail clip, seeks to that clip's in
     * point when one is returned, and records an undo step labelled with the add-tail string
     * whether or not a clip came back.
     */
    @Override
    public void onTrackRemove() {
        if (state != null) {
            EditorEngine editorNode = state.getEditorEngine();
            if (editorNode != null && editorNode.isPlaying()) {
                editorNode.stop();
            }

            IVideoClip mainClip = state.addTailClip();
            if (mainClip != null) {
                state.seekTo(mainClip.getInPoint(), 0, false);
            }
            state.recordOperation(context.getString(R.string.edit_timeline_add_tail_undo));
        }
    }

    /**
     * The expand flag is handed straight to the state as the mute value.
     */
    @Override
    public void onTrackExpandChanged(boolean isExpand) {
        if (state != null) {
            state.setMute(isExpand);
        }
    }

    @Override
    public void onClipIconClick(IVideoClip clip) {

    }

    /**
     * Before opening the transition picker for the gap between two main-track clips, both
     * neighbours must last at least 100000 time units; for example a left clip of 80000 shows the
     * too-short toast and stops. If the engine, timeline or main track is missing the check is
     * skipped and the click is still forwarded.
     */
    @Override
    public void onTrackIconClick(final int leftIndex, final int rightIndex) {

        if (mEditorEngine != null) {
            ITimeline timeline = mEditorEngine.getTimeline();
            if (timeline != null) {
                IVideoTrack mainTrack = timeline.getVideoTrack(0);
                if (mainTrack != null) {
                    IClip clip1 = mainTrack.getClip(leftIndex);
                    IClip clip2 = mainTrack.getClip(rightIndex);

                    if (clip1.getDuration() < 100000 || clip2.getDuration() < 100000) {
                        ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);
                        return;
                    }
                }
            }
        }

        if (state != null) {
            state.onTransitionClick(leftIndex);
        }
    }


    /**
     * Handles the end of a trim on a clip view: main-track clips go to the preview state, while
     * picture-in-picture clips are reselected, recorded for undo and cleaned of keyframes that
     * fall outside their new range.
     */
    @Override
    public void onClipChanged(ClipViewWrapper clipView, int trackIndex, int clipIndex, ClipModel model, long clipTrim, boolean inOrOutPoint) {

        Debugger.logDebug(TAG, "onClipChanged: trackIndex: " + trackIndex + " clipInTrackIndex： " + clipIndex + " \n" + model.getInPoint() + "  TrimIn: " + model.getTrimIn() + "  TrimOut: " + model.getTrimOut() + "  " + model.getFilePath());
        // For main-track clips the value sent to the preview state depends on layer index and
        // edge. Layer index 2 picks flag 2 for the in edge and 1 for the out edge; any other layer
        // picks 0 and sends the model's trimIn or trimOut. With clip trimOut 3000000 and clipTrim
        // 500000, flag 2 sends 2500000 and flag 1 sends 3500000.
        if (model.isMainTrack()) {
            EditorPreviewState previewState = state.getPreviewState();
            if (previewState != null) {
                long trim = 0;
                if (inOrOutPoint) {
                    // 调整入点
                    trim = model.getTrimIn();
                } else {
                    trim = model.getTrimOut();
                }
                int flag = model.getLayerIndex() == 2 ? (inOrOutPoint ? 2 : 1) : 0;
                long routeTrim = flag != 0 ? (flag == 2 ? (model.getClip().getTrimOut() - clipTrim) : clipTrim + model.getClip().getTrimOut()) : trim;
                previewState.onMainTrackClipChange(clipIndex, inOrOutPoint, routeTrim, new EditorPreviewState.MainTrackClipChangeListener() {
                    @Override
                    public void onChanged() {
                        if (model.getClip() instanceof IVideoClip) {
                            onClipIconClick((IVideoClip) model.getClip());
                        }
                    }
                });

                // Marks the timeline as user-scrolling so the following onScrollTo calls are
                // forwarded to mScrollListener.
                mCurrentScrollFlag = 2;
            }
            return;
        }
        // Clips that exist but are not video clips are ignored; a model with a null clip still
        // continues below.
        if (model.getClip() != null && !(model.getClip() instanceof IVideoClip)) {
            return;
        }

        // Refreshes the add and cutting buttons against the new clip bounds.
        removeBottomViews();

        // Only the picture-in-picture state does the engine-side update; the clip is fetched by
        // its track and clip index so the live engine object is changed, not the view model's
        // copy.
        if (state instanceof EditorPipState) {
            ITimeline timeline = mEditorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "onClipChanged: timeline is null");
                return;
            }

            IVideoTrack track = timeline.getVideoTrack(trackIndex);
            if (track == null) {
                Debugger.logError(TAG, "onClipChanged: videoTrack is null");
                return;
            }
            IVideoClip videoClip = (IVideoClip) track.getClip(clipIndex);
            if (videoClip == null) {
                Debugger.logError(TAG, "onClipChanged: videoClip is null");
                return;
            }
            // Undo tag of the form track_clip, for example "2_0" for the first clip on track 2; it
            // pairs this record with the matching adjust step.
            String tag = String.valueOf(trackIndex) + "_" + String.valueOf(clipIndex);

            state.recordOperationPair(context.getString(R.string.editor_text_pip_undo_adjust), tag);
            ((EditorPipState) state).seekToCurrent();
            ((EditorPipState) state).handleSelection(null, true, videoClip);

            VideoClipCartoonInstaller.updateEffects(videoClip);

            // 移除入出点外的关键帧
            removeInvalidKeyFrames(videoClip);

            // After the trim, every effect of type 2 whose special-effects play mode is 1 gets its
            // "Stretch Time" flag turned on.
            List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
            if (effectList != null && effectList.size() != 0) {
                for (int i = 0; i < effectList.size(); i++) {
                    BaseVideoClipEffect effect = effectList.get(i);
                    if (effect != null && effect.getEffectType() == 2) {
                        int speedType = effect.getSpecialEffectsPlayMode();
                        if (1 == speedType) {
                            effect.setBooleanVal("Stretch Time", true);
                        }
                    }
                }

            }
        }
    }

    /**
     * Moves a dragged clip between tracks by deleting it from the source track and building a new
     * clip on the target track, copying trim, transform, speed, blending, volume, effects,
     * keyframes and cloud effects from the old clip; it returns the model pointing at the new
     * clip, or null when a track or the new clip cannot be obtained.
     */
    @Override
    public ClipModel resolveClip(ClipViewWrapper clipView, int oldTrackIndex, int trackIndex, int oldClipIndex, int clipIndex, long inPoint, ClipModel model) {
        Debugger.logDebug(TAG, "onClipIndexChanged: beforeTrackIndex: " + oldTrackIndex + " nowTrackIndex： " + trackIndex + " \n beforeClipInTrackIndex： " + oldClipIndex + " nowClipInTrackIndex： " + clipIndex + " inPoint： " + inPoint);
        IVideoTrack srcTrack = mEditorEngine.getTimeline().getVideoTrack(oldTrackIndex);
        if (srcTrack == null) {
            return null;
        }
        // A failed removal is only logged; the copy is still added to the target track.
        if (!srcTrack.removeClip(oldClipIndex, true)) {
            Debugger.logError(TAG, "onClipIndexChanged: remove old clip failed!   TrackIndex:" + oldTrackIndex + "  clipIndex: " + oldClipIndex);
        }

        ITimeline timeline = mEditorEngine.getTimeline();
        IVideoTrack targetTrack = timeline.getVideoTrack(trackIndex);
        // When the target track does not exist yet, tracks are appended one at a time for each
        // missing index above the source. Example: moving from track 1 to track 3 with only tracks
        // 0 and 1 present gives delta 2; both iterations find no track, append twice, and
        // targetTrack ends as the last appended one. Moving to a lower missing index gives a
        // non-positive delta, so nothing is appended and null is returned.
        if (targetTrack == null) {
            int delta = trackIndex - oldTrackIndex;
            for (int i = 0; i < delta; i++) {
                if (timeline.getVideoTrack(oldTrackIndex + i + 1) == null) {
                    targetTrack = timeline.appendVideoTrack();
                }
            }
        }
        if (targetTrack == null) {
            return null;
        }

        // The model must hold a video clip; the cast is unchecked.
        IVideoClip oldClip = (IVideoClip) model.getClip();

        IVideoClip vClip = targetTrack.addVideoClip(oldClip.getFilePath(), oldClip.getSrcFilePath(), oldClip.getVideoType(), oldClip.needConvert(), oldClip.getTrimIn(), oldClip.getTrimOut(),
                oldClip.getWidth(), oldClip.getHeight(), oldClip.getFileSystemPath(), inPoint);
        if (vClip != null) {
            vClip.setTrackIndex(trackIndex);
            if (vClip.getVideoType() == 1) {
                vClip.setImageMotionMode(0);
                vClip.setImageMotionAnimationEnabled(false);
            }
            vClip.setTag(oldClip.getTag());
            vClip.setAICaptionId(oldClip.getAICaptionId());
            vClip.setExtraVideoRotation(oldClip.getExtraVideoRotation());

            // Whether pan and scan is applied is taken from whether the clip came from the main
            // track.
            boolean scan;
            boolean maintrack = timeline.isMainTrack(srcTrack);
            scan = maintrack;
            vClip.setPanAndScan(oldClip.getPan(), oldClip.getScan(), scan);
            vClip.setPhotoAutoRect(oldClip.getPhotoAutoRect());
            vClip.setRequestTrimInTime(oldClip.getRequestTrimInTime());
            vClip.setRequestTrimOutTime(oldClip.getRequestTrimOutTime());
            vClip.setReversePlay(oldClip.isReversePlay());
            vClip.setImageMotionMode(oldClip.getImageMotionMode());
            vClip.setImageMotionAnimationEnabled(oldClip.getImageMotionAnimationEnabled());
            vClip.setClipType(oldClip.getClipType());
            vClip.setImageMotionROI(oldClip.getStartROI(), oldClip.getEndROI());
            vClip.setSpeed(oldClip.getSpeed());
            vClip.setBlendingMode(oldClip.getBlendingMode());
            vClip.setOpacity(oldClip.getOpacity());
            Volume gain = oldClip.getVolumeGain();
            if (gain != null) {
                vClip.setVolumeGain(gain.getLeftGain(), gain.getRightGain());
            }
            // Effects of type 0 are attached as cartoon effects and all others appended; a
            // "Transform 2D" effect also has its scale, rotation and translation pushed into the
            // new clip's transform values. The effect, raw effect and keyframe lists are iterated
            // without null checks, while the cloud effect list is checked.
            List<BaseVideoClipEffect> effects = oldClip.getEffectList();
            for (BaseVideoClipEffect effect : effects) {
                if (effect.getEffectType() == 0) {
                    vClip.addCartoonEffect(effect);
                } else {
                    vClip.appendEffect(effect);
                    if (effect.getName().equals("Transform 2D")) {
                        vClip.setTransformEffectValue(effect.getFloatValue("Scale X"), effect.getFloatValue("Rotation"), effect.getFloatValue("Trans X"), effect.getFloatValue("Trans Y"));

                    }
                }
            }
            List<BaseVideoClipEffect> rawEffects = oldClip.getRawEffectList();
            for (BaseVideoClipEffect effect : rawEffects) {
                vClip.appendRawEffect(effect);
            }

            List<BaseKeyFrameInfo> infos = oldClip.getKeyFrameList();
            for (BaseKeyFrameInfo info : infos) {
                vClip.addKeyFrame(info);
            }
            vClip.setPortraitType(oldClip.getPortraitType());

            List<BaseCloudEffectInfo> cloudEffectInfos = oldClip.getCloudEffectList();
            if (cloudEffectInfos != null) {
                for (BaseCloudEffectInfo cloudEffectInfo : cloudEffectInfos) {
                    vClip.addCloudEffect(cloudEffectInfo);
                }
            }

        } else {
            Debugger.logError(TAG, "onClipIndexChanged: add new clip failed!   InPoint:" + model.getInPoint() + "  TrimIn: " + model.getTrimIn() + "  TrimOut: " + model.getTrimOut());
        }

        // Trailing tracks left empty by the move are dropped before the timeline is prepared.
        removeEmptyTracks();

        // In the picture-in-picture state the timeline is re-prepared so the engine picks up the
        // new track layout, then the preview is re-seeked to the current position.
        if (state instanceof EditorPipState) {
            mEditorEngine.prepareTimeline(timeline, true, false);
            ((EditorPipState) state).seekToCurrent();
        }

        // Undo tag uses the clip's position inside its new track, in the same track_clip form as
        // onClipChanged.
        String tag = String.valueOf(trackIndex) + "_" + String.valueOf(targetTrack.getClipIndex(vClip));
        state.recordOperationPair(context.getString(R.string.editor_text_pip_undo_adjust), tag);

        if (vClip == null) {
            return null;
        }

        // The view model is pointed at the new clip; video type 1 also sets layer index 2 and the
        // clip duration as file duration, the layer value that onClipChanged later checks for.
        model.setClip(vClip);
        if (vClip.getVideoType() == 1) {
            model.setLayerIndex(2);
            model.setFileDuration(vClip.getDuration());
        }
        return model;
    }

    /**
     * Walks from the last track downward and stops at the first track that still has clips, so
     * only trailing empty tracks go. Example: clip counts 3, 0, 2, 0, 0 remove tracks 4 and 3 and
     * keep the empty track 1.
     */
    private void removeEmptyTracks() {
        ITimeline timeline = mEditorEngine.getTimeline();
        int trackCount = timeline.getVideoTrackCount();
        for (int i = trackCount - 1; i >= 0 && timeline.getVideoTrack(i).getClipCount() == 0; i--) {
            timeline.removeVideoTrack(i);
        }
    }


    /**
     * Pinch zoom stops playback so the timeline is not moved by the player while scaling.
     */
    @Override
    public void onScaleStart() {
        EditorEngine editorNode = state.getEditorEngine();
        if (editorNode != null && editorNode.isPlaying()) {
            editorNode.stop();
        }
    }

    @Override
    public void onScaleChanged(float scale) {

    }

    @Override
    public void onScaleEnd() {

    }

    /**
     * Showing the panel hides the standalone add button; hiding it shows that button and forgets
     * the selected clip.
     */
    public void setPanelVisible(boolean isVisible) {
        if (isVisible) {
            othersParentLayout.setVisibility(View.VISIBLE);
            mAddLayoutOut.setVisibility(View.GONE);
        } else {
            othersParentLayout.setVisibility(View.GONE);
            mAddLayoutOut.setVisibility(View.VISIBLE);
            mSelectVideoClip = null;
        }
    }

    /**
     * Expects a non-null engine; it first scrolls the timeline to the engine's position, then
     * registers this controller for scroll callbacks and computes the pixel scale.
     */
    public void setEditorEngine(EditorEngine engine) {
        mEditorEngine = engine;
        ITimeline timeline = engine.getTimeline();
        updateTimelinePosition(mEditorEngine.getCurrentPosition());
        if (mTimelineViewModel != null) {
            mTimelineViewModel.setScrollingListener(this);
        }
        initTimelineMetrics(timeline);
    }

    /**
     * Enables the 3D cartoon entry according to the selected clip. Video type 0 is enabled only
     * when one of its cloud effects is recognised by CloudEffectUseManager, and its red dot is
     * hidden otherwise; type 1 is always enabled and gets the dot back if new content is flagged;
     * other types leave the entry as it is. With no selection the entry is disabled and the dot
     * hidden.
     */
    public void updateCartoonState() {
        if (mSelectVideoClip != null) {
            boolean isCartoon3D = false;
            int type = mSelectVideoClip.getVideoType();
            if (type == 0) {
                List<BaseCloudEffectInfo> list = mSelectVideoClip.getCloudEffectList();
                if (list != null && list.size() > 0) {
                    Iterator<BaseCloudEffectInfo> it = list.iterator();
                    while (it.hasNext()) {
                        BaseCloudEffectInfo valInfo = it.next();
                        if (CloudEffectUseManager.getInstance().isCloudEffectInfo(valInfo)) {
                            isCartoon3D = true;
                            break;
                        }
                    }
                }

                setEnabledRecursive(cartoon3dLayout, isCartoon3D);
                if (cartoon3dRedDot.getVisibility() == View.VISIBLE && !isCartoon3D) {
                    cartoon3dRedDot.setVisibility(View.GONE);
                }
            } else if (type == 1) {
                setEnabledRecursive(cartoon3dLayout, true);
                if (mIs3dNewInfoExist && cartoon3dRedDot.getVisibility() == View.GONE) {
                    cartoon3dRedDot.setVisibility(View.VISIBLE);
                }
            }

        } else {
            setEnabledRecursive(cartoon3dLayout, false);
            if (cartoon3dRedDot.getVisibility() == View.VISIBLE) {
                cartoon3dRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Depth first: every descendant is set before the group itself, so icons and labels inside a
     * layout grey out together with it.
     */
    private void setEnabledRecursive(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                setEnabledRecursive(childAt, enabled);
            }
            viewGroup.setEnabled(enabled);
        } else {
            view.setEnabled(enabled);
        }
    }

    /**
     * mScale is the compute dimension in pixels divided by 1000000 and then by 1.5; a dimension of
     * 150 px gives 0.0001 pixels per unit, so 1000000 units map to 100 px in timeToPixel.
     */
    private void initTimelineMetrics(ITimeline timeline) {
        mScale = context.getResources().getDimensionPixelSize(com.coloros.videoeditor.engine.R.dimen.edit_timeline_view_size_for_compute) / 1000000.0f / 1.5;
        int mScreenWidth = ScreenUtils.getScreenWidth();
        mHalfScreen = mScreenWidth / 2;

    }

    /**
     * Programmatic scroll to a playback position: the time is converted with ZoomUtil rather than
     * mScale, and scrollTimelineTo resets the scroll flag to 0 so the resulting onScrollTo is not
     * sent back to mScrollListener as a user seek.
     */
    public void updateTimelinePosition(long currentPosition) {
        mIsSeekTimeline = false;
        Debugger.logDebug(TAG, "updateTimelinePosition: currentPosition " + currentPosition + " mIsSeekTimeline " + mIsSeekTimeline);
        scrollTimelineTo((int) ZoomUtil.getInstance().timeToScaledPixels(currentPosition));
        removeBottomViews();
    }


    /**
     * Refreshes both the add buttons and the cutting button against the current playhead.
     */
    public void removeBottomViews() {
        updateAddButtonState();
        updateCuttingButton();
    }

    /**
     * Cutting is enabled only while the playhead lies strictly more than 100000 units inside both
     * ends of the selected clip; for in 1000000 and out 3000000 it is enabled between 1100000 and
     * 2900000. With no selection the button keeps its previous state.
     */
    private void updateCuttingButton() {
        if (mSelectVideoClip != null) {
            long inPoint = mSelectVideoClip.getInPoint();
            long outPoint = mSelectVideoClip.getOutPoint();
            long currentPosition = mEditorEngine.getCurrentPosition();
            if (currentPosition > inPoint + 100000 && currentPosition < outPoint - 100000) {
                setEnabledRecursive(mCuttingLayout, true);
            } else {
                setEnabledRecursive(mCuttingLayout, false);
            }
        }
    }

    /*
     * 更新加号按钮可用性
     * 剩余时长不足时禁用加号*/
    public void updateAddButtonState() {
        // Returns early until setEditorEngine has run.
        if (mEditorEngine == null) {
            return;
        }
        // Remaining time from the playhead to the timeline end; with a 5000000 timeline and the
        // playhead at 4950000 only 50000 remain, below 100000, so both add buttons are disabled.
        long fileDuration = mEditorEngine.getTimeline().getDuration();
        long remainDuration = fileDuration - mEditorEngine.getCurrentPosition();
        if (remainDuration < 100000) {
            setAddButtonsEnabled(false);
        } else {
            setAddButtonsEnabled(true);
        }
    }

    private void setAddButtonsEnabled(boolean enabled) {
        setEnabledRecursive(mAddLayout, enabled);
        setEnabledRecursive(mAddLayoutOut, enabled);
    }

    /**
     * Returns "1" only for the "cartoon" item while new 3D content is flagged; every other case
     * returns "0".
     */
    public String getItemRedDotFlag(String item) {
        if (TextUtils.equals("cartoon", item) && mIs3dNewInfoExist) {
            return "1";
        }
        return "0";
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Central selection handler: it syncs the highlight in the view model, tells
     * mClipSelectListener, toggles the panel and refreshes the buttons and keyframe icon;
     * non-video clips are ignored.
     */
    @Override
    public void onSelect(final ClipViewWrapper clipView, boolean isSelect, ClipModel info) {
        if (info != null && info.getClip() != null && !(info.getClip() instanceof IVideoClip)) {
            return;
        }

        // A highlight is set only when model info exists; a call with no info and isSelect false
        // clears the highlight with -1 values.
        if (clipView != null && info != null || isSelect) {
            if (info != null) {
                mTimelineViewModel.updateSelection(info.getClipType(), info.getInPoint(), isSelect);
            }
        } else {
            mTimelineViewModel.updateSelection(-1, -1, false);
        }
        // Main-track clips never become the picture-in-picture selection: the panel is hidden and
        // the listener gets a deselect. When selected, the playhead is pulled inside the clip:
        // with in 2000000, effective duration 1000000 and playhead 3500000, it seeks to 2990000;
        // with the playhead at or before 2000000 it seeks to 2010000.
        if (info != null && info.isMainTrack()) {
            setPanelVisible(false);
            mSelectVideoClip = null;
            // mClipSelectListener is called without a null check, so setOnClipSelectListener must
            // run before the first selection.
            mClipSelectListener.onSelectClip(clipView, false, null);
            if (isSelect) {
                if (info != null) {
                    if (info.getInPoint() >= state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(info.getInPoint() + 10000, 0);
                    } else if (info.getInPoint() + info.getEffectiveDuration() <= state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(info.getInPoint() + info.getEffectiveDuration() - 10000, 0);
                    }
                }
            }
            return;
        }

        IClip clip = info != null ? info.getClip() : null;
        mClipSelectListener.onSelectClip(clipView, isSelect, clip);
        setPanelVisible(isSelect);
        // Video type 1 clips have the volume entry disabled; the selection then drives the button,
        // cartoon and keyframe refreshes in that order.
        if (isSelect) {
            mSelectVideoClip = (IVideoClip) clip;
            if (mSelectVideoClip != null && mSelectVideoClip.getVideoType() == 1) {
                setEnabledRecursive(volumeLayout, false);
            } else {
                setEnabledRecursive(volumeLayout, true);
            }
            removeBottomViews();

            updateCartoonState();

            syncKeyFrameState();
        } else {
            mSelectVideoClip = null;
        }
        // Every non-main-track selection change also fires the secondary button callback with the
        // clip view.
        if (mButtonClickListener != null) {
            mButtonClickListener.onButtonSecondaryClick(clipView);
        }
    }

    /**
     * Hit-tests keyframe markers on the selected clip: each keyframe's offset from trimIn is
     * converted to scaled pixels and compared with xPos, which must be measured in the same
     * clip-relative pixels. Within 30 px the timeline scrolls to that keyframe and true is
     * returned; for keyframe time 1500000, trimIn 500000 and inPoint 2000000 the target time is
     * 3000000.
     */
    @Override
    public boolean onSelectAt(ClipViewWrapper clipView, boolean isSelect, ClipModel info, float xPos) {
        if (info != null && info.getClip() != null && !(info.getClip() instanceof IVideoClip)) {
            return false;
        }
        if (isSelect && mSelectVideoClip != null && mTimelineViewModel.getSelectedClip() != null) {
            //查找关键帧
            List<BaseKeyFrameInfo> keyframeList = mSelectVideoClip.getKeyFrameList();
            for (int i = 0; i < keyframeList.size(); i++) {
                int keyframeX = (int) ZoomUtil.getInstance().timeToScaledPixels(keyframeList.get(i).getTime() - mTimelineViewModel.getSelectedClip().getTrimIn());
                Debugger.logDebug(TAG, ",baseKeyFrameInfo.getInPoint()" + keyframeList.get(i).getTime() + " ,mTimelineViewModel.getSelectedClip().getTrimIn() =" + mTimelineViewModel.getSelectedClip().getTrimIn() + ", eventX=" + xPos + ",keyframeX =" + keyframeX);
                if (Math.abs(keyframeX - xPos) <= 30) {
                    mTimelineViewModel.scrollToTime(keyframeList.get(i).getTime()
                            - mTimelineViewModel.getSelectedClip().getTrimIn() + mTimelineViewModel.getSelectedClip().getInPoint());

                    return true;
                }
            }
            return false;
        }
        Debugger.logDebug(TAG, "mSelectVideoClip =" + mSelectVideoClip + ", mTimelineViewModel.getSelectedClip()  =" + mTimelineViewModel.getSelectedClip() + ", selected =" + isSelect);
        return false;
    }

    /*
     * 片段选中状态变化回调*/
    public interface OnClipSelect {
        void onSelectClip(View v, boolean isSelect, IClip clip);
    }

    /**
     * Receives every selection change from onSelect; it is called there without a null check.
     */
    private OnClipSelect mClipSelectListener;

    public interface OnScrollListener {
        void onScrollTo(long value, boolean frameOnly);
    }

    /**
     * Receives trim ticks and user scroll positions; null-checked at each use.
     */
    private OnScrollListener mScrollListener;

    /**
     * onButtonClick carries menu taps that passed isClickAllowed; onButtonSecondaryClick follows
     * each non-main-track selection change.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View v);

        void onButtonSecondaryClick(View v);
    }

    /**
     * Logs the incoming clips per track key, then pushes them to the view model together with the
     * playhead time, or -1 while playing; mEditorEngine must be set whenever the view model is.
     */
    public void addVideoViews(SparseArray<ArrayList<ClipModel>> clips) {
        Debugger.logDebug(TAG, "addVideoView clips: " + clips.size());
        for (int i = 0; i < clips.size(); i++) {
            int key = clips.keyAt(i);
            Debugger.logDebug(TAG, "addVideoView: " + i + " key: " + key);
            ArrayList<ClipModel> clipArrayList = clips.get(key);
            Debugger.logDebug(TAG, "addVideoView clipArrayList: " + clipArrayList.size());
            for (int j = 0; j < clipArrayList.size(); j++) {
                Debugger.logDebug(TAG, "addVideoView iClip: " + clipArrayList.get(j).getInPoint());
            }
        }

        if (mTimelineViewModel != null) {
            long timeStamp = mEditorEngine.getCurrentPosition();
            if (mEditorEngine.isPlaying()) {
                timeStamp = -1;
            }
            mTimelineViewModel.setClipData(clips, mEditorEngine.getTimeline(), timeStamp);
        }
    }

    /**
     * A user drag begins: flag 2 lets onScrollTo forward positions, any scroll lock is released,
     * and playback stops.
     */
    @Override
    public void onScrollStart() {
        mCurrentScrollFlag = 2;
        mIsSeekTimeline = true;
        if (mIsScrollLocked) {
            mIsScrollLocked = false;
        }
        if (mEditorEngine.isPlaying()) {
            mEditorEngine.stop();
        }
        Debugger.logDebug(TAG, "onScrollingBegin, mCustomHorizontalScrollView,mCurrentScrollFlag:" + mCurrentScrollFlag);
    }

    /**
     * value is a pixel offset converted to time by ZoomUtil; it is forwarded only when the preview
     * should be rebuilt and the scroll came from the user (flag 2), while button and keyframe icon
     * refreshes happen on every call that is not locked.
     */
    @Override
    public void onScrollTo(long value, boolean rebuildPreview, boolean stopIfPlaying) {
        if (mIsScrollLocked) {
            return;
        }

        if (mScrollListener != null && rebuildPreview) {
            int mPixValue = (int) ZoomUtil.getInstance().pixelsToScaledTime(value);

            if (mCurrentScrollFlag == 2) {
                mScrollListener.onScrollTo(mPixValue, false);
            }
        }

        removeBottomViews();

        syncKeyFrameState();
    }

    /**
     * Checks whether any keyframe of the selected clip sits near the playhead, comparing
     * clip-relative times (keyframe time minus trimIn against playhead minus inPoint) through
     * KeyFrameUtil, and passes the result to the activity's keyframe icon under the "pip" tag.
     */
    private void syncKeyFrameState() {
        if (mSelectVideoClip != null && mTimelineViewModel != null) {
            List<BaseKeyFrameInfo> keyframeList = mSelectVideoClip.getKeyFrameList();
            boolean bContains = false;
            if (keyframeList != null) {
                for (BaseKeyFrameInfo keyFrame : keyframeList) {
                    long position = mEditorEngine.getCurrentPosition() - mSelectVideoClip.getInPoint();
                    if (KeyFrameUtil.isNearInZoomView(keyFrame.getTime() - mSelectVideoClip.getTrimIn(), position)) {
                        bContains = true;
                        break;
                    }
                }
            }

            if (context instanceof EditorActivity) {
                ((EditorActivity) context).changeKeyFrameIconStatus(bContains, false, false, "pip");
            }

        }
    }

    /**
     * Adds or deletes a keyframe on the selected clip, which must carry a "Transform 2D" effect.
     * Deletion removes the first keyframe whose time equals the view model's selected time
     * exactly. An added keyframe is stamped with the clip-source time, playhead minus inPoint plus
     * trimIn: playhead 3000000, inPoint 2000000 and trimIn 500000 give 1500000.
     */
    public void updateKeyFrame(boolean isDelete, boolean isNeedRecordOperation) {
        if (mSelectVideoClip != null && mTimelineViewModel != null) {
            BaseVideoClipEffect effect = mSelectVideoClip.getEffect("Transform 2D");
            if (effect == null) {
                return;
            }
            if (isDelete) {
                List<BaseKeyFrameInfo> keyframeList = mSelectVideoClip.getKeyFrameList();
                if (keyframeList != null) {
                    Iterator<BaseKeyFrameInfo> iterator = keyframeList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getTime() == mTimelineViewModel.getSelectedKeyFrameTime()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            } else {
                BaseKeyFrameInfo keyFrameInfo = new BaseKeyFrameInfo();
                keyFrameInfo.setTime(mEditorEngine.getCurrentPosition() - mSelectVideoClip.getInPoint() + mSelectVideoClip.getTrimIn());
                // An already animated effect is sampled at the clip-relative playhead time so the
                // new keyframe copies the interpolated pose; otherwise the static values are
                // copied.
                if (effect.hasKeyframe()) {
                    long timeValue = mEditorEngine.getCurrentPosition() - mSelectVideoClip.getInPoint();
                    keyFrameInfo.setX(effect.getFloatValAtTime("Trans X", timeValue));
                    keyFrameInfo.setY(effect.getFloatValAtTime("Trans Y", timeValue));
                    keyFrameInfo.setScaleX(effect.getFloatValAtTime("Scale X", timeValue));
                    keyFrameInfo.setScaleY(effect.getFloatValAtTime("Scale Y", timeValue));
                    keyFrameInfo.setRotation(effect.getFloatValAtTime("Rotation", timeValue));
                } else {
                    keyFrameInfo.setX(effect.getFloatValue("Trans X"));
                    keyFrameInfo.setY(effect.getFloatValue("Trans Y"));
                    keyFrameInfo.setScaleX(effect.getFloatValue("Scale X"));
                    keyFrameInfo.setScaleY(effect.getFloatValue("Scale Y"));
                    keyFrameInfo.setRotation(effect.getFloatValue("Rotation"));
                }
                mSelectVideoClip.addKeyFrame(keyFrameInfo);
            }
            // The selected keyframe time is cleared with -1 after deletion, or set to the new
            // keyframe's time, before the clip view is redrawn and the effect rebuilt.
            if (isDelete) {
                mTimelineViewModel.setSelectedKeyFrameTime(-1);
            } else {
                mTimelineViewModel.setSelectedKeyFrameTime(mEditorEngine.getCurrentPosition() - mSelectVideoClip.getInPoint() + mSelectVideoClip.getTrimIn());
            }

            ClipViewWrapper clipView = mTimelineViewModel.getSelectedWrapper();
            if (clipView != null) {
                clipView.invalidateClip();
            }
            applyKeyFrameEffect(mSelectVideoClip, false);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).changeKeyFrameIconStatus(!isDelete, true, isNeedRecordOperation, "pip");
            }

            // Undo is recorded only when the caller asks for it, with a label for delete or add.
            if (isNeedRecordOperation) {
                state.recordOperation(context.getString(isDelete ? R.string.editor_text_key_frame_del_undo : R.string.editor_text_key_frame_add_undo));
            }
        }
    }

    /**
     * Rebuilds the "Transform 2D" animation from the clip's keyframe list. All existing keyframes
     * are dropped first; with two or more entries each one is set at its time minus trimIn, while
     * with one entry its values, or with none the effect's current values, are written as static
     * values unless setFirstKeyframe is true.
     */
    @Override
    public void applyKeyFrameEffect(IVideoClip video, boolean setFirstKeyframe) {
        if (video == null) {
            return;
        }
        BaseVideoClipEffect effect = video.getEffect("Transform 2D");
        if (effect == null) {
            return;
        }
        effect.removeAllKeyframe();
        if (video.getKeyFrameList().size() > 1) {
            for (BaseKeyFrameInfo keyFrame : video.getKeyFrameList()) {
                effect.setFloatValAtTime("Trans X", keyFrame.getX(), keyFrame.getTime() - video.getTrimIn());
                effect.setFloatValAtTime("Trans Y", keyFrame.getY(), keyFrame.getTime() - video.getTrimIn());
                effect.setFloatValAtTime("Scale X", keyFrame.getScaleX(), keyFrame.getTime() - video.getTrimIn());
                effect.setFloatValAtTime("Scale Y", keyFrame.getScaleY(), keyFrame.getTime() - video.getTrimIn());
                effect.setFloatValAtTime("Rotation", keyFrame.getRotation(), keyFrame.getTime() - video.getTrimIn());
            }
        } else {
            if (!setFirstKeyframe) {
                float x = effect.getFloatValue("Trans X");
                float y = effect.getFloatValue("Trans Y");
                float scaleX = effect.getFloatValue("Scale X");
                float scaleY = effect.getFloatValue("Scale Y");
                float rotation = effect.getFloatValue("Rotation");
                if (!video.getKeyFrameList().isEmpty()) {
                    x = video.getKeyFrameList().get(0).getX();
                    y = video.getKeyFrameList().get(0).getY();
                    scaleX = video.getKeyFrameList().get(0).getScaleX();
                    scaleY = video.getKeyFrameList().get(0).getScaleY();
                    rotation = video.getKeyFrameList().get(0).getRotation();
                }
                effect.setFloatValue("Trans X", x);
                effect.setFloatValue("Trans Y", y);
                effect.setFloatValue("Scale X", scaleX);
                effect.setFloatValue("Scale Y", scaleY);
                effect.setFloatValue("Rotation", rotation);
            }

        }
        // Re-seeking to the current position refreshes the preview frame, then the activity is
        // told about the selected clip, which may differ from the video argument.
        mEditorEngine.seekTo(mEditorEngine.getCurrentPosition(), 0);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).onCurrentClipChanged(mSelectVideoClip);
        }
    }

    /**
     * Drops keyframes whose time falls outside the trimmed range, keeping both bounds; with trimIn
     * 500000 and trimOut 2500000, a keyframe at 400000 goes and one at 2500000 stays. Nothing
     * changes when the list is empty or the selected clip has no "Transform 2D" effect, and the
     * effect is then rebuilt for the selected clip.
     */
    private void removeInvalidKeyFrames(IVideoClip video) {
        if (video == null) {
            return;
        }
        List<BaseKeyFrameInfo> keyframeList = video.getKeyFrameList();
        if (keyframeList != null && !keyframeList.isEmpty()) {
            BaseVideoClipEffect effect = mSelectVideoClip.getEffect("Transform 2D");
            if (effect == null) {
                return;
            }
            Iterator<BaseKeyFrameInfo> iterator = keyframeList.iterator();
            while (iterator.hasNext()) {
                BaseKeyFrameInfo keyFrame = iterator.next();
                if (keyFrame.getTime() < video.getTrimIn() || keyFrame.getTime() > video.getTrimOut()) {
                    iterator.remove();
                }
            }
            applyKeyFrameEffect(mSelectVideoClip, false);
        }

    }

    /**
     * Selecting highlights the clip by its track index and in point; deselecting clears the
     * highlight with -1 values.
     */
    public void selectClipInTimeline(boolean isSelect, IVideoClip videoClip) {
        if (mTimelineViewModel != null) {
            if (isSelect) {
                mTimelineViewModel.updateSelection(videoClip.getTrackIndex(), videoClip.getInPoint(), true);
            } else {
                mTimelineViewModel.updateSelection(-1, -1, false);
            }
        }
    }

    /**
     * Uses the main track at index 0; initResources loads the base controller's colors and icons
     * before they are passed to the view model with the mute state resolved from the track.
     */
    @Override
    public void refreshMuteButton(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        initResources();
        boolean muted = resetVideoTrackMuted(videoTrack);

        if (mTimelineViewModel != null) {

            mTimelineViewModel.setTrackStyle(originalMusicText, selectedTextColors, textColors, volumeIcon, muteIcon, muted);
        }
    }

    /**
     * Resets the flag to 0 so scroll callbacks caused by this programmatic move are treated as
     * non-user scrolling.
     */
    private void scrollTimelineTo(int x) {
        mCurrentScrollFlag = 0;
        if (mTimelineViewModel != null) {
            mTimelineViewModel.scrollToPosition(x);
        }
    }

    /**
     * Rounds half up: with mScale 0.0001, time 1255000 gives 125.5, plus 0.5 floors to 126, while
     * 1234567 gives 123.
     */
    public int timeToPixel(long time) {
        return (int) Math.floor(time * mScale + 0.5);
    }

    /**
     * Keeps the pixel position computed with mScale and scrolls the timeline using the ZoomUtil
     * conversion.
     */
    public void seekTo(long currentPosition) {
        mCurrentPositionX = timeToPixel(currentPosition);
        updateTimelinePosition(currentPosition);
    }

    private void onTimelinePrepared(ITimeline timeline) {

    }

    public void setOnClipSelectListener(OnClipSelect listener) {
        mClipSelectListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * When fadeIn is true the animator runs alpha from 1 to 0 and makes the container INVISIBLE at
     * the end; otherwise it makes the container VISIBLE at start and runs alpha from 0 to 1.
     */
    @Override
    public Animator createSubMenuAlphaAnimator(boolean fadeIn) {
        ObjectAnimator animator;
        if (fadeIn) {
            animator = ObjectAnimator.ofFloat(subMenuContainer, "alpha", 1.0f, 0.0f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    subMenuContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animator = ObjectAnimator.ofFloat(subMenuContainer, "alpha", 0.0f, 1.0f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    subMenuContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return animator;
    }

    /**
     * Drops any pending exposure report so it cannot run against views that are already torn down.
     */
    @Override
    public void destroyView() {
        super.destroyView();
        mHandler.removeMessages(MSG_CHECK_ITEM_VISIBLE);
    }


    /**
     * getLocalVisibleRect returns true when any part of the view is on screen, so partly
     * scrolled-out icons still count; a null view counts as hidden.
     */
    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        return view.getLocalVisibleRect(rect);
    }

    /**
     * Builds a JSON array with one entry per icon currently on screen, each tagged "pip_tab" with
     * its own item id, and hands it to the activity; an empty array is still sent when no icon is
     * visible, and nothing is sent outside EditorActivity.
     */
    private void reportVisibleItems() {
        JsonArray items = new JsonArray();
        if (isViewVisible(volumeIcon3)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "volume");
            items.add(item);
        }
        if (isViewVisible(filterIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "filter");
            items.add(item);
        }
        if (isViewVisible(cutIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "cut");
            items.add(item);
        }
        if (isViewVisible(deleteIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "delete");
            items.add(item);
        }
        if (isViewVisible(mixIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "mix");
            items.add(item);
        }
        if (isViewVisible(cartoonIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "animation");
            items.add(item);
        }
        if (isViewVisible(aiIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "keying");
            items.add(item);
        }
        if (isViewVisible(cartoon3dIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "tricks");
            items.add(item);
        }
        if (isViewVisible(addIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "add");
            items.add(item);
        }
        if (isViewVisible(hierarchyIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "level");
            items.add(item);
        }
        if (isViewVisible(cutTailorIcon)) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "pip_tab");
            item.addProperty("item_id", "clip");
            items.add(item);
        }
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).reportExpose(items);
        }
    }


    /**
     * Nothing happens here; the flag stays 2 after a drag until a programmatic scroll resets it.
     */
    @Override
    public void onScrollEnd() {

    }
}
