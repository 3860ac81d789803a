/*
 * Sends song usage reports through NetServiceApi, as a process-wide singleton, but only for songs
 * whose type is SONG_TYPE_TX. Selection reports are sent for one entity, or for each clip in a
 * timeline's audio tracks once its music entity has been loaded from MusicManager. Play reports
 * use shared state: setCurrentMusic picks the song, startPlayTiming records a start time, and
 * endPlayTiming turns the elapsed time into one report, so the calls are expected in that order.
 * Report results are only logged.
 */
package com.coloros.videoeditor.resource.util;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.music.data.report.ReportPlaySongData;
import com.coloros.videoeditor.music.data.report.ReportSelectSongData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class TxReportHelper {
    private static final String TAG = "TxReportHelper";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TxReportHelper INSTANCE = null;
    /**
     * Read by reportSongPlay when timing ends, so the song set last before endPlayTiming is the
     * one reported.
     */
    private BaseMusicEntity currentMusic;
    /**
     * True between startPlayTiming and endPlayTiming; it lets endPlayTiming report at most once
     * per start.
     */
    private boolean isTiming = false;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, taken at the last startPlayTiming.
     */
    private long startTime = 0;

    private TxReportHelper() {
    }

    public static TxReportHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (TxReportHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TxReportHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Walks each clip of each audio track and requests a selection report for it, so a song used
     * in two clips is reported twice. The lookups are subscribed while this object's lock is held.
     * Each report is sent from the lookup's success callback, which takes the lock again through
     * reportSongSelect. Lookup errors are dropped without a log.
     */
    public synchronized void reportTimelineSongs(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "reportSongSelect timeline is null.");
            return;
        }
        List<? extends IAudioTrack> audioTrackList = timeline.getAudioTrackList();
        if (audioTrackList != null) {
            Debugger.logDebug(TAG, "listAudio");
            for (IAudioTrack audioTrack : audioTrackList) {
                List<IAudioClip> clipList = audioTrack.getClipList();
                if (clipList != null) {
                    for (IAudioClip audioClip : clipList) {
                        final long musicId = audioClip.getMusicId();
                        Debugger.logDebug(TAG, "listAudio id" + musicId);
                        // The music id is narrowed from long to int for the lookup, so ids outside
                        // the int range wrap.
                        MusicManager.getInstance().getMusicLocalSingle((int) musicId).subscribe(new SingleObserver<MusicEntity>() {
                            @Override // io.reactivex.SingleObserver
                            public void onSubscribe(Disposable d) {
                            }

                            public void onEntityLoaded(MusicEntity musicEntity) {
                                Debugger.logDebug(TxReportHelper.TAG, "musicEntity" + musicId);
                                TxReportHelper.this.reportSongSelect(musicEntity);
                            }

                            @Override // io.reactivex.SingleObserver
                            public void onError(Throwable e) {
                            }

                            @Override // io.reactivex.SingleObserver
                            public void onSuccess(MusicEntity musicEntity) {
                                onEntityLoaded(musicEntity);
                            }
                        });
                    }
                }
            }
        }
    }

    public synchronized void reportSongSelect(BaseMusicEntity musicEntity) {
        if (musicEntity == null) {
            Debugger.logError(TAG, "reportSongSelect mCurrentMusic is null.");
        } else if (musicEntity.getSongType() != BaseMusicEntity.SONG_TYPE_TX) {
            Debugger.logDebug(TAG, "reportSongSelect not tx song.");
        } else {
            Debugger.logDebug(TAG, "reportSongSelect");
            ReportSelectSongData reportSongData = new ReportSelectSongData();
            // The report type and action are fixed codes sent as they are. The song is identified
            // by its tripartite id, not by the local song id.
            reportSongData.setReportType(800200);
            reportSongData.setObjectId(musicEntity.getTripartiteSongId());
            reportSongData.setAction("2");
            NetServiceApi.reportSongs(reportSongData, new AppResultCallback<HttpResponseData<String>>() {
                @Override // com.coloros.common.networklib.callback.AppResultCallback
                public void onSuccess(HttpResponseData<String> responseData) {
                    Debugger.logDebug(TxReportHelper.TAG, "onSuccess responseData = " + responseData);
                }

                @Override // com.coloros.common.networklib.callback.AppResultCallback
                public void onError(int code, String reason) {
                    Debugger.logDebug(TxReportHelper.TAG, "onFailed code = " + code);
                }
            });
        }
    }

    public synchronized void reportSongPlay(long playTime, String entrance) {
        Debugger.logDebug(TAG, "reportSongPlay " + playTime);
        if (this.currentMusic == null) {
            Debugger.logError(TAG, "reportSongPlay mCurrentMusic is null.");
        } else if (this.currentMusic.getSongType() != BaseMusicEntity.SONG_TYPE_TX) {
            Debugger.logDebug(TAG, "reportSongPlay not tx song.");
        } else {
            int duration = this.currentMusic.getTimeLength();
            // A non-positive duration would make the play-count division fail or go negative, so
            // the report is dropped.
            if (duration <= 0) {
                Debugger.logError(TAG, "reportSongPlay. error duration = " + duration);
                return;
            }
            // playTime arrives in milliseconds and is cut to whole seconds, then divided by the
            // song duration, which the count treats as seconds too. For example, 95000 ms gives 95
            // s; with a 30 s song, 95/30 = 3, so playCount is 4. Any play shorter than one full
            // length, even 0 ms, counts as 1.
            long playTime2 = playTime / 1000;
            int playCount = ((int) (playTime2 / ((long) duration))) + 1;
            Debugger.logDebug(TAG, "reportSongPlay playTime = " + playTime2 + ", playCount = " + playCount);
            ReportPlaySongData reportSongData = new ReportPlaySongData();
            reportSongData.setReportType(800100);
            reportSongData.setTripartSongId(this.currentMusic.getTripartiteSongId());
            reportSongData.setDurationOfPlay((int) playTime2);
            reportSongData.setSongDuration(duration);
            reportSongData.setEntrance(entrance);
            reportSongData.setPlayCount(playCount);
            NetServiceApi.reportSongs(reportSongData, new AppResultCallback<HttpResponseData<String>>() {
                @Override // com.coloros.common.networklib.callback.AppResultCallback
                public void onSuccess(HttpResponseData<String> responseData) {
                    Debugger.logDebug(TxReportHelper.TAG, "onSuccess responseData = " + responseData);
                }

                @Override // com.coloros.common.networklib.callback.AppResultCallback
                public void onError(int code, String reason) {
                    Debugger.logDebug(TxReportHelper.TAG, "onFailed code = " + code);
                }
            });
        }
    }

    /**
     * Calling this again before endPlayTiming restarts the clock, and the earlier interval is
     * never reported.
     */
    public void startPlayTiming() {
        this.startTime = System.currentTimeMillis();
        this.isTiming = true;
    }

    /**
     * Does nothing unless timing is running, so repeated calls send only one report. The elapsed
     * milliseconds go to reportSongPlay with entrance "1".
     */
    public synchronized void endPlayTiming() {
        if (this.isTiming) {
            this.isTiming = false;
            reportSongPlay(System.currentTimeMillis() - this.startTime, "1");
        }
    }

    public synchronized void setCurrentMusic(BaseMusicEntity currentMusic) {
        this.currentMusic = currentMusic;
    }
}
