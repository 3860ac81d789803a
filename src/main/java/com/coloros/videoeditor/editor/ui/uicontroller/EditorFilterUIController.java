/*
 * Runs the filter editing screen. It ties a four-button submenu (add, edit, copy, delete) to an
 * OnFilterThumbnailListener and registers itself with the timeline view model for selection,
 * clip-change, scale, scroll and main-track icon events. Those events become engine calls such as
 * stop, seek, and adding or removing filter effects. When the user selects a filter, it is kept in
 * selectedFx and the submenu animates open. The copy button is then enabled or disabled by looking
 * for a free filter track over the span just after that filter. Call setTimelineViewModel before
 * createView, because listeners are registered there only if the view model is already set. Call
 * attachEngine before any scroll or adjust callback, because those use editorEngine without a null
 * check.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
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
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 滤镜主界面
 */
public class EditorFilterUIController extends EditorBaseUIController
        implements IClipChangeListener, IClipScaleListener, OnMainTrackIconClickListener, OnScrollingListener,
        OnSelectListener {
    /**
     * Receives the submenu actions. Each method runs when its image view is clicked, and only if a
     * listener was passed to the constructor.
     */
    public interface OnFilterThumbnailListener {

        void onAddFilter();

        void onEditFilter();

        void onCopyFilter();

        void onDeleteFilter();
    }

    private static final String LOG_TAG = "EditorFilterUIController";

    /**
     * Cubic Bezier control points in the order x1, y1, x2, y2, handed to
     * PathInterpolatorCompat.create. showSubMenu uses this curve for the add slide and for every
     * fade-in.
     */
    private static final float[] fastOutSlowInCurve = {0.4f, 0.0f, 0.2f, 1.0f};

    /**
     * Curve for the slide-in of the edit, copy and delete layouts in showSubMenu.
     */
    private static final float[] linearOutSlowInCurve = {0.3f, 0.0f, 0.1f, 1.0f};

    /**
     * Curve used for every slide and fade in hideSubMenu.
     */
    private static final float[] emphasizedCurve = {0.33f, 0.0f, 0.67f, 1.0f};

    /**
     * Receives a timeline time whenever the playhead should follow a gesture. Every call in this
     * class passes false for fromUser, even when the gesture was the user's.
     */
    public interface OnScrollListener {
        void onScrolled(long position, boolean fromUser);
    }

    /**
     * Must be set before createView, or no timeline listeners are ever registered.
     */
    private TimelineViewModel timelineViewModel;
    /**
     * Assigned only in attachEngine. The adjust and scroll callbacks dereference it without
     * checking for null.
     */
    private EditorEngine editorEngine;
    private OnFilterThumbnailListener thumbnailListener;
    private OnScrollListener scrollListener;
    /**
     * The filter that the copy-range check is based on. It is set by user selection, addTrackItem
     * and setSelectedFx, and stays put when a selection event carries no clip.
     */
    private BaseVideoFx selectedFx;
    /**
     * Reset to 0 on each programmatic scroll in setTimelinePosition.
     */
    private int scrollOffset = 0;
    /**
     * Pixels per time unit, computed in initTimelineParams. getSeekOffset divides by it, so it
     * needs attachEngine to have run first.
     */
    private double pixelsPerUnit;
    private int screenCenterX;
    /**
     * The state the submenu was last animated toward. It is compared before each toggle so an
     * animation is not replayed, and hideSubMenu's end listener reads it before hiding views.
     */
    private boolean submenuVisible;
    /**
     * Pixel slide distances read from dimension resources in attachEngine. Until then they are 0,
     * and showSubMenu would not move the layouts.
     */
    private float addMoveLeftOffset;
    private float editMoveLeftOffset;

    // views
    private RelativeLayout addLayout;
    private ImageView addImg;
    private TextView addTv;

    private RelativeLayout editLayout;
    private ImageView editImg;
    private TextView editTv;

    private RelativeLayout copyLayout;
    private ImageView copyImg;
    private TextView copyTv;

    private RelativeLayout deleteLayout;
    private ImageView deleteImg;
    private TextView deleteTv;

    /**
     * The listener may be null. Submenu clicks are then ignored.
     */
    public EditorFilterUIController(Context context, ViewGroup container, EditorBaseState state,
            OnFilterThumbnailListener listener) {
        super(context, container, state);
        this.thumbnailListener = listener;
    }

    /**
     * Only takes effect for listener registration if called before createView.
     */
    public void setTimelineViewModel(TimelineViewModel viewModel) {
        this.timelineViewModel = viewModel;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_filter_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_filter_submenu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    /**
     * After the base class builds the menu, this looks up the layout, icon and label views of each
     * submenu entry by id, then wires clicks and timeline listeners. The lookups must come first,
     * because bindSubMenuClicks dereferences the image views.
     */
    @Override
    public void createView() {
        super.createView();
        addLayout = container.findViewById(R.id.filter_sub_menu_add_layout);
        addImg = container.findViewById(R.id.filter_sub_menu_add_img);
        addTv = container.findViewById(R.id.filter_sub_menu_add_tv);
        editLayout = container.findViewById(R.id.filter_sub_menu_edit_layout);
        editImg = container.findViewById(R.id.filter_sub_menu_edit_img);
        editTv = container.findViewById(R.id.filter_sub_menu_edit_tv);
        copyLayout = container.findViewById(R.id.filter_sub_menu_copy_layout);
        copyImg = container.findViewById(R.id.filter_sub_menu_copy_img);
        copyTv = container.findViewById(R.id.filter_sub_menu_copy_tv);
        deleteLayout = container.findViewById(R.id.filter_sub_menu_delete_layout);
        deleteImg = container.findViewById(R.id.filter_sub_menu_delete_img);
        deleteTv = container.findViewById(R.id.filter_sub_menu_delete_tv);
        bindSubMenuClicks();
        bindTimelineListeners();
    }

    /**
     * Clicks are bound to the image views only. Tapping a label or the surrounding layout does
     * nothing here.
     */
    private void bindSubMenuClicks() {
        addImg.setOnClickListener(this::onAddClick);
        editImg.setOnClickListener(this::onEditClick);
        copyImg.setOnClickListener(this::onCopyClick);
        deleteImg.setOnClickListener(this::onDeleteClick);
    }

    private void onAddClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onAddFilter();
        }
    }

    private void onEditClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onEditFilter();
        }
    }

    private void onCopyClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onCopyFilter();
        }
    }

    private void onDeleteClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onDeleteFilter();
        }
    }

    /**
     * Everything is skipped when timelineViewModel is null, so the order relative to
     * setTimelineViewModel matters.
     */
    private void bindTimelineListeners() {
        if (timelineViewModel != null) {
            timelineViewModel.setSelectListener(this);
            timelineViewModel.setClipChangeListener(this);
            timelineViewModel.setMainTrackIconClickListener(this);
            timelineViewModel.setClipScaleListener(this);
            timelineViewModel.setTrackCount(7);
            timelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustTick(long playTime) {
                    if (scrollListener != null) {
                        scrollListener.onScrolled(playTime, false);
                    }
                }

                @Override
                public void onAdjustSeek(long playTime) {
                    if (scrollListener != null) {
                        scrollListener.onScrolled(playTime, false);
                    }
                }

                @Override
                public void onAdjustBegin() {
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                }

                @Override
                public void onAdjustDone() {
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                }
            });
        }
    }

    /**
     * Loads the slide offsets, stores the engine and scrolls the timeline to the engine's current
     * position. It then registers for scroll events, computes the pixel scale and sets the add
     * button's enabled state for that position.
     */
    public void attachEngine(EditorEngine editorEngine) {
        addMoveLeftOffset = BaseApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.editor_filter_sub_menu_add_move_left);
        editMoveLeftOffset = BaseApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.editor_filter_sub_menu_edit_move_left);
        this.editorEngine = editorEngine;
        ITimeline timeline = editorEngine.getTimeline();
        updateTimelinePosition(this.editorEngine.getCurrentPosition());
        if (timelineViewModel != null) {
            timelineViewModel.setScrollingListener(this);
        }
        initTimelineParams(timeline);
        updateAddButtonState();
    }

    /**
     * ZoomUtil converts the time to scaled pixels, and the int cast drops any fractional pixel
     * before scrolling.
     */
    public void updateTimelinePosition(long position) {
        Debugger.logDebug(LOG_TAG, "updateTimelinePosition: currentPosition " + position);
        // convert position to pixel.
        int pos = (int) ZoomUtil.getInstance().timeToScaledPixels(position);
        setTimelinePosition(pos);
    }

    /**
     * The timeline argument is not read. Only the width resource and the screen size are used.
     */
    private void initTimelineParams(ITimeline timeline) {
        // timeline pixels per microsecond, divided by 1.5.
        int width = context.getResources()
                .getDimensionPixelSize(com.coloros.videoeditor.engine.R.dimen.edit_timeline_view_size_for_compute);
        // Example: a width of 1500 px gives 1500 / 1E06 / 1.5 = 0.001 pixels per unit, so one
        // pixel spans 1000 units.
        pixelsPerUnit = width / 1E06F / 1.5;
        screenCenterX = ScreenUtils.getScreenWidth() / 2;
    }

    /**
     * A programmatic scroll clears scrollOffset before asking the view model to move.
     */
    private void setTimelinePosition(int position) {
        this.scrollOffset = 0;
        if (timelineViewModel != null) {
            timelineViewModel.scrollToPosition(position);
        }
    }

    /**
     * Hands the clip models and the timeline to the view model. While the engine is playing it
     * passes -1 in place of the current position.
     */
    public void addVideoViews(SparseArray<ArrayList<ClipModel>> clips) {
        Debugger.logDebug(LOG_TAG, "addVideoView clips: " + clips.size());
        if (timelineViewModel != null) {
            long currentPosition = editorEngine.getCurrentPosition();
            if (editorEngine.isPlaying()) {
                currentPosition = -1L;
            }
            timelineViewModel.setClipData(clips, editorEngine.getTimeline(), currentPosition);
        }
    }

    /**
     * The only reaction to a timeline change here is restyling the main track's audio state.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline) {
        refreshMuteButton(timeline);
    }

    /**
     * Looks only at video track 0 and returns quietly if it is absent. initResources fills the
     * inherited text, color and icon fields that setTrackStyle consumes, and the result of
     * resetVideoTrackMuted picks the muted flag.
     */
    @Override
    public void refreshMuteButton(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        initResources();
        boolean isAudioMute = resetVideoTrackMuted(videoTrack);
        if (timelineViewModel != null) {
            timelineViewModel.setTrackStyle(originalMusicText, selectedTextColors, textColors, volumeIcon, muteIcon,
                    isAudioMute);
        }
    }

    /**
     * 主轨片段位置改变回调
     *
     * @param clipViewWrapper 主轨片段view
     * @param newTrackType 变化后层级
     * @param newIndex 片段列表层级
     * @param clipModel 片段
     * @param changedTime 剪切单位如果是像素就是片段拉伸后改变的时间
     * @param fromStart 是否是对片段头做了拉伸
     * 
     */
    @Override
    public void onClipChanged(ClipViewWrapper clipViewWrapper, int newTrackType, int newIndex, ClipModel clipModel,
            long changedTime, boolean fromStart) {
        // Playback stops before any check, so even a null clipModel pauses the engine.
        pausePlaybackIfPlaying();
        if (clipModel == null) {
            return;
        }
        if (clipModel.isVideoClip()) {
            EditorPreviewState previewState = super.state.getPreviewState();
            if (previewState == null) {
                return;
            }
            // A head drag starts from the model's trim in and a tail drag from its trim out. Clips
            // with layer index 2 instead take the clip's trim out shifted by changedTime.
            long trimValue = fromStart ? clipModel.getTrimIn() : clipModel.getTrimOut();
            // Example for layer index 2: clip trim out 5,000,000 and changedTime 200,000 give
            // 4,800,000 for a head drag and 5,200,000 for a tail drag.
            if (clipModel.getLayerIndex() == 2) {
                if (fromStart) {
                    trimValue = clipModel.getClip().getTrimOut() - changedTime;
                } else {
                    trimValue = clipModel.getClip().getTrimOut() + changedTime;
                }
            }
            // The preview state applies the trim at newIndex. Its callback routes to
            // onClipIconClick, which does nothing in this class.
            previewState.onMainTrackClipChange(newIndex, fromStart, trimValue,
                    new EditorPreviewState.MainTrackClipChangeListener() {
                @Override
                public void onChanged() {
                    if (clipModel.getClip() instanceof IVideoClip) {
                        onClipIconClick((IVideoClip) clipModel.getClip());
                    }
                }
            });
            return;
        }
        // Only filter clips reach this point. A drag that moved a filter records an undo pair
        // keyed by its track index, then rechecks whether copying still fits.
        if (clipModel.getVideoFx() == null) {
            return;
        }
        String undoDescription = AppUtil.getInstance().getAppGlobal().getContext().getResources()
                .getString(R.string.editor_fx_drag_undo);
        super.state.recordOperationPair(undoDescription, String.valueOf(clipModel.getTrackIndex()));
        updateCopyButtonState();
    }

    /**
     * Moves a filter to another layer by creating a new filter fx with the old one's name, id,
     * type, data path, strength and names, at inPoint with the same duration. It then drops the
     * old fx and returns the updated model, or null to reject the move.
     */
    @Override
    public ClipModel resolveClip(ClipViewWrapper clipViewWrapper, int oldLayerType, int newLayerType, int oldTrackIdx,
            int newTrackIdx, long inPoint, ClipModel clipModel) {
        pausePlaybackIfPlaying();
        if (clipModel == null) {
            return null;
        }
        BaseVideoFx oldFx = clipModel.getVideoFx();
        if (oldFx == null) {
            return null;
        }
        // Example: an old fx spanning 1,000,000 to 3,000,000 dropped at inPoint 5,000,000 becomes
        // 5,000,000 to 7,000,000.
        BaseVideoFx videoFx = editorEngine.getTimeline().addFilterFx(oldFx.getName(), oldFx.getFxId(),
                oldFx.getType(), oldFx.getStringValue("Data File Path"), oldFx.getStrength(), inPoint,
                inPoint + oldFx.getOutTime() - oldFx.getInTime(), oldFx.getZhName(), oldFx.getChName(),
                oldFx.getEnName());
        if (videoFx == null) {
            return null;
        }
        // The fx track index is one less than the layer type, while the model keeps newTrackIdx
        // and is given layer index 10.
        videoFx.setTrackIndex(newLayerType - 1);
        clipModel.setInPoint(videoFx.getInTime());
        clipModel.setClipType(newLayerType);
        clipModel.setTrackIndex(newTrackIdx);
        clipModel.setLayerIndex(10);
        // The old fx must be removed before setVideoFx replaces the model's reference. Otherwise
        // the new fx would be removed and the old one left on the timeline.
        editorEngine.getTimeline().removeFilterVideoFx(clipModel.getVideoFx());
        clipModel.setVideoFx(videoFx);
        String undoDescription = AppUtil.getInstance().getAppGlobal().getContext().getResources()
                .getString(R.string.editor_fx_drag_undo);
        // The undo key is the model's new track index minus one.
        super.state.recordOperationPair(undoDescription, String.valueOf(clipModel.getTrackIndex() - 1));
        // Seeking to the current position re-renders the frame so the moved filter shows at once.
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        return clipModel;
    }

    @Override
    public void onScaleChanged(float newScale) {
    }

    @Override
    public void onScaleStart() {
        // Uses the state's engine rather than the field, and does nothing if the state has none.
        EditorEngine engine = super.state.getEditorEngine();
        if (engine == null) {
            return;
        }
        if (engine.isPlaying()) {
            engine.stop();
        }
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * 主轨icon点击事件
     * 
     */
    @Override
    public void onTrackIconClick(int position, int trackIndex) {
        EditorEngine mEditorEngine = editorEngine;
        if (mEditorEngine != null) {
            ITimeline timeline = mEditorEngine.getTimeline();
            if (timeline != null) {
                IVideoTrack videoTrack = timeline.getVideoTrack(0);
                if (videoTrack != null) {
                    IClip clip1 = videoTrack.getClip(position);
                    IClip clip2 = videoTrack.getClip(trackIndex);
                    if (clip1.getDuration() < 100000L || clip2.getDuration() < 100000L) {
                        ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);
                        return;
                    }
                }
            }
        }
        if (super.state != null) {
            super.state.onTransitionClick(position);
        }
    }

    /**
     * Adding from the main track opens the material picker through the state.
     */
    @Override
    public void onTrackAdd() {
        if (super.state != null) {
            super.state.jumpToMaterialPicker();
        }
    }

    /**
     * The expanded flag is passed unchanged to the state's setMute.
     */
    @Override
    public void onTrackExpandChanged(boolean expanded) {
        if (super.state != null) {
            super.state.setMute(expanded);
        }
    }

    /**
     * Main-track expansion is never allowed from this screen.
     */
    @Override
    public boolean canExpandTrack() {
        return false;
    }

    @Override
    public void onClipIconClick(IVideoClip clip) {
    }

    public int getTrackOffset() {
        return 0;
    }

    /**
     * Stops playback and asks the state to append a tail clip. If one is returned, it seeks to
     * that clip's in point. An undo entry is recorded whether or not a clip was added.
     */
    @Override
    public void onTrackRemove() {
        if (super.state == null) {
            return;
        }
        EditorEngine engine = super.state.getEditorEngine();
        if (engine != null && engine.isPlaying()) {
            engine.stop();
        }
        IVideoClip clip = super.state.addTailClip();
        if (clip != null) {
            super.state.seekTo(clip.getInPoint(), 0, false);
        }
        super.state.recordOperation(context.getString(R.string.edit_timeline_add_tail_undo));
    }

    /**
     * Only user-driven scrolls are converted from pixels to scaled time and forwarded.
     * Programmatic scrolls are not echoed back, and the forwarded flag is false.
     */
    @Override
    public void onScrollTo(long scrollX, boolean fromUser, boolean force) {
        if (scrollListener != null && fromUser) {
            long position = ZoomUtil.getInstance().pixelsToScaledTime(scrollX);
            scrollListener.onScrolled(position, false);
        }
    }

    /**
     * Stops playback as soon as a scroll gesture begins.
     */
    @Override
    public void onScrollStart() {
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScrollEnd() {

    }

    /**
     * Handles selection changes. A non-user event with no clip clears the view model's selection
     * with -1, -1. Any event carrying a clip marks that clip's type and in point as selected.
     * timelineViewModel is used without a null check here.
     */
    @Override
    public void onSelect(ClipViewWrapper clipViewWrapper, boolean isUserSelection, ClipModel clipModel) {
        if ((clipViewWrapper == null || clipModel == null) && !isUserSelection) {
            timelineViewModel.updateSelection(-1, -1, false);
        } else if (clipModel != null) {
            timelineViewModel.updateSelection(clipModel.getClipType(), clipModel.getInPoint(), isUserSelection);
        }
        // Selecting a main-track video clip closes the submenu. On a user tap it also pulls the
        // playhead inside the clip when it lies outside, seeking 10000 units in from the nearer
        // edge.
        if (clipModel != null && clipModel.isVideoClip()) {
            hideSubMenu();
            submenuVisible = false;
            if (isUserSelection && clipModel != null) {
                // Example: a clip at 2,000,000 lasting 1,000,000 seeks to 2,010,000 if the
                // playhead is at 500,000, and to 2,990,000 if it is at 3,500,000.
                if (clipModel.getInPoint() > super.state.getEditorEngine().getCurrentPosition()) {
                    super.state.getEditorEngine().seekTo(clipModel.getInPoint() + 10000, 0);
                } else {
                    if (clipModel.getInPoint() + clipModel.getEffectiveDuration() < super.state.getEditorEngine()
                            .getCurrentPosition()) {
                        super.state.getEditorEngine()
                                .seekTo(clipModel.getInPoint() + clipModel.getEffectiveDuration() - 10000, 0);
                    }
                }
            }
            return;
        }
        // On a user selection of a filter, it stores the fx (a null clip keeps the previous one)
        // and recomputes the copy button from it.
        if (isUserSelection) {
            if (clipModel != null) {
                selectedFx = clipModel.getVideoFx();
            }
            updateCopyButtonState();
        }
        // The submenu animates only when visibility actually changes. Repeated selections do not
        // restart the slide.
        if (submenuVisible != isUserSelection) {
            if (isUserSelection) {
                showSubMenu();
            } else {
                hideSubMenu();
            }
            submenuVisible = isUserSelection;
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
    }

    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
        return false;
    }

    /**
     * The programmatic counterpart of onSelect. It uses the current selectedFx for the copy check
     * and toggles the submenu under the same change-only rule. Nothing happens without a view
     * model.
     */
    public void updateTrackSelection(int type, long position, boolean isSelect) {
        if (timelineViewModel != null) {
            timelineViewModel.updateSelection(type, position, isSelect);
            if (isSelect) {
                updateCopyButtonState();
            }
            if (submenuVisible != isSelect) {
                if (isSelect) {
                    showSubMenu();
                } else {
                    hideSubMenu();
                }
                submenuVisible = isSelect;
            }
        }
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Add is enabled only if at least 100000 units remain after the playhead. Example: a duration
     * of 10,000,000 with the playhead at 9,950,000 leaves 50,000, so add is disabled.
     */
    public void updateAddButtonState() {
        if (editorEngine == null) {
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        long remain = timeline.getDuration() - editorEngine.getCurrentPosition();
        if (remain < 100 * 1000) {
            setFilterButtonsEnabled(addLayout, false);
        } else {
            setFilterButtonsEnabled(addLayout, true);
        }
    }

    /**
     * Checks the span a copy would occupy, placed right after the selected filter: from its out
     * time to twice the out time minus the in time, capped at the timeline duration.
     */
    private void updateCopyButtonState() {
        Debugger.logDebug(LOG_TAG, "checkCopyBtnEnable");
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            Debugger.logDebug(LOG_TAG, "checkCopyBtnEnable,engine null");
            return;
        }
        BaseVideoFx mbaseEffect = selectedFx;
        if (mbaseEffect == null) {
            Debugger.logDebug(LOG_TAG, "checkCopyBtnEnable,data null");
            return;
        }
        long start = mbaseEffect.getOutTime();
        long end = editorEngine.getTimeline().getDuration();
        // Example: in 1,000,000 and out 3,000,000 give 2 × 3,000,000 − 1,000,000 = 5,000,000. With
        // a duration of 4,000,000, end becomes 4,000,000, so the span is 1,000,000 long.
        end = Math.min((mbaseEffect.getOutTime() << 1) - mbaseEffect.getInTime(), end);
        updateCopyButtonForRange(start, end);
    }

    /**
     * Copy is disabled if the span is under 100000 units or no track from 0 to 29 is free across
     * it. Passing null as self means every existing filter counts as an obstacle.
     */
    public void updateCopyButtonForRange(long curStart, long curEnd) {
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            Debugger.logDebug(LOG_TAG, "checkCopyBtnEnable,engine null");
            return;
        }
        Debugger.logDebug(LOG_TAG, "doCheckCopyBtnEnable,data start:" + curStart + ",end:" + curEnd);
        long remain = curEnd - curStart;
        if (remain < 100 * 1000) {
            setFilterButtonsEnabled(copyLayout, false);
        } else {
            ITimeline timeline = editorEngine.getTimeline();
            int newTrackIndex = findFreeTrackIndex(timeline, curStart, curEnd, null);
            if (newTrackIndex == -1) {
                setFilterButtonsEnabled(copyLayout, false);
            } else {
                setFilterButtonsEnabled(copyLayout, true);
            }
        }
    }

    /**
     * Views are compared by reference. Only addLayout and copyLayout are handled, with the layout,
     * icon and label all toggled together, and any other view is only logged.
     */
    public void setFilterButtonsEnabled(View view, boolean enabled) {
        if (view == null) {
            Debugger.logDebug(LOG_TAG, "updateFilterBtnStatus,view is null");
            return;
        }
        Debugger.logDebug(LOG_TAG, "updateFilterBtnStatus,view:" + view + ",enabled:" + enabled);
        if (view == addLayout) {
            if (addImg == null || addTv == null) {
                return;
            }
            addLayout.setEnabled(enabled);
            addImg.setEnabled(enabled);
            addTv.setEnabled(enabled);
        }
        if (view == copyLayout) {
            if (copyImg == null || copyTv == null) {
                return;
            }
            copyLayout.setEnabled(enabled);
            copyImg.setEnabled(enabled);
            copyTv.setEnabled(enabled);
        }
    }

    /**
     * Places a new filter on the lowest track that is free from the current playhead to the fx's
     * out time, ignoring the fx itself. On success it becomes selectedFx. On failure a toast is
     * shown and false is returned without changing the fx.
     */
    public boolean addTrackItem(BaseVideoFx videoFx) {
        if (videoFx == null) {
            Debugger.logError(LOG_TAG, "addTrackItem, videoFx is null");
            return false;
        }
        EditorEngine engine = super.state.getEditorEngine();
        if (engine == null) {
            Debugger.logError(LOG_TAG, "addTrackItem, editorEngine is null");
            return false;
        }
        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(LOG_TAG, "addTrackItem, timeline is null");
            return false;
        }
        long start = engine.getCurrentPosition();
        long end = videoFx.getOutTime();
        int trackFreeIndex = findFreeTrackIndex(timeline, start, end, videoFx);
        if (trackFreeIndex == -1) {
            ScreenUtils.showToast(BaseApplication.getInstance().getContext(), R.string.sticker_count_out_of_limit);
            return false;
        }
        videoFx.setTrackIndex(trackFreeIndex);
        selectedFx = videoFx;
        return true;
    }

    /**
     * Scans tracks 0 to 29 in order and returns the first one where no filter other than self
     * overlaps the range. It returns -1 if all are taken or the timeline is null.
     */
    public int findFreeTrackIndex(ITimeline timeline, long start, long end, BaseVideoFx self) {
        if (timeline != null) {
            List<BaseVideoFx> iBaseEffectList = timeline.getFilterVideoFxs();
            for (int currentTrack = 0; currentTrack < 30; currentTrack++) {
                boolean isOutJurisdiction = true;
                for (BaseVideoFx iBaseEffect : iBaseEffectList) {
                    // The overlap test treats spans as half-open, so filters that only touch do
                    // not collide. Example: an existing 1,000,000 to 3,000,000 against a query of
                    // 3,000,000 to 5,000,000 fails out > start, so that track counts as free.
                    if (iBaseEffect != self && iBaseEffect.getTrackIndex() == currentTrack
                            && iBaseEffect.getInTime() < end && iBaseEffect.getOutTime() > start) {
                        isOutJurisdiction = false;
                        break;
                    }
                }
                if (isOutJurisdiction) {
                    return currentTrack;
                }
            }
        }
        return -1;
    }

    /**
     * The selected filter, or null.
     */
    public BaseVideoFx getSelectedFx() {
        return selectedFx;
    }

    /**
     * Replaces the basis for the copy check without recomputing the copy button.
     */
    public void setSelectedFx(BaseVideoFx mData) {
        selectedFx = mData;
    }

    public void hideSubMenuIfShown() {
        if (submenuVisible) {
            hideSubMenu();
            submenuVisible = false;
        }
    }

    /**
     * Uses the state's engine, so it works even before attachEngine has set the field.
     */
    private void pausePlaybackIfPlaying() {
        EditorEngine engine = super.state.getEditorEngine();
        if (engine == null || !engine.isPlaying()) {
            return;
        }
        engine.stop();
    }

    /**
     * Converts a pixel distance to time, rounding half up with floor(x + 0.5). Example: at 0.001
     * pixels per unit, dx = 10 gives floor(10000.5) = 10000.
     */
    public long getSeekOffset(int dx) {
        return (long) Math.floor((double) dx / pixelsPerUnit + 0.5d);
    }

    /**
     * Makes the edit, copy and delete layouts visible at alpha 0, then plays all slides and fades
     * together. Add slides for 333 ms from the start. The other three wait 117 ms and run for 217
     * ms, so everything ends at about the same moment.
     */
    private void showSubMenu() {
        AnimatorSet animatorSet = new AnimatorSet();
        float addMoveLeft = -addMoveLeftOffset;
        float editMoveLeft = -editMoveLeftOffset;
        // In right-to-left layouts the slide direction flips from negative to positive
        // translation.
        if (ScreenUtils.isLayoutRtl(addLayout.getContext())) {
            addMoveLeft = addMoveLeftOffset;
            editMoveLeft = editMoveLeftOffset;
        }

        editLayout.setVisibility(View.VISIBLE);
        editLayout.setAlpha(0f);
        copyLayout.setVisibility(View.VISIBLE);
        copyLayout.setAlpha(0f);
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.setAlpha(0f);

        ObjectAnimator addMoveAnimator = ObjectAnimator.ofFloat(addLayout, View.TRANSLATION_X,
                addLayout.getTranslationX(), addMoveLeft);
        addMoveAnimator.setDuration(333);
        addMoveAnimator.setInterpolator(PathInterpolatorCompat.create(fastOutSlowInCurve[0], fastOutSlowInCurve[1],
                fastOutSlowInCurve[2], fastOutSlowInCurve[3]));

        ObjectAnimator editMoveAnimator = ObjectAnimator.ofFloat(editLayout, View.TRANSLATION_X,
                editLayout.getTranslationX(), editMoveLeft);
        editMoveAnimator.setStartDelay(117);
        editMoveAnimator.setDuration(217);
        editMoveAnimator.setInterpolator(PathInterpolatorCompat.create(linearOutSlowInCurve[0], linearOutSlowInCurve[1],
                linearOutSlowInCurve[2], linearOutSlowInCurve[3]));

        ObjectAnimator editAlphaAnimator = ObjectAnimator.ofFloat(editLayout, View.ALPHA, 0f, 1f);
        editAlphaAnimator.setStartDelay(117);
        editAlphaAnimator.setDuration(217);
        editAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(fastOutSlowInCurve[0], fastOutSlowInCurve[1],
                fastOutSlowInCurve[2], fastOutSlowInCurve[3]));

        // Edit, copy and delete all move by the same edit offset, relative to their own laid-out
        // positions.
        ObjectAnimator copyMoveAnimator = ObjectAnimator.ofFloat(copyLayout, View.TRANSLATION_X,
                copyLayout.getTranslationX(), editMoveLeft);
        copyMoveAnimator.setStartDelay(117);
        copyMoveAnimator.setDuration(217);
        copyMoveAnimator.setInterpolator(PathInterpolatorCompat.create(linearOutSlowInCurve[0], linearOutSlowInCurve[1],
                linearOutSlowInCurve[2], linearOutSlowInCurve[3]));

        ObjectAnimator copyAlphaAnimator = ObjectAnimator.ofFloat(copyLayout, View.ALPHA, 0f, 1f);
        copyAlphaAnimator.setStartDelay(117);
        copyAlphaAnimator.setDuration(217);
        copyAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(fastOutSlowInCurve[0], fastOutSlowInCurve[1],
                fastOutSlowInCurve[2], fastOutSlowInCurve[3]));

        ObjectAnimator deleteMoveAnimator = ObjectAnimator.ofFloat(deleteLayout, View.TRANSLATION_X,
                deleteLayout.getTranslationX(), editMoveLeft);
        deleteMoveAnimator.setStartDelay(117);
        deleteMoveAnimator.setDuration(217);
        deleteMoveAnimator.setInterpolator(PathInterpolatorCompat.create(linearOutSlowInCurve[0], linearOutSlowInCurve[1],
                linearOutSlowInCurve[2], linearOutSlowInCurve[3]));

        ObjectAnimator deleteAlphaAnimator = ObjectAnimator.ofFloat(deleteLayout, View.ALPHA, 0f, 1f);
        deleteAlphaAnimator.setStartDelay(117);
        deleteAlphaAnimator.setDuration(217);
        deleteAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(fastOutSlowInCurve[0], fastOutSlowInCurve[1],
                fastOutSlowInCurve[2], fastOutSlowInCurve[3]));

        animatorSet.play(addMoveAnimator).with(editMoveAnimator).with(editAlphaAnimator).with(copyMoveAnimator)
                .with(copyAlphaAnimator).with(deleteMoveAnimator).with(deleteAlphaAnimator);
        animatorSet.start();
    }

    /**
     * Slides every layout back to translation 0 over 267 ms, while edit, copy and delete fade out
     * over 167 ms.
     */
    private void hideSubMenu() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator addMoveAnimator = ObjectAnimator.ofFloat(addLayout, View.TRANSLATION_X,
                addLayout.getTranslationX(), 0);
        addMoveAnimator.setDuration(267);
        addMoveAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator editMoveAnimator = ObjectAnimator.ofFloat(editLayout, View.TRANSLATION_X,
                editLayout.getTranslationX(), 0);
        editMoveAnimator.setDuration(267);
        editMoveAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator editAlphaAnimator = ObjectAnimator.ofFloat(editLayout, View.ALPHA, 1f, 0f);
        editAlphaAnimator.setDuration(167);
        editAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator copyMoveAnimator = ObjectAnimator.ofFloat(copyLayout, View.TRANSLATION_X,
                copyLayout.getTranslationX(), 0);
        copyMoveAnimator.setDuration(267);
        copyMoveAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator copyAlphaAnimator = ObjectAnimator.ofFloat(copyLayout, View.ALPHA, 1f, 0f);
        copyAlphaAnimator.setDuration(167);
        copyAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator deleteMoveAnimator = ObjectAnimator.ofFloat(deleteLayout, View.TRANSLATION_X,
                deleteLayout.getTranslationX(), 0);
        deleteMoveAnimator.setDuration(267);
        deleteMoveAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        ObjectAnimator deleteAlphaAnimator = ObjectAnimator.ofFloat(deleteLayout, View.ALPHA, 1f, 0f);
        deleteAlphaAnimator.setDuration(167);
        deleteAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(emphasizedCurve[0], emphasizedCurve[1],
                emphasizedCurve[2], emphasizedCurve[3]));

        animatorSet.play(addMoveAnimator).with(editMoveAnimator).with(editAlphaAnimator).with(copyMoveAnimator)
                .with(copyAlphaAnimator).with(deleteMoveAnimator).with(deleteAlphaAnimator);
        animatorSet.start();

        // The listener is added after start(). It still receives the end callback because the
        // animation finishes later on the UI thread.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are set to GONE only if the submenu was not reopened during the
                // animation. Otherwise a quick reselect would lose its buttons.
                if (!submenuVisible) {
                    editLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
