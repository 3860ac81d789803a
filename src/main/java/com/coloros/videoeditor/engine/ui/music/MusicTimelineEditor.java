/*
 * Android view that keeps track of the selected music clip on an editor timeline and applies add,
 * cut, copy and delete to the timeline's audio tracks through ITimeline, IAudioTrack and
 * EditorEngine. Call setEngineAndTimeline before any edit, because cut, copy and delete read or
 * seek the engine's position and read the timeline field. Cut, copy and delete start from
 * selectedClip and build its "track,clip" index string with getItemIndex before they change any
 * track. After the change they move the selection and, when fromEditor is true, report the
 * original clip and that index to OnEffectChangeListener. updateItem and updateItemUndo swap in a
 * new timeline and restore a selection; updateItemUndo parses the same index string. Times become
 * pixels through a scale taken from a dimension resource, and timeline positions become pixel
 * offsets by walking the clips of video track 0.
 */
package com.coloros.videoeditor.engine.ui.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.utils.TimelineUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicTimelineEditor extends RelativeLayout {
    private static final String TAG = "MusicTimelineEditor";

    /**
     * Shortest span (out point minus in point) a clip needs for addItem to select and report it,
     * and for updateItemUndo to consider it when it looks up an index.
     */
    private static final long MIN_VALUE_TRACK_LENGTH = 100000;
    /**
     * Pixels per timeline unit, set once by initScale. timeToPixels multiplies by it and
     * pixelsToTime divides by it.
     */
    private double pixelScale;
    private ITimeline timeline;
    private Context context;
    /**
     * Written only by setIsSeekingTimeline; its initial value is true.
     */
    private boolean seeking = true;
    private long duration;
    private int initialPosition;

    /**
     * Pixel offset worked out in setDefaultScrollPosition by timelinePositionToLength, not a raw
     * timeline time.
     */
    private int mStartTimeLineOffset;
    private boolean hasDefaultScrollPosition = false;
    /**
     * for seek
     */
    private EditorEngine mEditorEngine;

    private OnSequenceFirstScrollCallback firstScrollCallback;
    private OnTrackFullListener trackFullListener;
    private OnSaveTimelineListener saveTimelineListener;
    private OnScrollChangeListener scrollListener;
    private OnEffectChangeListener effectChangeListener;
    /**
     * The clip that cut, copy and delete act on; null means nothing is selected. selectItemByView
     * and addItem set it, and clearSelectItem resets it.
     */
    private IAudioClip selectedClip;
    private OnSelectStateChangedListener selectStateChangedListener;


    public MusicTimelineEditor(Context context) {
        super(context);
        init(context);
    }

    public MusicTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setEngineAndTimeline(EditorEngine engine, ITimeline timeline,
                                     int initialPosition, int mStartTimeLineOffset) {
        mEditorEngine = engine;
        this.timeline = timeline;
        // The timeline argument must be non-null, because getDuration is called on it without a
        // check.
        this.duration = this.timeline.getDuration();
        this.initialPosition = initialPosition;
        // Builds one label for each whole 1,000,000 units of duration, counting zero; a duration
        // of 3,500,000 gives labels 0 to 3, four entries in all.
        ArrayList<String> value = new ArrayList<String>();
        for (int i = 0; i <= duration / 1000000; i ++) {
            value.add(i + "''");
        }

        initTracksWrapperView();
    }

    private void initTracksWrapperView() {
        Debugger.logDebug(TAG, "initTracksWrapperView,");
        if (timeline == null) {
            Debugger.logDebug(TAG, "initTracksWrapperView, data null");
            return;
        }
        placeholder();
    }

    public void setOnSaveTimelineListener(OnSaveTimelineListener saveTimelineListener) {
        this.saveTimelineListener = saveTimelineListener;
    }

    public void setOnTrackFullListener(OnTrackFullListener trackFullListener) {
        this.trackFullListener = trackFullListener;
    }

    public void setOnSelectStateChangedListener(
            OnSelectStateChangedListener selectStateChangedListener) {
        this.selectStateChangedListener = selectStateChangedListener;
    }

    /**
     * A null timeline is ignored and the previous one stays. Otherwise updateItem re-checks the
     * selection against the new timeline.
     */
    public void setTimeline(ITimeline timeline) {
        if (timeline == null) {
            return;
        }
        this.timeline = timeline;
        this.duration = timeline.getDuration();
        updateItem(timeline);
    }


    public void setIsSeekingTimeline(boolean isSeeking) {
        this.seeking = isSeeking;
    }

    public void setDefaultScrollPosition(long startTimeLineOffset,
                                         OnSequenceFirstScrollCallback callback) {
        this.hasDefaultScrollPosition = true;
        // The offset is turned into pixels at once, so the result depends on the timeline set at
        // call time; with no valid timeline or video track it becomes 0.
        mStartTimeLineOffset = timelinePositionToLength(startTimeLineOffset);
        Debugger.logDebug(TAG, "setDefaultScrollPosition,mStartTimeLineOffset:"
                + mStartTimeLineOffset);
        // A null callback keeps any callback stored by an earlier call.
        if (callback != null) {
            firstScrollCallback = callback;
        }
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    private int getSequenceWidth() {
        // Uses the same clip-by-clip walk as timelinePositionToLength, so short video clips widen
        // the result beyond duration times pixelScale.
        return timelinePositionToLength(duration);
    }

    public int timeToPixels(long time) {
        // Rounds half up. At pixelScale 0.0001, a time of 2,505,000 gives 250.5 + 0.5 = 251, and
        // 2,500,000 gives floor(250.5) = 250.
        return (int) Math.floor(time * pixelScale + 0.5);
    }

    private void init(Context context) {
        disableMotionEventSplitting(context);
        this.context = context;
        initScale();
    }

    private void disableMotionEventSplitting(Context context) {
        // With splitting off, a multi-touch sequence goes to one child instead of being split
        // across several children of this layout.
        this.setMotionEventSplittingEnabled(false);
    }

    private void initScale() {
        // Example: a 150 px resource gives 150 / 1e6 / 1.5 = 0.0001 px per unit, so 1,000,000
        // units span 100 px. It runs from the constructors through init, before any conversion can
        // use the scale.
        pixelScale = getResources().getDimensionPixelSize(R.dimen.edit_timeline_view_size_for_compute)
                / 1e6f / 1.5;
    }

    public void selectItem(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "selectItem,");
        selectItemByView(clip, fromEditor);
    }

    /**
     * Listeners hear only about a change to a different clip object; selecting the same object
     * again fires nothing. A null clip goes to clearSelectItem, which does not notify.
     */
    private void selectItemByView(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "selectItemByView,start");
        if (clip != null) {
            if (selectedClip != clip) {
                selectedClip = clip;
                notifySelectStateChanged(true);
            }


        } else {
            clearSelectItem();
        }


    }

    /**
     * Only resets the field and sends no notification; updateItemUndo sends its own false
     * notification after calling this.
     */
    public void clearSelectItem() {
        Debugger.logDebug(TAG, "clearSelectItem,");
        if (selectedClip != null) {
            selectedClip = null;
        }


    }

    /**
     * Does nothing for a null clip or a null or empty list. Otherwise it attaches the captions to
     * the clip over the clip's whole duration on the given timeline.
     */
    private void addNarratorCaptions(ITimeline timeline, List<NarratorCaptionEntity> captionList,
                                     IAudioClip clip) {
        if (clip == null || (captionList == null || captionList.isEmpty())) {
            return;
        }
        timeline.addNarratorCaption(captionList, clip, clip.getDuration(), false, true);
    }

    /**
     * Removes each caption in the list from the engine; a null or empty list does nothing. Cut and
     * delete pass the captions found by getCaptionsForClip for the clip being removed.
     */
    private void addCaptions(List<BaseCaption> captionList) {
        if (captionList == null || captionList.isEmpty()) {
            return;
        }
        for (BaseCaption caption : captionList) {
            mEditorEngine.removeCaption(caption);
        }
    }

    /**
     * Returns "trackIndex,clipIndex", the string that updateItemUndo later parses; "-1,-1" when
     * there are no audio tracks or the clip's track is missing. The clip index starts as
     * getClipIndex and is replaced by the list position of each entry isSameClip matches, so the
     * last match wins. draggedClip must be non-null.
     */
    private String getItemIndex(IAudioClip draggedClip) {
        if (timeline == null || timeline.getAudioTrackCount() == 0) {
            Debugger.logDebug(TAG, "getItemIndex, data null");
            return "-1,-1";
        }
        int sequenceIndex = draggedClip.getTrackIndex();
        int itemIndex = draggedClip.getClipIndex();
        IAudioTrack audioTrack = timeline.getAudioTrack(sequenceIndex);
        if (audioTrack == null) {
            Debugger.logDebug(TAG, "getItemIndex, audioTrack is null");
            return "-1,-1";
        }
        List<IAudioClip> clipList = audioTrack.getClipList();
        for (int i = 0; i < clipList.size(); i++) {
            if (isSameClip(clipList.get(i), draggedClip)) {
                itemIndex = i;
            }
        }
        return sequenceIndex + "," + itemIndex;
    }




    public void addItem(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "addItem,");


        // Example: in point 0 and out point 50,000 give a span of 50,000, below 100,000, so the
        // clip becomes selectedClip directly, with no notification and no report.
        if (clip == null || ((clip.getOutPoint() - clip.getInPoint())
                < MIN_VALUE_TRACK_LENGTH)) {
            selectedClip = clip;
            return;
        }

        // Selecting first means the listener below receives the clip as selectedClip.
        selectItemByView(clip, false);


        String index = getItemIndex(clip);

        // Calls with fromEditor false still change the selection but report nothing.
        if (fromEditor && effectChangeListener != null) {

            effectChangeListener.onItemAdded(selectedClip, index);
        }
    }

    private void notifySelectStateChanged(boolean state) {
        if (selectStateChangedListener != null) {
            selectStateChangedListener.onSelectStateChanged(state);
        }
    }

    /**
     * Splits the selected clip at the engine's current position into a left and a right clip on
     * the same track. The original is removed first and both pieces are rebuilt from its
     * parameters. Returns the right piece, now selected, or null if the track or either piece
     * could not be created.
     */
    public IAudioClip cutItem(boolean fromEditor) {
        Debugger.logDebug(TAG, "cutItem, mSelectedClip" + selectedClip);
        if (selectedClip == null) {
            return null;
        }
        IAudioClip cutClip = selectedClip;

        // Taken before the removal, so the index still describes where the original clip was.
        String index = getItemIndex(selectedClip);

        int trackIndex = selectedClip.getTrackIndex();
        IAudioTrack audioTrack = timeline.getAudioTrack(trackIndex);
        if (audioTrack == null) {
            return null;
        }
        /// M: step1 remove selected clip
        audioTrack.removeClip(selectedClip.getClipIndex(), true);
        // Captions that share the clip's category_id go with it; createClip then adds the source's
        // narrator captions to each new piece.
        addCaptions(getCaptionsForClip(selectedClip));

        long currentPosition = mEditorEngine.getCurrentPosition();
        long inPoint = selectedClip.getInPoint();
        long trimIn = selectedClip.getTrimIn();

        // Maps the timeline position into the source file. Example: position 5,000,000, in point
        // 3,000,000 and trim in 1,000,000 give cutPoint 3,000,000.
        long cutPoint = currentPosition - inPoint + trimIn;
        /// M: step2 create left clip
        IAudioClip leftDraggedClip = createClip(audioTrack, selectedClip, inPoint, trimIn,
                cutPoint, 1);
        if (leftDraggedClip == null) {
            // Re-adds the original from its trim range, path, music id, type and in point so the
            // track holds it again before the method returns null.
            AudioClipParams params = new AudioClipParams(selectedClip.getTrimIn(),
                    selectedClip.getTrimOut());
            params.setFilePath(selectedClip.getFilePath()).
                    setMusicId(selectedClip.getMusicId()).setResourceType(selectedClip.getResourceType()).
                    setInPoint(selectedClip.getInPoint()).setFileSystemPath(selectedClip.getFileSystemPath());
            audioTrack.addAudioClip(params);
            Debugger.logError(TAG, "onCut: new clip is null");
            return null;
        }
        leftDraggedClip.setTextReadId(selectedClip.getTextReadId());

        /// M: step3 create right clip
        IAudioClip rightDraggedClip = createClip(audioTrack, selectedClip, currentPosition, cutPoint,
                selectedClip.getTrimOut(), 2);
        if (rightDraggedClip == null) {
            /// M: if right clip create failed, also remove left clip and add selected clip back
            audioTrack.removeClip(leftDraggedClip.getClipIndex(), false);
            addCaptions(getCaptionsForClip(selectedClip));

            AudioClipParams params = new AudioClipParams(selectedClip.getTrimIn(),
                    selectedClip.getTrimOut());
            params.setFilePath(selectedClip.getFilePath()).
                    setMusicId(selectedClip.getMusicId()).setResourceType(selectedClip.getResourceType()).
                    setInPoint(selectedClip.getInPoint()).setFileSystemPath(selectedClip.getFileSystemPath());
            audioTrack.addAudioClip(params);

            Debugger.logError(TAG, "onCut: new clip is null");
            return null;
        }

        selectItemByView(rightDraggedClip, false);
        // Seeks one pixel's worth of time past the right piece's start, which is 10,000 units at
        // pixelScale 0.0001, so the playhead lands inside the new clip.
        mEditorEngine.seekTo(
                rightDraggedClip.getInPoint() + pixelsToTime(1), 0);

        IAudioClip resultClip = rightDraggedClip;
        if (fromEditor && effectChangeListener != null) {

            // The listener gets the original clip, already removed from the track, together with
            // its index from before the cut.
            effectChangeListener.onItemCut(cutClip, index);

        }
        return resultClip;
    }

    /**
     * Adds a clip to track with the given placement and source range and copies mute, volume,
     * attachments, name, beats, tone and track index from srcClip. inheritFade 1 keeps the fade-in
     * and 2 keeps the fade-out; any other value leaves the fades as addAudioClip set them. Returns
     * null if the track gives back no clip.
     */
    public IAudioClip createClip(IAudioTrack track, IAudioClip srcClip, long inPoint, long trimIn, long trimOut, int inheritFade) {
        AudioClipParams audioClipParams = new AudioClipParams(trimIn, trimOut);
        audioClipParams.setFilePath(srcClip.getFilePath()).
                setMusicId(srcClip.getMusicId()).setResourceType(srcClip.getResourceType()).
                setInPoint(inPoint).setFileSystemPath(srcClip.getFileSystemPath());
        IAudioClip audioClip = track.addAudioClip(audioClipParams);

        if (audioClip == null) {
            Debugger.logError(TAG, "getClip: new clip is null");
            return null;
        }
        audioClip.setMuted(srcClip.isMuted());
        audioClip.setVolumeGain(srcClip.getVolumeGain().getLeftVolume(), srcClip.getVolumeGain().getRightVolume());
        audioClip.copyAttachment(srcClip);
        audioClip.setDisplayName(srcClip.getDisplayName());
        audioClip.copyBeatArray(srcClip);
        audioClip.setBeatArray(srcClip.getCurUsedBeatType(), srcClip.getCurUsedBeatArray());
        audioClip.copyManualBeatArray(srcClip);

        audioClip.setMusicEdited();
        audioClip.setTrackIndex(srcClip.getTrackIndex());
        audioClip.setToneId(srcClip.getToneId());
        long fadeInDuration = 0;
        long fadeOutDuration = 0;
        long duration = 0;
        duration = audioClip.getDuration();
        fadeInDuration = srcClip.getFadeInDuration();
        fadeOutDuration = srcClip.getFadeOutDuration();
        // Kept fades are capped at half the new clip's length: a 2,000,000-long piece whose source
        // fade-in is 1,500,000 gets a fade-in of 1,000,000.
        long maxFadeDuration = duration/2;
        Debugger.logDebug(TAG, "getClip fadeInDuration = " + fadeInDuration
                + ", fadeOutDuration = "+ fadeOutDuration + ", duration = " + duration
                + ", inheritFade = " + inheritFade + ", maxFadeDuration = " + maxFadeDuration);
        if (inheritFade == 1) { // left clip, inherit fade in property
            fadeInDuration = (fadeInDuration > maxFadeDuration) ? maxFadeDuration : fadeInDuration;
            audioClip.setFadeInDuration(fadeInDuration);
            audioClip.setFadeOutDuration(0);
        } else if (inheritFade == 2) { // right clip, inherit fade out property
            fadeOutDuration = (fadeOutDuration > maxFadeDuration) ? maxFadeDuration : fadeOutDuration;
            audioClip.setFadeInDuration(0);
            audioClip.setFadeOutDuration(fadeOutDuration);
        }
        // Reads the timeline field, so that field must be set when srcClip has narrator captions.
        addNarratorCaptions(timeline, srcClip.getNarratorCaptionList(), audioClip);
        return audioClip;
    }

    /**
     * The clip parameter is not read; the copy always comes from selectedClip. The copy is placed
     * just after the selected clip's end on the first track, from the source track on, where it
     * overlaps nothing, and is shortened to end within the project.
     */
    public IAudioClip copyItem(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "copyItem,mSelectedClip" + selectedClip);
        if (selectedClip == null) {
            return null;
        }
        IAudioClip copiedClip = selectedClip;
        List<NarratorCaptionEntity> mCkNarratorCaptionList = selectedClip.getNarratorCaptionList();

        String index =getItemIndex(selectedClip);


        long trimIn = selectedClip.getTrimIn();
        long trimOut = selectedClip.getTrimOut();


        // Example: in point 2,000,000 with trim 0 to 3,000,000 gives a start of 5,010,000. With a
        // project duration of 7,000,000, the copy would end at 8,010,000, so trimOut drops by
        // 1,010,000 to 1,990,000.
        long startPosition = selectedClip.getInPoint() + selectedClip.getTrimOut()
                - selectedClip.getTrimIn() + mClipConstRoundingMargin;
        long projectDuration = timeline.getDuration();
        long copyClipDuration = trimOut - trimIn;
        if (startPosition + copyClipDuration > projectDuration) {
            trimOut -= (startPosition + copyClipDuration - projectDuration);
        }
        // Happens when the start already lies at or past the project end, which leaves nothing to
        // copy.
        if (trimOut <= trimIn) {
            Debugger.logError(TAG, "onCopy: invalid trim value");
            return null;
        }
        int trackIndex = selectedClip.getTrackIndex();
        IAudioTrack audioTrack = null;
        // find the first track from the source track on that has room for the copy
        for (; trackIndex < 20; trackIndex++) {
             audioTrack = timeline.getAudioTrack(trackIndex);

            if (audioTrack == null) {
                audioTrack = timeline.appendAudioTrack();
                break;
            }
            List<IAudioClip> clipList = audioTrack.getClipList();
            boolean noClipOverlap = true;
            for (int j = 0; j < clipList.size(); j++) {
                IAudioClip itemObject = clipList.get(j);
                if (itemObject.getInPoint() < startPosition + (trimOut - trimIn)
                        && (itemObject.getInPoint() + (itemObject.getDuration()))
                        > startPosition) {
                    noClipOverlap = false;
                    break;
                } else {
                    continue;
                }
            }
            if (noClipOverlap) {
                break;
            }
        }

        if (audioTrack == null) {
            return null;
        }

        AudioClipParams audioClipParams = new AudioClipParams(trimIn, trimOut);
        audioClipParams.setFilePath(selectedClip.getFilePath()).
                setMusicId(selectedClip.getMusicId()).setResourceType(selectedClip.getResourceType()).
                setInPoint(startPosition).setFileSystemPath(selectedClip.getFileSystemPath());
        IAudioClip newItem = audioTrack.addAudioClip(audioClipParams);

        if (newItem == null) {
            Debugger.logError(TAG, "onCopy: new clip is null");
            return null;
        }
        newItem.setMuted(selectedClip.isMuted());
        newItem.setVolumeGain(selectedClip.getVolumeGain().getLeftVolume(),
                selectedClip.getVolumeGain().getRightVolume());
        newItem.copyAttachment(selectedClip);
        newItem.setDisplayName(selectedClip.getDisplayName());
        newItem.copyBeatArray(selectedClip);
        newItem.setBeatArray(selectedClip.getCurUsedBeatType(),
                selectedClip.getCurUsedBeatArray());
        newItem.copyManualBeatArray(selectedClip);
        newItem.setMusicEdited();

        // Set to the track the search settled on, which may lie below the source clip's track.
        newItem.setTrackIndex(trackIndex);

        // Unlike createClip, the fades are copied without capping them to the new clip's length.
        newItem.setFadeInDuration(selectedClip.getFadeInDuration());
        newItem.setFadeOutDuration(selectedClip.getFadeOutDuration());
        newItem.setToneId(selectedClip.getToneId());
        addNarratorCaptions(timeline, mCkNarratorCaptionList, newItem);
        Debugger.logDebug(TAG, "copyItem,addAudioClip success");

        selectItemByView(newItem, false);
        mEditorEngine.seekTo(
                startPosition + pixelsToTime(1), 0);

        if (fromEditor && effectChangeListener != null) {

            // The listener gets the source clip and its index, not the new copy.
            effectChangeListener.onItemCopied(copiedClip, index);

        }
        return newItem;
    }

    /**
     * The clip parameter is not read; deleteItem removes selectedClip and then clears the
     * selection.
     */
    public void deleteItem(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "deleteItem,mSelectedClip" + selectedClip);
        if (selectedClip == null) {
            return;
        }
        String index = getItemIndex(selectedClip);

        IAudioTrack audioTrack = timeline.getAudioTrack(selectedClip.getTrackIndex());
        if (null == audioTrack) {
            Debugger.logError(TAG, "onDelete: audio track is null");
            return;
        }
        int clipIndex = selectedClip.getClipIndex();
        // The clip is fetched before removal, while clipIndex still points to it, so its captions
        // can be found.
        IAudioClip audioClip = (IAudioClip) audioTrack.getClip(clipIndex);
        addCaptions(getCaptionsForClip(audioClip));
        /// when delete item should delete captions

        audioTrack.removeClip(clipIndex, true);

        // An emptied track is dropped only when it is the last audio track; emptied tracks
        // elsewhere stay in place.
        if (audioTrack.getClipCount() == 0 &&
                timeline.getTrackIndex(audioTrack) == timeline.getAudioTrackCount() - 1) {
            timeline.removeAudioTrack(timeline.getTrackIndex(audioTrack));
        }

        mEditorEngine.seekTo(mEditorEngine.getCurrentPosition(), 0);

        if (fromEditor && effectChangeListener != null) {

            // The listener gets the removed clip and its index from before the removal;
            // clearSelectItem afterwards sends no notification.
            effectChangeListener.onItemDeleted(selectedClip, index);

        }
        clearSelectItem();
    }

    /**
     * Clears the current selection.
     * @param clip not used.
     * @param fromEditor not used.
     */
    public void clearSelection(IAudioClip clip, boolean fromEditor) {
        Debugger.logDebug(TAG, "clearSelectItem,mSelectedClip" + selectedClip);



        clearSelectItem();




    }

    /**
     * Collects the captions linked to the clip through an equal String category_id attachment,
     * looking only at captions of type 4 or 5 on the engine's timeline. Returns null when the
     * clip, its id, the engine, the engine timeline or its caption list is missing or empty, and
     * an empty list when nothing matches.
     */
    private List<BaseCaption> getCaptionsForClip(IAudioClip clip) {
        if (null == clip) {
            return null;
        }
        String categoryId = null;
        Object categoryIdObj = clip.getAttachment("category_id");
        if (null == categoryIdObj) {
            return null;
        }
        // A category_id that is not a String counts as no id at all.
        categoryId = categoryIdObj instanceof String ? (String) categoryIdObj : null;
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        if (null == mEditorEngine) {
            Debugger.logError(TAG, "getNarratorCaption: engine is null");
            return null;
        }
        ITimeline timeline = mEditorEngine.getTimeline();
        if (null == timeline) {
            Debugger.logError(TAG, "getNarratorCaption: current timeline is null");
            return null;
        }
        List<BaseCaption> captionList = timeline.getCaptionList();
        if (null == captionList || captionList.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> newCaptionList = new ArrayList<BaseCaption>();
        for (BaseCaption captionEntity : captionList) {
            if (4 != captionEntity.getCaptionType()
                    && 5 != captionEntity.getCaptionType()) {
                continue;
            }
            categoryIdObj = captionEntity.getAttachment("category_id");
            if (null == categoryIdObj || !(categoryIdObj instanceof String)) {
                continue;
            }
            if (categoryId.equals(String.valueOf(categoryIdObj))) {
                newCaptionList.add(captionEntity);
            }
        }
        return newCaptionList;
    }


    /**
     * getCurrentTime.
     * @return current position of the editor engine.
     */
    private long getCurrentTime() {
        long currentTime = mEditorEngine.getCurrentPosition();
        Debugger.logDebug(TAG, "getCurrentTime,result:" + currentTime);
        return currentTime;
    }

    /**
     * Returns video track 0 of the engine's timeline, or null when the engine, timeline or track
     * is missing.
     */
    private IVideoTrack getVideoTrack() {
        if (null == mEditorEngine) {
            Debugger.logError(TAG, "getVideoTrack: engine is null");
            return null;
        }
        ITimeline timeline = mEditorEngine.getTimeline();
        if (null == timeline) {
            Debugger.logError(TAG, "getVideoTrack: current timeline is null");
            return null;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (null == videoTrack) {
            Debugger.logError(TAG, "getVideoTrack: video track is null");
            return null;
        }
        return videoTrack;
    }

    /**
     * Clips match on file path, track index, in point and out point; the clip index is not
     * compared.
     */
    private boolean isSameClip(IAudioClip one, IAudioClip other) {
        if (one == null || other == null) {
            Debugger.logDebug(TAG, "getIfSameBaseAudioClip,null");
            return false;
        }
        if (one.getFilePath() == other.getFilePath()
                && one.getTrackIndex() == other.getTrackIndex()
                && one.getInPoint() == other.getInPoint()
                && one.getOutPoint() == other.getOutPoint()) {
            Debugger.logDebug(TAG, "getIfSameBaseAudioClip,return true");
            return true;
        }
        Debugger.logDebug(TAG, "getIfSameBaseAudioClip,not same");
        return false;
    }


    /**
     * Gap left after the selected clip's end when a copy is placed: an end at 5,000,000 puts the
     * copy at 5,010,000.
     */
    private static final int mClipConstRoundingMargin = 10000;

    /**
     * pixelsToTime.
     * @param pixels length in pixels.
     * @return the timeline time for that length.
     */
    public long pixelsToTime(int pixels) {
        // The inverse of timeToPixels, also rounded half up; at pixelScale 0.0001 one pixel is
        // 10,000 units.
        return (long) Math.floor(pixels / pixelScale + 0.5);
    }

    private IVideoTrack getCurrentVideoTrack() {
        // An invalid timeline according to TimelineUtil gives null, which callers turn into a zero
        // length.
        if (TimelineUtil.isInvalid(timeline)) {
            Debugger.logDebug(TAG, "getCurrentVideoTrack: timeline is null ");
            return null;
        }

        return timeline.getVideoTrack(0);
    }

    /**
     * Adds up the display widths of video track 0's clips that end before the position, then adds
     * the matching share of the clip the position falls in. Example at 0.0001: clips of 300,000
     * and 2,000,000 with position 1,000,000. The first clip counts at the 500,000 minimum, 50 px,
     * and leaves 700,000. The second is 200 px wide, so 200 × 700,000 / 2,000,000 = 70, for a
     * total of 120.
     */
    public int timelinePositionToLength(long timelinePosition) {
        Debugger.logDebug(TAG, "timelinePositionToLength," + "timelinePosition:"
                + timelinePosition);
        IVideoTrack videoTrackData = getCurrentVideoTrack();
        if (videoTrackData == null) {
            Debugger.logDebug(TAG, "timelinePositionToLength getCurrentVideoTrack is null");




            return 0;
        }


        if (timelinePosition <= 0) {
            return 0;
        }

        int length = 0;
        int remain = 0;
        int clipCount = videoTrackData.getClipCount();


        for (int i = 0; i < clipCount; i++) {
            long timeDuration = 0;
            IClip clip = videoTrackData.getClip(i);
            if (clip != null) {
                timeDuration = clip.getDuration();
            }
            long itemLength = toPixelLength(timeDuration);
            // The comparison is strict: a position exactly at a clip's end stops in that clip and
            // adds its full width.
            if (timelinePosition > timeDuration) {
                timelinePosition -= timeDuration;

                length += itemLength;
            } else {

                // A zero-length clip stops the walk at the width counted so far, which avoids
                // dividing by zero.
                if (timeDuration == 0) {
                    return length;
                }


                // The product is computed in long before the division and the cast to int.
                remain = (int) ((itemLength * timelinePosition) / timeDuration);
                break;
            }
        }


        // A position past every clip leaves remain at 0, so the result is the width of all the
        // clips.
        length += remain;
        Debugger.logDebug(TAG, "timelinePositionToLength,result:" + length);


        return length;


    }

    private int toPixelLength(long duration) {


        // Durations up to 500,000 are drawn as 500,000, which is 50 px at 0.0001, so very short
        // clips keep a visible width.
        return timeToPixels(duration <= 500000 ? 500000 : duration);


    }

    /***
     * Refreshes the editor after the timeline changed and restores the selection.
     *
     * @param editor
     *          the changed timeline
     */

    public void updateItem(ITimeline editor) {
        // A null or empty timeline clears the selection without any notification. Otherwise the
        // timeline and duration are replaced. With no previous selection, listeners are told
        // false. If a clip was selected, it is passed back to selectItemByView, and since
        // selectedClip still holds that same object nothing changes and nothing fires.
        Debugger.logDebug(TAG, "updateItem,");

        if (editor == null || editor.getAudioTrackCount() == 0) {
            clearSelection(null, true);
            placeholder();
            return;
        }

        IAudioClip oldSelectedClip = selectedClip;
        int oldSelectedSeqIndex = -1;
        int oldSelectedItemObjIndex = -1;
        if (oldSelectedClip != null) {
            oldSelectedSeqIndex = oldSelectedClip.getTrackIndex();
            oldSelectedItemObjIndex = oldSelectedClip.getClipIndex();
        }
        placeholder();


        timeline = editor;
        duration = timeline.getDuration();
        Debugger.logDebug(TAG, "updateItem:" + timeline.getAudioTrackCount());


        if (oldSelectedClip == null) {
            /// M: updateItem means timeline changed, but it no need to update selected clip.
            notifySelectStateChanged(false);
            return;
        }
        selectItemByView(oldSelectedClip, false);
    }

    /***
     * Refreshes the editor after an undo and selects the clip at the given
     * "trackIndex,clipIndex" position.
     *
     * @param newTimeline
     *          the changed timeline
     */

    public void updateItemUndo(ITimeline newTimeline, String index) {
        // The index must be non-null and uses the format from getItemIndex. Fewer than two parts
        // leaves -1, which matches nothing, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        Debugger.logDebug(TAG, "updateItemUndo,index:" + index);

        if (newTimeline == null || newTimeline.getAudioTrackCount() == 0) {
            Debugger.logDebug(TAG, "updateItemUndo, data null");

            clearSelection(null, true);
            placeholder();
            return;
        }

        placeholder();

        String IndexTemp[] = index.split(",");
        int sequenceIndexTemp = -1;
        int itemObjIndexTemp = -1;

        if (IndexTemp.length > 1) {
            sequenceIndexTemp = Integer.parseInt(IndexTemp[0]);
            itemObjIndexTemp = Integer.parseInt(IndexTemp[1]);
        }




        timeline = newTimeline;
        duration = timeline.getDuration();
        int audioTrackCount = timeline.getAudioTrackCount();
        Debugger.logDebug(TAG, "updateItemUndo: audioTrackCount is" + audioTrackCount);
        IAudioClip undoClip = null;
        // Every track is scanned, but only clips at least MIN_VALUE_TRACK_LENGTH long can match
        // the track and clip position.
        for (int i = 0; i < audioTrackCount; i++) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack != null) {
                List<IAudioClip> clipList = audioTrack.getClipList();
                for (int j = 0; j < clipList.size(); j++) {
                    IAudioClip itemObject = clipList.get(j);
                    if (itemObject != null &&
                            (itemObject.getOutPoint() - itemObject.getInPoint())
                            >= MIN_VALUE_TRACK_LENGTH) {
                        if (j == itemObjIndexTemp && i == sequenceIndexTemp) {
                            Debugger.logDebug(TAG, "updateItemUndo, find");

                            undoClip = itemObject;
                        }
                    }
                }
            }

        }

        // If no clip matches, including "-1,-1", the selection is cleared and listeners are told
        // false.
        if (undoClip == null) {

            Debugger.logDebug(TAG, "updateItemUndo, not found index" + index);
            clearSelectItem();


            notifySelectStateChanged(false);
            return;
        }
        // The matched clip is selected, which notifies true when it differs from the current
        // selection.
        selectItemByView(undoClip, false);
        return;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Debugger.logDebug(TAG, "onVisibilityChanged," + changedView + ",visibility:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    public IAudioClip getCurrentSelectItem() {
        return selectedClip;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        effectChangeListener = listener;
    }

    /**
     * Index strings use the "track,clip" form from getItemIndex and are taken before the change,
     * so they can be handed to updateItemUndo.
     */
    public interface OnEffectChangeListener {
        void onItemCopied(IAudioClip clip, String indexS);
        void onItemDeleted(IAudioClip clip, String index);
        void onItemCut(IAudioClip clip, String index);
        void onItemAdded(IAudioClip clip, String index);
    }

    public interface OnSaveTimelineListener {

    }

    public interface OnTrackFullListener {

    }

    public interface OnSelectStateChangedListener {
        /**
         * Receives true when a different clip becomes selected, and false from updateItem or
         * updateItemUndo when nothing is selected afterwards.
         */
        void onSelectStateChanged(boolean isSelected);
    }

    public interface OnSequenceFirstScrollCallback {
        void onFirstScroll();
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(long timelinePosition);
    }

    private void placeholder() {

    }

}
