/*
 * Base fragment for editor screens that registers as a player listener on an editor engine. It
 * forwards completion, pause and init callbacks to an optional IPlayerListener. It also holds a
 * source tag and name, a position, a ready flag and a music selection listener for subclasses. It
 * can check whether the engine's timeline already uses a given audio file. Call setEditorEngine to
 * register; onDestroy unregisters from the engine held at that time.
 */
package com.coloros.videoeditor.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.util.TxReportHelper;

import java.util.List;

public class BaseFragment<T> extends Fragment implements IVideoPlayerListener {

    protected boolean ready = false;
    protected String sourceTag = "";
    protected String sourceName = "";
    protected long position = 0;
    public EditorEngine editorEngine;

    /**
     * Zero means no playback is being timed. onPlayPause reports a duration only when this value
     * is non-zero.
     */
    private long lastPlayStartTime = 0;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is an Activity; the older Activity overload
        // below also sets it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Every call adds this fragment as a listener. onDestroy removes it only from the engine held
     * at destroy time.
     */
    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        if (this.editorEngine != null)
            this.editorEngine.addVideoPlayerListener(this);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Null is turned into an empty string, so readers of sourceTag need no null check;
     * setSourceName does the same.
     */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        if (this.sourceTag == null) {
            this.sourceTag = "";
        }
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
        if (this.sourceName == null) {
            this.sourceName = "";
        }
    }

    public void setPosition(long pos) {
        this.position = pos;
    }

    /**
     * Returns true when any non-null clip on any audio track has exactly this file path. It
     * returns false for a missing engine, an empty path or a timeline without audio clips. Null
     * tracks and tracks without a clip list are skipped.
     */
    public boolean containsAudioFile(String path) {
        if (editorEngine == null || TextUtils.isEmpty(path)) {
            return false;
        }
        ITimeline mainTimeLine = editorEngine.getTimeline();
        if (!TimelineUtil.hasAudioTrackClips(mainTimeLine)) {
            return false;
        }
        List<? extends IAudioTrack> tracks = mainTimeLine.getAudioTrackList();
        for (IAudioTrack track : tracks) {
            if (track == null
                    || track.getClipList() == null) {
                continue;
            }
            List<IAudioClip> clips = track.getClipList();
            for (IAudioClip clip : clips) {
                if (clip != null && clip.getFilePath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stopEngine() {
        if (editorEngine != null) {
            editorEngine.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editorEngine != null) {
            editorEngine.removeVideoPlayerListener(this);
        }
    }

    @Override
    public void onPlayProgress(long position) {

    }

    @Override
    public void onPlayStateChanged(boolean play) {

    }

    @Override
    public void onPlayComplete() {
        if (this.playerListener != null) {
            playerListener.onComplete();
        }
    }

    @Override
    public void onPlayPause() {
        if (this.playerListener != null) {
            playerListener.onPause();
        }
        // Reports the milliseconds since the last start with flag "1" and then resets to zero, so
        // a second pause does not report again. Example: started at 1000 and paused at 4500 gives
        // 3500.
        if (lastPlayStartTime != 0) {
            TxReportHelper.getInstance().reportSongPlay(System.currentTimeMillis() - lastPlayStartTime, "1");
            lastPlayStartTime = 0;
        }
    }

    @Override
    public void onPlayerError(int what, String msg) {

    }

    @Override
    public void onPlayerInfo(int what, String msg) {

    }

    @Override
    public void onPlayPositionChanged(long position, boolean forward) {

    }

    public IPlayerListener playerListener;

    /**
     * The player's init callback is forwarded as onInit to the listener, if one is set.
     */
    @Override
    public void initStatistics() {
        if (this.playerListener != null) {
            playerListener.onInit();
        }
    }

    public interface IPlayerListener {
        void onComplete();

        void onPause();

        void onInit();
    }

    protected OnMusicSelectListener<BaseMusicEntity> musicSelectListener;

    public void setMusicSelectListener(OnMusicSelectListener<BaseMusicEntity> listener) {
        this.musicSelectListener = listener;
    }

    public interface OnMusicSelectListener<T> {

        /**
         * Delegates with position 0, so implementers only need to override onMusicSelectedAt; its
         * default does nothing.
         */
        default void onMusicSelected(T entity, int musicType, String previousOpType) {
            onMusicSelectedAt(entity, musicType, previousOpType, 0);
        }

        default void onMusicSelectedAt(T entity, int musicType, String previousOpType, int position) {

        }
    }
}
