/*
 * Runs the effects (fx) editing panel: it wires the add, copy, delete and target buttons to an
 * OnThumbnailListener, hosts an FxTimelineEditor for effect items, and listens to a
 * TimelineViewModel for clip selection, dragging, scaling and scrolling. The call order matters:
 * setTimelineViewModel must come before createView, because initTimelineEditor registers this
 * controller on the view model only if one is already set. createView must come before bindEngine,
 * which stores the engine, reads the submenu offsets and sets up the timeline editor. The field
 * selected is shared by every selection path and decides whether the submenu animates in or out,
 * so each path checks it before animating.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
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
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorFxState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimelineEffect;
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
import com.coloros.videoeditor.engine.ui.fx.FxTimelineEditor;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.ArrayList;

public class EditorFxUIController extends EditorBaseUIController implements IClipChangeListener, IClipScaleListener, OnMainTrackIconClickListener, OnScrollingListener, OnSelectListener, FxTimelineEditor.OnMuteClickListener {

    private static final String TAG = "EditorFxUIController";
    /**
     * Control points (x1, y1, x2, y2) of cubic Bezier curves passed in order to
     * PathInterpolatorCompat.create; the standard and decelerate curves drive the submenu opening
     * and the ease-in-out curve drives its closing.
     */
    private static final float[] curveStandard = new float[]{0.4f, 0.0f, 0.2f, 1.0f};
    private static final float[] curveDecelerate = new float[]{0.3f, 0.0f, 0.1f, 1.0f};
    private static final float[] curveEaseInOut = new float[]{0.33f, 0.0f, 0.67f, 1.0f};
    /**
     * Found in initTimelineEditor; showNotEmptyLayout uses only its Context to read the timeline
     * top-margin dimension.
     */
    private RelativeLayout menuLayout4;
    /**
     * Receives every button action; each handler checks it for null, so a null listener makes the
     * buttons do nothing.
     */
    private OnThumbnailListener thumbnailListener;
    private View addLayout;
    private ImageView addImg;
    private TextView addTv;
    private View copyLayout;
    private ImageView copyImg;
    private TextView copyTv;
    private View deleteLayout;
    private ImageView deleteImg;
    private View targetLayout;
    private ImageView targetImg;
    private TextView targetTv;
    private FxTimelineEditor timelineEditor;
    private TimelineViewModel timelineViewModel;
    private OnScrollListener scrollListener;
    /**
     * Set only in bindEngine, so methods that read this field run against null before binding.
     * Several methods therefore ask state.getEditorEngine() instead.
     */
    private EditorEngine editorEngine;
    /**
     * Horizontal pixel distances read in bindEngine that the add button and the copy/delete/target
     * buttons slide while the submenu opens; they stay 0 until bindEngine runs.
     */
    private float addMoveLeft;
    private float copyMoveLeft;
    /**
     * True while the copy/delete/target submenu is open; onSelect, onClipSelected, updateItemUndo
     * and the select-state listener compare against it so each animation runs once per change.
     */
    private boolean selected;

    public EditorFxUIController(Context context, ViewGroup parent, EditorBaseState state, OnThumbnailListener thumbnailListener) {
        super(context, parent, state);
        this.thumbnailListener = thumbnailListener;
    }

    public void setTimelineViewModel(TimelineViewModel timelineViewModel) {
        this.timelineViewModel = timelineViewModel;
    }

    public void notifyThumbnailAdd() {
        if (this.thumbnailListener != null) {
            this.thumbnailListener.onAddFx();
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_fx_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_fx_submenu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    /**
     * Looks up the submenu views under parentView, then initialises the timeline editor. Both the
     * layouts and their icons get click handlers, so tapping the icon or the surrounding area
     * sends the same action to thumbnailListener.
     */
    @Override
    public void createView() {
        super.createView();

        addLayout = parentView.findViewById(R.id.fx_sub_menu_add_layout);
        addImg = addLayout.findViewById(R.id.fx_sub_menu_add_img);
        addTv = addLayout.findViewById(R.id.fx_sub_menu_add_tv);
        copyLayout = parentView.findViewById(R.id.fx_sub_menu_copy_layout);
        copyImg = copyLayout.findViewById(R.id.fx_sub_menu_copy_img);
        copyTv = copyLayout.findViewById(R.id.fx_sub_menu_copy_tv);
        deleteLayout = parentView.findViewById(R.id.fx_sub_menu_delete_layout);
        deleteImg = deleteLayout.findViewById(R.id.fx_sub_menu_delete_img);
        targetLayout = parentView.findViewById(R.id.fx_sub_menu_target_layout);
        targetImg = targetLayout.findViewById(R.id.fx_sub_menu_target_img);
        targetTv = targetLayout.findViewById(R.id.fx_sub_menu_target_tv);

        addLayout.setOnClickListener(this::onAddClick);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbnailListener != null) {
                    thumbnailListener.onAddFx();
                }
            }
        });
        copyLayout.setOnClickListener(this::onCopyClick);
        copyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbnailListener != null) {
                    thumbnailListener.onCopyFx();
                }
            }
        });
        deleteLayout.setOnClickListener(this::onDeleteClick);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbnailListener != null) {
                    thumbnailListener.onDeleteFx();
                }
            }
        });
        targetLayout.setOnClickListener(this::onTargetClick);
        targetImg.setOnClickListener(this::onTargetImgClick);
        // Must run after the submenu lookups above. It also attaches this controller to the view
        // model, which works only if setTimelineViewModel was already called.
        initTimelineEditor();
    }

    private void onAddClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onAddFx();
        }
    }

    private void onCopyClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onCopyFx();
        }
    }

    private void onDeleteClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onDeleteFx();
        }
    }

    private void onTargetClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onTargetFx();
        }
    }

    private void onTargetImgClick(View v) {
        if (thumbnailListener != null) {
            thumbnailListener.onTargetFx();
        }
    }

    /**
     * Puts an effect on the first free track that covers the span from the current play position
     * to the effect's out time, and returns true if it was placed. It returns false and logs when
     * the effect, engine or timeline is missing, and returns false without logging when the
     * timeline editor is not created yet. If findFreeTrackIndex gives -1 (no track is free for the
     * span), a limit toast is shown and nothing is added.
     */
    public boolean addTrackItem(BaseVideoFx videoFx) {
        if (videoFx == null) {
            Debugger.e(TAG, "addTrackItem, videoFx is null");
            return false;
        }
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.e(TAG, "addTrackItem, editorEngine is null");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "addTrackItem, timeline is null");
            return false;
        }
        long start = editorEngine.getCurrentPosition();
        long end = videoFx.getOutTime();
        if (timelineEditor == null) {
            return false;
        }
        // The effect itself is passed here, unlike canAddFxTrack, so the timeline editor can take
        // the item being placed into account when searching.
        int index = timelineEditor.findFreeTrackIndex(start, end, videoFx);
        if (index == -1) {
            ScreenUtils.showToast(BaseApplication.getInstance().getContext(), R.string.sticker_count_out_of_limit);
            return false;
        } else {
            videoFx.setTrackIndex(index);
            timelineEditor.addItem(videoFx, true);
            return true;
        }
    }

    /**
     * Predicts whether an effect of the given duration could start at the current position without
     * placing anything. The duration is multiplied by 1000 before it is added, so a duration of
     * 3000 at position 2,000,000 checks the span 2,000,000 to 5,000,000.
     */
    public boolean canAddFxTrack(long duration) {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.e(TAG, "canAddFxTrack, editorEngine is null");
            return false;
        }
        long start = editorEngine.getCurrentPosition();
        long end = editorEngine.getCurrentPosition() + duration * 1000;
        if (timelineEditor == null) {
            return false;
        }
        int index = timelineEditor.findFreeTrackIndex(start, end, null);
        if (index == -1) {
            return false;
        }
        return true;
    }

    @Override
    public void onClipChanged(ClipViewWrapper clipViewWrapper, int clipType, int trackIndex, ClipModel updatingClipModel, long offset, boolean isStart) {
        pausePlaybackIfNeeded();
        if (updatingClipModel == null) {
            return;
        }
        if (updatingClipModel.isVideoClip()) {
            EditorPreviewState previewState = state.getPreviewState();
            if (previewState != null) {
                // The trim edge that moved picks the new progress: the trim-in for a start-edge
                // change, the trim-out for an end-edge change.
                long progress = isStart ? updatingClipModel.getTrimIn() : updatingClipModel.getTrimOut();
                // For layer index 2 the progress is taken from the clip's own trim-out shifted by
                // the offset instead. For example, trim-out 4,000,000 with offset 500,000 gives
                // 3,500,000 when isStart and 4,500,000 otherwise.
                if (updatingClipModel.getLayerIndex() == 2) {
                    progress = isStart ? updatingClipModel.getClip().getTrimOut() - offset : updatingClipModel.getClip().getTrimOut() + offset;
                }
                previewState.onMainTrackClipChange(trackIndex, isStart, progress, new EditorPreviewState.MainTrackClipChangeListener() {
                    @Override
                    public void onChanged() {
                        // Runs after the preview state applies the change, so keyframes that now
                        // fall outside the clip's new trim are removed from the updated clip.
                        if (updatingClipModel.getClip() instanceof IVideoClip) {
                            removeOutOfRangeKeyFrames((IVideoClip) updatingClipModel.getClip());
                        }
                    }
                });
            }
        } else {
            BaseVideoFx videoFx = updatingClipModel.getVideoFx();
            if (videoFx == null) {
                return;
            }
            checkCopyBtnEnable();
            state.recordOperationPair(AppUtil.getInstance().getAppGlobal().getContext().getResources().getString(R.string.editor_fx_drag_undo), String.valueOf(updatingClipModel.getTrackIndex()));
        }
    }

    @Override
    public ClipModel resolveClip(ClipViewWrapper clipViewWrapper, int fromTrack, int fromClip, int toTrack, int toClip, long start, ClipModel clipModel) {
        pausePlaybackIfNeeded();
        if (clipModel == null) {
            return null;
        }
        BaseVideoFx oldVideoFx = clipModel.getVideoFx();
        if (oldVideoFx == null) {
            return null;
        }
        long oldFxId = oldVideoFx.getFxId();
        // The type stays 0 when VideoFxManager has no entity for this id.
        int oldType = 0;
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById((int) oldFxId);
        if (fxEntity != null) {
            oldType = fxEntity.getFxType();
        }
        ITimeline timeline = editorEngine.getTimeline();
        BaseVideoFx videoFx = timeline.addVideoFx(oldVideoFx.getName(), oldFxId, oldType, start, start + oldVideoFx.getOutTime() - oldVideoFx.getInTime(),
                oldVideoFx.getZhName(), oldVideoFx.getChName(), oldVideoFx.getEnName(), oldVideoFx.getEffectName());
        if (videoFx != null) {
            // The AI-template flag is not one of the addVideoVideoFx arguments, so it is copied
            // across separately when both effects are Meicam timeline effects.
            if (videoFx instanceof MeicamTimelineEffect && oldVideoFx instanceof MeicamTimelineEffect) {
                ((MeicamTimelineEffect) videoFx).setIsFromAiTemplate(((MeicamTimelineEffect) oldVideoFx).isFromAiTemplate());
            }
            videoFx.setTrackIndex(fromClip - 1);
            clipModel.setInPoint(videoFx.getInTime());
            clipModel.setClipType(fromClip);
            clipModel.setTrackIndex(toClip);
            clipModel.setLayerIndex(6);
            // The old effect is removed only after the new one exists, so a failed add above
            // leaves the original effect in place.
            editorEngine.getTimeline().removeVideoFx(clipModel.getVideoFx());
            clipModel.setVideoFx(videoFx);
            state.recordOperationPair(AppUtil.getInstance().getAppGlobal().getContext().getResources().getString(R.string.editor_fx_drag_undo), String.valueOf(clipModel.getTrackIndex() - 1));
            // Seeking to the position the engine is already at makes the engine show the timeline
            // with the moved effect.
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
            return clipModel;
        }
        return null;
    }

    @Override
    public void onScrollTo(long offset, boolean fromUser, boolean fromScaling) {
        if (scrollListener != null && fromUser) {
            long time = (int) ZoomUtil.getInstance().pixelsToScaledTime(offset);
            scrollListener.onScroll(time, false);
        }
    }

    @Override
    public void onScrollStart() {
        // Uses the bound engine field rather than state, so it expects bindEngine to have run
        // before scrolling starts.
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onScaleStart() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScaleChanged(float scale) {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
        return false;
    }

    @Override
    public void onSelect(ClipViewWrapper clipViewWrapper, boolean isSelected, ClipModel selectedClipModel) {
        // Java binds && before ||, so the highlight is updated when both a view and a model are
        // given, or whenever isSelected is true. Only when neither holds is the selection cleared
        // with -1, -1.
        if (clipViewWrapper != null && selectedClipModel != null || isSelected) {
            if (selectedClipModel != null) {
                timelineViewModel.updateSelection(selectedClipModel.getClipType(), selectedClipModel.getInPoint(), isSelected);
            }
        } else {
            timelineViewModel.updateSelection(-1, -1, false);
        }

        if (selectedClipModel != null && selectedClipModel.isVideoClip()) {
            animateSubMenuOut();
            selected = false;
            timelineEditor.clearSelectedItem();
            if (isSelected && selectedClipModel != null) {
                // Keeps the playhead inside a newly selected video clip by moving it 10,000 past
                // the clip's in-point or 10,000 before its end. For example, a clip at 1,000,000
                // with effective duration 2,000,000 seen from position 500,000 seeks to 1,010,000;
                // seen from 3,500,000 it seeks to 2,990,000.
                if (selectedClipModel.getInPoint() > state.getEditorEngine().getCurrentPosition()) {
                    state.getEditorEngine().seekTo(selectedClipModel.getInPoint() + 10_000L, 0);
                } else if (selectedClipModel.getInPoint() + selectedClipModel.getEffectiveDuration() < state.getEditorEngine().getCurrentPosition()) {
                    state.getEditorEngine().seekTo(selectedClipModel.getInPoint() + selectedClipModel.getEffectiveDuration() - 10_000L, 0);
                }
            }
            return;
        }

        if (isSelected) {
            checkCopyBtnEnable();
        }

        // Comparing with the stored flag stops a repeated selection of the same kind from
        // replaying the slide animation.
        if (selected != isSelected) {
            if (isSelected) {
                animateSubMenuIn();
            } else {
                animateSubMenuOut();
            }
            selected = isSelected;
        }
        if (isSelected) {
            if (selectedClipModel != null) {
                // The fx editor's selection must be set before updateTargetBtnStatus, which reads
                // getCurrentSelectItem to decide whether the target button is enabled.
                timelineEditor.selectItemByView(selectedClipModel.getVideoFx(), false);
                updateTargetBtnStatus();
                ((EditorFxState) state).reportTargetClick("4", selectedClipModel.getVideoFx().getFxId());
            }
        } else {
            timelineEditor.clearSelectedItem();
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper clipViewWrapper, ClipModel deselectedClipModel) {

    }

    @Override
    public void onTrackIconClick(int fromTrackIndex, int toTrackIndex) {
        if (editorEngine != null) {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                IVideoTrack videoTrack = timeline.getVideoTrack(0);
                if (videoTrack != null) {
                    IClip fromClip = videoTrack.getClip(fromTrackIndex);
                    IClip toClip = videoTrack.getClip(toTrackIndex);
                    if (fromClip.getDuration() < 100000L || toClip.getDuration() < 100000L) {
                        ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);
                        return;
                    }
                }
            }
        }
        if (state != null) {
            state.onTransitionClick(fromTrackIndex);
        }
    }

    @Override
    public void onClipIconClick(IVideoClip clip) {

    }

    @Override
    public void onTrackAdd() {
        if (state != null) {
            state.jumpToMaterialPicker();
        }
    }

    @Override
    public void onTrackRemove() {
        if (state != null) {
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine != null && editorEngine.isPlaying()) {
                editorEngine.stop();
            }
            IVideoClip clip = state.addTailClip();
            if (clip != null) {
                state.seekTo(clip.getInPoint(), 0, false);
            }
            state.recordOperation(context.getString(R.string.edit_timeline_add_tail_undo));
        }
    }

    @Override
    public void onTrackExpandChanged(boolean expanded) {
        if (state != null) {
            state.setMute(expanded);
        }
    }

    @Override
    public boolean canExpandTrack() {
        return false;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Must run after createView because it uses timelineEditor and the submenu layouts. It stores
     * the engine and loads the slide distances for the submenu animation. It then registers the
     * timeline editor callbacks and sets the editor up with half-screen padding on both sides so
     * the timeline can scroll to its ends.
     */
    public void bindEngine(final EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        ITimeline iTimeline = editorEngine.getTimeline();
        addMoveLeft = BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.editor_sticker_sub_menu_add_move_left);
        copyMoveLeft = BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.editor_sticker_sub_menu_copy_move_left);

        timelineEditor.setOnSaveTimelineListener(new FxTimelineEditor.OnSaveTimelineListener() {

        });
        timelineEditor.setOnTrackFullListener(new FxTimelineEditor.OnTrackFullListener() {


        });
        // Mirrors onSelect for selections made inside the fx editor. The copy button is rechecked
        // on selection, and the submenu animates only when the stored flag differs from the new
        // state.
        timelineEditor.setOnSelectStateChangedListener(new FxTimelineEditor.OnSelectStateChangedListener() {
            @Override
            public void onSelectStateChanged(boolean selected) {
                Debugger.d(TAG, "onSelectStateChanged,selected：" + selected);
                if (selected) {
                    checkCopyBtnEnable();
                }
                if (EditorFxUIController.this.selected != selected) {
                    if (selected) {
                        animateSubMenuIn();
                    } else {
                        animateSubMenuOut();
                    }
                    EditorFxUIController.this.selected = selected;
                }
            }
        });
        timelineEditor.setOnItemDragListener(new FxTimelineEditor.OnItemDragListener() {

        });
        timelineEditor.setOnDragEndListener(new FxTimelineEditor.OnDragEndListener() {

        });
        timelineEditor.setOnEffectChangeListener(new FxTimelineEditor.OnEffectChangeListener() {
            @Override
            public void onEffectAdded(BaseVideoFx videoFx, String undoIndex) {
                Debugger.d(TAG, "onEffectChangeListener,add undoIndex:" + undoIndex);
                // Adding an effect means the list is no longer empty, so the timeline gets the top
                // margin it uses when effects exist before the undo step is saved.
                showNotEmptyLayout();
                OperationSaveHelper saveHelper = state.getSaveHelper();
                if (saveHelper != null) {
                    saveHelper.save(context.getResources().getString(R.string.editor_fx_add_undo),
                            undoIndex);
                }
                updateTargetBtnStatus();
            }

            @Override
            public void onEffectCopied(BaseVideoFx videoFx, String undoIndex) {
                Debugger.d(TAG, "onEffectChangeListener,copy index : " + undoIndex);
                OperationSaveHelper saveHelper = state.getSaveHelper();
                if (saveHelper != null) {
                    saveHelper.save(context.getResources().getString(R.string.editor_fx_copy_undo),
                            undoIndex);
                }
                updateAddBtnStatus();
                updateTargetBtnStatus();
            }

            @Override
            public void onEffectDeleted(BaseVideoFx videoFx, String undoIndex) {
                Debugger.d(TAG, "onEffectChangeListener,delete index : " + undoIndex);
                OperationSaveHelper saveHelper = state.getSaveHelper();
                if (saveHelper != null) {
                    saveHelper.save(context.getResources().getString(R.string.editor_fx_delete_undo),
                            String.valueOf(Integer.parseInt(undoIndex) + 1));
                }
            }
        });
        // Copy, delete and target stay hidden until the timeline has effects. The add button is
        // always shown.
        refreshViewForTimeline(iTimeline);
        addLayout.setVisibility(View.VISIBLE);
        int timelinePlaceholderWidth = ScreenUtils.getScreenWidth() / 2;
        updateAddBtnStatus();
        timelineEditor.setup(editorEngine, iTimeline, timelinePlaceholderWidth, timelinePlaceholderWidth);
        updateTimelinePosition(editorEngine.getCurrentPosition());
        // The editor stays invisible until its default scroll position is applied, and
        // showTimelineDelayed then reveals it, so the user does not see the jump to the current
        // position.
        timelineEditor.setVisibility(View.INVISIBLE);
        timelineEditor.setDefaultScrollPosition(editorEngine.getCurrentPosition(), () -> showTimelineDelayed());
        timelineEditor.setOnScrollListener((offset) -> seekControlView(offset));
    }

    /**
     * Posts the reveal to this thread's Handler with no delay, so it runs after the current
     * message finishes rather than inside the scroll-position callback. It then tells the state's
     * life-change listener that the panel is ready.
     */
    private void showTimelineDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineEditor.setVisibility(View.VISIBLE);
                EditorBaseState.StateLifeChangeListener listener = state.getLifeChangeListener();
                if (listener != null) {
                    listener.onStateLifeChanged();
                }
            }
        }, 0);
    }

    /**
     * Moves the outer control view to the scrolled time when the container is an
     * EditorControlView. The add button is rechecked because the time left after the playhead may
     * have changed.
     */
    private void seekControlView(long time) {
        if (container != null && container instanceof EditorControlView) {
            ((EditorControlView) container).seekTo(time, 0, false);
        }
        updateAddBtnStatus();
    }

    /**
     * With no timeline or no effects, hides the copy, delete and target buttons. Otherwise it only
     * adjusts the timeline margin and leaves their visibility to the submenu animation.
     */
    private void refreshViewForTimeline(ITimeline iTimeline) {
        if (iTimeline == null || null == iTimeline.getVideoFxs() || iTimeline.getVideoFxs().size() == 0) {
            Debugger.d(TAG, "changeViewIfDataEmpty,empty");
            copyLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            targetLayout.setVisibility(View.GONE);
        } else {
            Debugger.d(TAG, "changeViewIfDataEmpty,not empty");
            showNotEmptyLayout();
        }
    }

    //判断是否可以拷贝
    private void checkCopyBtnEnable() {
        Debugger.d(TAG, "checkCopyBtnEnable");
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            Debugger.d(TAG, "checkCopyBtnEnable,engine null");
            return;
        }
        if (timelineEditor == null || timelineEditor.getCurrentSelectItem() == null) {
            Debugger.d(TAG, "checkCopyBtnEnable,editor null or item null");
            return;
        }
        BaseVideoFx videoFx = timelineEditor.getCurrentSelectItem();
        if (videoFx == null) {
            Debugger.d(TAG, "checkCopyBtnEnable,data null");
            return;
        }

        long start = videoFx.getOutTime();
        long end = videoFx.getOutTime() * 2 - videoFx.getInTime();
        long totalDuration = editorEngine.getTimeline().getDuration();
        long realEnd = Math.min(end, totalDuration);
        doCheckCopyBtnEnable(start, realEnd);
    }

    /**
     * Disables copy when the span is shorter than 100000, or when no track is free across it. If
     * the timeline editor is missing, only the length test applies before copy is enabled.
     */
    public void doCheckCopyBtnEnable(long start, long realEnd) {
        Debugger.d(TAG, "doCheckCopyBtnEnable,data start:" + start + ",end:" + realEnd);
        if (realEnd - start < 100000L) {
            setCopyBtnEnabled(false);
            return;
        }
        if (timelineEditor != null) {
            int index = timelineEditor.findFreeTrackIndex(start, realEnd, null);
            if (index == -1) {
                setCopyBtnEnabled(false);
                return;
            }
        }
        setCopyBtnEnabled(true);
    }

    public FxTimelineEditor getTimelineEditor() {
        return timelineEditor;
    }

    private void initTimelineEditor() {
        // Connects the fx editor and, when a view model is already set, makes this controller its
        // selection, clip-change, track-icon, scale and scrolling listener with a track count of
        // 30.
        timelineEditor = parentView.findViewById(R.id.fx_timeline_editor);
        timelineEditor.setMuteListener(this);
        menuLayout4 = parentView.findViewById(R.id.editor_fx_menu_layout);
        if (timelineViewModel != null) {
            timelineViewModel.setTrackCount(30);
            timelineViewModel.setSelectListener(this);
            timelineViewModel.setClipChangeListener(this);
            timelineViewModel.setMainTrackIconClickListener(this);
            timelineViewModel.setClipScaleListener(this);
            timelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustTick(long timeLinePosition) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(timeLinePosition, false);
                    }
                }

                @Override
                public void onAdjustSeek(long timeLinePosition) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(timeLinePosition, false);
                    }
                }

                @Override
                public void onAdjustBegin() {
                    // Playback is stopped both when an adjustment begins and when it ends, in case
                    // it was started while the handle was held.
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
            timelineViewModel.setScrollingListener(this);
        }
    }

    @Override
    public void refreshMuteButton(ITimeline iTimeline) {
        if (timelineEditor == null) {
            return;
        }
        IVideoTrack track = iTimeline.getVideoTrack(0);
        if (track == null) {
            return;
        }
        initResources();
        boolean mute = resetVideoTrackMuted(track);
        if (timelineViewModel != null) {
            timelineViewModel.setTrackStyle(originalMusicText,
                    selectedTextColors,
                    textColors,
                    volumeIcon,
                    muteIcon, mute);
        }
    }

    /**
     * Each button is a layout with an icon and a text child; all three are enabled together so the
     * whole button looks and acts the same. These setters do nothing until createView has found
     * the views.
     */
    public void setAddBtnEnabled(boolean enabled) {
        if (addLayout == null || addImg == null || addTv == null) {
            return;
        }
        addLayout.setEnabled(enabled);
        addImg.setEnabled(enabled);
        addTv.setEnabled(enabled);
    }

    public void setCopyBtnEnabled(boolean enabled) {
        Debugger.d(TAG, "updateCopyBtnStatus,enabled:" + enabled);
        if (copyLayout == null || copyImg == null || copyTv == null) {
            return;
        }
        copyLayout.setEnabled(enabled);
        copyImg.setEnabled(enabled);
        copyTv.setEnabled(enabled);
    }

    public void setTargetBtnEnabled(boolean enabled) {
        Debugger.d(TAG, "updateCopyBtnStatus,enabled:" + enabled);
        if (targetLayout == null || targetImg == null || targetTv == null) {
            return;
        }
        targetLayout.setEnabled(enabled);
        targetImg.setEnabled(enabled);
        targetTv.setEnabled(enabled);
    }

    @Override
    public void onTimelineChanged(ITimeline iTimeline) {
        Debugger.d(TAG, "resetStateByCurrentTimeline,");
        timelineEditor.updateTimeline(iTimeline);
        refreshMuteButton(iTimeline);
    }

    /**
     * Slides the add, copy, delete and target buttons back to zero translation over 267 ms while
     * copy, delete and target fade out over 167 ms. Every animator starts from the view's current
     * translation, so closing partway through an opening animation does not jump.
     */
    private void animateSubMenuOut() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator addInnerAnimator = ObjectAnimator.ofFloat(addLayout, View.TRANSLATION_X, addLayout.getTranslationX(), 0);
        addInnerAnimator.setDuration(267);
        addInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator copyInnerAnimator = ObjectAnimator.ofFloat(copyLayout, View.TRANSLATION_X, copyLayout.getTranslationX(), 0);
        copyInnerAnimator.setDuration(267);
        copyInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator copyAlphaAnimator = ObjectAnimator.ofFloat(copyLayout, "alpha", 1, 0);
        copyAlphaAnimator.setDuration(167);
        copyAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator deleteInnerAnimator = ObjectAnimator.ofFloat(deleteLayout, View.TRANSLATION_X, deleteLayout.getTranslationX(), 0);
        deleteInnerAnimator.setDuration(267);
        deleteInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator deleteAlphaAnimator = ObjectAnimator.ofFloat(deleteLayout, "alpha", 1, 0);
        deleteAlphaAnimator.setDuration(167);
        deleteAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator targetInnerAnimator = ObjectAnimator.ofFloat(targetLayout, View.TRANSLATION_X, targetLayout.getTranslationX(), 0);
        targetInnerAnimator.setDuration(267);
        targetInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        ObjectAnimator targetAlphaAnimator = ObjectAnimator.ofFloat(targetLayout, "alpha", 1, 0);
        targetAlphaAnimator.setDuration(167);
        targetAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveEaseInOut[0], curveEaseInOut[1], curveEaseInOut[2], curveEaseInOut[3]));
        animatorSet.play(addInnerAnimator).with(copyInnerAnimator).with(copyAlphaAnimator).with(deleteInnerAnimator).with(deleteAlphaAnimator).with(targetInnerAnimator).with(targetAlphaAnimator);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Copy and delete are hidden only if the submenu is still closed when the
                // animation ends; if a selection reopened it meanwhile they stay visible.
                if (!selected) {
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

    /**
     * Shows copy and delete at zero alpha, then slides add over 333 ms while copy, delete and
     * target wait 117 ms and slide and fade in over 217 ms, so add moves first and the others
     * follow. Negative offsets move the buttons left; in right-to-left layouts the positive values
     * are used, which moves them the other way.
     */
    private void animateSubMenuIn() {
        AnimatorSet animatorSet = new AnimatorSet();

        float addInnerMoveLeft = -addMoveLeft;
        float copyInnerMoveLeft = -copyMoveLeft;
        if (ScreenUtils.isLayoutRtl(addLayout.getContext())) {
            addInnerMoveLeft = addMoveLeft;
            copyInnerMoveLeft = copyMoveLeft;
        }
        copyLayout.setVisibility(View.VISIBLE);
        copyLayout.setAlpha(0);
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.setAlpha(0);
        ObjectAnimator addInnerAnimator = ObjectAnimator.ofFloat(addLayout, View.TRANSLATION_X, addLayout.getTranslationX(), addInnerMoveLeft);
        addInnerAnimator.setDuration(333);
        addInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveStandard[0], curveStandard[1], curveStandard[2], curveStandard[3]));
        ObjectAnimator copyInnerAnimator = ObjectAnimator.ofFloat(copyLayout, View.TRANSLATION_X, copyLayout.getTranslationX(), copyInnerMoveLeft);
        copyInnerAnimator.setStartDelay(117);
        copyInnerAnimator.setDuration(217);
        copyInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveDecelerate[0], curveDecelerate[1], curveDecelerate[2], curveDecelerate[3]));
        ObjectAnimator copyAlphaAnimator = ObjectAnimator.ofFloat(copyLayout, "alpha", 0, 1);
        copyAlphaAnimator.setStartDelay(117);
        copyAlphaAnimator.setDuration(217);
        copyAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveStandard[0], curveStandard[1], curveStandard[2], curveStandard[3]));
        // Delete and target slide to the copy offset too, so they move the same distance as copy.
        ObjectAnimator deleteInnerAnimator = ObjectAnimator.ofFloat(deleteLayout, View.TRANSLATION_X, deleteLayout.getTranslationX(), copyInnerMoveLeft);
        deleteInnerAnimator.setStartDelay(117);
        deleteInnerAnimator.setDuration(217);
        deleteInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveDecelerate[0], curveDecelerate[1], curveDecelerate[2], curveDecelerate[3]));
        ObjectAnimator deleteAlphaAnimator = ObjectAnimator.ofFloat(deleteLayout, "alpha", 0, 1);
        deleteAlphaAnimator.setStartDelay(117);
        deleteAlphaAnimator.setDuration(217);
        deleteAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveStandard[0], curveStandard[1], curveStandard[2], curveStandard[3]));

        ObjectAnimator targetInnerAnimator = ObjectAnimator.ofFloat(targetLayout, View.TRANSLATION_X, targetLayout.getTranslationX(), copyInnerMoveLeft);
        targetInnerAnimator.setStartDelay(117);
        targetInnerAnimator.setDuration(217);
        targetInnerAnimator.setInterpolator(PathInterpolatorCompat.create(curveDecelerate[0], curveDecelerate[1], curveDecelerate[2], curveDecelerate[3]));
        ObjectAnimator targetAlphaAnimator = ObjectAnimator.ofFloat(targetLayout, "alpha", 0, 1);
        targetAlphaAnimator.setStartDelay(117);
        targetAlphaAnimator.setDuration(217);
        targetAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(curveStandard[0], curveStandard[1], curveStandard[2], curveStandard[3]));

        animatorSet.play(addInnerAnimator).with(copyInnerAnimator).with(copyAlphaAnimator).with(deleteInnerAnimator).with(deleteAlphaAnimator).with(targetInnerAnimator).with(targetAlphaAnimator);
        animatorSet.start();
    }

    /**
     * Replaces the editor's top margin with the value used when effects exist; it changes only the
     * layout params, not any button visibility.
     */
    private void showNotEmptyLayout() {
        Debugger.d(TAG, "showNotEmptyLayout,");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timelineEditor.getLayoutParams();
        params.topMargin = menuLayout4.getContext().getResources().getDimensionPixelOffset(R.dimen.editor_sticker_timeline_top_margin_no_add);
        timelineEditor.setLayoutParams(params);
    }

    /**
     * Add is allowed only when at least 100000 of timeline remains after the playhead. For
     * example, duration 10,000,000 at position 9,950,000 leaves 50,000 and disables it.
     */
    public void updateAddBtnStatus() {
        if (editorEngine == null) {
            return;
        }
        if (editorEngine.getTimeline().getDuration() - editorEngine.getCurrentPosition() < 100000L) {
            setAddBtnEnabled(false);
        } else {
            setAddBtnEnabled(true);
        }
    }

    /**
     * Enables target only while the playhead lies inside the selected effect, ends included. For
     * example, effect 2,000,000 to 4,000,000 at position 4,000,000 is enabled and at 4,000,001 is
     * not. The button is left as it is when it is not visible or nothing is selected.
     */
    public void updateTargetBtnStatus() {
        if (editorEngine == null) {
            return;
        }
        if (timelineEditor == null) {
            return;
        }

        BaseVideoFx videoFx = timelineEditor.getCurrentSelectItem();
        if (targetLayout.getVisibility() == View.VISIBLE && videoFx != null) {
            if (editorEngine.getCurrentPosition() <= videoFx.getOutTime() && editorEngine.getCurrentPosition() >= videoFx.getInTime()) {
                setTargetBtnEnabled(true);
            } else {
                setTargetBtnEnabled(false);
            }
        }
    }

    /**
     * After undo or redo, closes the submenu if the restored timeline has no effects and sets the
     * non-empty margin otherwise. It then lets the fx editor rebuild its items with the previous
     * type passed along.
     */
    public void updateItemUndo(ITimeline iTimeline, int oldType) {
        Debugger.d(TAG, "updateItemUndo,");
        if (iTimeline == null) {
            Debugger.d(TAG, "updateItemUndo, iTimeline null");
            return;
        }
        if (iTimeline.getVideoFxs() == null || iTimeline.getVideoFxs().size() == 0) {
            Debugger.d(TAG, "changeViewIfDataEmpty,empty");
            if (selected) {
                animateSubMenuOut();
                selected = false;
            }
        } else {
            showNotEmptyLayout();
        }
        timelineEditor.updateItemUndo(iTimeline, oldType);
    }

    public BaseVideoFx getCurrentSelectFx() {
        // Returns whatever the editor's copyItem gives for a null item with the flag set to true.
        return timelineEditor.copyItem(null, true);
    }

    /**
     * Unlike removeSelectedItem, reads the engine from state each time and stops it only if it is
     * playing, so it can run before bindEngine.
     */
    private void pausePlaybackIfNeeded() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (!editorEngine.isPlaying()) {
            return;
        }
        editorEngine.stop();
    }

    /**
     * Stops the engine before the deletion so playback does not run over the change. The null
     * argument leaves the editor to choose which item to delete.
     */
    public void removeSelectedItem() {
        if (editorEngine != null) {
            editorEngine.stop();
        }
        timelineEditor.deleteItem(null, true);
    }

    /**
     * Syncs the panel with a new play position. The add and target buttons are rechecked against
     * it. The editor is told the seek is not user-driven and moves to the time, and the view model
     * scrolls to the matching pixel offset at the current zoom.
     */
    public void updateTimelinePosition(long currentPosition) {
        Debugger.d(TAG, "updateTimelinePosition,position:" + currentPosition);
        updateAddBtnStatus();
        updateTargetBtnStatus();
        timelineEditor.setIsSeekingTimeline(false);
        timelineEditor.onSeek(currentPosition);
        if (timelineViewModel != null) {
            timelineViewModel.scrollToPosition((int) ZoomUtil.getInstance().timeToScaledPixels(currentPosition));
        }
    }

    /**
     * Passes the clip lists to the view model together with the position to show. While playing,
     * -1 is passed in place of the current position.
     */
    public void addVideoView(SparseArray<ArrayList<ClipModel>> clipMap) {
        Debugger.d(TAG, "addVideoView clips: " + clipMap.size());
        if (timelineViewModel != null) {
            long currentSeekPosition = editorEngine.getCurrentPosition();
            if (editorEngine.isPlaying()) {
                currentSeekPosition = -1;
            }
            timelineViewModel.setClipData(clipMap, editorEngine.getTimeline(), currentSeekPosition);
        }
    }

    /**
     * Entry point for selection changes made outside the timeline views. It updates the highlight,
     * rechecks copy on selection and animates the submenu only on a real change. Nothing happens,
     * including the animation, when no view model is set.
     */
    public void onClipSelected(int type, long inPoint, boolean selected) {
        if (timelineViewModel != null) {
            timelineViewModel.updateSelection(type, inPoint, selected);
            if (selected) {
                checkCopyBtnEnable();
            }
            if (this.selected != selected) {
                if (selected) {
                    animateSubMenuIn();
                } else {
                    animateSubMenuOut();
                }
                this.selected = selected;
            }
        }
    }

    /**
     * Receives timeline times from user scrolls and trim adjustments. This controller always
     * passes false for fromScaling.
     */
    public interface OnScrollListener {
        void onScroll(long startTime, boolean fromScaling);
    }

    /**
     * Implemented by the owner of this panel. Each method is called when the matching submenu
     * button or its icon is tapped.
     */
    public interface OnThumbnailListener {
        void onAddFx();

        void onCopyFx();

        void onDeleteFx();

        void onTargetFx();
    }

    public FxTimelineEditor getFxTimelineEditor() {
        return timelineEditor;
    }
}
