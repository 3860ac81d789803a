/*
 * Provides the shared base for editor states. Each state builds a UI controller in its constructor
 * and reaches the editor engine, view model and undo save helper through the control view. The
 * state manager drives it through onCreate, onResume, onPause and destroy. While resumed, the
 * state listens for timeline changes and forwards them to its controller; pausing or destroying
 * removes that listener. Done, Cancel, back and exitState mark the state as exiting and ask the
 * manager to finish it. Subclasses override the many empty hooks and default predicates, and share
 * helpers for muting tracks, opening the material picker and keeping a tail clip with its sticker
 * on the main video track.
 */
package com.coloros.videoeditor.editor.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorActivityPanelWrapper;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.ui.BottomActionBar;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITrack;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete controller type. Implementing both listener interfaces lets the controller and
 * the engine call back into the state directly.
 */
public abstract class EditorBaseState<T extends EditorBaseUIController>
        implements EditorBaseUIController.ShowAnimationEndListener, EditorEngine.ITimelineChangedListener {

    private static final String TAG = "EditorBaseState";

    /**
     * Vertical offset for the tail sticker at every ratio index except 4, which gets a negative
     * offset from resources in updateTailStickerSize.
     */
    private static final int TAIL_STICKER_DEFAULT_OFFSET = 0;

    /**
     * Image used for the tail sticker when SystemUtils reports an overseas user; the _exp variant
     * below is used otherwise.
     */
    private static final String TAIL_STICKER_DEFAULT_IMAGE = "assets:/tail_logo.png";

    private static final String TAIL_STICKER_DEFAULT_IMAGE_EXP = "assets:/tail_logo_exp.png";

    protected EditorControlView controlView;

    protected EditViewModel viewModel;

    protected EditorEngine editorEngine;

    protected EditorPreviewView previewView;

    public T uiController;

    protected OperationSaveHelper saveHelper;

    private StateLifeChangeListener lifeChangeListener;

    protected Context context;

    protected FrameLayout container;

    /**
     * 0 marks a main-level state, as read by isMainLevel; it is set once in the constructor.
     */
    protected int stateType = 0;

    /**
     * Set by destroy so that a second call does nothing.
     */
    private boolean destroyed = false;

    /**
     * Set by onPause, cleared by onResume and read through isPaused.
     */
    private boolean paused = false;

    private boolean exiting = false;

    private String stateName;
    /**
     * Held for callers through the getter and setter; this class never invokes it.
     */
    private IEditorInteractionListener.OnPreviewEffectChangeListener previewEffectListener;
    private int stateIndex;
    /**
     * Output of updateTailStickerSize, read right after it by the two tail sticker builders; the
     * values persist between calls.
     */
    private int tailStickerWidth = 0;
    private int tailStickerHeight = 0;
    private int tailStickerOffset = TAIL_STICKER_DEFAULT_OFFSET;
    /**
     * Per-index snapshot of track mute flags that setTrackMuted takes before muting and reads back
     * when restoring.
     */
    private ArrayList<Boolean> mutedStates = new ArrayList<>();

    /**
     * Free string set and read by callers; the base class never interprets it.
     */
    private String stateExtra = null;

    protected abstract T createUiController();

    /**
     * controlView must be non-null, because the engine and save helper are read from it. viewModel
     * stays null unless context is a FragmentActivity. createUiController runs last, but still
     * before any subclass constructor body and field initializers, so overrides must not depend on
     * subclass fields.
     */
    public EditorBaseState(String stateName, Context context, EditorControlView controlView, int stateType) {
        this.stateType = stateType;
        this.stateName = stateName;
        this.context = context;
        this.controlView = controlView;
        editorEngine = this.controlView.getEditorEngine();
        if (context instanceof FragmentActivity) {
            this.viewModel = ViewModelProviders.of((FragmentActivity) context).get(EditViewModel.class);
        }
        this.saveHelper = this.controlView.getOperationSaveHelper();
        uiController = createUiController();
    }

    public EditorBaseState(String stateName, Context context, EditorControlView controlView) {
        this(stateName, context, controlView, 0);
    }

    /**
     * Binding the container before onResume matters, because with a null container onResume always
     * takes the adjustLayoutHeight branch.
     */
    public void bindViews(FrameLayout container, EditorPreviewView previewView) {
        this.container = container;
        this.previewView = previewView;
    }

    public EditorEngine getEditorEngine() {
        return editorEngine;
    }

    public EditViewModel getViewModel() {
        return viewModel;
    }

    public EditorControlView getControlView() {
        return controlView;
    }

    public abstract boolean isPanelVisible();

    public boolean isPreviewOnly() {
        return false;
    }

    /**
     * Whether the preview may be played in this state.
     */
    public boolean isPreviewable() {
        return true;
    }

    /**
     * Whether this state accepts user operations at the moment.
     */
    public boolean isOperable() {
        return true;
    }

    /**
     * Stops only when an engine exists and is playing, so a call while idle does nothing.
     */
    void pauseEngineIfPlaying() {
        final EditorEngine engine = getEditorEngine();
        if (engine == null) {
            return;
        }
        if (!engine.isPlaying()) {
            return;
        }
        engine.stop();
    }

    /**
     * This method and isContextPlaying cast context to EditorStateContext, so a context of another
     * type throws ClassCastException.
     */
    public boolean isStickerEditing() {
        return ((EditorStateContext) context).isStickerEditing();
    }

    public boolean isContextPlaying() {
        return ((EditorStateContext) context).isPreviewPlaying();
    }

    /**
     * Creates the controller's view; does nothing when createUiController returned null.
     */
    public void onCreate() {
        Debugger.logDebug(TAG, "create, name = " + stateName + ", this = " + this);
        if (uiController != null) {
            uiController.createView();
        }
    }

    public void onResume(boolean isActivityResume) {
        Debugger.logDebug(TAG,
                "resume, name = " + stateName + ", isActivityResume = " + isActivityResume + ", this = " + this);
        // Cleared before any early return below, so isPaused reads false even when the engine or
        // timeline is missing.
        paused = false;
        if (uiController != null) {
            uiController.onResume(isActivityResume);
            EditorEngine engine = getEditorEngine();
            if (engine == null) {
                Debugger.logError(TAG, "engine is null");
                // Returning here also skips the layout handling and the timeline listener
                // registration further down.
                return;
            }
            ITimeline timeline = engine.getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "timeline is null");
                return;
            }
            uiController.refreshMuteButton(timeline);
        }

        if (controlView != null) {
            // Preview-only states leave the layout height alone: they refresh the track view
            // layout and set the caption panel from this state's isPanelVisible. The
            // EditorActivity cast requires the EditorStateContext to also be an EditorActivity.
            if (isPreviewOnly()) {
                if (context instanceof EditorStateContext) {
                    final EditorActivityPanelWrapper wrapper =
                            ((EditorStateContext) context).getActivityPanelWrapper();
                    if (wrapper != null) {
                        wrapper.refreshTrackViewLayout(false);
                    }
                    ((EditorActivity) context).setCaptionPanelVisible(isPanelVisible());
                }
            } else {
                // A missing or hidden container makes the control view resize for this state. The
                // caption panel then follows the manager's top state, which may differ from this
                // one, unless that top state is preview-only. With a visible container, only a
                // delayed navigation bar notice is sent.
                if (container == null || container.getVisibility() != View.VISIBLE) {
                    controlView.adjustLayoutHeight(this,
                            ScreenUtils.isNavigationBarShown(),
                            !isActivityResume && !isTransitionInProgress());
                    EditorBaseState currentState = controlView.getEditorStateManager().getTopState();
                    if (currentState != null && context instanceof EditorActivity) {
                        if (!currentState.isPreviewOnly()) {
                            ((EditorActivity) context).setCaptionPanelVisible(currentState.isPanelVisible());
                        }
                    }
                } else {
                    // View.postDelayed takes 100 milliseconds here; the callback posts false on
                    // the navigation bar visibility channel of LiveDataBus.
                    controlView.postDelayed(EditorBaseState::postNavigationBarHidden, 100);
                }
            }
        }

        if (editorEngine != null) {
            // The check keeps the listener from being added twice across repeated resumes; onPause
            // and destroy remove it.
            if (!editorEngine.hasTimelineChangedListener(this)) {
                editorEngine.addTimelineChangedListener(this);
            }
        }
    }

    private static void postNavigationBarHidden() {
        LiveDataBus.get().with("com.heytap.NAVIGATIONBAR_VISIBILITY_CHANGED", Boolean.class).postValue(false);
    }

    /**
     * Mutes every track of the given type except trackIndex and remembers the previous states,
     * or restores the remembered states when restore is true.
     */
    public void setTrackMuted(int trackIndex, boolean restore, String trackType) {
        int trackCount = 0;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        ITrack musicTrack = null;
        // Only videoTrack and audioTrack are recognised. Any other type leaves trackCount at 0, so
        // a snapshot call returns at the index check and a restore call finds no track to change.
        if ("videoTrack".equals(trackType)) {
            trackCount = timeline.getVideoTrackCount();
        } else if ("audioTrack".equals(trackType)) {
            trackCount = timeline.getAudioTrackCount();
        }
        if (mutedStates != null) {
            int size = mutedStates.size();
            // Snapshot mode clears the old snapshot and walks all trackCount tracks. Example with
            // three video tracks and trackIndex 1: the flags of tracks 0 to 2 are saved, tracks 0
            // and 2 are muted, and track 1 keeps its flag. Restore mode walks as many entries as
            // were saved.
            if (!restore) {
                mutedStates.clear();
                if (trackIndex < trackCount) {
                    size = trackCount;
                } else {
                    Debugger.logError(TAG, "trackIndex is invailed!");
                    return;
                }
            } else {
                size = mutedStates.size();
            }

            for (int i = 0; i < size; i++) {
                if ("videoTrack".equals(trackType)) {
                    musicTrack = timeline.getVideoTrack(i);
                } else if ("audioTrack".equals(trackType)) {
                    musicTrack = timeline.getAudioTrack(i);
                }
                // Null tracks are skipped and add no snapshot entry.
                if (musicTrack == null) {
                    continue;
                }
                if (!restore) {
                    mutedStates.add(musicTrack.isMuted());
                    if (i != trackIndex) {
                        musicTrack.setMuted(true);
                    }
                } else {
                    // The trackIndex track is not touched on restore either, so it keeps whatever
                    // mute flag it has at that moment.
                    Boolean muted = mutedStates.get(i);
                    if (muted != null && i != trackIndex) {
                        musicTrack.setMuted(muted);
                    }
                }
            }
        }
    }

    /**
     * Hides the controller's bottom views and drops the timeline listener, so a paused state
     * receives no onTimelineChanged calls.
     */
    public void onPause(boolean isActivityPause) {
        Debugger.logDebug(TAG,
                "pause, name = " + stateName + ", isActivityPause = " + isActivityPause + ", this = " + this);
        paused = true;
        if (uiController != null) {
            uiController.hideBottomViews(isActivityPause);
        }
        if (editorEngine != null) {
            editorEngine.removeTimelineChangedListener(this);
        }
    }

    /**
     * The destroyed flag makes repeated calls return at once. It is set only after view teardown
     * and listener removal.
     */
    public void destroy() {
        Debugger.logDebug(TAG, "destroy, name = " + stateName + ", mIsDestroy = " + destroyed + ", this = " + this);

        if (destroyed) {
            return;
        }
        if (uiController != null) {
            uiController.destroyView();
        }
        if (editorEngine != null) {
            editorEngine.removeTimelineChangedListener(this);
        }
        destroyed = true;
    }

    /**
     * Restarts from 0 when the playhead is within 40000 of the timeline end. Example: with
     * duration 10,000,000 and position 9,970,000, the check 9,970,000 >= 9,960,000 holds, so the
     * range starts at 0. The timeline must be non-null here, and -1 is passed unchanged as the
     * end.
     */
    public void resetPlayPosition() {
        long position = editorEngine.getCurrentPosition();
        if (position >= editorEngine.getTimeline().getDuration() - 40000) {
            position = 0;
        }
        editorEngine.setTrimRange(position, -1);
    }

    /**
     * Returns false without launching on a fast repeat click or a missing timeline or main track.
     * Otherwise it starts MaterialPickerActivity for result with request code 300 and returns
     * true.
     */
    public boolean jumpToMaterialPicker() {
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onAddButtonClick() isDoubleClick");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: timeline is null");
            return false;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: video track is null");
            return false;
        }

        ArrayList<String> srcPathList = new ArrayList<>();
        // Collects distinct non-empty source paths in clip order, so two clips cut from one file
        // add the path once. getSrcFilePath must not return null here.
        for (IVideoClip clip : videoTrack.getClipList()) {
            String path = clip.getSrcFilePath();
            if (!path.isEmpty() && !srcPathList.contains(path)) {
                srcPathList.add(path);
            }
        }
        // The preview playing flag is sent under the advance key; context must be an
        // EditorActivity.
        boolean isAddingFromAdvance = ((EditorActivity) context).isPreviewPlaying();
        Intent intent = new Intent();
        intent.setClass(context, MaterialPickerActivity.class);
        intent.putExtra("Import Clip", true);
        // The current engine position goes under the Import Position key.
        intent.putExtra("Import Position", editorEngine.getCurrentPosition());
        intent.putExtra("import_add_is_from_advance", isAddingFromAdvance);
        intent.putExtra("from_where_to_pickmaterials", 7);
        intent.putStringArrayListExtra("select_media_path_list", srcPathList);
        // Re-reads the timeline and main track, which were checked above, so this normally adds
        // the main track's clip count.
        if (editorEngine.getTimeline() != null && editorEngine.getTimeline().getVideoTrack(0) != null) {
            intent.putExtra("Source Size",
                    editorEngine.getTimeline().getVideoTrack(0).getClipCount());
        }
        ((Activity) context).startActivityForResult(intent, 300);
        return true;
    }

    /**
     * Null when there is no control view; the cast throws if the manager's preview state is not an
     * EditorPreviewState.
     */
    public EditorPreviewState getPreviewState() {
        if (controlView != null) {
            return (EditorPreviewState) controlView.getEditorStateManager().getPreviewState();
        }
        return null;
    }

    public void seekTo(long position, int toCenter, boolean force) {
        if (controlView != null) {
            controlView.seekTo(position, toCenter, force);
        }
    }

    /**
     * Fast repeat clicks are dropped. Otherwise a new transition state for transIndex is handed to
     * the manager's changeState.
     */
    public void onTransitionClick(int transIndex) {
        Debugger.logDebug(TAG, "transition " + transIndex + " is clicked");
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "transition() isDoubleClick, transIndex = " + transIndex);
            return;
        }
        EditorTransitionState transitionState = new EditorTransitionState(context, controlView, transIndex);
        controlView.getEditorStateManager().changeState(transitionState);
    }

    /**
     * Mutes or unmutes the main track and each of its non-null clips, then records an undo step
     * whose label depends on isMute. With no timeline or main track it returns without recording
     * anything.
     */
    public void setMute(boolean isMute) {
        Debugger.logDebug(TAG, "setMute, isMuteHandle : " + isMute);
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "main track is null!");
            return;
        }
        videoTrack.setMuted(isMute);
        List<IVideoClip> clipList = videoTrack.getClipList();
        if (clipList != null && clipList.size() > 0) {
            for (IVideoClip clip : clipList) {
                if (clip != null) {
                    clip.setMuted(isMute);
                }
            }
        }
        if (isMute) {
            recordOperation(context.getString(R.string.editor_text_music_undo_mute));
        } else {
            recordOperation(context.getString(R.string.editor_text_music_undo_original));
        }
    }

    /**
     * Of the empty hooks and default predicates from here down, this class itself calls only
     * onTailSizeChanged and isTransitionInProgress. The rest are defaults for subclasses and
     * outside callers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPickerResult(int requestCode, int resultCode, Intent data, List<PickerUtils.PickerItemInfo> items) {
    }

    public void onSeekPosition(long position) {
    }

    public void onSaveInfo(SaveInfo saveInfo) {
    }

    public void onCaptionTemplateSelected(BaseCaptionTemplate template) {
    }

    /**
     * Save and export are off by default; a subclass that allows them returns true.
     */
    public boolean isSaveEnabled() {
        return false;
    }

    public boolean isExportEnabled() {
        return false;
    }

    public void onRangeChanged(long startTime, long endTime) {
    }

    public void onEffectAction(BaseVideoEffect newEffect, IEditorInteractionListener.Action action) {
    }

    public void onClipSelected(boolean isSelected, IVideoClip clip) {
    }

    public void onTrackStateChanged(boolean isMuted, boolean fromSensor) {
    }

    public void onTimeUpdated(long newTime, boolean force) {
    }

    public void onClipEffectChanged(BaseVideoClipEffect clipEffect) {
    }

    public void onStateEntered() {
    }

    public void onStateExited() {
    }

    public void onPreviewReady() {
    }

    public void onPreviewStopped() {
    }

    protected void onTailSizeChanged(int width, int height) {
    }

    public void onPositionChanged(long newPosition) {
    }

    public void onTimelineLoaded(ITimeline timeline) {
    }

    public void onTimelineUpdated(ITimeline timeline) {
    }

    public boolean isTrackSwitchable(int index) {
        return true;
    }

    public void onPreviewVisibilityChanged(boolean visible) {
    }

    public boolean isDirty() {
        return false;
    }

    public void onStateShown() {
    }

    /**
     * Called through ShowAnimationEndListener when the controller's show animation ends; the base
     * does nothing.
     */
    @Override
    public void onShowAnimationEnd() {
    }

    public void onStopped() {
    }

    /**
     * Read in onResume to suppress the layout animation while a transition runs.
     */
    public boolean isTransitionInProgress() {
        return false;
    }

    /**
     * While the controller reports isMenuClosable, the click is ignored. Otherwise menu and
     * toolbar clicks are disabled before finishing, so no further taps reach this state while it
     * exits.
     */
    public void onClickDone() {
        Debugger.logDebug(TAG, "clickDone, name = " + stateName + ", this = " + this);

        if (uiController != null && uiController.isMenuClosable()) {
            Debugger.logWarn(TAG, "mUIController is busying now, do not response click done!");
            return;
        }

        setControllerFlag(false);
        setButtonsClickable(false);

        exiting = true;
        controlView.getEditorStateManager().finishState(this);
    }

    /**
     * Uses the same busy check as onClickDone, but leaves the menu and toolbar clickable before
     * the manager finishes the state.
     */
    public void onClickCancel() {
        Debugger.logDebug(TAG, "clickCancel, name = " + stateName + ", this = " + this);
        if (uiController != null && uiController.isMenuClosable()) {
            Debugger.logWarn(TAG, "mUIController is busying now, do not response click cancel!");
            return;
        }

        exiting = true;
        controlView.getEditorStateManager().finishState(this);
    }

    public void setLifeChangeListener(StateLifeChangeListener lifeChangeListener) {
        this.lifeChangeListener = lifeChangeListener;
    }

    public StateLifeChangeListener getLifeChangeListener() {
        return lifeChangeListener;
    }

    public T getUiController() {
        return uiController;
    }

    /**
     * Unchecked cast: callers need a context that implements EditorStateContext.
     */
    protected EditorStateContext getStateContext() {
        return (EditorStateContext) context;
    }

    /**
     * Whether the hosting editor was opened in AI-create mode.
     */
    protected boolean isContextAk() {
        return getStateContext().isAiEditor();
    }

    public boolean hasPreviousState() {
        return controlView.getEditorStateManager().hasPreviousState();
    }

    /**
     * Always reports the back press as consumed, even when onClickCancel ignores it because the
     * controller is busy.
     */
    public boolean onBackPressed() {
        Debugger.logDebug(TAG, "onBackPressed");
        onClickCancel();
        return true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * True once Done, Cancel or exitState has asked the manager to finish this state.
     */
    public boolean isExiting() {
        return exiting;
    }

    /**
     * States built with the default type (0) sit at the main level, right above the preview;
     * a main-level state replaces another one, a sub-level state stacks over it.
     */
    public boolean isMainLevel() {
        return stateType == 0;
    }

    /**
     * A nonzero sub menu layout id from the controller counts as a visible sub menu; no controller
     * means false.
     */
    public boolean isSubMenuVisible() {
        return uiController != null && uiController.getSubMenuLayoutId() != 0;
    }

    /**
     * The base state is the preview state at the bottom of the manager.
     */
    public boolean isBaseState() {
        return controlView.getEditorStateManager().getPreviewState() == this;
    }

    /**
     * Works like cancel without the busy check, so it finishes the state even while the controller
     * is busy.
     */
    public void exitState() {
        exiting = true;
        controlView.getEditorStateManager().finishState(this);
    }

    /**
     * A state that keeps the back press to itself is neither destroyed nor popped by the manager.
     */
    public boolean isBackPressIntercepted() {
        return false;
    }

    public boolean checkBackAllowed(int from) {
        return true;
    }

    public boolean isActionAllowed(int action) {
        return true;
    }

    public void onCommand(String command) {
    }

    public void onPanelShowEnd(boolean animated) {
    }

    public void onPanelHideEnd(boolean animated) {
    }

    public void onSaveStateChanged(boolean isSaving) {
    }

    public void resetSelection() {
    }

    public void updateByCurrentTimeline() {
    }

    /**
     * Equality rests only on stateName: two instances with the same non-empty name are equal. A
     * null or empty name makes equals return false for every argument.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof EditorBaseState) && !TextUtils.isEmpty(stateName)
                && stateName.equals(((EditorBaseState) object).stateName);
    }

    /**
     * Matches equals: empty or null names hash to 0, and named states hash like their name.
     */
    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(stateName) ? stateName.hashCode() : 0;
    }


    /**
     * Does nothing when there is no controller or bottom action bar.
     */
    protected void setButtonsClickable(boolean clickable) {
        final EditorBaseUIController controller = getUiController();
        if (controller == null) {
            return;
        }
        final BottomActionBar toolbar = controller.getBottomActionBar();
        if (toolbar == null) {
            return;
        }
        toolbar.setButtonsClickable(clickable);
    }

    protected void setControllerFlag(boolean menuClickable) {
        final EditorBaseUIController controller = getUiController();
        if (controller == null) {
            return;
        }
        controller.setMenuClickable(menuClickable);
    }

    /**
     * Returns the controller's bottom container height, or 0 without a controller.
     */
    public int getUiControllerMode() {
        return uiController != null ? uiController.getBottomContainerHeight() : 0;
    }

    /**
     * Requires a non-null controller; the keyboard flag is forwarded so the controller updates its
     * bottom margins.
     */
    public void setControllerMode(boolean isKeyboardShow) {
        uiController.updateBottomMargins(isKeyboardShow);
    }

    public void setStateExtra(String stateExtra) {
        this.stateExtra = stateExtra;
    }

    public String getStateExtra() {
        return stateExtra;
    }

    /**
     * Logs and returns null if the engine, timeline or main track is missing; otherwise returns
     * the main track's clip list as the track gives it.
     */
    public List<IVideoClip> getVideoClips() {
        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "editor engine is null");
            return null;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return null;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "video track is null");
            return null;
        }
        return videoTrack.getClipList();
    }

    /**
     * Null timelines are ignored. isRatioChanged is not used; the controller receives only the
     * timeline.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline, boolean isRatioChanged) {
        if (timeline == null) {
            return;
        }
        if (uiController != null) {
            uiController.onTimelineChanged(timeline);
        }
    }

    public OperationSaveHelper getSaveHelper() {
        return saveHelper;
    }

    /**
     * This and the next two helpers do nothing when the control view supplied no save helper.
     */
    public void recordOperation(String operationName) {
        if (saveHelper != null) {
            saveHelper.save(operationName);
        }
    }

    public void recordOperationPair(String title, String operationName) {
        if (saveHelper != null) {
            saveHelper.save(title, operationName);
        }
    }

    /**
     * The flag is passed straight to saveHelper.restoreTimeline.
     */
    public void setSaveAllowed(boolean isSaveAllowed) {
        if (saveHelper != null) {
            saveHelper.restoreTimeline(isSaveAllowed);
        }
    }

    /**
     * Set through setLifeChangeListener and returned by getLifeChangeListener; this class never
     * calls onStateLifeChanged itself.
     */
    public static interface StateLifeChangeListener {

        public void onStateLifeChanged();
    }

    /**
     * The public entry always notifies the engine of the timeline change.
     */
    public IVideoClip addTailClip() {
        return addTailClip(true);
    }

    /**
     * When a tail clip already exists, it is returned unchanged and no second sticker is added.
     * Otherwise a tail clip is appended, the sticker is placed across its in and out points, and
     * custom video effects are rebuilt. With sync false, no change notification is sent.
     */
    private IVideoClip addTailClip(boolean sync) {
        if (editorEngine == null) {
            Debugger.logError(TAG, "addTailClip: mEditorEngine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "addTailClip: timeline is null");
            return null;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "addTailClip: video track is null");
            return null;
        }
        IVideoClip tailClip = videoTrack.getTailClip();
        if (tailClip != null) {
            Debugger.logError(TAG, "addTailClip: tailClip has exist");
            return tailClip;
        }
        IVideoClip addTailClip = videoTrack.addTailClip();
        if (addTailClip == null) {
            Debugger.logError(TAG, "addTailClip: addTailClip is null");
            return null;
        }
        // Always sized for a preview height of 1080.
        updateTailStickerSize(1080);
        // Non-oversea users get the _exp image.
        timeline.addTailClipSticker(
                !SystemUtils.isOverseaUser() ? TAIL_STICKER_DEFAULT_IMAGE_EXP : TAIL_STICKER_DEFAULT_IMAGE,
                tailStickerWidth, tailStickerHeight, 0, tailStickerOffset,
                addTailClip.getInPoint(), addTailClip.getOutPoint(),
                2, 0
        );
        timeline.rebuildCustomVideoFx();
        if (sync) {
            editorEngine.notifyTimelineChanged(true);
        }
        return addTailClip;
    }

    /**
     * Acts only when the main track reports a tail clip, and then delegates to addTailClip, which
     * notifies the engine.
     */
    public void rebuildTailClip() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "rebuildTailClip: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "rebuildTailClip: video track is null");
            return;
        }
        if (videoTrack.isContainTailClip()) {
            addTailClip();
        }
    }

    /**
     * Removes the last clip of type 1 found by scanning from the end, plus all tail sticker
     * effects. Tail caption data is kept when isOrientationChange is true. Nothing happens when no
     * such clip exists.
     */
    public void removeTailClip(boolean isOrientationChange) {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "removeTailClip: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "removeTailClip: video track is null");
            return;
        }
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "removeTailClip: clips == null");
            return;
        }
        int index = -1;
        for (int i = clips.size() - 1; i >= 0; i--) {
            IVideoClip clip = clips.get(i);
            // clip type 1 marks the tail clip
            if (clip.getClipType() == 1) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            videoTrack.removeTailClip(index, isOrientationChange);
            timeline.removeAllTailStickerEffects(isOrientationChange);
            if (!isOrientationChange) {
                timeline.removeTailCaptionData();
            }
        }
    }

    /**
     * Checks only the last clip of the main track, whereas removeTailClip searches the whole list.
     */
    public boolean hasTailClip() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "hasExistTailClip: timeline is null");
            return false;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "hasExistTailClip: video track is null");
            return false;
        }
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "hasExistTailClip: clips == null");
            return false;
        }
        IVideoClip videoClip = clips.get(clips.size() - 1);
        return videoClip.getClipType() == 1;
    }

    /**
     * Returns false for a missing timeline, track or clip list, and when the only clip is a tail
     * clip. A list with more than one clip, or with one non-tail clip, gives true.
     */
    boolean hasTailClipAndSingleClip() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "hasExistTailClipAndOnlySingleClip: timeline is null");
            return false;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "hasExistTailClipAndOnlySingleClip: video track is null");
            return false;
        }
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "hasExistTailClipAndOnlySingleClip: clips == null");
            return false;
        }
        return clips.size() != 1 || clips.get(0).getClipType() != 1;
    }

    /**
     * The subclass hook always runs first. The sticker is rebuilt only when both sizes are
     * positive, so 0 by 0 just reaches the hook.
     */
    public void updateTailSize(int width, int height) {
        onTailSizeChanged(width, height);
        if (width > 0 && height > 0) {
            rebuildTailClipEffect();
        }
    }

    /**
     * Unlike addTailClip, this requires an existing tail clip and sends no change notification.
     * Removing every tail sticker effect first keeps repeated calls from stacking stickers.
     */
    public void rebuildTailClipEffect() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "rebuildTailClipEffect: mEditorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "rebuildTailClipEffect: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "rebuildTailClipEffect: video track is null");
            return;
        }
        IVideoClip tailClip = videoTrack.getTailClip();
        if (tailClip == null) {
            Debugger.logError(TAG, "rebuildTailClipEffect: tailClip == null");
            return;
        }
        timeline.removeAllTailStickerEffects(false);
        updateTailStickerSize(1080);
        timeline.addTailClipSticker(
                !SystemUtils.isOverseaUser() ? TAIL_STICKER_DEFAULT_IMAGE_EXP : TAIL_STICKER_DEFAULT_IMAGE,
                tailStickerWidth, tailStickerHeight, 0, tailStickerOffset,
                tailClip.getInPoint(), tailClip.getOutPoint(),
                2, 0
        );
        timeline.rebuildCustomVideoFx();
    }

    /**
     * Scales the tail sticker size and vertical offset to the output resolution and aspect ratio.
     */
    public void updateTailStickerSize(int previewHeight) {
        int ratio = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), isStickerEditing());
        // Resetting all three values first stops a previous call's results from carrying into this
        // one.
        tailStickerOffset = TAIL_STICKER_DEFAULT_OFFSET;
        tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size);
        tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size);
        if (ratio == 4) {
            tailStickerOffset = -context.getResources().getDimensionPixelSize(R.dimen.tail_effect_vertical_offset);
        }
        if (previewHeight == 1080) {
            if (ratio == 0) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1080 / 1920;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1080 / 1920;
            }
            if (ratio == 2) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1440 / 1920;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1440 / 1920;
            }
            if (ratio == 1) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1440 / 1920;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 1440 / 1920;
            }
        } else if (previewHeight == 720) {
            if (ratio == 0) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 720 / 1280;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 720 / 1280;
            }
            if (ratio == 2) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 960 / 1280;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 960 / 1280;
            }
            if (ratio == 1) {
                tailStickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 960 / 1280;
                tailStickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size) * 960 / 1280;
            }
        }
    }

    public void setPreviewEffectListener(IEditorInteractionListener.OnPreviewEffectChangeListener listener) {
        this.previewEffectListener = listener;
    }

    public IEditorInteractionListener.OnPreviewEffectChangeListener getPreviewEffectListener() {
        return previewEffectListener;
    }

    /**
     * Stored only; nothing in this class reads stateIndex.
     */
    public void setStateIndex(int index) {
        this.stateIndex = index;
    }

    /**
     * States are not persistent by default.
     */
    public boolean isPersistent() {
        return false;
    }
}
