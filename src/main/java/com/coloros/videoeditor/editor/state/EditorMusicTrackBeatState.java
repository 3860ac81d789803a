/*
 * Runs the beat-marker editor for one audio clip, found by track index and clip index, with the
 * clip's waveform on screen. Construction unmutes the track. onCreate loads the clip's waveform
 * and current beat list into the beat UI controller and stops playback. After that the UI calls
 * back through the OnBeatListener and OnWaveFormEditListener methods to add or delete beats,
 * switch beat type, seek, finish or cancel. Edits, reports and the seek-range reset look the clip
 * up again from the engine's timeline through getCurrentAudioClip, and mBeatChanged decides
 * whether onBeatDone records an undo entry. Switching to beat type 1 or 2 with no stored positions
 * runs the audio data retriever behind a loading dialog, and its result is stored on the clip and
 * then shown on the UI thread.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorMusicTrackBeatUIController;
import com.coloros.videoeditor.engine.audiodataretriever.AudioDataResultCallback;
import com.coloros.videoeditor.engine.audiodataretriever.IMediaFileAudioDataRetriever;
import com.coloros.videoeditor.engine.audiodataretriever.MediaFileAudioDataRetriever;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MusicStatistics;

import java.util.ArrayList;
import java.util.List;

public class EditorMusicTrackBeatState extends EditorBaseState implements
        EditorMusicTrackBeatUIController.OnBeatListener,
        EditorMusicTrackBeatUIController.OnWaveFormEditListener {

    /**
     * Index of the edited clip inside its track; together with mTrackIndex it drives every clip
     * lookup and forms the "track,clip" undo string.
     */
    private int mClipIndex = 0;
    private int mTrackIndex = 0;
    /**
     * Set by adding or deleting a beat and by any beat-type change; onBeatDone records undo only
     * when it is true, and both done and cancel reset it to false.
     */
    private boolean mBeatChanged = false;

    /**
     * Created in the constructor, initialised in onCreate, stopped when the recognition dialog is
     * cancelled and released in destroy.
     */
    private IMediaFileAudioDataRetriever mAudioDataRetriever;
    /**
     * Loading dialog shown while beats or tonals are being detected; it is created on first need
     * and reused, and while it is showing onBeatTypeChanged ignores further type changes.
     */
    public CustomAlertDialog mRecognizeDialog;

    public EditorMusicTrackBeatState(Context context, EditorControlView editorControlView,
                                     int audioTrackIndex, int audioClipIndex) {
        super("EditorMusicTrackBeatState", context, editorControlView);
        mClipIndex = audioClipIndex;
        mTrackIndex = audioTrackIndex;
        mAudioDataRetriever = new MediaFileAudioDataRetriever();
        // The track plays unmuted while this state is open; onBeatDone and onBeatCancel both mute
        // it again.
        setTrackMuted(mTrackIndex, false, "audioTrack");
        Debugger.logDebug("EditorMusicTrackBeatState", "EditorMusicTrackVolumeState()");
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createBeatUiController();
    }

    /**
     * This state is registered as both the beat listener and the waveform-edit listener, so UI
     * actions arrive at the callback methods below.
     */
    protected EditorMusicTrackBeatUIController createBeatUiController() {
        EditorMusicTrackBeatUIController musicTrackBeatUIController =
                new EditorMusicTrackBeatUIController(context, controlView,
                        this, this);
        musicTrackBeatUIController.setOnBeatListener(this);
        musicTrackBeatUIController.setOnWaveFormEditListener(this);
        return musicTrackBeatUIController;
    }

    /**
     * Delegates to onBeatDone, so this callback runs the full commit path: an undo record if beats
     * changed, muting the track again, the timeline notification and the save report.
     */
    @Override
    public void onStateShown() {
        onBeatDone();
    }

    @Override
    public void onCreate() {
        // The retriever is initialised before super.onCreate() and released in destroy().
        mAudioDataRetriever.init();
        super.onCreate();
        // Each failed lookup below logs and returns early, which leaves the waveform uninitialised
        // and playback running.
        final ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("EditorMusicTrackBeatState", "create: timeline is null");
            return;
        }
        final IAudioTrack audioTrack = timeline.getAudioTrack(mTrackIndex);
        if (audioTrack == null) {
            Debugger.logError("EditorMusicTrackBeatState", "create: audioTrack is null");
            return;
        }
        final IAudioClip audioClip = (IAudioClip) audioTrack.getClip(mClipIndex);
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackBeatState", "create: clip is null");
            return;
        }
        ((EditorMusicTrackBeatUIController) uiController).initWaveform(audioClip,
                editorEngine.getTimelineCurrentPosition());
        ((EditorMusicTrackBeatUIController) uiController).setBeatData(audioClip.getCurUsedBeatType(),
                audioClip.getCurUsedBeatArray());
        // Playback is stopped only after the clip was found and the controller was loaded with its
        // waveform and beats.
        editorEngine.stop();
    }

    @Override
    public void destroy() {
        // The retriever is released and a still-showing recognition dialog is dismissed when the
        // state is torn down.
        super.destroy();
        if (mAudioDataRetriever != null) {
            mAudioDataRetriever.release();
        }

        if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
            mRecognizeDialog.dismiss();
        }
    }

    @Override
    public void onPause(boolean b) {
        super.onPause(b);
    }

    @Override
    public void onResume(boolean b) {
        super.onResume(b);
        // The current timeline position is clamped into the clip's in and out points before
        // seeking; for example, with in 2,000,000 and out 8,000,000, a position of 9,500,000
        // becomes 8,000,000.
        long position = editorEngine.getTimelineCurrentPosition();
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip != null) {
            if (position < audioClip.getInPoint()) {
                position = audioClip.getInPoint();
            } else if (position > audioClip.getOutPoint()) {
                position = audioClip.getOutPoint();
            }
        }

        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final long r = position;
        if (controlView != null) {
            // The seek is posted 100 ms later through a Handler bound to the calling thread's
            // looper, instead of running at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlView.seekTo(r, 0, true);
                }
            }, 100);
        }
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug("EditorMusicTrackBeatState", "onShowAnimationEnd()");
    }

    @Override
    public void onBeatDone() {
        super.onClickDone();
        // Only an actual change turns off music cycling on the timeline, marks the clip edited and
        // records an undo pair keyed by the track and clip indexes, such as "0,2".
        if (mBeatChanged) {
            final ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                timeline.setNeedCycleMusic(false);
            }
            
            final IAudioClip audioClip = getCurrentAudioClip();

            if (audioClip != null) {
               audioClip.setMusicEdited();
            }

            final String timelineStr = mTrackIndex + "," + mClipIndex;
            recordOperationPair(context.getString(R.string.music_adjustment_undo), timelineStr);
        }

        // The steps from here run whether or not anything changed: the track is muted again, the
        // timeline is notified and a save event with is_tick "true" is reported.
        setTrackMuted(mTrackIndex, true, "audioTrack");
        editorEngine.notifyTimelineChanged(true);
        reportSaveEvent("true");
        mBeatChanged = false;
    }

    @Override
    public void onBeatCancel() {
        // Cancel records no undo and sends no timeline notification; it mutes the track, allows
        // saving again and reports is_tick "false".
        super.onClickCancel();
        setTrackMuted(mTrackIndex, true, "audioTrack");
        setSaveAllowed(true);

        reportSaveEvent("false");
        mBeatChanged = false;
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled as cancel and returns true, so the press is consumed.
        onBeatCancel();
        return true;
    }

    @Override
    public void onAddBeat(long position) {
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onAddPoint: audio clip is null");
            return;
        }

        // When the clip has no list for its current beat type, an empty one is stored under that
        // type before the duplicate scan.
        ArrayList<Long> beatArray = audioClip.getCurUsedBeatArray();
        if (beatArray == null) {
            beatArray = new ArrayList<>();
            audioClip.setBeatArray(audioClip.getCurUsedBeatType(), beatArray);
        }

        // position within the source file
        long real = position - audioClip.getInPoint() + audioClip.getTrimIn();
        // Worked example: with in point 3,000,000 and trim in 1,000,000, a tap at 5,000,000 maps
        // to 3,000,000; a tap that maps before the file start is clamped to 0.
        if (real < 0L) {
            real = 0L;
        }
        // a beat this close to the position counts as already present
        final long range = 50000L;
        // The scan stops at the first stored beat at or beyond the trim out point; beats after it
        // are not compared.
        for (int i = 0; i < beatArray.size(); i++) {
            if (beatArray.get(i) >= audioClip.getTrimOut()) {
                break;
            }

            if (beatArray.get(i) >= (real - range) && beatArray.get(i) <= (real + range)) {
                Debugger.logError("EditorMusicTrackBeatState", "onAddPoint: current time position can not add point");
                return;
            }
        }
        // After adding, the UI is refreshed from the clip's current array, a statistics event is
        // reported and the change flag is set.
        audioClip.addBeatPoint(real);
        ((EditorMusicTrackBeatUIController) uiController).setBeatData(audioClip.getCurUsedBeatType(),
                audioClip.getCurUsedBeatArray());
        reportPointEvent("add_point", null);
        mBeatChanged = true;
    }

    @Override
    public void onDeleteBeat(long position) {
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onDelPoint: audio clip is null");
            return;
        }
        // A null or empty beat list returns without a report and without setting mBeatChanged.
        List<Long> beatArray = audioClip.getCurUsedBeatArray();
        if (beatArray == null) {
            Debugger.logDebug("EditorMusicTrackBeatState", "onDelPoint: current beat array is null");
            return;
        }

        if(beatArray.isEmpty()) {
            Debugger.logError("EditorMusicTrackBeatState", "onDelPoint: beat array is empty");
            return;
        }

        // position within the source file
        long real = position - audioClip.getInPoint() + audioClip.getTrimIn();
        final long range = 50000L;

        for (long pos : beatArray) {
            // Beats at or within 100,000 after the trim in point are skipped, so they cannot be
            // deleted here; with trim in 1,000,000, every beat up to 1,100,000 is skipped.
            if (pos <= audioClip.getTrimIn() + 100000L) {
                continue;
            }
            // Reaching a beat past the trim out point returns from the method, so no event is
            // reported and mBeatChanged stays as it was.
            if (pos > audioClip.getTrimOut()) {
                return;
            }
            // Only the first beat within plus or minus 50,000 of the tapped position is deleted,
            // and the UI is refreshed from the clip's current array.
            if (pos >= (real - range) && pos <= (real + range)) {
                audioClip.deleteBeatPoint(pos);
                ((EditorMusicTrackBeatUIController) uiController).setBeatData(audioClip.getCurUsedBeatType(),
                        audioClip.getCurUsedBeatArray());
                break;
            }
        }
        // This point is also reached when no beat matched, so the event and flag are then set
        // without any deletion.
        reportPointEvent("delete_point", null);
        mBeatChanged = true;
    }

    @Override
    public void onBeatTypeChanged(int type) {
        // A type change made while detection is running is ignored.
        if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
            return;
        }
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onBeatTypeChanged: current clip is null");
            return;
        }
        // Playback is stopped before the stored beat type is switched.
        editorEngine.stop();
        switch (type) {
            case 0: {
                // Type 0 reselects the array stored under type 0 and reports "close".
                audioClip.setBeatArray(0,
                        audioClip.getBeatArray(0));
                ((EditorMusicTrackBeatUIController) uiController).setBeatData(0, audioClip
                        .getBeatArray(0));
                reportPointEvent("close", null);
                break;
            }
            case 1: {
                // Type 1 reuses stored beat positions when there are any; otherwise detection runs
                // on the clip's file behind the loading dialog.
                final ArrayList<Long> beatArray = audioClip.getBeatArray(1);
                if (beatArray == null || beatArray.isEmpty()) {
                    if (mRecognizeDialog == null) {
                        mRecognizeDialog = createRecognizeDialog();
                    }
                    if (!mRecognizeDialog.isShowing()) {
                        mRecognizeDialog.show();
                    }
                    if (!mAudioDataRetriever.getBeats(new AudioDataResultCallback() {
                        @Override
                        public void onBeatsDetected(final ArrayList<Long> positions) {
                            // The callback stores the detected positions on the clip and dismisses
                            // the dialog on the thread it is called on, then posts the controller
                            // update and report to the UI thread through the activity.
                            audioClip.setBeatArray(1, positions);
                            if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
                                mRecognizeDialog.dismiss();
                            }
                            ((EditorActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((EditorMusicTrackBeatUIController) uiController).
                                            setBeatData(1, positions);
                                    reportPointEvent("rhythm",
                                            String.valueOf(positions.size()));
                                }
                            });
                        }

                        @Override
                        public void onTonalsDetected(final ArrayList<Long> positions) {
                            // NOTHING
                        }

                    }, audioClip.getFilePath())) {
                        // When getBeats returns false the dialog is dismissed at once, since no
                        // callback can be relied on to dismiss it.
                        if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
                            mRecognizeDialog.dismiss();
                        }
                    }
                } else {
                    audioClip.setBeatArray(1, beatArray);
                    ((EditorMusicTrackBeatUIController) uiController).setBeatData(1, beatArray);
                    reportPointEvent("rhythm",
                            String.valueOf(beatArray.size()));
                }
                break;
            }
            case 2: {
                // Type 2 mirrors type 1 but runs getTonals and reports "melody" with the number of
                // positions.
                final ArrayList<Long> beatArray = audioClip.getBeatArray(2);
                if (beatArray == null || beatArray.isEmpty()) {
                    if (mRecognizeDialog == null) {
                        mRecognizeDialog = createRecognizeDialog();
                    }
                    if (!mRecognizeDialog.isShowing()) {
                        mRecognizeDialog.show();
                    }
                    if (!mAudioDataRetriever.getTonals(new AudioDataResultCallback() {
                        @Override
                        public void onTonalsDetected(final ArrayList<Long> positions) {
                            audioClip.setBeatArray(2, positions);
                            if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
                                mRecognizeDialog.dismiss();
                            }
                            ((EditorActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((EditorMusicTrackBeatUIController) uiController).
                                            setBeatData(2, positions);
                                    reportPointEvent("melody",
                                            String.valueOf(positions.size()));
                                }
                            });
                        }

                        @Override
                        public void onBeatsDetected(ArrayList<Long> positions) {
                            // NOTHING
                        }

                    }, audioClip.getFilePath())) {
                        if (mRecognizeDialog != null && mRecognizeDialog.isShowing()) {
                            mRecognizeDialog.dismiss();
                        }
                    }
                } else {
                    audioClip.setBeatArray(2, beatArray);
                    ((EditorMusicTrackBeatUIController) uiController).setBeatData(2, beatArray);
                    reportPointEvent("melody",
                            String.valueOf(beatArray.size()));
                }
                break;
            }
            default:
                break;
        }
        // The flag is set for every type value, including unknown ones and a detection that is
        // still pending or has failed.
        mBeatChanged = true;
    }

    @Override
    public void onSeekPosition(long position) {
        // The user-scrolling flag is cleared before the waveform is scrolled to the position.
        if(uiController != null) {
            ((EditorMusicTrackBeatUIController) uiController).setUserScrolling(false);
            ((EditorMusicTrackBeatUIController) uiController).scrollToPosition(position);
        }
    }

    @Override
    public void onSeek(long position) {
        // Forwards a waveform seek to the control view, passing false as the third argument where
        // onResume passes true.
        controlView.seekTo(position, 0, false);
    }

    @Override
    public void resetPlayPosition() {
        long curPlayPosition = editorEngine.getTimelineCurrentPosition();
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackBeatState", "playCurAudioClip: current clip is null");
            return;
        }

        // The play range starts at the current position, clamped up to the clip's in point; with
        // in 2,000,000 and out 8,000,000, a position of 7,970,000 is at least 7,960,000 and
        // restarts from 2,000,000.
        if (curPlayPosition < audioClip.getInPoint()) {
            curPlayPosition = audioClip.getInPoint();
        }
        if (curPlayPosition >= (audioClip.getOutPoint() - 40000L)) {
            curPlayPosition = audioClip.getInPoint();
        }
        editorEngine.setTrimRange(curPlayPosition, audioClip.getOutPoint());
    }

    /**
     * Walks engine, timeline, track and clip, and returns null at the first missing step; only the
     * first three misses are logged.
     */
    private IAudioClip getCurrentAudioClip() {
        if (editorEngine == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onChangeVolume: engine is null");
            return null;
        }
        final ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onChangeVolume: current timeline is null");
            return null;
        }
        final IAudioTrack audioTrack = timeline.getAudioTrack(mTrackIndex);
        if (audioTrack == null) {
            Debugger.logError("EditorMusicTrackBeatState", "onChangeVolume: audio track is null");
            return null;
        }

        IClip clip = audioTrack.getClip(mClipIndex);
        if (clip != null) {
            return (IAudioClip)clip;
        }
        return null;
    }

    private CustomAlertDialog createRecognizeDialog() {
        CustomAlertDialog recognizeDialog = CustomDialogHelper.createLoadingDialog(context,
                context.getResources().getString(R.string.music_recognise), new
                        DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling stops detection and returns the UI to the clip's
                                // current beat type and array.
                                mAudioDataRetriever.stop();
                                final IAudioClip audioClip = getCurrentAudioClip();

                                if (audioClip == null) {
                                    Debugger.logError("EditorMusicTrackBeatState", "onBeatTypeChanged: current clip is null");
                                    return;
                                }

                                ((EditorMusicTrackBeatUIController) uiController).setBeatData(audioClip.getCurUsedBeatType(),
                                        audioClip.getCurUsedBeatArray());
                            }
                        });
        recognizeDialog.setCancelable(false);
        return recognizeDialog;
    }

    /**
     * Builds a "point" event with the action as item_id, the template id, an optional item_value
     * such as a detected position count, and the clip's display name when the clip exists.
     */
    private void reportPointEvent(String pointType, String number) {
        final MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
        final StatisticsEvent event = musicStatistics
                .createEvent("point");
        event.putParam("item_id", pointType);
        event.putParam("template_id",
                StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
        if (number != null) {
            event.putParam("item_value", number);
        }
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip != null) {
            event.putParam("music_name", audioClip.getDisplayName());
        }
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * isTickClick is "true" from onBeatDone and "false" from onBeatCancel.
     */
    private void reportSaveEvent(String isTickClick) {
        final MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
        final StatisticsEvent event = musicStatistics
                .createEvent("point");
        final IAudioClip audioClip = getCurrentAudioClip();
        String saveType = "";
        if (audioClip != null) {
            // save_value has the form type:auto||manual; for type 1 with 12 beats in use and 3
            // manual beats it is "1:9||3", and a negative auto count is clamped to 0.
            saveType = audioClip.getCurUsedBeatType() + ":";
            final ArrayList<Long> manualBeatArray =
                    audioClip.getManualBeatArray(audioClip.getCurUsedBeatType());
            int manualSize = 0;
            if (manualBeatArray != null) {
                manualSize = manualBeatArray.size();
            }
            final ArrayList<Long> beatArray = audioClip.getCurUsedBeatArray();
            int autoSize = 0;
            if (beatArray != null) {
                autoSize = beatArray.size() - manualSize;
                if (autoSize <0) {
                    autoSize = 0;
                }
            }
            saveType += (autoSize + "||" + manualSize);
            event.putParam("music_name", audioClip.getDisplayName());
        }
        event.putParam("is_tick", isTickClick);
        event.putParam("save_value", saveType);

        event.putParam("template_id",
                StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

}
