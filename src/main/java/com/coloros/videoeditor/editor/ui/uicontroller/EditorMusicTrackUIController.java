/*
 * Drives the music-track editing screen of the video editor. It looks up the menu views, registers
 * itself with the shared timeline view model, and wires listeners into the music timeline editor.
 * It switches between a track menu (music library, narrator, import) and a per-clip audio menu
 * (volume, fade, copy, beat, cut, delete), and enables buttons from the playhead position and the
 * timeline duration. Clip selection, fade editing, moving clips between audio tracks and
 * caption-aware deletion all run through the shared fields selected, dataEmpty, currentAudioClip
 * and the saved fade durations. setTimelineViewModel must come before createView, and createView
 * before setEngine, because each step uses what the one before set up.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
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
import com.coloros.videoeditor.engine.ui.music.MusicTimelineEditor;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MusicStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the selection, clip-change, scale, scroll and main-track-icon listener of the timeline
 * view model, so each user gesture on the timeline ends up in one of the override methods below.
 */
public class EditorMusicTrackUIController extends EditorBaseUIController implements IClipChangeListener, IClipScaleListener, OnMainTrackIconClickListener, OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorMusicTrackUIController";
    private static final float[] BEZIER_EASE_IN_OUT = {0.4f, 0f, 0.2f, 1f};
    private static final float[] BEZIER_DECELERATE = {0.3f, 0f, 0.1f, 1f};
    private static final float[] BEZIER_EASE_IN = {0.33f, 0f, 0.67f, 1f};

    /**
     * Mirrors whether the audio menu is showing. Callers compare it with the incoming selection so
     * that menus are only swapped when the state really flips.
     */
    private boolean selected;
    /**
     * True while the timeline had no audio track at the last check. The first added or restored
     * clip clears it and moves the timeline editor via showNotEmptyLayout.
     */
    private boolean dataEmpty;
    /**
     * Set by updateFadeDuration when the fades differ from the saved snapshot, then consumed and
     * reset by commitFade or cancelFade.
     */
    private boolean fadeChanged;

    /**
     * Snapshot of the selected clip's fades, taken on audio selection or on a fade-button tap.
     * cancelFade restores it and updateFadeDuration compares against it.
     */
    private long savedFadeInDuration;
    private long savedFadeOutDuration;

    private MusicTimelineEditor timelineEditor;

    /**
     * Receives every menu action. Most click handlers below do nothing at all while it is null.
     */
    private OnIconClickListener iconClickListener2;

    private HorizontalScrollView scrollView;
    private RelativeLayout menuLayout;
    private RelativeLayout musicMenuLayout;
    private RelativeLayout textReadSubMenuLayout;
    private LinearLayout narratorLayout, musicLibLayout, importMusicLayout, volumeLayout, fadeLayout, copyLayout,
            beatLayout, cutLayout, deleteLayout;
    /**
     * The audio clip that fade edits and the delete dialog act on. selectClip resolves it to the
     * engine track's own clip with the same in point.
     */
    private IAudioClip currentAudioClip;
    /**
     * Set only when a main-track (video) clip is selected. refreshSelection re-highlights it on
     * track row 0 instead of reselecting audio.
     */
    private ClipModel selectedClipModel;
    private TextView musicLibText, cutText, copyText, narratorText, importMusicText;
    private ImageView musicLibIcon, cutIcon, copyIcon, narratorIcon, importMusicIcon;

    private EditorEngine editorEngine;
    private TimelineViewModel timelineViewModel;
    private OnScrollListener scrollListener;
    /**
     * Built lazily on the first delete that needs it, then reused for later deletes.
     */
    private CustomAlertDialog deleteCaptionDialog;

    /**
     * Host callback for playhead moves. Adjust callbacks pass fromUser false, and finger scrolling
     * passes true after converting pixels to time.
     */
    public interface OnScrollListener {
        void onScrollTo(long timeMs, boolean fromUser);
    }

    public interface OnIconClickListener {
        /**
         * 音量按钮被点击
         */
        void onVolumeClick(IAudioClip iAudioClip);

        /**
         * 主菜单
         */
        void onMenuClick(String menuId);

        /**
         * 渐隐效果有改动时提交
         */
        void onFadeClick(IAudioClip iAudioClip);

        /**
         * 复制按钮被点击
         */
        void onCopyClick(IAudioClip iAudioClip);

        /**
         * Beat按钮被点击
         */
        void onBeatClick(IAudioClip iAudioClip);

        /**
         * 文字朗读按钮被点击
         */
        void onTextReadClick(IAudioClip iAudioClip);

        /**
         * 分裂按钮被点击
         */
        void onCutClick(IAudioClip iAudioClip);

        /**
         * 删除按钮被点击
         */
        void onDeleteConfirmed();
    }

    /**
     * Keeps the context because resources, toasts, the dialog and the many EditorActivity casts
     * below all read it.
     */
    public EditorMusicTrackUIController(Context context, ViewGroup rootView, EditorBaseState state,
                                        ShowAnimationEndListener listener) {
        super(context, rootView, state, listener);
        this.context = context;
    }

    /**
     * Must be called before createView, which registers listeners on the view model only when it
     * is already set.
     */
    public void setTimelineViewModel(TimelineViewModel timelineViewModel) {
        this.timelineViewModel = timelineViewModel;
    }

    /**
     * Needs the container built by super.createView. It binds every menu view, hooks this
     * controller and an adjust listener into the view model, hides the narrator entry where
     * unsupported, and attaches click listeners last because they dereference the views found
     * here.
     */
    @Override
    public void createView() {
        super.createView();
        musicLibLayout = container.findViewById(R.id.editor_musiclib_layout);
        musicLibIcon = container.findViewById(R.id.musiclib_icon);
        musicLibText = container.findViewById(R.id.musiclib_text);
        narratorLayout = container.findViewById(R.id.editor_narrator_layout);
        narratorIcon = container.findViewById(R.id.narrator_icon);
        narratorText = container.findViewById(R.id.narrator_text);
        importMusicLayout = container.findViewById(R.id.editor_import_music_layout);
        importMusicIcon = container.findViewById(R.id.import_music_icon);
        importMusicText = container.findViewById(R.id.import_music_text);
        menuLayout = container.findViewById(R.id.menu);
        volumeLayout = container.findViewById(R.id.editor_volume_layout);
        fadeLayout = container.findViewById(R.id.editor_fade_layout);
        cutLayout = container.findViewById(R.id.editor_cut_layout);
        cutText = container.findViewById(R.id.editor_cut_text);
        cutIcon = container.findViewById(R.id.editor_cut_img);
        copyLayout = container.findViewById(R.id.editor_copy_layout);
        copyIcon = container.findViewById(R.id.music_copy_icon);
        copyText = container.findViewById(R.id.music_copy_text);
        beatLayout = container.findViewById(R.id.editor_beat_layout);
        deleteLayout = container.findViewById(R.id.editor_delete_layout);
        textReadSubMenuLayout = container.findViewById(R.id.music_text_read_sub_menu_layout);
        scrollView = container.findViewById(R.id.scroll_view);
        timelineEditor = container.findViewById(R.id.music_timeline_editor);
        musicMenuLayout = container.findViewById(R.id.editor_music_menu_layout);
        if (timelineViewModel != null) {
            // The view's track type n maps to audio track n - 1 in resolveClip and selectClip, so
            // rows above the main track hold the audio tracks.
            timelineViewModel.setTrackCount(20);
            timelineViewModel.setSelectListener(this);
            timelineViewModel.setClipChangeListener(this);
            timelineViewModel.setMainTrackIconClickListener(this);
            timelineViewModel.setClipScaleListener(this);
            timelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustBegin() {
                    // Playback is stopped when a clip edge drag starts and again when it ends, so
                    // the engine is not moving the playhead while the clip is being adjusted.
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                }

                @Override
                public void onAdjustTick(long timeMs) {
                    // Ticks and seeks during an adjust are forwarded with fromUser false, which
                    // lets the host tell them apart from finger scrolling, which arrives through
                    // onScrollTo with true.
                    if (scrollListener != null) {
                        scrollListener.onScrollTo(timeMs, false);
                    }
                }

                @Override
                public void onAdjustSeek(long timeMs) {
                    if (scrollListener != null) {
                        scrollListener.onScrollTo(timeMs, false);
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
        // Only the visibility is changed here. setAddButtonsEnabled still toggles the narrator
        // entry's enabled state, but it stays hidden.
        if (!SystemUtils.isNarratorSupported()) {
            narratorLayout.setVisibility(View.GONE);
        }


        // Runs after all findViewById calls, since every listener it sets dereferences one of
        // those fields.
        setClickListeners();
    }


    /**
     * Requires createView to have run, because updateEmptyView and updateAddButtons touch the menu
     * views. It wires the music editor callbacks, sets the empty or not-empty layout, hands the
     * engine and timeline to the editor, and scrolls to the current position.
     */
    public void setEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        ITimeline iTimeline = editorEngine.getTimeline();

        // An anonymous implementation with no overrides, registered only so the editor has a save
        // listener object.
        MusicTimelineEditor.OnSaveTimelineListener listener = new MusicTimelineEditor.OnSaveTimelineListener() {
        };
        if (timelineEditor != null) {
            timelineEditor.setOnSaveTimelineListener(listener);
            timelineEditor.setOnTrackFullListener(new MusicTimelineEditor.OnTrackFullListener() {
            });
            // 音乐轨道item项选择
            timelineEditor.setOnSelectStateChangedListener(new MusicTimelineEditor.OnSelectStateChangedListener() {
                @Override
                public void onSelectStateChanged(boolean given) {
                    Debugger.logDebug(TAG, "onSelectStateChanged,selected " + given);
                    if (given) {
                        checkCopyBtnEnable();
                        checkCutBtnEnable();
                    }
                    if (given) {
                        showAudioMenu(timelineEditor.getCurrentSelectItem());
                    } else {
                        showTrackMenu();
                    }
                    selected = given;
                }
            });
            // 音乐轨道item项调整
            timelineEditor.setOnEffectChangeListener(new MusicTimelineEditor.OnEffectChangeListener() {
                @Override
                public void onItemAdded(IAudioClip given, String index) {
                    if (dataEmpty) {
                        dataEmpty = false;
                        showNotEmptyLayout();
                    }
                    OperationSaveHelper helper = state.getSaveHelper();
                    if (helper != null) {
                        helper.save(context.getResources().getString(R.string.music_adjustment_undo), index);
                    }
                }

                @Override
                public void onItemCopied(IAudioClip given, String index) {
                    Debugger.logDebug(TAG, "onEffectChangeListener,copy index : " + index);
                    OperationSaveHelper helper = state.getSaveHelper();
                    if (helper != null) {
                        helper.save(context.getResources().getString(R.string.music_adjustment_undo), index);
                    }
                    updateAddButtons();
                }

                @Override
                public void onItemDeleted(IAudioClip audioClip, String index) {
                    Debugger.logDebug(TAG, "onEffectChangeListener,delete index : " + index);
                    OperationSaveHelper helper = state.getSaveHelper();
                    if (helper != null) {
                        helper.save(context.getResources().getString(R.string.music_adjustment_undo), index);
                    }
                }

                @Override
                public void onItemCut(IAudioClip audioClip, String index) {
                    Debugger.logDebug(TAG, "onEffectChangeListener,delete index : " + index);
                    OperationSaveHelper helper = state.getSaveHelper();
                    if (helper != null) {
                        helper.save(context.getResources().getString(R.string.editor_music_undo_cut), index);
                    }
                }
            });
        }

        // Decides the empty layout before the editor is given the timeline, so menu visibility
        // matches the audio track count from the start.
        updateEmptyView(iTimeline);

        // Half the screen width, passed as both width arguments to setEngineAndTimeline. For
        // example, a 1080-pixel-wide screen gives 540 for each.
        int width = ScreenUtils.getScreenWidth() / 2;
        updateAddButtons();

        if (timelineEditor != null) {
            timelineEditor.setEngineAndTimeline(editorEngine, iTimeline, width, width);
        }
        updateTimelinePosition(editorEngine.getCurrentPosition());

        if (timelineEditor != null) {
            // The editor stays invisible until its default scroll position has been applied; the
            // callback then reveals it through showTimelineDelayed.
            timelineEditor.setVisibility(View.INVISIBLE);

            timelineEditor.setDefaultScrollPosition(this.editorEngine.getCurrentPosition(), () -> showTimelineDelayed());

            // Every scroll of the music editor seeks the control view and re-evaluates the add
            // buttons through syncControlPosition.
            timelineEditor.setOnScrollListener(position -> syncControlPosition(position));

        }
    }

    /**
     * Posting with a zero delay defers the reveal to a later pass of the current thread's message
     * loop. After making the editor visible, it tells the state's life listener, if any, that the
     * state has settled.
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
     * Seeks only when the parent view is an EditorControlView. The add buttons are refreshed in
     * either case, because the remaining time depends on the new position.
     */
    public void syncControlPosition(long position) {
        if (parentView != null && parentView instanceof EditorControlView) {
            ((EditorControlView) parentView).seekTo(position, 0, false);
        }
        updateAddButtons();
    }

    /**
     * A null timeline counts as empty, the same as zero audio tracks. The empty branch shows only
     * the music library entry among the entries it touches, and leaves import and narrator
     * visibility as they were.
     */
    private void updateEmptyView(ITimeline iTimeline) {
        if (iTimeline != null && iTimeline.getAudioTrackCount() != 0) {
            Debugger.logDebug(TAG, "changeViewIfDataEmpty,not empty");
            showNotEmptyLayout();

            dataEmpty = false;
        } else {
            Debugger.logDebug(TAG, "changeViewIfDataEmpty,empty");
            //没有音频时,只显示添加相关布局
            dataEmpty = true;
            musicLibLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            fadeLayout.setVisibility(View.GONE);
            beatLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            textReadSubMenuLayout.setVisibility(View.GONE);
            cutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only adjusts the editor's top margin from a dimension resource. The editor's layout params
     * must be RelativeLayout params for the cast to succeed.
     */
    private void showNotEmptyLayout() {
        Debugger.logDebug(TAG, "showNotEmptyLayout");
        if (timelineEditor == null) {
            Debugger.logDebug(TAG, "showNotEmptyLayout,editor is null");
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timelineEditor.getLayoutParams();
        params.topMargin = musicMenuLayout.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.editor_sticker_timeline_top_margin_no_add);
        timelineEditor.setLayoutParams(params);
    }


    /**
     * Shows the clip actions and hides the three add entries. Beat is hidden only when the clip's
     * resource type equals "narrator"; a null clip still shows beat. The text-read sub-menu is not
     * touched here.
     */
    private void showAudioMenu(IAudioClip currentSelectItem) {
        volumeLayout.setVisibility(View.VISIBLE);
        fadeLayout.setVisibility(View.VISIBLE);
        copyLayout.setVisibility(View.VISIBLE);

        if (currentSelectItem != null) {
            if (TextUtils.equals("narrator", currentSelectItem.getResourceType())) {
                beatLayout.setVisibility(View.GONE);
            } else {
                beatLayout.setVisibility(View.VISIBLE);
            }
        } else {
            beatLayout.setVisibility(View.VISIBLE);
        }
        deleteLayout.setVisibility(View.VISIBLE);
        cutLayout.setVisibility(View.VISIBLE);
        musicLibLayout.setVisibility(View.GONE);
        importMusicLayout.setVisibility(View.GONE);
        narratorLayout.setVisibility(View.GONE);

    }

    /**
     * The inverse of showAudioMenu for the clip actions. It also hides the text-read sub-menu, but
     * does not make the narrator entry visible again.
     */
    private void showTrackMenu() {
        copyLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        fadeLayout.setVisibility(View.GONE);
        beatLayout.setVisibility(View.GONE);
        cutLayout.setVisibility(View.GONE);
        textReadSubMenuLayout.setVisibility(View.GONE);
        musicLibLayout.setVisibility(View.VISIBLE);
        importMusicLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cut is enabled only when the playhead is at least 100000 timeline units from both clip ends.
     * For example, with in 0 and out 500000, position 50000 disables it and position 200000
     * enables it. Any early return leaves the previous enabled state as it was.
     */
    private void checkCutBtnEnable() {
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            Debugger.logDebug(TAG, "checkCutBtnEnable,engine null");
            return;
        }
        if (timelineEditor == null || timelineEditor.getCurrentSelectItem() == null) {
            Debugger.logDebug(TAG, "checkCutBtnEnable,editor null or item null");
            return;
        }
        IAudioClip iAudioClip = timelineEditor.getCurrentSelectItem();
        if (iAudioClip == null) {
            Debugger.logDebug(TAG, "checkCutBtnEnable,data null");
            return;
        }
        long inPoint = iAudioClip.getInPoint();
        long outPoint = iAudioClip.getOutPoint();
        long currentPosition = editorEngine.getCurrentPosition();
        // Both distances are checked with >=, so a playhead exactly 100000 from an edge still
        // allows the cut.
        boolean isEnable = (currentPosition - inPoint >= 100000) && (outPoint - currentPosition >= 100000);
        if (cutLayout != null && cutIcon != null && cutText != null) {
            cutLayout.setEnabled(isEnable);
            cutIcon.setEnabled(isEnable);
            cutText.setEnabled(isEnable);
        }
    }

    /**
     * Passes the selected clip's out point and the timeline duration to the two-argument overload.
     * Copy therefore depends on the room left after the clip's end.
     */
    private void checkCopyBtnEnable() {
        Debugger.logDebug(TAG, "checkCopyBtnEnable");
        if (editorEngine == null || editorEngine.getTimeline() == null) {
            Debugger.logDebug(TAG, "checkCopyBtnEnable,engine null");
            return;
        }
        if (timelineEditor == null || timelineEditor.getCurrentSelectItem() == null) {
            Debugger.logDebug(TAG, "checkCopyBtnEnable,editor null or item null");
            return;
        }
        IAudioClip iAudioClip = timelineEditor.getCurrentSelectItem();
        if (iAudioClip == null) {
            Debugger.logDebug(TAG, "checkCopyBtnEnable,data null");
            return;
        }
        checkCopyBtnEnable(iAudioClip.getOutPoint(), editorEngine.getTimeline().getDuration());
    }

    /**
     * Does nothing when there is no editor or no current selection. The operation codes used in
     * this class are 0 volume, 1 cut, 2 delete, 3 beat, 4 copy, 5 clip change, 6 track move and 8
     * text read.
     */
    private void reportMusicOperation(String operType) {
        if (timelineEditor == null) {
            return;
        }
        IAudioClip audioClip = timelineEditor.getCurrentSelectItem();
        if (audioClip == null) {
            return;
        }
        reportStatistic(String.valueOf(audioClip.getMusicId()), operType);
    }

    /**
     * Builds one "music_track" event carrying the music id and the operation code, then dispatches
     * it through the state context's music statistics.
     */
    private void reportStatistic(String musicId, String operType) {
        MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
        StatisticsEvent event = musicStatistics.createEvent("music_track");
        event.putParam("music_id", musicId);
        event.putParam("oper_type", operType);
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Called after undo or redo. With no audio tracks left it falls back to the track menu if a
     * clip was selected; otherwise it repositions the editor if the screen had been in the empty
     * layout. It then hands the timeline to the editor, so timelineEditor must not be null here.
     */
    public void updateItemUndo(ITimeline iTimeline, String description) {
        Debugger.logDebug(TAG, "updateItemUndo,");
        if (iTimeline == null) {
            Debugger.logDebug(TAG, "updateItemUndo, iTimeline null");
            return;
        }

        if (iTimeline.getAudioTrackCount() == 0) {
            Debugger.logDebug(TAG, "changeViewIfDataEmpty,empty");
            if (selected) {
                showTrackMenu();
                selected = false;
            }
        } else {
            if (dataEmpty) {
                showNotEmptyLayout();
                dataEmpty = false;
            }
        }
        timelineEditor.updateItemUndo(iTimeline, description);
    }

    /**
     * The remaining time is the duration minus the position. For example, duration 5000000 and
     * position 4950000 leave 50000, which is below 100000, so adding is disabled; a position of
     * 4900000 leaves exactly 100000 and keeps adding enabled.
     */
    public void updateAddButtons() {
        if (editorEngine == null) {
            return;
        }
        long timelineSpareTime = editorEngine.getTimeline().getDuration() - editorEngine.getCurrentPosition();
        final long minTextReadDuration = 100000;
        //当前位置剩余时间小于100ms，禁用添加音轨
        if (timelineSpareTime < minTextReadDuration) {
            setAddButtonsEnabled(false);
        } else {
            setAddButtonsEnabled(true);
        }
    }

    /**
     * Each entry's layout, icon and text are toggled together, and only when all three views of
     * that entry were found.
     */
    public void setAddButtonsEnabled(boolean enabled) {
        if (musicLibLayout != null && musicLibIcon != null && musicLibText != null) {
            musicLibLayout.setEnabled(enabled);
            musicLibIcon.setEnabled(enabled);
            musicLibText.setEnabled(enabled);
        }
        if (narratorLayout != null && narratorIcon != null && narratorText != null) {
            narratorLayout.setEnabled(enabled);
            narratorIcon.setEnabled(enabled);
            narratorText.setEnabled(enabled);
        }
        if (importMusicLayout != null && importMusicIcon != null && importMusicText != null) {
            importMusicLayout.setEnabled(enabled);
            importMusicIcon.setEnabled(enabled);
            importMusicText.setEnabled(enabled);
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_music_track_menu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }


    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_music_track_submenu_layout;
    }


    /**
     * Stores the single receiver of menu actions, replacing any earlier one.
     */
    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener2 = listener;
    }


    public MusicTimelineEditor getTimelineEditor() {
        return timelineEditor;
    }

    /**
     * Uses the state's engine rather than the field, and adds nothing unless the editor, that
     * engine and its timeline all exist. The clip is then added with the editor's true flag.
     */
    public void addAudioClip(IAudioClip audioClip) {
        if (timelineEditor == null) {
            Debugger.logDebug(TAG, "updateAddMusicBtn,editor is null");
            return;
        }
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addTrackItem, editorEngine is null");
            return;
        }
        if (editorEngine.getTimeline() == null) {
            Debugger.logError(TAG, "addTrackItem, timeline is null");
            return;
        }
        timelineEditor.addItem(audioClip, true);
    }

    /**
     * Reads the first video track; iTimeline itself must not be null. The base-class
     * resetVideoTrackMuted call returns the mute flag, which then styles the main-track label and
     * icon in the view model with resources loaded by initResources.
     */
    @Override
    public void refreshMuteButton(ITimeline iTimeline) {
        if (timelineEditor == null) {
            Debugger.logDebug(TAG, "resetMuteByTimeline,editor is null");
            return;
        }
        IVideoTrack videoTrack = iTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        initResources();
        final boolean isMute = resetVideoTrackMuted(videoTrack);
        if (timelineViewModel != null) {
            timelineViewModel.setTrackStyle(originalMusicText, selectedTextColors, textColors, volumeIcon, muteIcon, isMute);
        }
    }

    /**
     * The first argument is compared against duration; the no-argument overload passes the clip's
     * out point in it. For example, duration 10000000 and out point 9950000 leave 50000, so copy
     * is disabled.
     */
    public void checkCopyBtnEnable(long trackSartTime, long duration) {
        final long minTextReadDuration = 100000;
        Debugger.logDebug(TAG, "doCheckCopyBtnEnable,data start:" + trackSartTime + ",end:" + duration);
        if (duration - trackSartTime < minTextReadDuration) {
            updateCopyBtnStatus(false);
        } else {
            updateCopyBtnStatus(true);
        }
    }

    /**
     * Layout, icon and text are enabled together, and only when all three views exist.
     */
    public void updateCopyBtnStatus(boolean enable) {
        Debugger.logDebug(TAG, "updateCopyBtnStatus,enabled:" + enable);
        if (copyLayout != null && copyIcon != null && copyText != null) {
            copyLayout.setEnabled(enable);
            copyIcon.setEnabled(enable);
            copyText.setEnabled(enable);
        }
    }

    /**
     * Tracks can expand only while an EditorActivity shows the fade layout; any other context
     * returns false.
     */
    @Override
    public boolean canExpandTrack() {
        if (context instanceof EditorActivity) {
            return ((EditorActivity) context).isFadeLayoutShowing();
        }
        return false;
    }

    /**
     * After the base margins change, the fade layout is shown again if it was open, so it stays in
     * place on screen.
     */
    @Override
    public void updateBottomMargins(boolean applyBottomMargin) {
        super.updateBottomMargins(applyBottomMargin);
        if (context instanceof EditorActivity && ((EditorActivity) context).isFadeLayoutShowing()) {
            ((EditorActivity) context).showFadeLayout(true);
        }
    }

    /**
     * A pending fade edit is committed before the fade layout is hidden. commitFade calls the icon
     * listener when a fade changed, so that listener must be set by then.
     */
    @Override
    public void destroyView() {
        super.destroyView();
        commitFade();
        setActivityMenuState(false);
    }

    /**
     * The editor is repointed first, and then the mute styling is recomputed from the new
     * timeline's first video track.
     */
    @Override
    public void onTimelineChanged(ITimeline iTimeline) {
        if (timelineEditor != null) {
            timelineEditor.setTimeline(iTimeline);
        }
        refreshMuteButton(iTimeline);
    }

    /**
     * Each entry forwards to iconClickListener2. Copy, cut, beat and delete first operate on the
     * editor's current selection, and several handlers also report a statistics code.
     */
    private void setClickListeners() {
        musicLibLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null) {
                    iconClickListener2.onMenuClick("music_lib");
                }
            }
        });

        volumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null && timelineEditor != null) {
                    IAudioClip audioClip = timelineEditor.getCurrentSelectItem();
                    iconClickListener2.onVolumeClick(audioClip);
                    reportMusicOperation("0");
                }
            }
        });

        fadeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null) {
                    // The fades are snapshotted when the fade panel opens, so cancelFade can
                    // restore exactly these values. The panel opens only while a listener is set.
                    if (currentAudioClip != null) {
                        savedFadeInDuration = currentAudioClip.getFadeInDuration();
                        savedFadeOutDuration = currentAudioClip.getFadeOutDuration();
                    }
                    if (context instanceof EditorActivity) {
                        ((EditorActivity) context).showFadeLayout(true);
                    }
                }
            }
        });

        cutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null && timelineEditor != null) {
                    // The cut is done in the editor first, and its returned clip is then passed to
                    // the host.
                    IAudioClip audioClip = timelineEditor.cutItem(true);
                    iconClickListener2.onCutClick(audioClip);
                    reportMusicOperation("1");
                }
            }
        });

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null && timelineEditor != null) {
                    IAudioClip audioClip = timelineEditor.copyItem(null, true);
                    iconClickListener2.onCopyClick(audioClip);
                    reportMusicOperation("4");
                }
            }
        });

        beatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timelineEditor == null) {
                    Debugger.logDebug(TAG, "onClick,editor is null");
                    return;
                }
                IAudioClip audioClip = timelineEditor.getCurrentSelectItem();
                if (audioClip == null) {
                    Debugger.logError(TAG, "mBeat.setOnClickListener: audioClip is null");
                    return;
                }
                //半个小时不能做beat
                if (audioClip.getFileDuration() <= 1800000000L) {
                    if (iconClickListener2 != null) {
                        iconClickListener2.onBeatClick(audioClip);
                        reportMusicOperation("3");
                    }
                } else {
                    ScreenUtils.showToast(context, R.string.music_too_long);
                }
            }
        });

        textReadSubMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAudioClip audioClip = timelineEditor.getCurrentSelectItem();
                if (audioClip == null) {
                    Debugger.logError(TAG, "mBeat.setOnClickListener: audioClip is null");
                    return;
                }
                // The text-read statistic is reported before the listener check, so it is sent
                // even when no listener is set.
                reportStatistic(String.valueOf(audioClip.getMusicId()), "8");
                if (iconClickListener2 != null) {
                    iconClickListener2.onTextReadClick(audioClip);
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without an engine on the state. The caption dialog appears only
                // when the clip has a positive text-read id, a caption with that id exists and the
                // state is the music track state; otherwise the clip is deleted at once.
                EditorEngine editorEngine = state.getEditorEngine();
                if (editorEngine == null) {
                    Debugger.logError(TAG, "addTrackItem, editorEngine is null");
                    return;
                }
                if (currentAudioClip != null
                        && currentAudioClip.getTextReadId() > 0 && null != findCaptionByTextReadId(currentAudioClip.getTextReadId()) && state instanceof EditorMusicTrackState) {
                    showDeleteCaptionDialog();
                } else {
                    deleteSelectedClip(true);
                }
            }
        });
        narratorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null) {
                    iconClickListener2.onMenuClick("sound_effect");
                }
            }
        });

        importMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener2 != null) {
                    iconClickListener2.onMenuClick("import_local");
                }
            }
        });
    }


    /**
     * Searches the captions inside caption templates first, then the free caption list, and
     * returns the first caption whose text-read id matches. An id of 0 never matches because it
     * returns null early.
     */
    private BaseCaption findCaptionByTextReadId(long textReadId) {
        if (editorEngine == null) {
            Debugger.logError(TAG, "deleteCaption mEditorEngine == null");
            return null;
        }
        final ITimeline timeLine = editorEngine.getTimeline();
        if (timeLine == null) {
            Debugger.logError(TAG, "deleteCaption timeline == null");
            return null;
        }
        if (textReadId == 0) {
            Debugger.logDebug(TAG, "processCaption textReadId :" + textReadId);
            return null;
        }
        List<BaseCaptionTemplate> captionTemplate = timeLine.getCaptionTemplateList();
        for (BaseCaptionTemplate baseCaptionTemplate : captionTemplate) {
            if (!baseCaptionTemplate.getCaptionList().isEmpty()) {
                for (BaseCaption baseCaption : baseCaptionTemplate.getCaptionList()) {
                    if (textReadId == baseCaption.getTextReadId()) {
                        return baseCaption;
                    }
                }
            }
        }
        List<BaseCaption> captionList = timeLine.getCaptionList();
        for (BaseCaption baseCaption : captionList) {
            if (textReadId == baseCaption.getTextReadId()) {
                return baseCaption;
            }
        }
        return null;
    }

    /**
     * With isDeleteAll, a match inside a template removes the whole template and a free match
     * removes just that caption. Without it, the caption stays but its sound path, text-read id
     * and tone are cleared. The break only leaves the inner loop, so every template holding a
     * match is handled, while at most one free caption is handled.
     */
    private void removeCaptionByTextReadId(long textReadId, boolean isDeleteAll) {
        if (editorEngine == null) {
            Debugger.logError(TAG, "deleteCaption mEditorEngine == null");
            return;
        }
        final ITimeline timeLine = editorEngine.getTimeline();
        if (timeLine == null) {
            Debugger.logError(TAG, "deleteCaption timeline == null");
            return;
        }
        if (textReadId == 0) {
            Debugger.logDebug(TAG, "processCaption textReadId :" + textReadId);
            return;
        }
        List<BaseCaptionTemplate> captionTemplate = timeLine.getCaptionTemplateList();
        for (BaseCaptionTemplate baseCaptionTemplate : captionTemplate) {
            if (!baseCaptionTemplate.getCaptionList().isEmpty()) {
                for (BaseCaption baseCaption : baseCaptionTemplate.getCaptionList()) {
                    if (textReadId == baseCaption.getTextReadId()) {
                        if (isDeleteAll) {
                            timeLine.removeCaptionTemplate(baseCaptionTemplate);
                        } else {
                            baseCaption.setSoundEffectPath(null);
                            baseCaption.setTextReadId(0);
                            baseCaption.setToneId(null);
                        }
                        break;
                    }
                }
            }
        }
        List<BaseCaption> captionList = timeLine.getCaptionList();
        for (BaseCaption baseCaption : captionList) {
            if (textReadId == baseCaption.getTextReadId()) {
                if (isDeleteAll) {
                    timeLine.removeCaption(baseCaption);
                } else {
                    baseCaption.setSoundEffectPath(null);
                    baseCaption.setTextReadId(0);
                    baseCaption.setToneId(null);
                }
                break;
            }
        }
    }

    /**
     * Everything depends on the listener being set: with none, nothing is reported or deleted. The
     * report runs before the editor deletes its current item, and the host is notified last.
     */
    public void deleteSelectedClip(boolean isUpdateUI) {
        if (iconClickListener2 != null) {
            reportMusicOperation("2");
            if (timelineEditor != null) {
                timelineEditor.deleteItem(null, isUpdateUI);
            }
            iconClickListener2.onDeleteConfirmed();
        }
    }

    /**
     * Refreshes the add buttons, clears the editor's seeking flag, and then scrolls the view model
     * to the position converted to scaled pixels by the shared ZoomUtil instance.
     */
    public void updateTimelinePosition(long position) {
        Debugger.logDebug(TAG, "updateTimelinePosition,position:" + position);
        updateAddButtons();
        if (timelineEditor != null) {
            timelineEditor.setIsSeekingTimeline(false);
            if (timelineViewModel != null) {
                int scrollPixel = (int) ZoomUtil.getInstance().timeToScaledPixels(position);
                timelineViewModel.scrollToPosition(scrollPixel);
            }
        }
    }

    /**
     * Besides the base handling, the manual music button opens the music library through the same
     * menu id as the library entry.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_manual_music) {
            if (iconClickListener2 != null) {
                iconClickListener2.onMenuClick("music_lib");
            }
        }
    }

    /**
     * Links a narrator audio clip to its captions through a string "category_id" attachment. Only
     * captions of type 4 or 5 whose own attachment equals that string are collected. Missing data
     * returns null, while a valid clip with no matching captions returns an empty list.
     */
    private List<BaseCaption> findNarratorCaptions(IAudioClip audioClip) {
        if (audioClip == null) {
            return null;
        }
        Object categoryIdObject = audioClip.getAttachment("category_id");
        if (categoryIdObject == null) {
            return null;
        }
        String audioIndex = null;
        if (categoryIdObject instanceof String) {
            audioIndex = (String) categoryIdObject;
        }
        if (TextUtils.isEmpty(audioIndex)) {
            return null;
        }

        if (editorEngine == null) {
            Debugger.logError(TAG, "getNarratorCaption: engine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getNarratorCaption: current timeline is null");
            return null;
        }
        List<BaseCaption> baseCaptions = timeline.getCaptionList();
        if (null == baseCaptions || baseCaptions.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> captionList = new ArrayList<>();
        for (BaseCaption baseCaption : baseCaptions) {
            if (baseCaption.getCaptionType() == 4
                    || baseCaption.getCaptionType() == 5) {
                Object value = baseCaption.getAttachment("category_id");
                if (value != null && value instanceof String && audioIndex.equals(String.valueOf(value))) {
                    captionList.add(baseCaption);
                }
            }

        }
        return captionList;
    }

    @Override
    public void onClipChanged(ClipViewWrapper clipViewWrapper, int operator, int currentClipType, ClipModel clipModel, long offset, boolean isTrimIn) {
        // Main-track edits go to the preview state. For layer index 2 the time is the clip's trim
        // out minus the offset for a trim-in, or plus the offset otherwise; for example, trim out
        // 3000000 with offset 200000 and a trim-in gives 2800000. Other layers use trimIn or
        // trimOut, and out-of-range key frames are removed once the change is done.
        if (clipModel != null && clipModel.isVideoClip()) {
            EditorPreviewState previewState = state.getPreviewState();
            if (previewState != null) {
                long startTime = isTrimIn ? clipModel.getTrimIn() : clipModel.getTrimOut();
                previewState.onMainTrackClipChange(currentClipType, isTrimIn,
                        clipModel.getLayerIndex() == 2 ? (isTrimIn ? clipModel.getClip().getTrimOut() - offset
                                : clipModel.getClip().getTrimOut() + offset) : startTime, new EditorPreviewState.MainTrackClipChangeListener() {
                            @Override
                            public void onChanged() {
                                if (clipModel.getClip() instanceof IVideoClip) {
                                    removeOutOfRangeKeyFrames((IVideoClip) clipModel.getClip());
                                }
                            }
                        });
            }
            return;
        }
        // Clips that are neither video nor audio stop here. A null model or a null clip falls
        // through, so the undo record and the report below still happen.
        if (clipModel != null && clipModel.getClip() != null && !(clipModel.getClip() instanceof IAudioClip)) {
            return;
        }
        checkCopyBtnEnable();
        checkCutBtnEnable();

        // For an audio clip, the narrator captions are rebuilt: the old ones with the same
        // category id are removed from the engine, then new ones are added from the clip's caption
        // list over its current duration.
        ITimeline iTimeline = editorEngine.getTimeline();
        if (iTimeline != null && clipModel != null) {
            IAudioClip audioClip = (IAudioClip) clipModel.getClip();
            if (audioClip != null) {
                List<BaseCaption> captionList = findNarratorCaptions(audioClip);
                if (captionList != null && !captionList.isEmpty()) {
                    for (BaseCaption baseCaption : captionList) {
                        editorEngine.removeCaption(baseCaption);
                    }
                }
                iTimeline.addNarratorCaption(audioClip.getNarratorCaptionList(), audioClip, audioClip.getDuration(), false, true);
            }
        }
        state.recordOperation(context.getResources().getString(R.string.music_adjustment_undo));
        reportMusicOperation("5");
    }

    /**
     * Returns false for every clip.
     */
    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {
        return false;
    }


    /**
     * Moves an audio clip between track rows, where row n is audio track n - 1. The clip is
     * removed from the source track, it is rebuilt on the target track at incrementTime with its
     * properties and narrator captions, and the model is updated to point at it. An undo step is
     * recorded and trailing empty tracks are trimmed. Any missing clip, source track or new clip
     * returns null.
     */
    @Override
    public ClipModel resolveClip(ClipViewWrapper wrapper, int sourceTrackType,
                                 int targetTrackType, int sourceIndex, int targetTrackIndex,
                                 long incrementTime, ClipModel clipModel) {
        if (clipModel == null) {
            return null;
        }
        if (!(clipModel.getClip() instanceof IAudioClip)) {
            return null;
        }
        IAudioClip oldTrackClip = (IAudioClip) clipModel.getClip();
        if (oldTrackClip == null) {
            return null;
        }
        // The fades are read from the old clip up front and applied to the rebuilt clip after it
        // is added.
        long fadeInDuration = oldTrackClip.getFadeInDuration();
        long fadeOutDuration = oldTrackClip.getFadeOutDuration();

        // remove old clip
        IAudioTrack oldTrack = editorEngine.getTimeline().getAudioTrack(sourceTrackType - 1);
        if (oldTrack == null) {
            return null;
        }
        // A failed removal is only logged, and the method continues to add the new clip.
        boolean removed = oldTrack.removeClip(sourceIndex, true);
        if (!removed) {
            Debugger.logError(TAG, "onClipIndexChanged: remove old clip failed!   " +
                    "TrackIndex:" + sourceTrackType + "  clipIndex: " + sourceIndex);
        }
        // add audio track to reach enough number
        for (int i = 0; i < targetTrackType - sourceTrackType; i++) {
            IAudioTrack track = editorEngine.getTimeline().getAudioTrack(sourceTrackType + i - 1);
            if (track == null) {
                editorEngine.getTimeline().appendAudioTrack();
            }
        }
        // add new clip
        ITimeline iTimeline = editorEngine.getTimeline();
        IAudioTrack newTrack = iTimeline.getAudioTrack(targetTrackType - 1);
        if (newTrack == null) {
            newTrack = editorEngine.getTimeline().appendAudioTrack();
        }
        // The trim range is copied and the offset is set to incrementTime, so the clip lands where
        // it was dropped. The other setters receive, in order, the old clip's file path, resource
        // type, music id and file system path.
        AudioClipParams params = new AudioClipParams(oldTrackClip.getTrimIn(), oldTrackClip.getTrimOut());
        params.setFilePath(oldTrackClip.getFilePath())
                .setFileName(oldTrackClip.getResourceType())
                .setChannelCount(oldTrackClip.getMusicId())
                .setLabel(oldTrackClip.getFileSystemPath())
                .setOffset(incrementTime);
        IAudioClip newTrackClip = newTrack.addAudioClip(params);
        if (newTrackClip == null) {
            return null;
        }
        newTrackClip.setFadeInDuration(fadeInDuration);
        newTrackClip.setFadeOutDuration(fadeOutDuration);
        newTrackClip.setTrackIndex(targetTrackType - 1);
        newTrackClip.setMuted(oldTrackClip.isMuted());
        newTrackClip.setVolumeGain(oldTrackClip.getVolumeGain().getLeftGain(), oldTrackClip.getVolumeGain().getRightGain());
        newTrackClip.setDisplayName(oldTrackClip.getDisplayName());
        newTrackClip.copyBeatArray(oldTrackClip);
        newTrackClip.setBeatArray(oldTrackClip.getCurUsedBeatType(), oldTrackClip.getCurUsedBeatArray());
        newTrackClip.copyManualBeatArray(oldTrackClip);
        newTrackClip.setMusicEdited();
        newTrackClip.copyAttachment(oldTrackClip);
        newTrackClip.setToneId(oldTrackClip.getToneId());
        newTrackClip.setTextReadId(oldTrackClip.getTextReadId());
        // Clips carrying a category id are treated as narrator audio: their captions are
        // re-attached to the new clip and the model gets layer index 8. Other clips get layer
        // index 3.
        if (oldTrackClip.getAttachment("category_id") != null) {
            List<BaseCaption> captionList = findNarratorCaptions(oldTrackClip);
            if (captionList != null && !captionList.isEmpty()) {
                for (BaseCaption baseCaption : captionList) {
                    editorEngine.removeCaption(baseCaption);
                }
            }
            editorEngine.getTimeline().addNarratorCaption(oldTrackClip.getNarratorCaptionList(), newTrackClip, newTrackClip.getDuration(), false, true);
            clipModel.setLayerIndex(8);
        } else {
            clipModel.setLayerIndex(3);
        }
        clipModel.setClipType(targetTrackType);
        clipModel.setClip(newTrackClip);
        // The model's track index is taken from the new clip's index within its track, which may
        // differ from sourceIndex.
        clipModel.setTrackIndex(newTrackClip.getClipIndex());
        state.recordOperation(context.getResources().getString(R.string.music_adjustment_undo));
        reportStatistic(String.valueOf(newTrackClip.getMusicId()), "6");
        // remove trailing empty audio tracks
        for (int audioTrackIndex = editorEngine.getTimeline().getAudioTrackCount() - 1; audioTrackIndex >= 0; audioTrackIndex--) {
            IAudioTrack audioTrack = editorEngine.getTimeline().getAudioTrack(audioTrackIndex);
            if (audioTrack != null) {
                if (audioTrack.getClipCount() != 0) {
                    break;
                } else {
                    editorEngine.getTimeline().removeAudioTrack(audioTrackIndex);
                }
            }
        }
        return clipModel;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void onScaleChanged(float scale) {

    }

    @Override
    public void onSelect(ClipViewWrapper clipViewWrapper, boolean isSelect, ClipModel clipModel) {
        Debugger.logDebug(TAG, "onSelectStateChanged,selected " + isSelect);

        // Ignores a model whose clip is neither video nor audio. A null model or a null clip
        // continues, so deselection still reaches the code below.
        if (clipModel != null && !clipModel.isVideoClip() && (clipModel.getClip() != null && !(clipModel.getClip() instanceof IAudioClip))) {
            return;
        }

        // Highlights the given clip's row and in point; the else branch clears the highlight with
        // -1 row and -1 in point.
        if ((clipViewWrapper != null && clipModel != null) || isSelect) {
            if (clipModel != null) {
                timelineViewModel.updateSelection(clipModel.getClipType(), clipModel.getInPoint(), isSelect);
            }
        } else {
            timelineViewModel.updateSelection(-1, -1, false);
        }

        // Selecting or deselecting a main-track clip closes any audio editing: it hides the fade
        // layout, shows the track menu and clears the audio selection. It returns before the audio
        // handling below.
        if (clipModel != null && clipModel.isVideoClip()) {
            setActivityMenuState(false);
            showTrackMenu();
            selected = false;
            currentAudioClip = null;
            timelineEditor.clearSelectItem();
            if (isSelect) {
                if (clipModel != null) {
                    selectedClipModel = clipModel;
                    // force to move current position into effective duration
                    if (clipModel.getInPoint() > state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(clipModel.getInPoint() + 10000, 0);
                    } else if (clipModel.getInPoint() + clipModel.getEffectiveDuration()
                            < state.getEditorEngine().getCurrentPosition()) {
                        state.getEditorEngine().seekTo(clipModel.getInPoint()
                                + clipModel.getEffectiveDuration() - 10000, 0);
                    }
                }

            } else {
                selectedClipModel = null;
            }
            return;
        }

        // From here on, the selection is on an audio row or is being cleared.
        selectedClipModel = null;
        if (isSelect) {
            checkCopyBtnEnable();
            checkCutBtnEnable();
        }
        // Menus change only when the selection state flips. On selecting a clip, its fades are
        // snapshotted so a later cancel can restore them.
        if (selected != isSelect) {
            if (isSelect) {
                if (clipModel != null) {
                    IAudioClip audioClip = (IAudioClip) clipModel.getClip();
                    if (audioClip != null) {
                        savedFadeInDuration = audioClip.getFadeInDuration();
                        savedFadeOutDuration = audioClip.getFadeOutDuration();
                        showAudioMenu(audioClip);
                    }
                } else {
                    showAudioMenu((IAudioClip) null);
                }
            } else {
                showTrackMenu();
            }
            selected = isSelect;
        }
        // currentAudioClip is reset and set again only for a real selection. Deselecting commits
        // any fade change and hides the fade layout.
        currentAudioClip = null;
        if (isSelect) {
            if (clipModel != null) {
                IAudioClip audioClip = (IAudioClip) clipModel.getClip();
                timelineEditor.selectItem(audioClip, false);
                currentAudioClip = audioClip;
                updateSelectedClip(audioClip);
            }
        } else {
            timelineEditor.clearSelectItem();
            commitFade();
            setActivityMenuState(false);
        }
        // When the menu container is hidden, the main track must stay selectable and the timeline
        // scrollable.
        if (container.getVisibility() == View.GONE) {
            timelineViewModel.setMainTrackSelectable(true);
            timelineViewModel.setHorizontalScrollEnabled(true);
        }
    }

    /**
     * Pushes the clip's fades, or null, into the activity's seek bars. While the fade layout
     * shows, the main track stays selectable and the timeline scrollable.
     */
    public void updateSelectedClip(IAudioClip audioClip) {
        if (context instanceof EditorActivity) {
            EditorActivity editorActivity = (EditorActivity) context;
            editorActivity.updateFadeSeekBars(audioClip);
            if (editorActivity.isFadeLayoutShowing()) {
                timelineViewModel.setMainTrackSelectable(true);
                timelineViewModel.setHorizontalScrollEnabled(true);
            }
        }
    }


    @Override
    public void onDeselect(ClipViewWrapper clipViewWrapper, ClipModel clipModel) {

    }

    /**
     * The parameter shadows the selected field and is passed directly to showFadeLayout.
     */
    private void setActivityMenuState(boolean selected) {
        if (context instanceof EditorActivity) {
            EditorActivity editorActivity = (EditorActivity) context;
            editorActivity.showFadeLayout(selected);
        }
    }

    /**
     * On resume, the fade layout state is reapplied once the main looper goes idle. The handler
     * returns false, so it runs only once. The cast assumes the context is an EditorActivity.
     */
    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        if (isActivityResume) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EditorActivity editorActivity = (EditorActivity) context;
                    setActivityMenuState(editorActivity.isFadeLayoutShowing());
                    return false;
                }
            });
        }
    }

    public IAudioClip getCurrentAudioClip() {
        return currentAudioClip;
    }

    @Override
    public void onClipIconClick(IVideoClip iVideoClip) {

    }

    /**
     * While the engine is playing, -1 is passed instead of the current position.
     */
    public void updateVideoClips(SparseArray<ArrayList<ClipModel>> clips) {
        Debugger.logDebug(TAG, "addVideoView clips: " + clips.size());
        if (timelineViewModel != null) {
            long currentPosition = editorEngine.getCurrentPosition();
            if (editorEngine.isPlaying()) {
                currentPosition = -1;
            }
            timelineViewModel.setClipData(clips, editorEngine.getTimeline(), currentPosition);
        }
    }

    /**
     * Refreshes the fade seek bars and main-track flags for the current clip before changing the
     * container's visibility.
     */
    public void setViewHidden(boolean hidden) {
        updateSelectedClip(getCurrentAudioClip());
        container.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing without a current clip. The change flag compares against the snapshot, so
     * moving the sliders back to their saved values counts as unchanged. The fades are applied to
     * the clip right away, and the selected clip view is redrawn when it exists.
     */
    public void updateFadeDuration(long fadeInDuration, long fadeOutDuration) {
        if (currentAudioClip == null) {
            return;
        }
        if (fadeInDuration == savedFadeInDuration && fadeOutDuration == savedFadeOutDuration) {
            fadeChanged = false;
        } else {
            fadeChanged = true;
        }
        currentAudioClip.setFadeInDuration(fadeInDuration);
        currentAudioClip.setFadeOutDuration(fadeOutDuration);
        if (timelineViewModel == null) {
            return;
        }
        ClipViewWrapper clipViewWrapper = timelineViewModel.getSelectedWrapper();
        if (clipViewWrapper == null) {
            Debugger.logError(TAG, "updateFadeDuration mClipViewWrapper is null");
            return;
        }
        Debugger.logDebug(TAG, "updateFadeDuration fadeIn = " + fadeInDuration + ", fadeOut = " + fadeOutDuration);
        clipViewWrapper.invalidateClip();
    }

    /**
     * The flag is reset explicitly because updateFadeDuration returns early and leaves it
     * untouched when there is no current clip.
     */
    public void cancelFade() {
        Debugger.logDebug(TAG, "cancelFade mFadeInDuration = " + savedFadeInDuration + ", mFadeOutDuration = " + savedFadeOutDuration);
        updateFadeDuration(savedFadeInDuration, savedFadeOutDuration);
        fadeChanged = false;
    }

    /**
     * Notifies the host at most once per edit session, because the flag is cleared after each
     * call.
     */
    public void commitFade() {
        if (fadeChanged) {
            iconClickListener2.onFadeClick(currentAudioClip);
        }
        fadeChanged = false;
    }

    /**
     * A selected main-track clip is re-highlighted on row 0 at its in point; otherwise the current
     * audio clip is selected again, or the selection is cleared when there is none.
     */
    public void refreshSelection() {
        if (selectedClipModel != null) {
            timelineViewModel.updateSelection(0, selectedClipModel.getInPoint(), true);
        } else {
            selectClip(currentAudioClip, currentAudioClip != null);
        }
    }

    /**
     * The row is the track index plus 1, the inverse of resolveClip's minus 1. currentAudioClip
     * becomes the engine track's clip with the same in point, or null when none matches. The
     * editor is then given that resolved clip even when the view model is missing.
     */
    public void selectClip(IAudioClip item, boolean selected) {
        if (timelineViewModel != null) {
            int track = -1;
            long inPoint = -1;
            currentAudioClip = null;
            if (item != null) {
                track = item.getTrackIndex() + 1;
                inPoint = item.getInPoint();
                IAudioTrack audioTrack = editorEngine.getTimeline().getAudioTrack(item.getTrackIndex());
                if (audioTrack != null) {
                    List<IAudioClip> audioClips = audioTrack.getClipList();
                    if (audioClips != null) {
                        for (IAudioClip clip : audioClips) {
                            if (clip.getInPoint() == item.getInPoint()) {
                                currentAudioClip = clip;
                                break;
                            }
                        }
                    }
                }
            }
            timelineViewModel.updateSelection(track, inPoint, selected);

            if (selected) {
                checkCopyBtnEnable();
                checkCutBtnEnable();
            }
            if (this.selected != selected) {
                if (selected) {
                    showAudioMenu(item);
                } else {
                    showTrackMenu();
                }
                this.selected = selected;
            }
        }
        if (timelineEditor != null) {
            timelineEditor.selectItem(currentAudioClip, false);
        }
    }

    /**
     * Playback is stopped when a pinch zoom starts, using the state's engine.
     */
    @Override
    public void onScaleStart() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScrollEnd() {

    }

    /**
     * The first argument is converted with pixelsToScaledTime before forwarding, and only for user
     * scrolls. The cut button is rechecked on every scroll, because it depends on the playhead
     * position.
     */
    @Override
    public void onScrollTo(long timeMs, boolean fromUser, boolean scrollFromUser) {
        if (scrollListener != null && fromUser) {
            scrollListener.onScrollTo(ZoomUtil.getInstance().pixelsToScaledTime(timeMs), true);
        }
        checkCutBtnEnable();
    }

    /**
     * Stops playback as soon as a scroll begins, so the playhead follows the finger.
     */
    @Override
    public void onScrollStart() {
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }

    }

    /**
     * The host listener receives both adjust-driven and user-driven scroll positions.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * A transition is refused with a toast when either adjacent main-track clip is shorter than
     * 100000 units. If the engine, timeline or track is missing, the check is skipped and the
     * state still handles the click.
     */
    @Override
    public void onTrackIconClick(int leftClipIndex, int rightClipIndex) {
        if (editorEngine != null) {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                IVideoTrack track = timeline.getVideoTrack(0);
                if (track != null) {
                    IClip clip1 = track.getClip(leftClipIndex);
                    IClip clip2 = track.getClip(rightClipIndex);
                    if (clip1 != null && clip1.getDuration() < 100000L
                            || clip2 != null && clip2.getDuration() < 100000L) {
                        ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);
                        return;
                    }
                }
            }
        }
        if (state != null) {
            state.onTransitionClick(leftClipIndex);
        }
    }

    @Override
    public void onTrackAdd() {
        if (state != null) {
            state.jumpToMaterialPicker();
        }
    }

    /**
     * The expand flag is passed directly to the state's setMute.
     */
    @Override
    public void onTrackExpandChanged(boolean expand) {
        if (state != null) {
            state.setMute(expand);
        }
    }

    /**
     * Stops playback, appends a tail clip through the state, seeks to its in point when one was
     * added, and always records an undo step for adding the tail.
     */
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

    /**
     * Builds the dialog once. Its buttons read currentAudioClip at tap time: neutral removes the
     * linked captions or templates and the audio, positive unlinks the captions but keeps them and
     * deletes the audio, and negative only dismisses. The text colours are set after show.
     */
    private void showDeleteCaptionDialog() {
        if (deleteCaptionDialog == null) {
            deleteCaptionDialog = CustomAlertDialog.createDeleteDialog(context, 5);
            deleteCaptionDialog.setMessage(context.getString(R.string.editor_text_read_audio_contain_text_is_delete))
                    .setNeutralButton(R.string.editor_text_read_delete_text_and_audio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCaptionDialog.dismiss();
                            removeCaptionByTextReadId(currentAudioClip.getTextReadId(), true);
                            deleteSelectedClip(true);
                        }
                    }).setPositiveButton(R.string.editor_text_read_delete_audio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCaptionDialog.dismiss();
                            removeCaptionByTextReadId(currentAudioClip.getTextReadId(), false);
                            deleteSelectedClip(true);
                        }
                    }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCaptionDialog.dismiss();
                        }
                    });
        }
        deleteCaptionDialog.show();
        deleteCaptionDialog.setPositiveTextColor(context.getResources().getColor(R.color.white));
        deleteCaptionDialog.setNeutralTextColor(context.getResources().getColor(R.color.white));

    }
}
