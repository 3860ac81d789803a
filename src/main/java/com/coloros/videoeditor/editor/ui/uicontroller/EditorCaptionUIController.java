/*
 * Drives the caption and sticker editing panel: it looks up the menu and sub-menu views, switches
 * between the caption, caption-template, sticker and face-sticker button groups, and listens to
 * the timeline view model for scrolling, selection, clip trims, clip moves and main-track icon
 * taps. Timeline gestures become in/out time and track changes on the engine's caption, sticker
 * and template objects, followed by an undo record and a seek that redraws the frame. Button taps
 * pass an Rx check before being routed to OnThumbnailListener callbacks. The add and copy paths
 * stop playback, post their work to a Handler and test getCanAddCaptionOrStickerTrackIndex against
 * a limit of 30. The timeline view model must be set before createView, and view track indices are
 * one higher than engine indices whenever the timeline holds face stickers.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorCaptionState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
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
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.userMode.UserMode;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;
import com.pribelio.statistic.impl.StickerStatistics;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单栏及子菜单栏、时间线轨道状态处理
 */
public class EditorCaptionUIController extends EditorBaseUIController implements IAssetProcessListener, IClipChangeListener, IClipScaleListener,
        OnMainTrackIconClickListener, OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorCaptionUIController";
    /**
     * Set to 2 when the user starts scrolling or a main-track clip is trimmed, and back to 0
     * whenever setTimelineScale scrolls the timeline to a playback position.
     */
    private int seekMode = 0;
    private LinearLayout captionEditorParent, stickerEditorParent, stickerEditorRoot, faceStickerEditorParent;
    private LinearLayout stickerAddLayout, stickerCopyLayout, stickerDeleteLayout, captionDeleteLayout, captionEditorLayout, captionCopyLayout;
    private LinearLayout faceStickerDeleteLayout;
    private RelativeLayout faceStickerSubMenu, textReadSubMenu, captionTemplateSubMenu;
    /**
     * Remembers whether the last visibility given to loadIconDrawable was anything but GONE, so
     * resetPanels brings the AI caption button back only in that case.
     */
    private boolean captionBarVisible;
    private ImageView addStickerIcon;
    private TextView addStickerText;
    private View faceStickerRedDot;
    private View textReadRedDot;
    private View captionTemplateRedDot;

    /**
     * Main-track clip currently selected in the timeline; scrollToSelectedClip uses it, and any
     * non-video selection or any deselection clears it.
     */
    private ClipModel selectedClip;
    private IEditorInteractionListener.OnPreviewEffectChangeListener previewEffectListener;//上层操作事件监听
    private TimelineViewModel timelineViewModel;//控制zoomView
    private OnThumbnailListener thumbnailListener;
    private OnButtonClickListener buttonClickListener;
    private OnScrollListener scrollListener;
    /**
     * Effect found for the last selected layer-11 clip; it is handed to onFaceStickerSelected and
     * removed by deleteFaceSticker, which then clears it.
     */
    private BaseVideoClipEffect faceStickerEffect;
    /**
     * Non-null only while a caption template is the active item; the delete, edit and copy
     * branches of onSubMenuClick check it to act on the template instead of a single caption.
     * onSelect clears it at the start of every call before possibly setting it again.
     */
    private BaseCaptionTemplate captionTemplate;
    /**
     * Source and result of the most recent copyCaptionToTimeline, kept so an interrupted scale
     * pulse can put the copy back to the source's scale.
     */
    private BaseCaption copiedCaption, sourceCaption;
    /**
     * One-shot flag armed by setPendingRefresh and consumed by the next onScrollEnd.
     */
    private boolean needRefreshOnResume;
    /**
     * Scale pulse of the most recent caption copy; a new copy and destroyView both cancel it if it
     * is still running.
     */
    private ValueAnimator scaleAnimator;

    private View btnAiCaption, btnManualCaption;

    /**
     * Only the thumbnail listener is supplied here; the scroll, button, preview and timeline
     * collaborators arrive through setters and are checked for null where they are used.
     */
    public EditorCaptionUIController(Context context, ViewGroup root, EditorBaseState state, ShowAnimationEndListener listen,
                                     OnThumbnailListener thumbnailListener) {
        super(context, root, state, listen);
        this.thumbnailListener = thumbnailListener;
    }

    // ========== Getters ==========

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_caption_menu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_caption_submenu_layout;
    }

    /**
     * Returns false here, so none of the lock checks in onSubMenuClick stop a branch in this
     * class.
     */
    public boolean isEditLocked() {
        return false;
    }

    @Override
    public boolean canExpandTrack() {
        return false;
    }

    // ========== Listener Setters ==========

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Must be called before createView: bindTimelineListeners only registers this controller when
     * the view model is already present.
     */
    public void setTimelineViewModel(TimelineViewModel timelineViewModel) {
        this.timelineViewModel = timelineViewModel;
    }

    public void setPreviewEffectListener(IEditorInteractionListener.OnPreviewEffectChangeListener previewEffectListener) {
        this.previewEffectListener = previewEffectListener;
    }

    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    // ========== View Creation ==========

    @Override
    public void createView() {
        super.createView();
        btnAiCaption = container.findViewById(R.id.btn_ai_caption);
        btnAiCaption.setOnClickListener(this);

        btnManualCaption = container.findViewById(R.id.btn_manual_caption);
        btnManualCaption.setOnClickListener(this);
        initSubMenuLayouts();

        // Listener binding runs after every view lookup and is skipped entirely when no timeline
        // view model was set beforehand.
        bindTimelineListeners();
    }

    /**
     * Looks up every sub-menu view and routes its clicks to this controller's onClick. The
     * add-sticker button is the exception: during the offline period it gets no click listener and
     * its icon and text are dimmed to alpha 0.5 and 0.3 instead. While sticker editing is active
     * the sticker editor root starts hidden.
     */
    private void initSubMenuLayouts() {
        stickerAddLayout = container.findViewById(R.id.sticker_sub_menu_add_layout);
        stickerCopyLayout = container.findViewById(R.id.sticker_sub_menu_copy_layout);
        stickerCopyLayout.setOnClickListener(this);
        stickerDeleteLayout = container.findViewById(R.id.sticker_sub_menu_delete_layout);
        stickerDeleteLayout.setOnClickListener(this);

        faceStickerDeleteLayout = container.findViewById(R.id.face_sticker_sub_menu_delete_layout);
        faceStickerDeleteLayout.setOnClickListener(this);

        captionDeleteLayout = container.findViewById(R.id.caption_sub_menu_delete);
        captionDeleteLayout.setOnClickListener(this);
        captionEditorLayout = container.findViewById(R.id.caption_sub_menu_editor_layout);
        captionEditorLayout.setOnClickListener(this);
        captionCopyLayout = container.findViewById(R.id.caption_sub_menu_copy_layout);
        captionCopyLayout.setOnClickListener(this);
        faceStickerSubMenu = container.findViewById(R.id.face_sticker_sub_menu_layout);
        faceStickerSubMenu.setOnClickListener(this);
        textReadSubMenu = container.findViewById(R.id.text_read_sub_menu_layout);
        textReadSubMenu.setOnClickListener(this);
        captionTemplateSubMenu = container.findViewById(R.id.caption_template_sub_menu_layout);
        captionTemplateSubMenu.setOnClickListener(this);

        captionEditorParent = container.findViewById(R.id.editor_caption_editor_parent_layout);
        stickerEditorParent = container.findViewById(R.id.editor_sticker_editor_parent_layout);
        faceStickerEditorParent = container.findViewById(R.id.editor_face_sticker_editor_parent_layout);
        stickerEditorRoot = container.findViewById(R.id.sticker_editor_parent);
        addStickerIcon = container.findViewById(R.id.sticker_sub_menu_add_icon);
        addStickerText = container.findViewById(R.id.sticker_sub_menu_add_tv);
        faceStickerRedDot = container.findViewById(R.id.view_face_sticker_red_dot);
        textReadRedDot = container.findViewById(R.id.view_text_read_red_dot);
        captionTemplateRedDot = container.findViewById(R.id.view_caption_template_red_dot);
        updateRedDots();

        if (getStateContext().isStickerEditing()) {
            stickerEditorRoot.setVisibility(View.GONE);
        }

        if (TimeUtil.isOfflinePeriod()) {
            addStickerIcon.setAlpha(0.5F);
            addStickerText.setAlpha(0.3F);
        } else {
            stickerAddLayout.setOnClickListener(this);
        }
    }

    /**
     * Each red dot reads a preference flag that defaults to true and is written as false when its
     * sub-menu is tapped, so a dot shows until first use. The face-sticker and text-read dots are
     * also forced hidden once the installed version code exceeds 13500 and 13400 respectively; a
     * version code of 13450 shows the face-sticker dot if its flag is set but never the text-read
     * dot. The caption-template dot has no version limit.
     */
    private void updateRedDots() {
        int versionCode = PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext());
        if (versionCode <= 13500) {
            if (SystemUtils.getPreferenceBoolean(context, "face_sticker", true)) {
                faceStickerRedDot.setVisibility(View.VISIBLE);
            } else {
                faceStickerRedDot.setVisibility(View.GONE);
            }
        } else {
            faceStickerRedDot.setVisibility(View.GONE);
        }

        if (versionCode <= 13400) {
            if (SystemUtils.getPreferenceBoolean(context, "text_read", true)) {
                textReadRedDot.setVisibility(View.VISIBLE);
            } else {
                textReadRedDot.setVisibility(View.GONE);
            }
        } else {
            textReadRedDot.setVisibility(View.GONE);
        }

        if (SystemUtils.getPreferenceBoolean(context, "caption_template", true)) {
            captionTemplateRedDot.setVisibility(View.VISIBLE);
        } else {
            captionTemplateRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing happens when the timeline has no main video track at index 0; otherwise a
     * caption/sticker editing state closes its open edit through onDone before the mute button is
     * refreshed from the timeline.
     */
    public void refreshTimeline(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        if (state instanceof ICaptionStickerEditor) {
            ((ICaptionStickerEditor) state).onDone();
        }
        refreshMuteButton(timeline);
    }

    /**
     * Registers this controller for every timeline view model callback and caps the view at 30
     * tracks, the same limit the add and copy paths test against. Trim ticks and trim seeks both
     * pass their time to the scroll listener so the preview follows the dragged handle.
     */
    private void bindTimelineListeners() {
        if (timelineViewModel != null) {
            timelineViewModel.setScrollingListener(this);
            timelineViewModel.setSelectListener(this);
            timelineViewModel.setClipChangeListener(this);
            timelineViewModel.setMainTrackIconClickListener(this);
            timelineViewModel.setClipScaleListener(this);
            timelineViewModel.setTrackCount(30);
            timelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustTick(long time) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(time);
                    }
                }

                @Override
                public void onAdjustSeek(long time) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(time);
                    }
                }

                @Override
                public void onAdjustBegin() {
                    // Playback is stopped when a trim begins so the playhead does not move under
                    // the handle; without an engine this is a no-op.
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine == null) {
                        return;
                    }
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                }

                @Override
                public void onAdjustDone() {
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine == null) {
                        return;
                    }
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                }
            });
        }
    }

    // 移除底部布局
    public void removeBottomViews() {
        // 关闭左下角底部布局
        if (thumbnailListener != null) {
            // Notifies the thumbnail listener that the edit finished and calls
            // onPreviewEffectAdded on the preview listener, then restores the default button
            // layout and clears the timeline selection with track -1.
            thumbnailListener.onEditFinished();
        }
        if (previewEffectListener != null) {
            previewEffectListener.onPreviewEffectAdded();
        }
        resetPanels();
        updateTimelineSelection(false, (BaseVideoTimelineEffect) null);
    }

    public void dismissPreviewEffect() {
        // Same preview-listener call as removeBottomViews, without touching the panels or the
        // timeline selection.
        if (previewEffectListener != null) {
            previewEffectListener.onPreviewEffectAdded();
        }
    }

    // ========== Click Event Handling ==========

    @Override
    public void onClick(View view) {
        // Every click is wrapped in a Single: only the AI caption button must first pass
        // UserMode.checkCompleteMode for "ai_subtitle", while any other view id maps straight to
        // true. onSubMenuClick runs only when the result is true, and the subscription is held in
        // disposables together with the controller's other subscriptions.
        disposables.add(Single.<Boolean>create(e -> e.onSuccess(view.getId() == R.id.btn_ai_caption))
                .flatMap(isAiCaption -> {
                    if (isAiCaption) {
                        return UserMode.checkCompleteMode(context, "ai_subtitle", false);
                    }
                    return Single.just(true);
                })
                .subscribe(isPass -> {
                    if (isPass) {
                        onSubMenuClick(view);
                    }
                }));
    }

    /**
     * Dispatches on view id after notifying the button listener, which hears every click,
     * including ones a branch later abandons. While captionTemplate is set, the caption delete,
     * edit and copy buttons act on the template and send no subtitle statistics. Sticker branches
     * report after the lock check, caption branches before it.
     */
    private void onSubMenuClick(View view) {
        int id = view.getId();

        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(view);
        }

        if (id == R.id.sticker_sub_menu_add_layout) {
            if (isEditLocked()) {
                return;
            }
            // Sticker statistics codes: 5 for add, 4 for copy, 0 for delete. The subtitle reports
            // below use 0 for delete, 6 for edit and 4 for copy.
            reportStickerOperation("5");
            removeBottomViews();
        } else if (id == R.id.sticker_sub_menu_copy_layout) {
            if (isEditLocked()) {
                return;
            }
            reportStickerOperation("4");
            if (thumbnailListener != null) {
                thumbnailListener.onCopyClicked(true);
            }
        } else if (id == R.id.sticker_sub_menu_delete_layout) {
            if (isEditLocked()) {
                return;
            }
            reportStickerOperation("0");
            if (thumbnailListener != null) {
                thumbnailListener.onStickerDeleted();
            }
        } else if (id == R.id.caption_sub_menu_delete) {
            if (captionTemplate != null) {
                // A template is not removed here; the control view is told the caption edit has
                // finished and takes it from there.
                state.getControlView().notifyCaptionEditFinishedInternal();
            } else {
                reportSubtitleOperation("0");
                if (isEditLocked()) {
                    return;
                }
                if (thumbnailListener != null) {
                    thumbnailListener.onCaptionDeleted();
                }
            }
        } else if (id == R.id.caption_sub_menu_editor_layout) {
            if (captionTemplate != null) {
                if (thumbnailListener != null) {
                    // Editing a template reopens it through onTimelineEffectSelected with the
                    // template itself, whereas the template sub-menu further down passes null.
                    thumbnailListener.onTimelineEffectSelected(captionTemplate);
                }
            } else {
                reportSubtitleOperation("6");
                if (isEditLocked()) {
                    return;
                }
                if (thumbnailListener != null) {
                    thumbnailListener.onCaptionEdit();
                }
            }
        } else if (id == R.id.text_read_sub_menu_layout) {
            if (thumbnailListener != null) {
                thumbnailListener.onTextReadClicked();
            }
            // Hiding the dot and storing false keeps updateRedDots from showing it again on later
            // visits.
            textReadRedDot.setVisibility(View.GONE);
            SystemUtils.savePreferenceBoolean(context, "text_read", false);
        } else if (id == R.id.caption_sub_menu_copy_layout) {
            if (captionTemplate != null) {
                // Templates are copied here by copyCaptionTemplateToTimeline; plain captions are
                // left to the listener through onCopyClicked(false).
                copyCaptionTemplateToTimeline(captionTemplate);
            } else {
                reportSubtitleOperation("4");
                if (thumbnailListener != null) {
                    thumbnailListener.onCopyClicked(false);
                }
            }
        } else if (id == R.id.face_sticker_sub_menu_layout) {
            // The face sticker menu opens only while MattingEffectHelper reports matting;
            // otherwise a loading toast is shown and the red dot and its preference stay
            // unchanged.
            if (!MattingEffectHelper.getInstance().isMatting()) {
                ScreenUtils.showToast(context, context.getResources().getString(R.string.editor_matting_loading));
                return;
            }
            if (thumbnailListener != null) {
                thumbnailListener.onFaceStickerSelected(faceStickerEffect);
            }
            faceStickerRedDot.setVisibility(View.GONE);
            SystemUtils.savePreferenceBoolean(context, "face_sticker", false);
        } else if (id == R.id.face_sticker_sub_menu_delete_layout) {
            if (thumbnailListener != null) {
                thumbnailListener.onFaceStickerDeleted();
            }
        } else if (id == R.id.caption_template_sub_menu_layout) {
            if (thumbnailListener != null) {
                thumbnailListener.onTimelineEffectSelected(null);
            }
            captionTemplateRedDot.setVisibility(View.GONE);
            SystemUtils.savePreferenceBoolean(context, "caption_template", false);
        }
    }

    public void setAiCaptionSelected(boolean isPressed) {
        if (isPressed) {
            btnAiCaption.setSelected(true);
        } else {
            btnAiCaption.setSelected(false);
        }
    }

    /**
     * Takes a View visibility constant for the AI caption button and records in captionBarVisible
     * whether it differs from GONE, so INVISIBLE counts as visible. Before the button has been
     * looked up nothing changes.
     */
    public void loadIconDrawable(int flag) {
        if (btnAiCaption != null) {
            btnAiCaption.setVisibility(flag);
            if (flag == View.GONE) {
                captionBarVisible = false;
            } else {
                captionBarVisible = true;
            }
        }
    }

    /**
     * Sends a "cancel" event with the template's id, its category and whether any of its captions
     * has modified text; the loop stops at the first modified caption. A null template sends
     * nothing.
     */
    private void reportCaptionTemplateCancel(BaseCaptionTemplate captionTemplate) {
        if (captionTemplate == null) {
            return;
        }
        boolean isModifyText = false;

        List<BaseCaption> captionList = captionTemplate.getCaptionList();
        for (BaseCaption caption : captionList) {
            if (caption.isModifyText()) {
                isModifyText = true;
                break;
            }
        }
        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent statisticsEvent = captionStatistics.createEvent("subtitle_template");
        statisticsEvent.putParam("oper_type", "cancel");
        statisticsEvent.putParam("subtitle_template_id", String.valueOf(captionTemplate.getTemplateId()));
        statisticsEvent.putParam("subtitle_template_type", String.valueOf(captionTemplate.getTemplateCategoryId()));
        statisticsEvent.putParam("is_revise_content", String.valueOf(isModifyText));
        captionStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * Removes the current template from the timeline and drops every reference to it. The report
     * is sent before captionTemplate is nulled, since with null reportCaptionTemplateCancel sends
     * nothing. The undo snapshot is saved after the panels are reset, and the closing seek to the
     * current position with mode 2 redraws the frame without the template. Nothing happens when no
     * timeline is reachable.
     */
    public void deleteCaptionTemplate() {
        ITimeline timeline = getTimeline();
        if (timeline == null) {
            return;
        }
        timeline.removeCaptionTemplate(captionTemplate);
        if (state instanceof EditorStickerState) {
            ((EditorStickerState) state).onDone();
        }
        reportCaptionTemplateCancel(captionTemplate);
        captionTemplate = null;
        state.getControlView().setCurrentCaptionTemplate(null);
        resetPanels();
        state.getSaveHelper().save(context.getString(R.string.editor_text_delete_caption_undo), null);
        state.getControlView().seekTo(state.getEditorEngine().getCurrentPosition(), 2, false);
    }

    // ========== IAssetProcessListener ==========

    @Override
    public void onAssetInstalled(String id, String filePath, int type, int error) {
        Debugger.logDebug(TAG, "onFinishAssetPackageInstallation, id : " + id + ", file path : " + filePath
                + ", type : " + type + ", error : " + error);
        // Only error 0 leads to adding. Any other value is only logged.
        if (error == 0) {
            // The sticker entity is looked up by the installed file path and added with the ADD
            // action; a missing entity makes addStickerToTimeline log and return.
            StickerEntity sticker = StickerManager.getInstance().getStickerByName(filePath);
            addStickerToTimeline(id, sticker, IEditorInteractionListener.Action.ADD);
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int error) {
        //Do nothing now
    }

    /**
     * Re-selects the remembered main-track clip at view track 0 by its in point; nothing happens
     * when no main-track clip is selected.
     */
    public void scrollToSelectedClip() {
        if (selectedClip != null) {
            timelineViewModel.updateSelection(0, selectedClip.getInPoint(), true);
        }
    }

    // ========== IClipChangeListener ==========

    @Override
    public void onClipChanged(ClipViewWrapper clipWrapper, int index, int clipInTrackIndex, ClipModel clipModel, long offset, boolean hasChangedInTime) {
        // Handles the end of a trim, when a clip's left or right edge has been dragged. Main-track
        // video clips go to the preview state and return without a seek; every other layer is
        // found on the engine timeline by engine track and position in track, gets in equal to the
        // model in point and out equal to in plus the trimmed length, and is recorded for undo.
        // For in point 2,000,000 with trim 500,000 to 3,500,000 the result is in 2,000,000 and out
        // 5,000,000.
        Debugger.logDebug(TAG, "onClipChanged: trackIndex: " + index +
                " clipInTrackIndex： " + clipInTrackIndex + " \n" +
                clipModel.getInPoint() +
                "  TrimIn: " + clipModel.getTrimIn() +
                "  TrimOut: " + clipModel.getTrimOut() + "  " +
                clipModel.getTitle()
        );
        if (clipModel.isVideoClip()) {
            EditorPreviewState previewState = state.getPreviewState();
            if (previewState == null) {
                return;
            }
            // hasChangedInTime tells which edge moved: the trim in is used for a left-edge drag
            // and the trim out for a right-edge drag. Layer-2 clips instead take the underlying
            // clip's trim out minus offset for a left edge, or plus offset for a right edge.
            long newTime = hasChangedInTime ? clipModel.getTrimIn() : clipModel.getTrimOut();
            long timelinePosition = newTime;
            if (clipModel.getLayerIndex() == 2) {
                timelinePosition = hasChangedInTime ? clipModel.getClip().getTrimOut() - offset
                        : clipModel.getClip().getTrimOut() + offset;
            }

            // 预览界面的处理
            previewState.onMainTrackClipChange(clipInTrackIndex, hasChangedInTime, timelinePosition, new EditorPreviewState.MainTrackClipChangeListener() {
                @Override
                public void onChanged() {
                    // Once the preview state has applied the change, keyframes of the video clip
                    // that now fall outside its range are removed.
                    if (clipModel.getClip() instanceof IVideoClip) {
                        removeOutOfRangeKeyFrames(((IVideoClip) clipModel.getClip()));
                    }
                }
            });
            seekMode = 2;
            return;
        }
        ITimeline timeline = getTimeline();
        if (timeline == null) {
            seekToPosition();
            return;
        }
        ClipModel model = clipModel;
        // View tracks sit one row lower when face stickers exist, so this offset is subtracted to
        // reach the engine track; with face stickers present, view track 3 is engine track 2.
        int mainClipOrFaceStickerIndex = timeline.getFaceStickerCount() > 0 ? 1 : 0;
        int layerIndex = model.getLayerIndex();
        if (layerIndex == 4) {
            BaseVideoTimelineEffect sticker = timeline.getVideoTimelineEffectFromMap(
                    (model.getTrackIndex() - mainClipOrFaceStickerIndex), clipInTrackIndex);
            if (!(sticker instanceof BaseSticker)) {
                Debugger.logError(TAG, "onClipChanged: sticker is null!   InPoint: " + model.getInPoint()
                        + "  TrackIndex: " + model.getTrackIndex());
                return;
            }
            BaseSticker temp = ((BaseSticker) sticker);
            temp.setInTime(model.getInPoint());
            temp.setOutTime(model.getInPoint() + (model.getTrimOut() - model.getTrimIn()));
            state.recordOperationPair(context.getResources().getString(R.string.sticker_undo_drag), String.valueOf(model.getTrackIndex() - mainClipOrFaceStickerIndex));
        } else if (layerIndex == 11) {
            // Layer-11 clips are handled only when their position in the track is below the face
            // sticker count. The edited effect is re-found on the main-track clip at its start
            // time as an effect of type 7 and retimed like the other layers.
            if (clipInTrackIndex < timeline.getFaceStickerCount()) {
                BaseVideoClipEffect videoFx = model.getClipEffect();
                IVideoTrack videoTrack = timeline.getVideoTrack(0);
                if (videoTrack == null) {
                    return;
                }
                IVideoClip videoClip = videoTrack.getClipByTimelinePostion(videoFx.getInTime());
                if (videoClip == null) {
                    return;
                }
                BaseVideoClipEffect baseVideoFx = videoClip.getEffectByType(7, videoFx.getInTime());
                if (baseVideoFx == null) {
                    Debugger.logError(TAG, "onClipChanged: baseVideoFx is null!   InPoint: " + model.getInPoint()
                            + "  clipInTrackIndex: " + clipInTrackIndex);
                    return;
                }
                baseVideoFx.setInTime(model.getInPoint());
                baseVideoFx.setOutTime(model.getInPoint() + (model.getTrimOut() - model.getTrimIn()));

                Debugger.logDebug(TAG, "videoClip.getInPoint() :" + videoClip.getInPoint()
                        + ", videoClip.getOutPoint() :" + videoClip.getOutPoint()
                        + ", timeAdjusted :" + offset);
                // A toast warns when the drag reaches the main clip's edge: for a right edge with
                // offset at least 0, when in point plus effect length reaches the clip's out
                // point; for a left edge with offset at most 0, when the new in time is at or
                // before the clip's in point. With a clip from 0 to 4,000,000, a right-edge drag
                // to in 3,000,000 with length 1,000,000 shows it.
                if (!hasChangedInTime && offset >= 0 &&
                        model.getInPoint() + (baseVideoFx.getOutTime() - baseVideoFx.getInTime()) >= videoClip.getOutPoint()) {
                    ScreenUtils.showToast(context, R.string.editor_face_sticker_clip_tip);
                } else if (hasChangedInTime && offset <= 0 &&
                        baseVideoFx.getOutTime() - (baseVideoFx.getOutTime() - baseVideoFx.getInTime()) <=
                                videoClip.getInPoint()) {
                    ScreenUtils.showToast(context, R.string.editor_face_sticker_clip_tip);
                }
                state.recordOperationPair(context.getResources().getString(R.string.editor_text_face_sticker_drag_undo),
                        String.valueOf(model.getTrackIndex()));
            }
        } else if (layerIndex == 12) {
            BaseVideoTimelineEffect template = timeline.getVideoTimelineEffectFromMap((model.getTrackIndex() - mainClipOrFaceStickerIndex), clipInTrackIndex);
            if (!(template instanceof BaseCaptionTemplate)) {
                Debugger.logError(TAG, "onClipChanged: caption is null!   InPoint: " + model.getInPoint()
                        + "  TrackIndex: " + model.getTrackIndex());
                return;
            }

            BaseCaptionTemplate temp = (BaseCaptionTemplate) template;

            double tempCount;
            BaseCaption caption;
            // The old length is read before the setters change it, because proportional
            // in-animations are rescaled by the ratio of their duration to this old length.
            long realLastManualDuration = temp.getOutTime() - temp.getInTime();
            temp.setInTime(model.getInPoint());
            temp.setOutTime(model.getInPoint() + (model.getTrimOut() - model.getTrimIn()));
            for (BaseCaption baseCaption : temp.getCaptionList()) {
                caption = baseCaption;
                if (!TextUtils.isEmpty(caption.getInAnimationPackageId())) {
                    /* 0-按绝对时间添加 1-按比例添加 */
                    if (caption.getInAnimationDurationType() == 0) {
                        // Absolute animations are only clamped so they never outlast the caption;
                        // the caption length is divided by 1000 to match the animation unit, so a
                        // caption 1,200,000 long cuts a 1500 animation to 1200.
                        if (caption.getInAnimationDuration()
                                > (caption.getOutTime() - caption.getInTime()) / 1000L) {
                            caption.setInAnimationDuration(
                                    (int) ((caption.getOutTime() - caption.getInTime()) / 1000L));
                        }
                    } else {
                        // Proportional animations keep their share of the length: old length
                        // 4,000,000 and animation 500 give tempCount 0.000125, and a new trimmed
                        // length of 2,000,000 gives 250.
                        double inAnimationDuration = caption.getInAnimationDuration();
                        tempCount = inAnimationDuration / realLastManualDuration;
                        caption.setInAnimationDuration(
                                (int) ((model.getTrimOut() - model.getTrimIn()) * tempCount));
                    }
                }
            }
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).refreshTemplateRect();
            }
            state.recordOperation(context.getResources().getString(R.string.editor_text_update_caption_drag_undo));
        } else {
            BaseVideoTimelineEffect caption = timeline.getVideoTimelineEffectFromMap(
                    (model.getTrackIndex() - mainClipOrFaceStickerIndex), clipInTrackIndex);
            if (!(caption instanceof BaseCaption)) {
                Debugger.logError(TAG, "onClipChanged: caption is null!   InPoint: " + model.getInPoint()
                        + "  TrackIndex: " + model.getTrackIndex());
                return;
            }

            BaseCaption temp = (BaseCaption) caption;
            temp.setInTime(model.getInPoint());
            temp.setOutTime(model.getInPoint() + (model.getTrimOut() - model.getTrimIn()));
            // Same clamp as the absolute template case: an in-animation cannot exceed the caption
            // length divided by 1000.
            if (!TextUtils.isEmpty(temp.getInAnimationPackageId())
                    && (temp.getInAnimationDuration() > (temp.getOutTime() - temp.getInTime()) / 1000L)) {
                temp.setInAnimationDuration((int) ((temp.getOutTime() - temp.getInTime()) / 1000L));
            }
            // Caption type 1 records its undo under the AI caption drag label; every other type
            // uses the generic caption drag label.
            if (temp.getCaptionType() == 1) {
                state.recordOperationPair(context.getResources().getString(R.string.editor_caption_undo_drag_ai_caption),
                        "caption");
            } else {
                state.recordOperationPair(context.getResources().getString(R.string.editor_text_update_caption_drag_undo),
                        "caption");
            }
        }
        // Seeking to the current position makes the engine redraw the frame with the new timing.
        seekToPosition();
    }

    /**
     * Handles a clip dropped at a new start time or track. The engine object is found by its old
     * in point and old track, moved to inPoint with its trimmed length kept, assigned the new
     * track, and the new in point and indices are written back into the returned model. If the
     * object is missing or the drop is rejected, the model comes back unchanged.
     */
    @Override
    public ClipModel resolveClip(ClipViewWrapper clipWrapper, int beforeTrackIndex, int nowTrackIndex,
                                 int beforeClipInTrackIndex, int nowClipInTrackIndex, long inPoint, ClipModel clipModel) {
        Debugger.logDebug(TAG, "onClipIndexChanged: beforeTrackIndex: " + beforeTrackIndex +
                " nowTrackIndex： " + nowTrackIndex + " \n" + " beforeClipInTrackIndex： "
                + beforeClipInTrackIndex + " nowClipInTrackIndex： " + nowClipInTrackIndex +
                " inPoint： " + inPoint);

        ITimeline timeline = getTimeline();
        if (timeline == null) {
            seekToPosition();
            return clipModel;
        }

        int layerIndex = clipModel.getLayerIndex();

        // With face stickers present, both indices are shifted down to engine indices. A clip
        // other than layer 11 dropped on view track 1 is rejected: the sticker state closes its
        // edit and the model is returned unchanged.
        if (timeline.getFaceStickerCount() > 0) { // 如果含有人脸特效
            if (layerIndex == 11 || nowTrackIndex != 1) {
                nowTrackIndex--;
                beforeTrackIndex--;
            } else {
                if (state instanceof EditorStickerState) {
                    ((EditorStickerState) state).onDone();
                }
                return clipModel;
            }
        }

        if (layerIndex == 4) {
            BaseSticker sticker = timeline.getAnimatedStickersByTimelinePosition(clipModel.getInPoint(), beforeTrackIndex);
            if (sticker == null) {
                Debugger.logError(TAG, "onClipIndexChanged: sticker is null!   InPoint: " + clipModel.getInPoint()
                        + "  TrackIndex: " + clipModel.getTrackIndex());
                return clipModel;
            }
            long oldInPoint = sticker.getInTime();
            // The new out point is the drop time plus the trimmed length: trim 0 to 3,000,000
            // dropped at 5,000,000 gives 8,000,000.
            long oldOutPoint = clipModel.getTrimOut() + inPoint - clipModel.getTrimIn();

            // The setter order keeps in before out at each step: a later drop extends out first,
            // an earlier one moves in first. Moving a range from 5,000,000 to 8,000,000 down to 0
            // with out set first would briefly give in 5,000,000 after out 3,000,000.
            if (inPoint >= oldInPoint) {
                sticker.setOutTime(oldOutPoint);
                sticker.setInTime(inPoint);
            } else {
                sticker.setInTime(inPoint);
                sticker.setOutTime(oldOutPoint);
            }
            sticker.setTrackIndex(nowTrackIndex);

            state.recordOperationPair(context.getResources().getString(R.string.sticker_undo_drag),
                    String.valueOf(clipModel.getTrackIndex()));
            clipModel.setInPoint(sticker.getInTime());
            clipModel.setTrackIndex(nowTrackIndex);
            clipModel.setClipInTrackIndex(nowClipInTrackIndex);
        } else if (layerIndex == 11) {
            // The face sticker effect is re-found as type 7 on the main-track clip covering its
            // start, then moved with the same in/out order rule.
            BaseVideoClipEffect videoFx = clipModel.getClipEffect();
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                return clipModel;
            }
            IVideoClip videoClip = videoTrack.getClipByTimelinePostion(videoFx.getInTime());
            if (videoClip == null) {
                Debugger.logError(TAG, "onClipIndexChanged videoClip == null");
                return clipModel;
            }
            BaseVideoClipEffect baseVideoFx = videoClip.getEffectByType(7, videoFx.getInTime());
            if (baseVideoFx == null) {
                Debugger.logError(TAG, "onClipIndexChanged BaseVideoClipEffect == null");
                return clipModel;
            }
            long oldInPoint = baseVideoFx.getInTime();
            long oldOutPoint = clipModel.getTrimOut() + inPoint - clipModel.getTrimIn();
            if (inPoint >= oldInPoint) {
                baseVideoFx.setOutTime(oldOutPoint);
                baseVideoFx.setInTime(inPoint);
            } else {
                baseVideoFx.setInTime(inPoint);
                baseVideoFx.setOutTime(oldOutPoint);
            }
            baseVideoFx.setTrackIndex(nowTrackIndex);

            state.recordOperationPair(context.getResources().getString(R.string.editor_text_face_sticker_drag_undo),
                    String.valueOf(clipModel.getTrackIndex()));
            clipModel.setInPoint(baseVideoFx.getInTime());
            clipModel.setTrackIndex(nowTrackIndex);
            clipModel.setClipInTrackIndex(nowClipInTrackIndex);
        } else if (layerIndex == 12) {
            BaseCaptionTemplate template = timeline.getCaptionTemplateByTimelinePosition(clipModel.getInPoint(), beforeTrackIndex);
            if (template == null) {
                Debugger.logError(TAG, "onClipIndexChanged: captionTemplate is null!   InPoint: " + clipModel.getInPoint()
                        + "  TrackIndex: " + clipModel.getTrackIndex());
                return clipModel;
            }

            long oldInPoint = template.getInTime();
            long oldOutPoint = clipModel.getTrimOut() + inPoint - clipModel.getTrimIn();
            if (inPoint >= oldInPoint) {
                template.setOutTime(oldOutPoint);
                template.setInTime(inPoint);
            } else {
                template.setInTime(inPoint);
                template.setOutTime(oldOutPoint);
            }
            template.setTrackIndex(nowTrackIndex);

            clipModel.setInPoint(template.getInTime());
            clipModel.setTrackIndex(nowTrackIndex);
            clipModel.setClipInTrackIndex(nowClipInTrackIndex);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).refreshTemplateRect();
            }
            state.recordOperationPair(context.getResources().getString(R.string.editor_text_update_caption_drag_undo),
                    "caption");
        } else {
            BaseCaption caption = timeline.getCaptionByTimelinePosition(clipModel.getInPoint(), beforeTrackIndex);
            if (caption == null) {
                Debugger.logError(TAG, "onClipIndexChanged: caption is null!   InPoint: " + clipModel.getInPoint()
                        + "  TrackIndex: " + clipModel.getTrackIndex());
                return clipModel;
            }

            long oldInPoint = caption.getInTime();
            long oldOutPoint = clipModel.getTrimOut() + inPoint - clipModel.getTrimIn();
            if (inPoint >= oldInPoint) {
                caption.setOutTime(oldOutPoint);
                caption.setInTime(inPoint);
            } else {
                caption.setInTime(inPoint);
                caption.setOutTime(oldOutPoint);
            }
            caption.setTrackIndex(nowTrackIndex);

            clipModel.setInPoint(caption.getInTime());
            clipModel.setTrackIndex(nowTrackIndex);
            clipModel.setClipInTrackIndex(nowClipInTrackIndex);
            // AI captions (type 1) also refresh the AI caption cache, with every time divided by
            // 1000: old start and old end, then new start and new end, and the new track.
            if (caption.getCaptionType() == 1) {
                if (state instanceof EditorCaptionState) {
                    ((EditorCaptionState) state).getAiCaptionsCache()
                            .refreshBean(oldInPoint / 1000L,
                                    (oldInPoint + clipModel.getTrimOut() - clipModel.getTrimIn()) / 1000L,
                                    inPoint / 1000L, oldOutPoint / 1000L,
                                    nowTrackIndex);
                }
                state.recordOperationPair(context.getResources().getString(R.string.editor_caption_undo_drag_ai_caption),
                        "caption");
            } else {
                state.recordOperationPair(context.getResources().getString(R.string.editor_text_update_caption_drag_undo),
                        "caption");
            }
        }
        seekToPosition();
        return clipModel;
    }

    // ========== OnScrollingListener ==========

    @Override
    public void onScrollTo(long offset, boolean isManual, boolean isFling) {
        // Only user scrolls reach the scroll listener; ZoomUtil turns the pixel offset into a
        // timeline time, which is narrowed to int before being passed on.
        if (scrollListener != null && isManual) {
            offset = (int) ZoomUtil.getInstance().pixelsToScaledTime(offset);
            scrollListener.onScroll((int) offset);
        }
    }

    @Override
    public void onScrollStart() {
        // Playback is stopped as soon as the user starts scrolling, so the engine position follows
        // the scroll rather than the player.
        seekMode = 2;
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScrollEnd() {
        // The pending flag is cleared on the first scroll end after it is set, whatever follows.
        // The bottom views are then removed only outside the oversea default, with a primary
        // sticker present, in a sticker state whose findFirstAiCaption returns true.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            if (SystemUtils.isOverseaDefault()
                    || OverseaMaterialLibraryHelper.getInstance().getPrimarySticker() == null
                    || !(state instanceof EditorStickerState)) {
                return;
            }
            if (((EditorStickerState) state).findFirstAiCaption()) {
                removeBottomViews();
            }
        }
    }

    // ========== OnSelectListener ==========

    @Override
    public void onSelect(ClipViewWrapper clipWrapper, boolean selected, ClipModel clipModel) {
        // Clearing first means captionTemplate stays set only when this call selects a layer-12
        // clip.
        captionTemplate = null;
        if (clipModel != null && clipModel.isVideoClip()) {
            previewEffectListener.onPreviewEffectAdded();
            // Selecting a main-track clip moves the playhead inside it: 10000 past its in point
            // when the clip starts later, or 10000 before its end when it ended earlier. A clip at
            // 1,000,000 with effective duration 2,000,000 and the playhead at 5,000,000 seeks to
            // 2,990,000.
            if (selected) {
                if (clipModel != null) {
                    selectedClip = clipModel;
                    if (clipModel.getInPoint() > state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(clipModel.getInPoint() + 10000L, 0);
                    } else if (clipModel.getInPoint() + clipModel.getEffectiveDuration() <
                            state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(clipModel.getInPoint()
                                        + clipModel.getEffectiveDuration() - 10000L, 0);
                    }
                }
            } else {
                selectedClip = null;
            }
        } else {
            selectedClip = null;
            ITimeline timeline = getTimeline();

            if (clipModel != null && selected && timeline != null) {
                Debugger.logDebug(TAG, "onSelected: InPoint: " + clipModel.getInPoint() +
                        "  TrackIndex: " + clipModel.getTrackIndex());
                int layerIndex = clipModel.getLayerIndex();
                int trackIndex = clipModel.getTrackIndex();

                // The view track is converted to an engine track by dropping the face sticker row
                // when face stickers exist.
                if (timeline.getFaceStickerCount() > 0) {
                    trackIndex--;
                }
                if (layerIndex == 4) {
                    BaseSticker sticker = timeline.getAnimatedStickersByTimelinePosition(clipModel.getInPoint(), trackIndex);
                    if (sticker != null) {
                        previewEffectListener.onPreviewEffectSelected(sticker);
                    }
                } else if (layerIndex == 11) {
                    Debugger.logDebug(TAG, "onSelected face sticker ");

                    IVideoTrack videoTrack = timeline.getVideoTrack(0);
                    if (videoTrack == null) {
                        return;
                    }
                    IVideoClip videoClip = videoTrack.getClipByTimelinePostion(clipModel.getInPoint());
                    if (videoClip == null) {
                        Debugger.logError(TAG, "onSelected videoClip == null");
                        return;
                    }
                    BaseVideoClipEffect baseVideoFx = videoClip.getEffectByType(7,
                            clipModel.getInPoint());
                    if (baseVideoFx != null) {
                        // Kept so the face sticker menu and delete button act on this effect.
                        faceStickerEffect = baseVideoFx;
                        previewEffectListener.onPreviewEffectSelected(faceStickerEffect);
                    }
                } else if (layerIndex == 12) {
                    BaseCaptionTemplate captionTemplate = timeline.getCaptionTemplateByTimelinePosition(clipModel.getInPoint(),
                            trackIndex);
                    if (captionTemplate != null) {
                        this.captionTemplate = captionTemplate;
                        previewEffectListener.onPreviewEffectSelected(this.captionTemplate);
                    }
                } else {
                    BaseCaption caption = timeline.getCaptionByTimelinePosition(clipModel.getInPoint(), trackIndex);
                    if (caption != null) {
                        previewEffectListener.onPreviewEffectSelected(caption);
                    }
                }
            } else {
                previewEffectListener.onPreviewEffectAdded();
            }
        }
        // With wrapper or model missing, a deselect clears the view selection with track -1 and a
        // select re-selects the model if there is one; with both present, the model's track and in
        // point get the selected flag as given.
        if (clipWrapper == null || clipModel == null) {
            if (selected) {
                if (clipModel != null) {
                    timelineViewModel.updateSelection(clipModel.getTrackIndex(), clipModel.getInPoint(), selected);
                }
            } else {
                timelineViewModel.updateSelection(-1, -1L, false);
            }
        } else {
            timelineViewModel.updateSelection(clipModel.getTrackIndex(), clipModel.getInPoint(), selected);
        }
        // Sticker clips (layer 4) are reported under "sticker" and layers 5 and 12 under
        // "subtitle", only when the state is a caption state.
        if (clipModel != null &&
                (clipModel.getLayerIndex() == 5 ||
                        clipModel.getLayerIndex() == 12 ||
                        clipModel.getLayerIndex() == 4)) {
            String currentTab;
            switch (clipModel.getLayerIndex()) {
                case 4:
                    currentTab = "sticker";
                    break;
                case 11:
                    currentTab = "ai_sticker";
                    break;
                default:
                    currentTab = "subtitle";
                    break;
            }
            if (state instanceof EditorCaptionState) {
                ((EditorCaptionState) state).reportStickerClick("track_select", false, currentTab);
            }
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper clipWrapper, ClipModel clipModel) {
        Debugger.logDebug(TAG, "onDeselect");
    }

    /**
     * Refreshes the button states for the engine's playhead and scrolls the timeline view to it.
     */
    public void syncPosition(EditorEngine editorEngine) {
        updateZoomPosition(editorEngine.getCurrentPosition());
    }

    // ========== OnMainTrackIconClickListener ==========

    @Override
    public void onTrackIconClick(int index, int nextIndex) {
        // A transition is offered only when both clips around the icon are at least 100000 long; a
        // shorter one shows a toast and stops. Without a timeline or main track the length check
        // is skipped and the state still opens the transition.
        ITimeline timeline = getTimeline();
        if (timeline != null) {
            IVideoTrack track = timeline.getVideoTrack(0);
            if (track != null) {
                IClip temp = track.getClip(index);
                IClip next = track.getClip(nextIndex);
                if (temp.getDuration() < 100000L
                        || next.getDuration() < 100000L) {
                    ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);
                    return;
                }
            }
        }

        if (state != null) {
            state.onTransitionClick(index);
        }
    }

    @Override
    public void onTrackAdd() {
        if (state != null) {
            state.jumpToMaterialPicker();
        }
    }

