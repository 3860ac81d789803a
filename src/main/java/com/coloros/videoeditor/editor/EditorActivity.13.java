package com.coloros.videoeditor.editor;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.Editor3DCartoonState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.meicam.data.MeicamAudioClip;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.pribelio.consumer.TimeConsumingStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen. It acts as the context for editor states and listens to caption, sticker, pip,
 * seeking, playback, engine and save callbacks, so most methods here are driven by those
 * components rather than called directly.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorEngine.ITimelineChangedListener,
        EditorControlView.OnStickerListener, ISeekingListener,
        EditorControlView.OnUISeekingTimelineListener, IStreamingEngineListener,
        EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener, IVideoPlayerListener {

    private static final String TAG = "EditorActivity_TAG";
    private static final int DELAY_TIME = 50;
    /**
     * Threshold in timeline time units for updateTimeCodeText. When less than this is left before
     * the end, the shown position snaps to the total duration.
     */
    private static final long CAN_SEEK_LENGTH = 150000;
    protected boolean isInitialized = false;
    protected boolean isRestoring = false;
    protected boolean tailClipMode;
    protected boolean isTimelineLocked = false;
    protected OperationSaveHelper operationSaveHelper;
    public boolean isPreviewVisible = true;
    protected int lastAnimIndex = -1;
    protected boolean hasUnsavedChanges = false;
    public UserSegmentSelector segmentSelector;
    protected ArrayList<List<String>> textSegments;
    protected ArrayList<Integer> indexList;
    protected Converter converter = new Converter();
    private long lastPlaybackPosition = 0L;
    String lastTabId = null;
    protected boolean aiEditorMode;
    private ImageView maskImageView;
    private CaptionTemplateRectListener captionTemplateRectListener;
    protected String aiMediaDetail;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected String aiMaterialExperienceId;
    private String currentCaptionId = null;
    // caption Operation
    BaseCaption currentCaption = null;
    private int currentCaptionIndex = -1;
    /**
     * Starts at 4, the same aspect type that applyAspectRatio falls back to for a text id it does
     * not recognise.
     */
    private int lastAspectType = 4;
    protected EditorEngine editorEngine;
    protected EditorPreviewView editorPreviewView;
    protected EditorControlView editorControlView;
    private SuitableSizeG2TextView adjustButton; // button show video aspect
    protected LinearLayout adjustLayout;
    protected ImageView arrowImageView;
    protected SuitableSizeG2TextView adjustQualityButton;
    protected SuitableSizeG2TextView backTextView;
    private LinearLayout bottomLayout;
    private SuitableSizeG2TextView timeCodeText;
    private ImageView primaryIcon;
    private ImageView overlayImage;

    /**
     * 比例setResolution
     *
     * @param data 比例
     */
    private void applyAspectRatio(Object data) {
        // The cast runs before the null check. A null entity returns quietly, but an object of
        // another type throws ClassCastException.
        IconTextMenuData entity = (IconTextMenuData) data;
        if (entity == null) {
            return;
        }
        // Menu text ids map to aspect types: 16:9 is 3, 3:4 is 2, 4:3 is 1, 1:1 is 0, original is
        // 5, and anything else is 4. updateAspectRatioText maps the same numbers back to labels.
        int newAspectType;
        if (entity.getTextId() == R.string.editor_text_aspect_ratio_adjust_16v9) {
            newAspectType = 3;
        } else if (entity.getTextId() == R.string.editor_text_aspect_ratio_adjust_3v4) {
            newAspectType = 2;
        } else if (entity.getTextId() == R.string.editor_text_aspect_ratio_adjust_4v3) {
            newAspectType = 1;
        } else if (entity.getTextId() == R.string.editor_text_aspect_ratio_adjust_1v1) {
            newAspectType = 0;
        } else if (entity.getTextId() == R.string.editor_text_aspect_ratio_adjust_original) {
            newAspectType = 5;
        } else {
            newAspectType = 4;
        }
        EditorBaseState editorBaseState = editorControlView.getEditorStateManager().getTopState();
        // Ratio index of the current timeline size. Comparing the requested type against it lets
        // picking the current ratio end early without touching the engine.
        int type = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), aiEditorMode);
        // Original (5) has no fixed ratio, so it is checked against the source video size
        // compressed to the 1080 bound.
        if (newAspectType == 5) {
            Size videoSize = editorEngine.getVideoSize();
            Size outputSize = VideoUtils.getCompressedVideoSize(videoSize.getWidth(), videoSize.getHeight(),
                    1080, aiEditorMode);
            // the original ratio already matches the timeline size
            if (outputSize.getWidth() == editorEngine.getWidth()
                    && outputSize.getHeight() == editorEngine.getHeight()) {
                newAspectType = type;
            }
        }
        // Unchanged ratio: only the button label is refreshed and the tail size is reset to 0x0,
        // and both happen only when a state is on top. lastAspectType, crop region and undo
        // history are left as they were.
        if (type == newAspectType) {
            Debugger.logDebug(TAG, "getResolutionFromAspectRatio the aspect ratio is the same with time line!");
            if (editorBaseState != null) {
                editorBaseState.updateTailSize(0, 0);
                String adjustContent = getResources().getString(entity.getTextId());
                if (adjustContent != null) {
                    adjustButton.setText(adjustContent);
                }
            }
            return;
        }
        // lastAspectType and the timeline ratio are stored before computeExportSize runs. If that
        // returns null, the method stops with these already changed and with crop region and
        // preview untouched.
        lastAspectType = newAspectType;
        editorEngine.getTimeline().setCurrentAspectRatio(lastAspectType);
        Size newResolution = computeExportSize(lastAspectType, 1080);
        if (newResolution == null) {
            Debugger.logError(TAG, "getResolutionFromAspectRatio failed!");
            return;
        }
        // Looping is turned on and the player reseeks to the current position before the crop
        // changes. Sticker state seeks with flag 2, every other state with 0.
        editorEngine.setLooping(true);
        if (editorBaseState instanceof EditorStickerState) {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 2);
        } else {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }

        // The tail size further down is read back from the engine after this call, so it follows
        // whatever size the crop region sets.
        editorEngine.setCropRegion(newResolution.getWidth(), newResolution.getHeight());
        updateAspectRatioIcon();
        editorPreviewView.changePreviewAspectRatio(newAspectType, newResolution);
        String adjustContentText = getResources().getString(entity.getTextId());
        if (adjustContentText != null) {
            adjustButton.setText(adjustContentText);
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            // All narrator captions are removed, then re-added from each audio clip's stored list.
            // Clips with a null or empty list get none back.
            timeline.removeNarratorCaption();
            int numAudioTracks = timeline.getAudioTrackCount();
            for (int i = 0; i < numAudioTracks; i++) {
                IAudioTrack audioTrack = timeline.getAudioTrack(i);
                if (audioTrack == null) {
                    continue;
                }
                int audioClipCount = audioTrack.getClipCount();
                for (int j = 0; j < audioClipCount; j++) {
                    MeicamAudioClip audioClip = (MeicamAudioClip) audioTrack.getClip(j);
                    List<NarratorCaptionEntity> narratorCaptionList = audioClip.getNarratorCaptionList();
                    if (narratorCaptionList != null && !narratorCaptionList.isEmpty()) {
                        timeline.addNarratorCaption(narratorCaptionList, audioClip, audioClip.getDuration(), false, true);
                    }
                }
            }
            int numTracks = timeline.getVideoTrackCount();
            for (int i = 0; i < numTracks; i++) {
                IVideoTrack videoTrack = timeline.getVideoTrack(i);
                if (videoTrack == null) {
                    continue;
                }
                // Only clips of type 0 lose their stored pip initial point list. Other clip types
                // keep theirs.
                for (int j = 0; j < videoTrack.getClipCount(); j++) {
                    IVideoClip lastDragClip = (IVideoClip) videoTrack.getClip(j);
                    if (lastDragClip != null && lastDragClip.getClipType() == 0) {
                        lastDragClip.setPipInitPointFList(null);
                    }
                }
            }
            // The converter adjustment runs only when hasUnsavedChanges is set. It comes after
            // narrator captions and pip points have been reset.
            if (hasUnsavedChanges) {
                if (converter != null) {
                    Debugger.logDebug(TAG, "doAspectRatioAdjust newResolution:" + newResolution + " to mConverter doAspectRatioAdjust");
                    converter.doAspectRatioAdjust(timeline);
                }
            }
        }

        refreshTemplateRect();
        // The tail size goes to the top state if there is one. Otherwise it goes to the preview
        // state, but only while playing or sticker editing; in every other case it is not updated.
        if (editorBaseState != null) {
            editorBaseState.updateTailSize(editorEngine.getWidth(), editorEngine.getHeight());
        } else if (isPreviewPlaying() || isStickerEditing()) {
            editorControlView.getEditorStateManager().getPreviewState()
                    .updateTailSize(editorEngine.getWidth(), editorEngine.getHeight());
        }

        // An undo entry is written only outside AI editor mode and outside the 3D cartoon state.
        // In those cases a ratio change leaves no history.
        if (!aiEditorMode && !(getEditorState() instanceof Editor3DCartoonState)) {
            String content = getString(R.string.editor_text_aspect_redo_name);
            operationSaveHelper.saveWithDescription(content, content);
        }

    }

    public void refreshTemplateRect() {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.updateCaptionLayouts();
        }
    }

    public void onSeekProgress2(long currentTime) {
        // lastPlaybackPosition is passed as the total duration. It holds whatever updateDuration
        // last stored.
        updateTimeCodeText(currentTime, lastPlaybackPosition);
        if (editorControlView != null) {
            editorControlView.seekStates(currentTime);
        }
    }

    private void updateDuration(ITimeline timeline) {
        if (editorEngine != null && timeline != null) {
            // Stores the timeline's total duration, not a playback position. Nothing is updated
            // when the engine or the timeline is null.
            lastPlaybackPosition = timeline.getDuration();
            if (null != editorControlView) {
                editorControlView.notifyTimeChanged(lastPlaybackPosition);
            }
            updateTimeCodeText(editorEngine.getCurrentPosition(), lastPlaybackPosition);
        }
    }

    @Override
    public void onCaptionEditStart() {
        if (null != editorPreviewView) {
            // The caption selection is cleared before seeking, so a later onCaptionCreated does
            // nothing until a caption is chosen again.
            currentCaption = null;
            currentCaptionIndex = -1;
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 0, true);
        }
    }

    @Override
    public void onCaptionEditEnd() {
        if (null != editorPreviewView) {
            editorPreviewView.setCurrSticker(null);
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 0, false);
        }
    }

    @Override
    public void onCaptionVisibilityChanged(boolean visible, boolean needHistory) {
        // With no current caption nothing happens. A caption with a sound effect path goes through
        // the delete dialog instead of a direct panel update.
        if (currentCaption != null) {
            String path = currentCaption.getSoundEffectPath();
            if (!TextUtil.isEmpty(path)) {
                showDeleteCaptionDialog(visible, needHistory, false);
            } else {
                updateCaptionPanelState(visible, needHistory);
            }
        }
    }

    @Override
    public void onCaptionCreated(String text, String style, boolean needRecord, int textType, boolean isModify, boolean needContinue, String categoryText, String fontFamily, String fontId, String fontPath, String fontColor, int inAnimationId, String inAnimationPackageId, int inAnimationDuration, boolean needCaptionRectVisible, int editIndex) {
        // If the tap landed in a sticker rect, the caption rect is brought to the front and the
        // sticker flag is reset before the caption is handled.
        if (editorPreviewView != null && editorPreviewView.getIsClickedInStickerRect()) {
            editorPreviewView.bringCaptionRectToFront();
            editorPreviewView.setIsClickedInStickerRect(false);
            clearStickerSelectionIfMissed();
        }
        Debugger.logDebug(TAG, "onUpdateCaptionText,\n" +
                "captionText: " + text + "\n" +
                "captionStyleId: " + style + "\n" +
                "isFromUser: " + needRecord + "\n" +
                "captionType: " + textType + "\n" +
                "isModify: " + isModify + "\n" +
                "isCreate: " + needContinue + "\n" +
                "tabId: " + categoryText + "\n" +
                "captionFontFamily: " + fontFamily + "\n" +
                "captionFontId: " + fontId + "\n" +
                "captionColor: " + fontColor + "\n"
        );
        String oldText;
        if (currentCaption != null) {
            oldText = currentCaption.getText();
            // Caption fields are written only when modifying without continuing. Otherwise only
            // history, selection and reporting run.
            if (isModify && !needContinue) {
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline == null) {
                    Debugger.logError(TAG, "onUpdateCaptionText: currentTimeline is null");
                    return;
                }

                if (currentCaption.isCompoundCaption()) {
                    // Compound captions edit one part chosen by editIndex. Empty text restores
                    // that part's original text instead of blanking it.
                    if (TextUtil.isEmpty(text)) {
                        text = currentCaption.getOriginalText(editIndex);
                    }
                    currentCaption.setText(editIndex, text);
                } else {
                    currentCaption.setText(text);
                }

                // The colour is cleared here, but a non-empty fontColor is applied only after the
                // style change below, so a chosen colour is set last.
                if (TextUtils.isEmpty(fontColor)) {
                    currentCaption.setTextColor("");
                }
                // setCaptionStyle returns the caption to keep using, which replaces
                // currentCaption. When the style is unchanged the same object stays and its id is
                // cleared and set again.
                if (!TextUtils.equals(style, currentCaption.getCaptionStyleId())) {
                    currentCaption = timeline.setCaptionStyle(currentCaption, style);
                } else {
                    currentCaption.setCaptionStyleId("");
                    currentCaption.setCaptionStyleId(style);
                }
                // Default style: type 3 captions write their text to the timeline tail caption.
                // Other types get a font size, computed from the timeline size when the current
                // size is -1. Bold is always cleared.
                if (TextUtils.equals(style, "defaultCaptionId")) {
                    if (currentCaption.getCaptionType() == 3) {
                        timeline.setTailCaptionText(text);
                    } else {
                        float fontSize = currentCaption.getFontSize();
                        if (fontSize == -1) {
                            fontSize = timeline.getCaptionFontSizeFromTimelineSize(timeline.getWidth(),
                                    timeline.getHeight());
                        }
                        currentCaption.setFontSize(fontSize);
                    }
                    currentCaption.setBold(false);
                }
                currentCaption.setFontFamily(fontFamily);
                currentCaption.setFontID(fontId);
                currentCaption.setFontPath(fontPath);
                if (!TextUtil.isEmpty(fontColor)) {
                    currentCaption.setTextColor(fontColor);
                }
                currentCaption.setInAnimationId(inAnimationId);
                currentCaption.setInAnimationPackageId(inAnimationPackageId);
                currentCaption.setInAnimationDuration(inAnimationDuration);
            }
            if (needRecord) {
                String content = null;
                // The undo description depends on textType. Any other type leaves it null unless
                // needContinue replaces it.
                if (textType == 0 || textType == 3) {
                    content = getString(R.string.editor_text_modify_caption_text_undo);
                } else if (textType == 2) {
                    content = getString(R.string.editor_text_video_subtitle_undo);
                } else if (textType == 1) {
                    content = getString(R.string.editor_text_ai_caption_modify_undo);
                }
                EditorBaseState editorBaseState = getEditorState();
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                    editor.applyCaptionChange(currentCaption, !isStickerEditing(),
                            true);
                }
                // needContinue overrides any type-based description with the add-caption text.
                // This happens after applyCaptionChange has run.
                if (needContinue) {
                    content = getString(R.string.editor_text_add_caption_undo);
                }
                operationSaveHelper.saveWithDescription(content, "caption");
                if (textType == 0 || textType == 2) {
                    reportSubtitleAdd(currentCaption, true, categoryText);
                }
                // A type 3 caption left with empty text drops the caption rect selection.
                if (textType == 3 && TextUtil.isEmpty(text)) {
                    editorPreviewView.setIsClickedInCaptionRect(false);
                    setCaptionRectSelected(false);
                }

            }
            // Exactly one of these runs: the caption is selected in the editor, or the player
            // reseeks with flag 2.
            if (needCaptionRectVisible) {
                EditorBaseState editorBaseState = getEditorState();
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                    editor.selectCaption(currentCaption);
                }
            } else {
                editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
            }
            if (textType == 1) {
                reportAiSubtitleEdit(currentCaption, oldText, isModify, categoryText);
            }

        }
    }

    @Override
    public void onCaptionsChanged(List<BaseCaption> captions, String tabId) {
        if (captions != null && !captions.isEmpty()) {
            for (BaseCaption caption : captions) {
                reportSubtitleAdd(caption, false, tabId);
            }
        }

    }

    @Override
    public BaseCaption onCaptionAdded(String caption, long inPoint, long outPoint, String tabId, int captionType,
                                      boolean isModify, long editorPosition, String categoryText, float rate, String fontFamily,
                                      String fontId, String fontPath, int inAnimationId, String inAnimationPackageId, int inAnimationDuration) {
        if (editorPreviewView != null) {
            editorPreviewView.bringCaptionRectToFront();
            editorPreviewView.setIsClickedInStickerRect(false);
            clearStickerSelectionIfMissed();
        }
        // This local shadows the field and is the return value. Types 0, 4 and 5 also set the
        // field, type 1 sets only this local and the index, and type 2 returns null.
        BaseCaption currentCaption = null;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "onAddCaption: currentTimeline is null!");
            return currentCaption;
        }
        int numCaptions = timeline.getCaptionCount();
        switch (captionType) {
            case 0:
            case 4:
            case 5:
                // For type 0 the caller's rate is replaced by a track index for the span outPoint
                // - inPoint. Types 4 and 5 pass 0.0F, and type 1 passes the caller's rate
                // unchanged.
                if (captionType == 0) {
                    rate = editorEngine.getTimeline().getCanAddCaptionOrStickerTrackIndex(inPoint, outPoint - inPoint);
                    this.currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                            captionType, editorPosition, rate, fontFamily, fontId, fontPath);
                } else {
                    this.currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                            captionType, editorPosition, 0.0F, fontFamily, fontId, fontPath);
                }
                if (this.currentCaption == null) {
                    break;
                }
                currentCaption = this.currentCaption;
                // The extra value is the caption count before adding, which findCaptionByIndex and
                // onCaptionSelected match on. For example, with 3 captions already present the new
                // one gets 3.
                this.currentCaption.setExtraValue(numCaptions);
                this.currentCaption.setClipAffinityEnabled(false);
                this.currentCaption.setCaptionType(captionType);
                // A set font size is kept as the default, and any caption with a default is then
                // resized from the timeline dimensions. A caption with -1 for both keeps -1.
                if (this.currentCaption.getFontSize() != -1) {
                    this.currentCaption.setDefaultFontSize(this.currentCaption.getFontSize());
                }
                if (this.currentCaption.getDefaultFontSize() != -1) {
                    this.currentCaption.setFontSize(timeline.getCaptionFontSizeFromTimelineSize(timeline.getWidth(),
                            timeline.getHeight()));
                }
                if (isStickerEditing()) {
                    this.currentCaption.setNeedFixTimeline(true);
                } else {
                    this.currentCaption.setNeedFixTimeline(false);
                }
                this.currentCaption.setInAnimationId(inAnimationId);
                this.currentCaption.setInAnimationPackageId(inAnimationPackageId);
                this.currentCaption.setInAnimationDuration(inAnimationDuration);
                EditorBaseState state = getEditorState();
                if (state instanceof ICaptionStickerEditor) {
                    ICaptionStickerEditor baseEditor = (ICaptionStickerEditor) state;
                    baseEditor.onDone();
                    baseEditor.setCaptionSelected(this.currentCaption, !isStickerEditing());
                }
                reportSubtitleAdd(this.currentCaption, false, categoryText);
                break;
            case 1:
                currentCaption = editorEngine.addStyledCaption(caption, inPoint, outPoint, tabId,
                        captionType, editorPosition, rate, fontFamily, fontId, fontPath);
                currentCaptionIndex = numCaptions;
                if (currentCaption == null) {
                    break;
                }
                currentCaption.setExtraValue(numCaptions);
                // Unlike types 0, 4 and 5, type 1 keeps clip affinity enabled and gets no
                // in-animation id.
                currentCaption.setClipAffinityEnabled(true);
                currentCaption.setCaptionType(captionType);
                currentCaption.setInAnimationPackageId(inAnimationPackageId);
                currentCaption.setInAnimationDuration(inAnimationDuration);
                onCaptionPositionChanged(currentCaption);
                handleDrag();
                clearStickerSelectionIfMissed();
                break;
            case 2:
                Debugger.logDebug(TAG, "onAddCaption: caption type is TYPE_VIDEO_TITLE");
                break;
            default:
                break;
        }
        return currentCaption;
    }

    @Override
    public void onCaptionChanged(BaseCaption baseCaption) {
        currentCaption = baseCaption;
        if (currentCaption != null) {
            currentCaptionIndex = currentCaption.getExtraValue();
        } else {
            currentCaptionIndex = -1;
        }
    }

    @Override
    public void onCaptionTemplateChanged(BaseCaptionTemplate baseCaptionTemplate) {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.setCaptionTemplate(baseCaptionTemplate);
        }
    }

    @Override
    public void onCaptionEditFinished() {
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.deleteCaptionTemplate(true);
        }
    }

    @Override
    public void onCaptionSelected(int index) {
        currentCaption = findCaptionByIndex(index);
        if (currentCaption != null) {
            currentCaptionIndex = currentCaption.getExtraValue();
        } else {
            currentCaptionIndex = -1;
        }
    }

    /**
     * find the caption in the timeline whose extra value equals the index
     *
     * @param index caption index
     */
    private BaseCaption findCaptionByIndex(int index) {
        BaseCaption baseCaption = null;
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            List<BaseCaption> captionList = timeline.getCaptionList();
            int captionCount = timeline.getCaptionCount();
            // Only indices in [0, caption count) are searched. Matching is by extra value, not
            // list position, and the first match wins; the result is null if nothing matches.
            if (index < captionCount && index >= 0) {
                for (BaseCaption caption : captionList) {
                    if (caption != null && index == caption.getExtraValue()) {
                        baseCaption = caption;
                        break;
                    }
                }
            }
        }
        return baseCaption;
    }

    /**
     * 同步时间码
     *
     * @param currentPosition 当前时间
     * @param totalDuration   时间线总时长
     */
    public void updateTimeCodeText(long currentPosition, long totalDuration) {
        if (currentPosition == 0) {
            Debugger.logDebug(TAG, "updateTimeCodeText,position:" + currentPosition);
        }
        // show the total time when less than CAN_SEEK_LENGTH remains
        if (totalDuration - currentPosition < CAN_SEEK_LENGTH) {
            // For example, a total of 10,000,000 and a position of 9,900,000 leave 100,000, which
            // is below 150,000, so both sides show the total. A position past the total also
            // snaps.
            currentPosition = totalDuration;
        }
        String currentPositionStr = VideoUtils.formatDuration(currentPosition);
        String totalDurationStr = VideoUtils.formatDuration(totalDuration);
        if (null != timeCodeText) {
            timeCodeText.setText(currentPositionStr + " / " + totalDurationStr);
        }
    }

    /**
     * updates the aspect ratio text and enables or disables the ratio controls
     *
     * @param type resolution type
     */
    private void updateAspectRatioText(final int type) {
        // Types not listed, including 4, show the 9:16 label. Types 5 and 6 both show the original
        // label.
        int aspectStrId = R.string.editor_text_aspect_ratio_adjust_9v16;
        switch (type) {
            case 0:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_1v1;
                break;

            case 1:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_4v3;
                break;

            case 3:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_16v9;
                break;

            case 2:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_3v4;
                break;

            case 5:
            case 6:
                aspectStrId = R.string.editor_text_aspect_ratio_adjust_original;
                break;

            default:
                break;
        }

        String content = getResources().getString(aspectStrId);
        if (content != null) {
            adjustButton.setText(content);
            // in aiEditor/tailClipMode mode the original ratio can not be edited
            if (type == 5 || type == 6) {
                if (aiEditorMode || tailClipMode) {
                    setControlsEnabled(false);
                } else {
                    setControlsEnabled(true);
                }
            } else {
                setControlsEnabled(true);
            }
        }
        // Updated even when no label string was found.
        lastAspectType = type;
    }

    /**
     * schedule handler update: posts message 1 again after a short delay
     */
    public void scheduleHandlerUpdate() {
        // Removing first means repeated calls within 50 ms leave a single pending message 1.
        if (null != messageHandler) {
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
        }
    }

    public void setCaptionPanelVisible(boolean visible) {
        // Visibility is left alone while sticker editing, or when the caption editor still has
        // changes.
        if (!isStickerEditing()) {
            EditorBaseState editorBaseState = getEditorState();
            if (editorBaseState instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor editor = (ICaptionStickerEditor) editorBaseState;
                if (editor.hasCaptionChanges()) {
                    return;
                }
            }
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 撤销enabled/disabled
     *
     * @param isUndoEnabled 是否可以撤销
     */
    public void setUndoEnabled(boolean isUndoEnabled) {
        // primaryIcon is the undo control.
        primaryIcon.setEnabled(isUndoEnabled);
    }

    /**
     * 重做enabled/disabled
     *
     * @param isRedoEnabled 是否可以重做
     */
    public void setRedoEnabled(boolean isRedoEnabled) {
        // overlayImage is the redo control.
        overlayImage.setEnabled(isRedoEnabled);
    }
}
