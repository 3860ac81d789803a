/*
 * Drives audio preview and music downloads for a RecyclerView music list. One AudioPlayerWrapper
 * per adapter plays an entity's file, and per-row AudioPlayInfo records and the visible
 * MusicItemViewHolder's wave view follow each prepare, start, pause, seek, stop and completion. A
 * click on an item that is not downloaded pushes its id on a stack. Download-state broadcasts from
 * LocalBroadcastManager map the resource id to a row through idToPosition, show progress and swap
 * in the finished entity, and play it when that id tops the stack. Lifecycle events pause playback
 * on ON_PAUSE, and on ON_DESTROY unregister the receiver and release the player;
 * updateMusicItemDataInfo must run after the list changes so broadcasts find the right row.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.holder.music.MusicBaseViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicItemViewHolder;
import com.coloros.videoeditor.engine.ui.AudioWaveView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IAudioAdapter;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.util.TxReportHelper;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 提供播放管理功能的基类
 */
abstract public class BaseMusicLibraryAdapter extends RecyclerView.Adapter<MusicBaseViewHolder>
        implements LifecycleObserver, MusicLibraryContract.ItemClickListener<MusicData<?>>, IAudioAdapter {
    protected static final String TAG_ADVANCED = "BaseMusicLibraryAdapter";
    protected RecyclerView recyclerView;
    protected Context context;
    private AudioPlayerWrapper audioPlayer;
    protected List<MusicData<?>> musicDataList = new ArrayList<>();
    /**
     * Chooses the key rule in getPlayKey; with the default -1 the song id is used.
     */
    protected int musicType = -1;
    /**
     * Row last marked by notifyMusicItemChange; -1 means none, and refreshTryMusicItem then does
     * nothing.
     */
    protected int tryMusicPosition = -1;
    /**
     * File path of the entity at tryMusicPosition, used by refreshTryMusicItem to find that row
     * again after the list changes.
     */
    protected String tryMusicFilePath = "";
    /**
     * Task handle returned by AudioPlayerWrapper.play; every pause, resume, stop and isPlaying
     * call here targets it, and it stays -1 until the first successful play.
     */
    protected long playTaskId = -1;
    /**
     * True between ON_PAUSE and ON_RESUME; while set, wave seeks are ignored and a finished
     * download is not auto-played.
     */
    private boolean paused = false;
    protected IMusicContext musicContext;
    protected AudioWaveView waveView;
    protected String pendingFilePath;
    /**
     * Row of the last successful playAudio; setItemSelected resumes instead of restarting when
     * this row is chosen again.
     */
    private int playingPosition = -1;
    protected List<String> selectedTags;
    /**
     * Maps a resource id (template entity id or song id) to its row, rebuilt by
     * updateMusicItemDataInfo, so download broadcasts can locate their row.
     */
    private ArrayMap<Integer, Integer> idToPosition = new ArrayMap<>();
    /**
     * Ids of items clicked before they were downloaded, newest on top; only a completion or
     * failure for the top id can trigger playback.
     */
    private Stack<Integer> pendingDownloadIds = new Stack<>();
    /**
     * Download start time per resource id, written on the start broadcast and read to compute the
     * reported duration on success or failure.
     */
    private Map<Integer, Long> downloadStartTimes = new HashMap<>();
    private BroadcastReceiver downloadReceiver;
    /**
     * Play status and progress ratio per row, created on demand by getPlayInfo.
     */
    private Map<Integer, MusicListDataAdapter.AudioPlayInfo> audioPlayInfos = new HashMap<>();
    protected IAudioListener audioListener;
    // 记录holder的progress
    private Map<Integer, Integer> holderProgress = new HashMap<>();

    /**
     * Callbacks to the host when the user seeks within a wave, or when playback is toggled after a
     * download finishes or fails.
     */
    public interface IAudioListener {
        /**
         * 滑动波形定位后回调
         *
         * @param customId 自定义ID
         */
        void onPositionChanged(int customId);

        /**
         * 播放状态变化回调
         *
         * @param prevPlaying 之前播放状态
         * @param position    索引
         */
        void onPlayStateChanged(boolean prevPlaying, int position, boolean isClickFromHideCard, boolean isPrepared);
    }

    /**
     * Takes the context from the RecyclerView and creates a player owned by this adapter, which
     * onDestroy releases.
     */
    public BaseMusicLibraryAdapter(IMusicContext musicContext, RecyclerView recyclerView) {
        this.musicContext = musicContext;
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        audioPlayer = AudioPlayerWrapper.createInstance();
    }

    public void setAudioListener(IAudioListener audioListener) {
        this.audioListener = audioListener;
    }

    /**
     * Pauses with audioAdapterChange true, so the selected row's try layout is hidden and its
     * background cleared, then stops the wave animation; paused stays set until ON_RESUME.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        this.paused = true;
        onPauseHook();
        setItemPlaying(getPlayingPosition(), true);
        stopWaveView();
    }

    /**
     * Subclass hook run after paused is set but before playback is paused.
     */
    public void onPauseHook() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.paused = false;
    }

    /**
     * Unregisters the download receiver before releasing all player tasks, then calls the release
     * hook.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        unregisterDownloadReceiver();
        audioPlayer.releaseAll();
        release();
    }

    /**
     * Subclass hook for extra cleanup, called last in onDestroy.
     */
    public void release() {

    }

    @Override
    public AudioPlayerWrapper getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * Fired when the user finishes dragging a wave: seeks the current task by the scrolled
     * fraction, marks the selected row as playing and notifies the listener; any exception is only
     * logged.
     */
    protected AudioWaveView.OnWaveScrollListener waveScrollListener = new AudioWaveView.OnWaveScrollListener() {
        @Override
        public void onScrolled(float scrollPercent) {
            Debugger.logDebug(TAG_ADVANCED, "onSeekEnd");
            // Seeks are dropped while the host is paused so playback does not restart in the
            // background.
            if (paused) {
                Debugger.logDebug(TAG_ADVANCED, "onSeekEnd paused return");
                return;
            }
            try {
                AudioPlayerWrapper audioPlayer = BaseMusicLibraryAdapter.this.audioPlayer;
                if (audioPlayer == null) {
                    return;
                }
                if (audioPlayer.isPlaying(playTaskId)) {
                    audioPlayer.seekByFraction(scrollPercent);
                } else {
                    // A seek on a paused or completed task also resumes it, so dragging the wave
                    // always leads to playback.
                    audioPlayer.seekByFraction(scrollPercent);
                    audioPlayer.resume(playTaskId);
                }
                onSeekAudio(getSelectedPosition());
                if (audioListener != null) {
                    audioListener.onPositionChanged(getSelectedPosition());
                }
            } catch (Exception e) {
                Debugger.logError(TAG_ADVANCED, "onSeekEnd MediaPlayer seek error:" + e.getMessage());
            }
        }
    };

    /**
     * Never returns null: a missing entry is created and stored, so later status and ratio updates
     * on that row persist.
     */
    @Override
    public MusicListDataAdapter.AudioPlayInfo getPlayInfo(int position) {
        MusicListDataAdapter.AudioPlayInfo audioPlayInfo = audioPlayInfos.get(position);
        if (audioPlayInfo == null) {
            Debugger.logDebug(TAG_ADVANCED, "audioPlayInfo null customId:" + position);
            audioPlayInfo = new MusicListDataAdapter.AudioPlayInfo();
            audioPlayInfos.put(position, audioPlayInfo);
        }
        return audioPlayInfo;
    }

    /**
     * Sets status 1 and, if the row is on screen, moves the progress animation to its wave and
     * shows the playing state.
     */
    public void onSeekAudio(int position) {
        Debugger.logDebug(TAG_ADVANCED, "onSeekAudio pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        playInfo.setStatus(1);
        MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            return;
        }
        if (musicItemViewHolder.getWaveView() != null) {
            switchWaveView(musicItemViewHolder.getWaveView());
            musicItemViewHolder.updatePlayStatus(true);
        }
    }

    /**
     * 切换waveView；
     */
    private void switchWaveView(AudioWaveView audioWaveView) {
        if (waveView != null) {
            waveView.stopProgressAnimation();
        }
        waveView = audioWaveView;
        waveView.startProgressAnimation();
    }

    /**
     * Sets status 1; with needResume true (first READY of a new task) the wave is rewound and the
     * row shows playing, while a plain resume keeps the wave position.
     */
    public void onAudioStart(int position, boolean needResume) {
        Debugger.logDebug(TAG_ADVANCED, "onAudioStart pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        playInfo.setStatus(1);
        MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            Debugger.logError(TAG_ADVANCED, "onAudioStart holder == null");
            return;
        }
        if (musicItemViewHolder.getWaveView() != null) {
            if (needResume) {
                musicItemViewHolder.getWaveView().scrollToStart();
                musicItemViewHolder.updatePlayStatus(true);
            }
            switchWaveView(musicItemViewHolder.getWaveView());
        }
    }

    /**
     * Sets status 3 and, for a visible row, stops and rewinds its wave, shows it stopped and hides
     * the try layout.
     */
    public void onStopAudio(int position) {
        Debugger.logDebug(TAG_ADVANCED, "onStopAudio pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        if (playInfo != null) {
            playInfo.setStatus(3);
        }
        final MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            Debugger.logError(TAG_ADVANCED, "onStopAudio holder == null");
            return;
        }
        if (musicItemViewHolder.getWaveView() != null) {
            musicItemViewHolder.getWaveView().stopProgressAnimation();
            musicItemViewHolder.getWaveView().scrollToStart();
            musicItemViewHolder.updatePlayStatus(false);
            musicItemViewHolder.hideTryMusicLayout();
        }
    }

    /**
     * Sets status 4 before play is requested; for an off-screen row it only logs.
     */
    public void onAudioPrepare(int position) {
        Debugger.logDebug(TAG_ADVANCED, "onAudioPrepare pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        playInfo.setStatus(4);
        final MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            Debugger.logError(TAG_ADVANCED, "onAudioPrepare holder == null");
        }
    }

    /**
     * Status 2 is stored before the holder check, so it is recorded even for an off-screen row.
     */
    public void onPauseAudio(int position, boolean audioAdapterChange) {
        final MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        playInfo.setStatus(2);
        if (musicItemViewHolder == null) {
            Debugger.logError(TAG_ADVANCED, "onPauseAudio holder == null");
            return;
        }
        if (musicItemViewHolder.getWaveView() != null) {
            musicItemViewHolder.getWaveView().stopProgressAnimation();
            musicItemViewHolder.updatePlayStatus(false);
            // With audioAdapterChange true the row also returns to its idle look: no try layout,
            // no play status, transparent background.
            if (audioAdapterChange) {
                // 恢复正常
                musicItemViewHolder.hideTryMusicLayout();
                musicItemViewHolder.setPlayStatusVisible(false);
                musicItemViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Stops the wave animation and forgets pending downloads, so no later download broadcast
     * auto-plays a clicked item; the player task itself is not touched.
     */
    public void resetPlayState() {
        if (waveView != null) {
            waveView.stopProgressAnimation();
        }
        pendingDownloadIds.clear();
    }

    /**
     * Returns null for an out-of-range position, a missing list or RecyclerView, or a row that is
     * not laid out or not a MusicItemViewHolder; callers treat null as off screen.
     */
    protected MusicItemViewHolder getMusicItemViewHolder(int position) {
        if (musicDataList == null || musicDataList.size() <= position || position < 0 || null == recyclerView) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MusicItemViewHolder) {
            final MusicItemViewHolder musicItemViewHolder = (MusicItemViewHolder) viewHolder;
            Debugger.logDebug(TAG_ADVANCED, "getMusicItemViewHolder getMusicItemViewHolder, hash:" + viewHolder.toString());
            return musicItemViewHolder;
        } else {
            return null;
        }
    }

    /**
     * Resets the stored ratio to 0 and status to 2, then rewinds the visible row's wave and shows
     * it paused.
     */
    public void onAudioPlayCompletion(int position) {
        Debugger.logDebug(TAG_ADVANCED, "onAudioPlayCompletion pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        if (playInfo != null) {
            playInfo.setRatio(0f);
            playInfo.setStatus(2);
        }
        final MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            return;
        }
        if (musicItemViewHolder.getWaveView() != null) {
            musicItemViewHolder.getWaveView().scrollToStart();
            musicItemViewHolder.updatePlayStatus(false);
        }
    }

    /**
     * Converts the stored ratio to milliseconds from the entity length in seconds; ratio 0.25 of a
     * 120 s track gives 0.25 * 120 * 1000 = 30000. Returns 0 when the row is off screen or the
     * length is negative, and non-entity data also yields 0.
     */
    public int getCurrentPositionMs(int position) {
        Debugger.logDebug(TAG_ADVANCED, "onAudioPlayCompletion pos:" + position);
        MusicListDataAdapter.AudioPlayInfo playInfo = getPlayInfo(position);
        final MusicItemViewHolder musicItemViewHolder = getMusicItemViewHolder(position);
        if (musicItemViewHolder == null) {
            return 0;
        }

        int timeLengthSecond = 0;
        Object data = musicDataList.get(position).getData();
        if (data instanceof BaseMusicEntity) {
            timeLengthSecond = ((BaseMusicEntity) data).getTimeLengthSecond();
            if (timeLengthSecond < 0) {
                return 0;
            }
        }
        return (int) (playInfo.getRatio() * timeLengthSecond * 1000);
    }

    /**
     * Finds the try row again by file path after the list changes and rebinds it, which also
     * updates tryMusicPosition.
     */
    public void refreshTryMusicItem() {
        if (tryMusicPosition == -1 || TextUtils.isEmpty(tryMusicFilePath)) {
            return;
        }
        if (musicDataList != null) {
            for (MusicData musicData : musicDataList) {
                if (musicData.getData() instanceof BaseMusicEntity) {
                    if (tryMusicFilePath.equals(((BaseMusicEntity) musicData.getData()).getFilePath())) {
                        // indexOf returns the first equal element, so with duplicate entries the
                        // first match's index is used.
                        notifyMusicItemChange(musicDataList.indexOf(musicData));
                    }
                }
            }
        }
    }

    /**
     * Rebinds the old try row when it differs, records the new row and its file path, then rebinds
     * the new row so both show the current selection.
     */
    public void notifyMusicItemChange(int position) {
        Debugger.logDebug(TAG_ADVANCED, "notifyMusicItemChange position:" + position);
        if (tryMusicPosition != position) {
            notifyItemChanged(tryMusicPosition);
        }
        this.tryMusicPosition = position;
        // The path is updated only for an in-range entity row; otherwise the previous path
        // remains.
        if (musicDataList != null && musicDataList.size() > position) {
            Object data = musicDataList.get(position).getData();
            if (data instanceof BaseMusicEntity) {
                this.tryMusicFilePath = ((BaseMusicEntity) data).getFilePath();
            }
        }
        notifyItemChanged(position);
    }

    public void stopWaveView() {
        if (waveView != null) {
            waveView.stopProgressAnimation();
        }
    }

    /**
     * If the row is the selected one and playing, it pauses and returns true without rebinding
     * rows; if it is the last played row, the task resumes without rewinding; otherwise the entity
     * plays from the start. Outside the pause case, returns whether playback started.
     */
    @Override
    public boolean setItemSelected(int position, BaseMusicEntity baseMusicEntity, boolean uninitialized) {
        int tryMusicSelection = getSelectedPosition();
        boolean flag = position == tryMusicSelection && audioPlayer.isPlaying(playTaskId);
        Debugger.logDebug(TAG_ADVANCED, "doPlay flag:" + flag + ",position:" + position + ",getCurTryMusicSelection:" + tryMusicPosition);
        boolean state = false;
        if (flag) {
            return setItemPlaying(tryMusicPosition, false);
        } else if (position == playingPosition) {
            try {
                Debugger.logDebug(TAG_ADVANCED, "doPlay resume play");
                audioPlayer.resume(playTaskId);
                onAudioStart(position, false);
                state = true;
            } catch (Exception e) {
                Debugger.logError(TAG_ADVANCED, "doPlay start play error:" + e.getMessage());
            }
        } else {
            state = playAudio(position, baseMusicEntity);
        }
        notifyMusicItemChange(position);
        return state;
    }

    private void pushPendingDownload(BaseMusicEntity baseMusicEntity) {
        // Template entities are keyed by id and others by song id, the same keys idToPosition uses
        // and the broadcast carries as resource id.
        int id = baseMusicEntity instanceof MusicInTemplateEntity ? baseMusicEntity.getId() : baseMusicEntity.getSongId();
        pendingDownloadIds.push(id);
    }

    /**
     * Only select states 0 and 1 on entity data are handled; a click on an item not yet downloaded
     * is queued so the download outcome can start playback.
     */
    @Override
    public void onItemClick(int customId, MusicData<?> musicData, int selectItemState) {
        if ((0 != selectItemState && 1 != selectItemState)
                || !(musicData.getData() instanceof BaseMusicEntity)) {
            return;
        }
        BaseMusicEntity baseMusicEntity = (BaseMusicEntity) musicData.getData();
        if (baseMusicEntity.isDownloaded()) {
            return;
        }
        pushPendingDownload(baseMusicEntity);
    }

    /**
     * 指定规则生成播放key；
     */
    public String getPlayKey(BaseMusicEntity baseMusicEntity) {
        if (-1002 == musicType
                || -1003 == musicType) {
            return String.valueOf(baseMusicEntity.getId());
        } else if (-1000 == musicType) {
            return baseMusicEntity.getFilePath();
        } else {
            return String.valueOf(baseMusicEntity.getSongId());
        }
    }

    /**
     * Starts a new player task for the entity file and stores it in playTaskId; playingPosition
     * moves to customId only if play did not throw. Status 4 is set first, and the listener later
     * drives the start and completion UI.
     */
    public boolean playAudio(int customId, BaseMusicEntity baseMusicEntity) {
        if (baseMusicEntity == null) {
            Debugger.logDebug(TAG_ADVANCED, "playAudio entity == null ");
            return false;
        }
        Debugger.logDebug(TAG_ADVANCED, "playAudio name:" + baseMusicEntity.getZhName());
        // 设置当前的音乐
        TxReportHelper.getInstance().setCurrentMusic(baseMusicEntity);
        try {
            onAudioPrepare(customId);
            playTaskId = audioPlayer.play(baseMusicEntity.getFilePath(), new Player.EventListener() {
                // Only the first READY with playWhenReady rewinds the wave and marks the row
                // started; later READY states, as after a resume or seek, only restart the timing.
                boolean isFirstReady = true;

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Debugger.logDebug(TAG_ADVANCED,
                            "onPlayerStateChanged playbackState:" + playbackState);
                    switch (playbackState) {
                        case Player.STATE_ENDED:
                            // On end the task is paused and rewound to 0 rather than stopped, so
                            // setItemSelected can resume the same task.
                            audioPlayer.pause(playTaskId);
                            audioPlayer.seekByFraction(0f);
                            onAudioPlayCompletion(customId);
                            Debugger.logDebug(TAG_ADVANCED,
                                    "onPlayerStateChanged STATE_ENDED:");
                            break;
                        case Player.STATE_READY:
                            Debugger.logDebug(TAG_ADVANCED,
                                    "onPlayerStateChanged STATE_READY, playWhenReady: " + playWhenReady);
                            if (playWhenReady) {
                                if (isFirstReady) {
                                    onAudioStart(customId, true);
                                }
                                isFirstReady = false;
                                TxReportHelper.getInstance().startPlayTiming();
                            } else {
                                // READY with playWhenReady false means playback is paused, so play
                                // timing ends.
                                TxReportHelper.getInstance().endPlayTiming();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            Debugger.logDebug(TAG_ADVANCED, "playAudio: mCurrPlayingPos"
                    + playingPosition + ",mCurrTaskId" + playTaskId);
        } catch (IOException e) {
            Debugger.logError(TAG_ADVANCED, "playAudio error:" + e.getMessage());
            return false;
        }
        playingPosition = customId;
        return true;
    }

    /**
     * Stops the current task and shows the row stopped; always returns true.
     */
    @Override
    public boolean isItemPlaying(int customId) {
        Debugger.logDebug(TAG_ADVANCED, "stopAudioPlay");
        if (null != audioPlayer) {
            audioPlayer.stop(playTaskId);
        }
        onStopAudio(customId);
        return true;
    }

    /**
     * Pauses the current task; the row updated is the one from getSelectedPosition, not customId.
     * Always returns true.
     */
    @Override
    public boolean setItemPlaying(int customId, boolean audioAdapterChange) {
        Debugger.logDebug(TAG_ADVANCED, "pauseAudioPlay");
        if (null != audioPlayer) {
            audioPlayer.pause(playTaskId);
        }
        onPauseAudio(getSelectedPosition(), audioAdapterChange);
        return true;
    }

    /**
     * Returns the player task id, which isPlaying and the other player calls take.
     */
    @Override
    public long getCurrentPosition() {
        return playTaskId;
    }

    /**
     * Handles one download-state broadcast; extras default to -1, and a broadcast without state or
     * resource id is ignored. The row from idToPosition may be null if the list was not indexed.
     */
    public void onDownloadBroadcastReceive(Context context, Intent intent) {
        if (null == context || null == intent
                || !TextUtils.equals(intent.getAction(), "com.coloros.videoeditor.musicDownloadState")) {
            return;
        }
        final int downloadState = intent.getIntExtra("download_state", -1);
        final int resourceId = intent.getIntExtra("download_resource_id", -1);
        final int songType = intent.getIntExtra("download_type", -1);
        final int errorCode = intent.getIntExtra("download_code", -1);
        if (downloadState == -1 || resourceId == -1) {
            return;
        }
        // 根据Music.id从map中拿到对应的position
        Integer currentPosition = idToPosition.get(resourceId);
        Debugger.logDebug(TAG_ADVANCED, "onDownloadBroadcastReceive," + "position = " + currentPosition
                + ", resourceId = " + resourceId + ", state = " + downloadState + ", songType = " + songType);
        switch (downloadState) {
            // 下载失败
            case 4:
                // Failure of the top pending id falls back to an earlier clicked item that has
                // since downloaded.
                playPendingAfterDownload(resourceId);
                notifyDataSetChanged();
                Long eTime = downloadStartTimes.get(resourceId);
                // The failure is reported only if the start broadcast was seen and the row is
                // known.
                if (eTime != null && currentPosition != null) {
                    long totalTime = System.currentTimeMillis() - eTime;
                    reportMusicEvent("music", null, String.valueOf(resourceId), totalTime, "fail", String.valueOf(errorCode), currentPosition);
                }
                ScreenUtils.showToast(recyclerView == null ? null : recyclerView.getContext(),
                        R.string.editor_music_download_failed);
                Debugger.logError(TAG_ADVANCED, "onDownloadBroadcastReceive, DOWNLOAD_STATE_ERROR, return");
                break;
            // 下载进度
            case 1:
                if (currentPosition == null) {
                    break;
                }
                // Progress is shown only for a visible row whose position is still in range.
                MusicItemViewHolder musicItemHolder = getMusicItemViewHolder(currentPosition);
                if (musicItemHolder == null) {
                    break;
                }
                if (musicDataList == null || currentPosition < 0 || currentPosition >= musicDataList.size()) {
                    break;
                }
                Object data = musicDataList.get(currentPosition).getData();
                if (data instanceof BaseMusicEntity) {
                    BaseMusicEntity baseMusic = (BaseMusicEntity) data;
                    int progress;
                    if (data instanceof NarratorEntity) {
                        progress = NarratorManager.getInstance().getProgress(baseMusic.getSongId());
                    } else if (data instanceof MusicInTemplateEntity) {
                        progress = MusicInTemplateManager.getInstance().getProgress(baseMusic.getId());
                    } else {
                        progress = MusicManager.getInstance().getProgress(baseMusic.getSongId());
                    }
                    Integer holderCurrentProgress = holderProgress.get(currentPosition);
                    // Rebinds at progress 0 and then whenever progress exceeds the last rebind
                    // value by more than 2; with 10 stored, progress 12 only updates the bar,
                    // while 13 rebinds and stores 13. With no stored value, only progress 0 stores
                    // one.
                    if (progress == 0 || (holderCurrentProgress != null && progress > (holderCurrentProgress + 2))) {
                        holderProgress.put(currentPosition, progress);
                        notifyItemChanged(currentPosition);
                    }
                    // Negative progress values are not shown.
                    if (progress >= 0) {
                        musicItemHolder.setProgress(progress);
                    }
                }
                break;
            // 下载完成
            case 2:
                if (null == musicDataList) {
                    break;
                }
                if (currentPosition == null || currentPosition >= musicDataList.size()) {
                    break;
                }
                BaseMusicEntity currentMusic;
                // songType 2 is looked up as a narrator, 4 as template music and anything else as
                // regular music.
                if (songType == 2) {
                    currentMusic = NarratorManager.getInstance().getNarrator(resourceId);
                } else if (songType == 4) {
                    currentMusic = MusicInTemplateManager.getInstance().queryEntity(resourceId);
                } else {
                    currentMusic = MusicManager.getInstance().queryMusicById(resourceId);
                }
                if (currentMusic == null) {
                    Debugger.logError(TAG_ADVANCED, "onDownloadBroadcastReceive,"
                            + "resourceId:" + resourceId + " is invalid");
                    // Returns rather than breaks, so no success event is reported for an unknown
                    // id.
                    return;
                }
                // The row gets a new MusicData built from the freshly queried entity, so later
                // binds see its current state.
                musicDataList.set(currentPosition, new MusicData<>(currentMusic, 1));
                // Auto-play is considered only when this id is the most recent click.
                if (!pendingDownloadIds.empty() && pendingDownloadIds.peek() == resourceId) {
                    notifyItemChanged(currentPosition);
                    if (!paused) {
                        Debugger.logDebug(TAG_ADVANCED, "download_state_finish tryMusicSelection:" + tryMusicPosition);
                        if (tryMusicPosition >= 0 && tryMusicPosition < musicDataList.size()) {
                            Object currentData = musicDataList.get(tryMusicPosition).getData();
                            if (currentData instanceof BaseMusicEntity) {
                                BaseMusicEntity baseCurrentData = (BaseMusicEntity) currentData;
                                String playKey = getPlayKey(currentMusic);
                                // Plays only if the finished entity has the same play key as the
                                // try row's entity; isPlaying is captured before setItemSelected
                                // changes it.
                                if (playKey != null && playKey.equals(getPlayKey(baseCurrentData))) {
                                    boolean isPlaying = currentPosition == getPlayingPosition()
                                            && musicContext != null
                                            && audioPlayer.isPlaying(getCurrentPosition());
                                    boolean flag = setItemSelected(currentPosition, baseCurrentData, false);
                                    if (audioListener != null) {
                                        audioListener.onPlayStateChanged(isPlaying, currentPosition, false, flag);
                                    }
                                }
                            }
                        }
                    }
                    // Clearing the stack drops older clicks once the newest one has finished.
                    pendingDownloadIds.clear();
                }
                Long sTime = downloadStartTimes.get(resourceId);
                if (sTime != null) {
                    long totalTime = System.currentTimeMillis() - sTime;
                    reportMusicEvent("music", String.valueOf(FileUtil.getFileSize(currentMusic.getFilePath())), String.valueOf(resourceId), totalTime, "success", null, currentPosition);
                }
                break;
            // 开始下载
            case 8:
                downloadStartTimes.put(resourceId, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    // 下载统计上报的简单封装
    private void reportMusicEvent(String musicCat, String musicSize, String musicId, long finishTime, String loadResult,
                                  String failReason, int musicPosition) {
        // Statistics go through the activity-scoped EditViewModel, so nothing is reported when the
        // context is not an EditorActivity.
        if (context instanceof EditorActivity) {
            EditViewModel editViewModel = ViewModelProviders.of((EditorActivity) context).get(EditViewModel.class);
            editViewModel.reportDownloadStatistics(musicCat, musicSize, musicId, finishTime, loadResult, failReason,
                    musicPosition);
        }
    }

    /**
     * Rebuilds idToPosition from the current list. An empty list returns before clearing, leaving
     * the old map, and a duplicate id maps to its last row.
     */
    protected void updateMusicItemDataInfo() {
        Debugger.logDebug(TAG_ADVANCED, "updateMusicItemDataInfo");
        if (musicDataList == null || musicDataList.isEmpty()) {
            return;
        }
        idToPosition.clear();
        for (int i = 0; i < musicDataList.size(); i++) {
            MusicData musicData = musicDataList.get(i);
            if (musicData.getData() instanceof MusicInTemplateEntity) {
                idToPosition.put(((MusicInTemplateEntity) musicData.getData()).getId(), i);
            } else if (musicData.getData() instanceof BaseMusicEntity) {
                idToPosition.put(((BaseMusicEntity) musicData.getData()).getSongId(), i);
            }
        }
    }

    /**
     * Runs only when the failed id is on top: pops it, then pops earlier ids until one that
     * MusicManager reports downloaded and that has a row is found; that row is selected and the
     * stack cleared. Ids without a row or not downloaded are discarded.
     */
    private void playPendingAfterDownload(int resourceId) {
        if (pendingDownloadIds.empty() || pendingDownloadIds.peek() != resourceId) {
            return;
        }
        pendingDownloadIds.pop();
        while (!pendingDownloadIds.empty()) {
            int nextDownloadId = pendingDownloadIds.pop();
            MusicEntity newMusicData = MusicManager.getInstance().queryMusicById(nextDownloadId);
            if (null != newMusicData && newMusicData.isDownloaded()) {
                // Determine the position of current music entity
                Integer position = idToPosition.get(newMusicData.getSongId());
                if (position != null) {
                    // isPlaying is read before setItemSelected so the listener gets the state from
                    // before the change.
                    boolean isPlaying = position == getSelectedPosition()
                            && musicContext != null
                            && audioPlayer.isPlaying(getCurrentPosition());
                    boolean flag = setItemSelected(position, newMusicData, false);
                    if (audioListener != null) {
                        audioListener.onPlayStateChanged(isPlaying, position, false, flag);
                    }
                    pendingDownloadIds.clear();
                    break;
                }
            }
        }
    }

    /**
     * Registers at most one in-process receiver; onDestroy unregisters it.
     */
    public void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.coloros.videoeditor.musicDownloadState");
            Debugger.logDebug(TAG_ADVANCED, "registerDownloadReceiver");
            downloadReceiver = new LocalReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, intentFilter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            Debugger.logDebug(TAG_ADVANCED, "unRegisterDownloadReceiver");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Forwards each local broadcast matching the filter to onDownloadBroadcastReceive.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadBroadcastReceive(context, intent);
        }
    }
}