// ========== IClipScaleListener ==========

    @Override
    public void onTrackExpandChanged(boolean collapse) {
        // Collapsing the track mutes and expanding unmutes, through the state.
        if (state != null) {
            state.setMute(collapse);
        }
    }

    @Override
    public void onClipIconClick(IVideoClip clip) {
    }

    @Override
    public void onTrackRemove() {
        // Stops playback, asks the state to add a tail clip, seeks to that clip's start when one
        // came back, and records the undo step in either case.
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
    public void onScaleStart() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    public void onClear() {
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onScaleEnd() {
    }

    // ========== EditorBaseUIController Overrides ==========

    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
        // Returns false for every clip the view offers.
        return false;
    }

    @Override
    public void destroyView() {
        super.destroyView();
        // A running caption pulse is cancelled so it stops updating the copied caption once the
        // views are gone.
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
    }

    public void updateEffect(BaseVideoEffect videoEffect, IEditorInteractionListener.Action action, boolean hasScrollTrack,
                             boolean isAiSticker) {
        // Only forwards the effect and action to the preview listener when hasScrollTrack is true;
        // isAiSticker only appears in the log.
        Debugger.logError(TAG, "updateEffect, action: action: " + action +
                "  needCallback: " + hasScrollTrack +
                "  isCopyAdd: " + isAiSticker);
        if (hasScrollTrack) {
            previewEffectListener.onPreviewEffectAction(videoEffect, action);
        }
    }

    public void installSticker(StickerEntity sticker, IEditorInteractionListener.Action action) {
        // Checks entity, asset manager and engine, then refuses a sticker that would need a track
        // above 30 over its span from the playhead. The duration is multiplied by 1000 for
        // timeline units, so a duration of 3 at playhead 2,000,000 is tested over 2,000,000 to
        // 5,000,000. On refusal the bottom panel is closed when the context is the editor
        // activity.
        if (sticker == null) {
            Debugger.logError(TAG, "installSticker, entity is null");
            return;
        }
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
        if (assetManager == null) {
            Debugger.logError(TAG, "installSticker, getAssetManager got null");
            return;
        }
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
            return;
        }

        long startTime = editorEngine.getCurrentPosition();
        long duration = sticker.getDuration() * 1000L;
        if (!canAddSticker(startTime, startTime + duration)) {
            ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setBottomPanelState(false, false);
            }
            return;
        }

        // The callback is registered before installing, so a later install completion reaches
        // onAssetInstalled. When installAsset returns 2, the sticker is added right away.
        // Otherwise it is added from onAssetInstalled once error is 0.
        assetManager.setAssetProcessCallback(this);
        StringBuilder errorMsg = new StringBuilder();
        int result = assetManager.installAsset(sticker.getFilePath(), null,
                3, errorMsg);
        if (result == 2) {
            addStickerToTimeline(StickerManager.getStickerNameFromPath(sticker.getFilePath()), sticker, action);
        }
    }

    // ========== Sticker Operations ==========

    public void addStickerToTimeline(final String packageId, final StickerEntity sticker, final IEditorInteractionListener.Action callAction) {
        // Playback is stopped and the add runs in a Runnable posted on a Handler for the current
        // thread's looper, so it happens on a later message with the engine halted.
        Debugger.logError(TAG, "addStickerToTimeline : " + callAction);
        if (TextUtil.isEmpty(packageId) || sticker == null) {
            Debugger.logError(TAG, "addStickerToTimeline, sticker error");
            return;
        }
        final EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
            return;
        }
        editorEngine.stop();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG, "addStickerToTimeline, package id : " + packageId + "  " + sticker.getDuration() * 1000L);
                long startTime = editorEngine.getCurrentPosition();
                long endTime = state.getEditorEngine().getCurrentPosition() + sticker.getDuration() * 1000L;
                long timelineDuration = editorEngine.getTimeline().getDuration();
                // In sticker editing mode the sticker spans the engine's whole duration and is
                // marked to need a timeline fix; otherwise it runs from the playhead for its own
                // duration. The end is clamped to the timeline length: playhead 9,000,000,
                // duration 3 and a timeline of 10,000,000 end at 10,000,000.
                boolean isEditing = getStateContext().isStickerEditing();
                if (isEditing) {
                    startTime = 0L;
                    endTime = editorEngine.getDuration();
                }

                if (endTime > timelineDuration) {
                    endTime = timelineDuration;
                }
                // The first free track index for this range becomes the sticker's z value.
                float zValue = state.getEditorEngine().getTimeline().getCanAddCaptionOrStickerTrackIndex(startTime, endTime - startTime);

                BaseSticker baseSticker = editorEngine.getTimeline().addAnimatedSticker(
                        packageId, sticker.getStickerId(), startTime, endTime, sticker.getPathwayIconUrl(), zValue);
                // Favorite flag and category go into the sticker's statistics map;
                // copyStickerToTimeline carries these two keys over to its copies.
                baseSticker.getSatisticsMaps().put("extra_is_favorite", String.valueOf(sticker.isFavorited()));
                baseSticker.getSatisticsMaps().put("extra_sticker_category", String.valueOf(sticker.getCategoryId()));

                if (isEditing) {
                    baseSticker.setNeedFixTimeline(true);
                } else {
                    baseSticker.setNeedFixTimeline(false);
                }
                // 刷新画面
                seekToPosition();

                // The listener receives the new sticker with the caller's action, preview update
                // on and the copy flag off.
                thumbnailListener.onEffectUpdated(baseSticker, callAction, true, false);
            }
        });
    }

    private void seekToPosition() {
        // Redraws the current frame by seeking the engine to its own position with mode 0; logs
        // and returns when there is no engine.
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "seekToPosition, editorEngine is null");
            return;
        }
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
    }

    /**
     * Builds a second template with the same id and the same in and out times, so the copy
     * overlaps the source on the first free track. Playback is stopped and the work posted to a
     * Handler; needing a track above 30 shows the limit toast and adds nothing.
     */
    private void copyCaptionTemplateToTimeline(final BaseCaptionTemplate template) {
        if (template == null) {
            Debugger.logError(TAG, "copyCaptionTemplateToTimeline, sticker error");
            return;
        }
        final EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "copyCaptionTemplateToTimeline, editorEngine is null");
            return;
        }
        editorEngine.stop();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                long startTime = template.getInTime();
                long duration = template.getOutTime() - template.getInTime();
                long endTime = template.getOutTime();

                float zValue = state.getEditorEngine().getTimeline().getCanAddCaptionOrStickerTrackIndex(startTime, duration);
                if (zValue > 30.0F) {
                    ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                    return;
                }
                BaseCaptionTemplate addTemplate = editorEngine.getTimeline().addCaptionTemplate(template.getTemplateId(),
                        startTime, endTime);
                // The template's sticker, if any, is recreated by name and given the source's time
                // range, translation, scale, rotation and clip affinity.
                if (template.getSticker() != null) {
                    BaseSticker baseSticker = addTemplate.addSticker(template.getSticker().getName());
                    if (baseSticker != null) {
                        Debugger.logDebug(TAG, "copyCaptionTemplateToTimeline, package id : " + baseSticker.getName());
                        baseSticker.setInTime(startTime);
                        baseSticker.setOutTime(endTime);
                        baseSticker.setTranslation(template.getSticker().getTranslation());
                        baseSticker.setScale(template.getSticker().getScale());
                        baseSticker.setRotation(template.getSticker().getRotation());
                        baseSticker.setClipAffinityEnabled(template.getSticker().getClipAffinityEnabled());
                    }
                }
                List<BaseCaption> captionList = template.getCaptionList();
                // Each caption is recreated from its text and then receives every style field of
                // the source one by one; a caption the new template fails to create is skipped.
                for (BaseCaption baseCaption : captionList) {
                    BaseCaption addCaption = addTemplate.addCaption(baseCaption.getText());
                    if (addCaption != null) {
                        addCaption.setInTime(startTime);
                        addCaption.setOutTime(endTime);
                        addCaption.setMaxFontSize(baseCaption.getMaxFontSize());
                        addCaption.setFontSize(baseCaption.getFontSize());
                        addCaption.setFontFamily(baseCaption.getFontFamily());
                        addCaption.setCaptionAssetType(baseCaption.getCaptionAssetType());
                        addCaption.setCaptionStyleId(baseCaption.getCaptionStyleId());
                        addCaption.setTextColor(baseCaption.getTextColor());
                        addCaption.setInAnimationPackageId(baseCaption.getInAnimationPackageId());
                        addCaption.setInAnimationDuration(baseCaption.getInAnimationDuration());
                        addCaption.setScaleX(baseCaption.getScaleX());
                        addCaption.setScaleY(baseCaption.getScaleY());
                        addCaption.setRotation(baseCaption.getRotation());
                        addCaption.setTranslation(baseCaption.getTranslation());
                        addCaption.setClipAffinityEnabled(baseCaption.getClipAffinityEnabled());
                        addCaption.setBold(baseCaption.isBold());
                        addCaption.setOriginRect(baseCaption.getOriginRect());
                        addCaption.setCaptionAlignment(baseCaption.getCationAlignment());
                        addCaption.setModifyText(baseCaption.isModifyText());
                        addCaption.setBoundingRect(baseCaption.getBoundingRect());
                        addCaption.setLetterSpacing(baseCaption.getLetterSpacing());
                        addCaption.setLineSpacing(baseCaption.getLineSpacing());
                        addCaption.setDrawOutline(baseCaption.isDrawOutline());
                        addCaption.setOutlineColor(baseCaption.getOutlineColor());
                        addCaption.setOutlineWidth(baseCaption.getOutlineWidth());
                        addCaption.setDrawShadow(baseCaption.isDrawShadow());
                        addCaption.setShadowColor(baseCaption.getShadowColor());
                        addCaption.setShadowOffset(baseCaption.getShadowOffset());
                        addCaption.setShadowFeather(baseCaption.getShadowFeather());
                        addCaption.setBackgroundColor(baseCaption.getBackgroundColor());
                        addCaption.setOpacity(baseCaption.getOpacity());
                        addCaption.setItalic(baseCaption.isItalic());
                        addCaption.setUnderline(baseCaption.isUnderline());
                    }
                }
                // The float z value is truncated to the template's track index.
                addTemplate.setTrackIndex((int) zValue);

                if (state instanceof EditorStickerState) {
                    ((EditorStickerState) state).onDone();
                }
                // showCaptionTemplatePanel stores the new template in captionTemplate, so the
                // control view is handed the copy rather than the source and later template
                // actions apply to the copy.
                showCaptionTemplatePanel(addTemplate);

                state.getControlView().setCurrentCaptionTemplate(captionTemplate);
                // 刷新画面
                seekToPosition();
                // The undo snapshot is taken last, after the copy exists and the frame has been
                // redrawn.
                state.getSaveHelper().save(context.getString(R.string.editor_caption_revoke_copy));
            }
        });
    }

    /**
     * Copies a sticker onto the first free track over the same time range as the source, after
     * stopping playback and posting to a Handler. Needing a track above 30 shows the limit toast
     * and adds nothing; the favorite and category statistics entries are taken from the source's
     * map.
     */
    public void copyStickerToTimeline(final BaseSticker sticker, final IEditorInteractionListener.Action callAction) {
        if (sticker == null) {
            Debugger.logError(TAG, "copyStickerToTimeline, sticker error");
            return;
        }
        final EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
            return;
        }
        editorEngine.stop();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG, "addStickerToTimeline, package id : " + sticker.getName());
                long startTime = sticker.getInTime();
                long duration = sticker.getOutTime() - sticker.getInTime();
                long endTime = startTime + duration;

                float zValue = state.getEditorEngine().getTimeline().getCanAddCaptionOrStickerTrackIndex(startTime, duration);
                if (zValue > 30.0F) {
                    ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                    return;
                }

                BaseSticker baseSticker = editorEngine.getTimeline().addAnimatedSticker(
                        sticker.getName(), sticker.getStickerId(), startTime, endTime, sticker.getPreviewUrl(), zValue
                );

                baseSticker.getSatisticsMaps().put("extra_is_favorite",
                        sticker.getSatisticsMaps().get("extra_is_favorite"));
                baseSticker.getSatisticsMaps().put("extra_sticker_category",
                        sticker.getSatisticsMaps().get("extra_sticker_category"));

                // 刷新画面
                seekToPosition();

                thumbnailListener.onEffectUpdated(baseSticker, callAction, true, false);
            }
        });
    }

    /**
     * Copies a caption onto the first free track over the same time range through appendCaption,
     * then gives the copy a short scale pulse. The work runs in a posted Runnable after playback
     * stops; needing a track above 30 ends it with the limit toast, and a null caption from
     * appendCaption ends it without an undo record.
     */
    public void copyCaptionToTimeline(final BaseCaption caption) {
        if (caption == null) {
            Debugger.logError(TAG, "copyStickerToTimeline, sticker error");
            return;
        }
        final EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
            return;
        }
        editorEngine.stop();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG, "addStickerToTimeline, package id : " + caption.getName());
                // 上一次复制的缩放动画未结束时，先结束并还原其缩放
                if (scaleAnimator != null && scaleAnimator.isRunning()) {
                    scaleAnimator.cancel();
                    if (sourceCaption != null && copiedCaption != null) {
                        copiedCaption.setScaleX(sourceCaption.getScaleX());
                        copiedCaption.setScaleY(sourceCaption.getScaleY());
                        previewEffectListener.onPreviewEffectRemoved();
                    }
                }
                long startTime = caption.getInTime();
                long duration = caption.getOutTime() - caption.getInTime();

                float zValue = state.getEditorEngine().getTimeline().getCanAddCaptionOrStickerTrackIndex(startTime, duration);
                if (zValue > 30.0F) {
                    ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                    return;
                }

                // The CaptionParams overrides feed the source's text, times, style id, type, id,
                // font and color into the new caption, with the z value just computed; scale,
                // translation, bold, rotation, font size and animation are copied after creation.
                BaseCaption baseCaption = editorEngine.getTimeline().appendCaption(new CaptionParams(caption.getInTime(), caption.getOutTime()) {
                    @Override
                    public String text() {
                        return caption.getText();
                    }

                    @Override
                    public long inTime() {
                        return caption.getInTime();
                    }

                    @Override
                    public long outTime() {
                        return caption.getOutTime();
                    }

                    @Override
                    public String captionStyleId() {
                        return caption.getCaptionStyleId();
                    }

                    @Override
                    public int captionType() {
                        return caption.getCaptionType();
                    }

                    @Override
                    public long subtitleId() {
                        return caption.getCaptionId();
                    }

                    @Override
                    public float zValue() {
                        return zValue;
                    }

                    @Override
                    public String fontFamily() {
                        return caption.getFontFamily();
                    }

                    @Override
                    public String fontId() {
                        return caption.getFontID();
                    }

                    @Override
                    public String textColor() {
                        return caption.getTextColor();
                    }
                });
                if (baseCaption == null) {
                    return;
                }
                baseCaption.setScaleX(caption.getScaleX());
                baseCaption.setScaleY(caption.getScaleY());
                baseCaption.setTranslation(caption.getTranslation());
                baseCaption.setBold(caption.isBold());
                baseCaption.rotateCaption(caption.getRotation());
                baseCaption.setDefaultFontSize(caption.getDefaultFontSize());
                baseCaption.setFontPath(caption.getFontPath());
                baseCaption.setInAnimationId(caption.getInAnimationId());
                baseCaption.setInAnimationPackageId(caption.getInAnimationPackageId());
                baseCaption.setInAnimationDuration(caption.getInAnimationDuration());
                baseCaption.setFontSize(caption.getFontSize());

                if (thumbnailListener != null) {
                    thumbnailListener.onCaptionAdded(baseCaption);
                }
                if (previewEffectListener != null) {
                    previewEffectListener.onPreviewEffectSelected(baseCaption);
                }
                // The pulse scales the copy from its source's scale up to 1.25 times and, with one
                // reversed repeat, back again: 175 ms each way, 350 ms in total, on an ease curve.
                // Each frame calls onPreviewEffectRemoved on the preview listener.
                scaleAnimator = ValueAnimator.ofFloat(1, 1.25f);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        baseCaption.setScaleX(caption.getScaleX() * value);
                        baseCaption.setScaleY(caption.getScaleY() * value);

                        if (previewEffectListener != null) {
                            previewEffectListener.onPreviewEffectRemoved();
                        }
                    }
                });
                scaleAnimator.setRepeatCount(1);
                scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                PathInterpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
                scaleAnimator.setInterpolator(interpolator);
                scaleAnimator.setDuration(175L);
                scaleAnimator.start();

                // Stored so the next copy can restore this copy's scale if its pulse is still
                // running.
                sourceCaption = caption;
                copiedCaption = baseCaption;
                // Without a save helper the copy stays on the timeline but no undo step is stored.
                OperationSaveHelper operationSaveHelper = state.getSaveHelper();
                if (operationSaveHelper == null) {
                    return;
                }
                operationSaveHelper.save(context.getResources().getString(R.string.editor_caption_revoke_copy));
            }
        });
    }

    /**
     * Switches the sub-menu to the caption group and selects the caption on the timeline. Copy is
     * offered only for caption types 0 and 1, and the edit button is hidden for types 4 and 5; a
     * type 1 caption shows both copy and edit.
     */
    public void showCaptionPanel(BaseCaption caption) {
        stickerAddLayout.setVisibility(View.GONE);
        btnManualCaption.setVisibility(View.VISIBLE);
        btnAiCaption.setVisibility(View.GONE);
        captionEditorParent.setVisibility(View.VISIBLE);
        captionTemplateSubMenu.setVisibility(View.GONE);
        if (caption.getCaptionType() == 0
                || caption.getCaptionType() == 1) {
            captionCopyLayout.setVisibility(View.VISIBLE);
        } else {
            captionCopyLayout.setVisibility(View.GONE);
        }
        if (caption.getCaptionType() == 4 ||
                caption.getCaptionType() == 5) {
            captionEditorLayout.setVisibility(View.GONE);
        } else {
            captionEditorLayout.setVisibility(View.VISIBLE);
        }
        stickerEditorParent.setVisibility(View.GONE);
        faceStickerEditorParent.setVisibility(View.GONE);
        faceStickerSubMenu.setVisibility(View.GONE);

        updateTimelineSelection(true, caption);
    }

    /**
     * Shows the caption group with copy on and both caption buttons hidden, selects the template
     * on the timeline, then stores it as the active template that onSubMenuClick acts on.
     */
    public void showCaptionTemplatePanel(BaseCaptionTemplate captionTemplate) {
        stickerAddLayout.setVisibility(View.GONE);
        btnManualCaption.setVisibility(View.GONE);
        btnAiCaption.setVisibility(View.GONE);
        captionEditorParent.setVisibility(View.VISIBLE);
        captionCopyLayout.setVisibility(View.VISIBLE);
        stickerEditorParent.setVisibility(View.GONE);
        faceStickerEditorParent.setVisibility(View.GONE);
        faceStickerSubMenu.setVisibility(View.GONE);

        updateTimelineSelection(true, captionTemplate);
        this.captionTemplate = captionTemplate;
    }

    public void showStickerPanel(BaseSticker sticker) {
        // While sticker editing is active the layout is left as it is, but the sticker is still
        // selected on the timeline.
        if (!getStateContext().isStickerEditing()) {
            stickerAddLayout.setVisibility(View.VISIBLE);
            btnManualCaption.setVisibility(View.GONE);
            btnAiCaption.setVisibility(View.GONE);
            captionEditorParent.setVisibility(View.GONE);
            faceStickerEditorParent.setVisibility(View.GONE);
            captionTemplateSubMenu.setVisibility(View.GONE);
            stickerEditorParent.setVisibility(View.VISIBLE);
        }

        updateTimelineSelection(true, sticker);
    }

    public void showFaceStickerPanel(BaseVideoClipEffect baseVideoFx) {
        // Changes the layout only outside sticker editing and, unlike the other show methods,
        // leaves the timeline selection untouched.
        if (!getStateContext().isStickerEditing()) {
            stickerAddLayout.setVisibility(View.VISIBLE);
            btnManualCaption.setVisibility(View.GONE);
            btnAiCaption.setVisibility(View.GONE);
            captionEditorParent.setVisibility(View.GONE);
            captionTemplateSubMenu.setVisibility(View.GONE);
            faceStickerEditorParent.setVisibility(View.VISIBLE);
            stickerEditorParent.setVisibility(View.GONE);
        }
    }

    public void reselectCurrentItem() {
        // Re-applies the timeline selection for the selected caption or sticker, chosen by which
        // editor group is visible; the caption group is checked first.
        if (captionEditorParent.getVisibility() == View.VISIBLE) {
            BaseCaption caption = getSelectedCaption();
            if (caption != null) {
                updateTimelineSelection(true, caption);
            }
        } else if (stickerEditorParent.getVisibility() == View.VISIBLE) {
            BaseSticker sticker = getSelectedSticker();
            if (sticker != null) {
                updateTimelineSelection(true, sticker);
            }
        }
    }

    public void resetPanels() {
        // Restores the default layout of add-sticker and manual caption buttons, plus the AI
        // button when captionBarVisible is set. It does nothing in sticker editing mode or before
        // the views were looked up.
        if (getStateContext().isStickerEditing()) {
            return;
        }

        if (captionEditorParent != null) {
            captionEditorParent.setVisibility(View.GONE);
            stickerEditorParent.setVisibility(View.GONE);
            faceStickerEditorParent.setVisibility(View.GONE);
            stickerAddLayout.setVisibility(View.VISIBLE);
            btnManualCaption.setVisibility(View.VISIBLE);
            if (captionBarVisible)
                btnAiCaption.setVisibility(View.VISIBLE);
        }
    }

    public void updateTimelineSelection(boolean isSelected, BaseVideoTimelineEffect item) {
        // Selecting turns the item's engine track back into a view track by adding one when face
        // stickers exist, so track 2 becomes 3; the item must be non-null then. Deselecting clears
        // with track -1 and time -1 whatever the item is.
        if (timelineViewModel != null) {
            if (isSelected) {
                ITimeline timeline = getTimeline();
                if (timeline == null) {
                    return;
                }
                int mainClipOrFaceStickerIndex = timeline.getFaceStickerCount() > 0 ? 1 : 0;
                timelineViewModel.updateSelection(item.getTrackIndex() + mainClipOrFaceStickerIndex,
                        item.getInTime(), isSelected);
            } else {
                timelineViewModel.updateSelection(-1, -1L, false);
            }
        }
    }

    // ========== Statistics ==========

    private void reportStickerOperation(String operation) {
        // Sends an adjust_sticker event with the operation code, the state's tab extra and, when a
        // sticker is selected, its id; an empty code sends nothing.
        if (TextUtil.isEmpty(operation)) {
            Debugger.logError(TAG, "onStickerOperationStatistics, operation is null");
            return;
        }
        StickerStatistics stickerStatistics = getStateContext().getEditorStatistics().getStickerStatistics();
        StatisticsEvent event = stickerStatistics.createEvent("adjust_sticker");
        event.putParam("subtitle_type", "edit_bar").putParam("oper_type", operation);
        event.putParam("tab_id", state.getStateExtra());
        BaseSticker sticker = getSelectedSticker();
        if (sticker != null) {
            event.putParam("sticker_name", String.valueOf(sticker.getStickerId()));
        }
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportSubtitleOperation(String operation) {
        // Sends an adjust_subtitle event with the code and tab extra; code 6, sent by the edit
        // button, also marks is_remodify.
        if (TextUtil.isEmpty(operation)) {
            Debugger.logError(TAG, "onSubtitleOperationStatistics, operation is null");
            return;
        }
        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent event = captionStatistics.createEvent("adjust_subtitle");
        event.putParam("oper_area", "edit_bar").putParam("tab_id", state.getStateExtra());
        event.putParam("oper_type", operation);
        if (operation.equalsIgnoreCase("6")) {
            event.putParam("is_remodify", "true");
        }
        captionStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    // ========== Position & Zoom ==========

    public void updateZoomPosition(long position) {
        // Refreshes the button states for the engine, then scrolls the timeline to the pixel
        // offset ZoomUtil gives for this time, narrowed to int.
        updateButtonsState(state.getEditorEngine());
        setTimelineScale((int) ZoomUtil.getInstance().timeToScaledPixels(position));
    }

    private void setTimelineScale(int scale) {
        seekMode = 0;
        if (timelineViewModel != null) {
            timelineViewModel.scrollToPosition(scale);
        }
    }

    public void updateButtonsState(EditorEngine editorEngine) {
        if (editorEngine == null) {
            return;
        }
        // Enabled states are set in two passes: the add, manual caption and face sticker buttons
        // are disabled within 500000 of the timeline end, for example at 9,600,000 on a 10,000,000
        // timeline. Then the face sticker menu is disabled again when the main clip under the
        // playhead has clip type 1, overriding the first pass.
        if (isNearTimelineEnd(editorEngine)) {
            setEditButtonsEnabled(false);
        } else {
            setEditButtonsEnabled(true);
        }
        if(isVideoClipAtPosition(editorEngine)){
            setViewTreeEnabled(faceStickerSubMenu,false);
        }
    }

    public boolean isVideoClipAtPosition(EditorEngine editorEngine) {
        // True only when a main-track clip exists at the playhead and its clip type is 1; a
        // missing engine, track or clip gives false.
        if (editorEngine == null) {
            return false;
        }
        IVideoTrack videoTrack = editorEngine.getTimeline().getVideoTrack(0);
        if (videoTrack == null) {
            return false;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(editorEngine.getCurrentPosition());
        if (videoClip == null) {
            return false;
        }
        return videoClip.getClipType() == 1;
    }

    public boolean isNearTimelineEnd(EditorEngine editorEngine) {
        if (editorEngine == null) {
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        long timelineDuration = timeline.getDuration();
        long currentTime = editorEngine.getCurrentPosition();
        long difference = timelineDuration - currentTime;

        // Strict comparison: a playhead exactly 500000 before the end does not count as near.
        return difference < 500000L;
    }

    public void setEditButtonsEnabled(boolean enabled) {
        // Returns without changes until the add-sticker and manual caption views have been looked
        // up.
        if (stickerAddLayout == null || btnManualCaption == null) {
            return;
        }
        setViewTreeEnabled(stickerAddLayout, enabled);
        setViewTreeEnabled(btnManualCaption, enabled);
        setViewTreeEnabled(faceStickerSubMenu,enabled);
    }

    private void setViewTreeEnabled(View view, boolean enabled) {
        // Recurses depth first so every descendant gets the same enabled flag before the group
        // itself; a plain view is set directly.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                setViewTreeEnabled(child, enabled);
            }
            // 设置父容器的enabled状态
            viewGroup.setEnabled(enabled);
        } else {
            // 直接设置View的enabled状态
            view.setEnabled(enabled);
        }
    }

    // ========== Helper Methods ==========

    private BaseSticker getSelectedSticker() {
        // Selection lookups go through the state only when it is a sticker state; any other state
        // yields null.
        if (state instanceof EditorStickerState) {
            return ((EditorStickerState) state).getSelectedSticker();
        }
        return null;
    }

    private BaseCaption getSelectedCaption() {
        if (state instanceof EditorStickerState) {
            return ((EditorStickerState) state).getSelectedCaption();
        }
        return null;
    }

    public boolean canAddSticker(long inTime, long outTime) {
        // True when the first free track index for the range is at most 30, the same limit the
        // copy paths reject with above 30. A missing timeline counts as not allowed.
        ITimeline timeline = getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "canAddSticker -- timeline is null!");
            return false;
        }
        return timeline.getCanAddCaptionOrStickerTrackIndex(inTime, outTime - inTime) <= 30.0F;
    }

    private ITimeline getTimeline() {
        // Null-safe route to the engine timeline; callers treat null as a reason to skip their
        // work.
        if (state == null) {
            Debugger.logError(TAG, "getTimeline -- mEditorState is null!");
            return null;
        }
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "getTimeline -- editorEngine is null!");
            return null;
        }
        return editorEngine.getTimeline();
    }

    private long getCurrentPosition() {
        // Returns 0 when the state or engine is missing.
        if (state == null) {
            Debugger.logError(TAG, "getCurrentPosition -- mEditorState is null!");
            return 0;
        }
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "getCurrentPosition -- editorEngine is null!");
            return 0;
        }
        return editorEngine.getCurrentPosition();
    }

    public BaseCaptionTemplate getCurrentCaptionTemplate() {
        return captionTemplate;
    }

    public void addVideoViews(SparseArray<ArrayList<ClipModel>> clips) {
        // Logs each track's clips, then hands the clips and timeline to the view model with the
        // playhead position, or -1 while the engine is playing.
        Debugger.logDebug(TAG, "addVideoView clips: " + clips.size());
        for (int i = 0; i < clips.size(); i++) {
            int key = clips.keyAt(i);
            Debugger.logDebug(TAG, "addVideoView: " + i + " key: " + key);
            ArrayList<ClipModel> clipArrayList = clips.get(key);
            Debugger.logDebug(TAG, "addVideoView clipArrayList: " + clipArrayList.size());

            for (int index = 0; index < clipArrayList.size(); index++) {
                ClipModel iClip = clipArrayList.get(index);
                Debugger.logDebug(TAG, "addVideoView iClip: getInPoint: " + iClip.getInPoint()
                        + "  " + iClip.getTrimOut());
            }
        }
        if (timelineViewModel != null) {
            long position = getCurrentPosition();
            if (state != null) {
                EditorEngine editorEngine = state.getEditorEngine();
                if (editorEngine != null && editorEngine.isPlaying())
                    position = -1L;
            }
            timelineViewModel.setClipData(clips, getTimeline(), position);
        }
    }

    public void deleteFaceSticker() {
        // Removes the last selected face sticker effect from the main-track clip covering its
        // start time, clears the field and redraws; without a selected effect, timeline, track or
        // clip nothing is removed.
        if (faceStickerEffect != null) {
            ITimeline timeline = getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "deleteLastFx, timeline is null");
                return;
            }
            BaseVideoClipEffect videoClipEffect = faceStickerEffect;
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                return;
            }
            IVideoClip videoClip = videoTrack.getClipByTimelinePostion(videoClipEffect.getInTime());
            if (videoClip == null) {
                Debugger.logError(TAG, "deleteCurFaceSticker clipByTimelinePosition == null");
                return;
            }
            videoClip.removeEffect(videoClipEffect);
            faceStickerEffect = null;
            seekToPosition();
        }
    }

    public void selectClipInTimeline(ClipModel clipModel) {
        if (clipModel != null && timelineViewModel != null) {
            timelineViewModel.updateSelection(clipModel.getTrackIndex(), clipModel.getInPoint(), true);
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        // Arms the one-shot check run by the next onScrollEnd.
        this.needRefreshOnResume = pendingRefresh;
    }

    public void clickCaptionOrStickerAction(boolean isCaption) {
        // A caption request in a caption state adds a manual caption at once; anything else,
        // including a caption request in another state, posts removeBottomViews to
        // MainSwitchHandler with a delay of 100.
        if (isCaption && state instanceof EditorCaptionState) {
            Debugger.logError(TAG, "clickCaptionOrStickerAction -> isCaption");
            ((EditorCaptionState) state).addManualCaption();
        } else {
            MainSwitchHandler.getInstance().postDelayed(() -> resetEditStateDelayed(), 100);
        }
    }

    private void resetEditStateDelayed(){
        removeBottomViews();
    }

    // ========== Interface Definitions ==========

    public interface OnThumbnailListener {
        /**
         * Receives the last selected face sticker effect, which is null when no layer-11 clip has
         * been selected.
         */
        void onFaceStickerSelected(BaseVideoClipEffect effect);

        void onFaceStickerDeleted();

        void onTextReadClicked();

        /**
         * Receives the template to edit, or null from the caption template sub-menu.
         */
        void onTimelineEffectSelected(BaseVideoTimelineEffect item);

        void onCaptionAdded(BaseCaption item);

        void onCaptionEdit();

        void onStickerDeleted();

        void onCaptionDeleted();

        void onEditFinished();

        /**
         * Called after a sticker is added or copied; both paths pass updatePreview true and
         * isCopyAction false.
         */
        void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean updatePreview, boolean isCopyAction);

        /**
         * true from the sticker copy button, false from the caption copy button.
         */
        void onCopyClicked(boolean isSticker);
    }

    public interface OnButtonClickListener {
        /**
         * Hears every sub-menu click before its branch runs, including clicks a branch later
         * abandons.
         */
        void onButtonClick(View view);
    }

    public interface OnScrollListener {
        /**
         * Receives timeline times from trim ticks, trim seeks and manual scrolls.
         */
        void onScroll(long time);
    }
}
