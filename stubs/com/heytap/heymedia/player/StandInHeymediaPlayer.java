// Stand-in for the native player of the hm_android_player library (what BasicHeymediaPlayer drives
// through NativeDroidPlayer), which no registry serves; HeymediaPlayerFactory hands it out where the
// library can't load. A plain stand-in (a renderer's): it reads the duration from the file's
// metadata (MediaMetadataRetriever), keeps its data source, status, position, speed and settings,
// moves through the statuses on prepare/play/pause/seek/stop/close, tells its message receivers
// and draws nothing.
package com.heytap.heymedia.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.mediainfo.ContainerType;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.mediainfo.MediaStream;
import com.heytap.heymedia.player.mediainfo.MediaStreamInfo;
import com.heytap.heymedia.player.mediainfo.MediaType;
import com.heytap.heymedia.player.message.BaseMessageData;
import com.heytap.heymedia.player.message.MessageImpl;
import com.heytap.heymedia.player.message.PlaybackStatusChangedDataImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInHeymediaPlayer implements HeymediaPlayer {
    private static final String TAG = "StandInHeymediaPlayer";
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    private final List<MessageReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler clock = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    private final Runnable completion = this::complete;
    private Handler receiverHandler;
    private volatile boolean destroyed;

    private int playerId = -1;
    private volatile PlaybackStatus status = PlaybackStatus.Idle;
    private MediaInfo mediaInfo;
    private PlaybackResultImpl result;
    private boolean firstSampleSent;
    private long positionUs;
    private long playStartMs;

    private float speed = 1.0f;
    private SpeedMode speedMode = SpeedMode.kUndefined;
    private CodecMode decodeMode = HeymediaPlayerConfig.getInstance().getDecodeMode();
    private boolean cacheDecoder;
    private int firstBufferUs;
    private int rebufferUs;
    private int maxBufferUs;
    private float volume = 1.0f;
    private RenderScaleType scaleType = RenderScaleType.FILL;

    @Override
    public long setSpeed(float speed) {
        if (destroyed || speed < 0.5f || speed > 4.0f) {
            return -1;
        }
        boolean playing = status == PlaybackStatus.Playing;
        if (playing) {
            positionUs = getCurrentTimestampUs();
            playStartMs = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) {
            scheduleCompletion();
        }
        return 0;
    }

    @Override
    public float getSpeed() {
        return destroyed ? -1 : speed;
    }

    @Override
    public void setSpeedMode(SpeedMode mode) {
        speedMode = mode;
    }

    @Override
    public SpeedMode getSpeedMode() {
        return destroyed ? SpeedMode.kUndefined : speedMode;
    }

    @Override
    public void setDecodeMode(CodecMode mode) {
        decodeMode = mode;
    }

    @Override
    public CodecMode getDecodeMode() {
        return destroyed ? CodecMode.kUndefined : decodeMode;
    }

    @Override
    public void cacheDecoder(boolean enable) {
        cacheDecoder = enable;
    }

    @Override
    public boolean isCacheDecoder() {
        return !destroyed && cacheDecoder;
    }

    @Override
    public void setFirstPlaybackBufferDurationUs(int bufferDurationUs) {
        firstBufferUs = bufferDurationUs;
    }

    @Override
    public int getFirstPlaybackBufferDurationUs() {
        return destroyed ? -1 : firstBufferUs;
    }

    @Override
    public void setRebufferPlaybackBufferDurationUs(int bufferDurationUs) {
        rebufferUs = bufferDurationUs;
    }

    @Override
    public int getRebufferPlaybackBufferDurationUs() {
        return destroyed ? -1 : rebufferUs;
    }

    @Override
    public void setMaxBufferDurationUs(int bufferDurationUs) {
        maxBufferUs = bufferDurationUs;
    }

    @Override
    public int getMaxBufferDurationUs() {
        return destroyed ? -1 : maxBufferUs;
    }

    @Override
    public void setVolume(float value) {
        volume = value;
    }

    @Override
    public float getVolume() {
        return destroyed ? -1 : volume;
    }

    /** Draws nothing, so the view, surface and viewport are not kept. */
    @Override
    public void setViewPort(int width, int height) {
    }

    @Override
    public void setHandler(Handler handler) {
        receiverHandler = handler;
    }

    @Override
    public void setVideoView(TextureView textureView) {
    }

    @Override
    public void setVideoView(SurfaceView surfaceView) {
    }

    @Override
    public void setVideoView(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setVideoSurface(Surface surface) {
    }

    @Override
    public void setRenderScaleType(RenderScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public RenderScaleType getRenderScaleType() {
        return destroyed ? RenderScaleType.FILL : scaleType;
    }

    @Override
    public void addMessageReceiver(MessageReceiver receiver) {
        if (!destroyed && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    @Override
    public void removeMessageReceiver(MessageReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void removeAllMessageReceiver() {
        receivers.clear();
    }

    @Override
    public int prepare(String path) {
        return prepare(-1, path, null);
    }

    @Override
    public int prepare(String path, MediaSpec mediaSpec) {
        return prepare(-1, path, mediaSpec);
    }

    /**
     * As BasicHeymediaPlayer's: a negative id draws a fresh one. The file's metadata gives the
     * duration; a source without one fails with an Error status.
     */
    public int prepare(int playerId, String path, MediaSpec mediaSpec) {
        if (destroyed) {
            return -1;
        }
        clock.removeCallbacks(completion);
        this.playerId = playerId < 0 ? ID_GENERATOR.incrementAndGet() : playerId;
        result = new PlaybackResultImpl(this.playerId);
        result.setUrl(path);
        mediaInfo = null;
        positionUs = 0;
        firstSampleSent = false;
        setStatus(PlaybackStatus.Preparing);
        long durationMs = readDurationMs(path);
        if (durationMs < 0) {
            result.setErrorCode(ErrorCode.DATA_SOURCE_IO_ERROR);
            result.setErrorMessage("no media to play at " + path);
            setStatus(PlaybackStatus.Error);
        } else {
            mediaInfo = new StandInMediaInfo(path, durationMs * 1000);
            setStatus(PlaybackStatus.Prepared);
        }
        return this.playerId;
    }

    /** From Prepared, Paused, Stopped or Completed; at the end it starts again from the start. */
    @Override
    public void play() {
        PlaybackStatus s = status;
        if (destroyed || (s != PlaybackStatus.Prepared && s != PlaybackStatus.Paused
                && s != PlaybackStatus.Stopped && s != PlaybackStatus.Completed)) {
            return;
        }
        if (positionUs >= mediaInfo.getDurationUs()) {
            positionUs = 0;
        }
        playStartMs = SystemClock.uptimeMillis();
        setStatus(PlaybackStatus.Playing);
        if (!firstSampleSent) {
            firstSampleSent = true;
            send(Message.Id.FirstSampleRendered, new BaseMessageData(playerId));
        }
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (destroyed || status != PlaybackStatus.Playing) {
            return;
        }
        positionUs = getCurrentTimestampUs();
        clock.removeCallbacks(completion);
        setStatus(PlaybackStatus.Paused);
    }

    @Override
    public void stop() {
        if (destroyed || mediaInfo == null || status == PlaybackStatus.Stopped) {
            return;
        }
        clock.removeCallbacks(completion);
        positionUs = 0;
        setStatus(PlaybackStatus.Stopped);
    }

    /** Lets go of the source: back to Idle. */
    @Override
    public void close() {
        if (destroyed || status == PlaybackStatus.Idle) {
            return;
        }
        clock.removeCallbacks(completion);
        mediaInfo = null;
        positionUs = 0;
        setStatus(PlaybackStatus.Idle);
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        clock.removeCallbacks(completion);
        setStatus(PlaybackStatus.End);
        destroyed = true;
    }

    /** Within the media; a playing player goes on from there. */
    @Override
    public void seekTo(long timestampUs) {
        if (destroyed || mediaInfo == null) {
            return;
        }
        positionUs = Math.max(0, Math.min(timestampUs, mediaInfo.getDurationUs()));
        if (status == PlaybackStatus.Playing) {
            playStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        send(Message.Id.SeekFinished, new BaseMessageData(playerId));
    }

    /** Nothing is drawn, so there is no frame to copy. */
    @Override
    public void copyFrame(FrameCopying.Callback callback) {
        callback.onFrameCopied(null);
    }

    @Override
    public void copyFrame(int width, int height, FrameCopying.Callback callback) {
        callback.onFrameCopied(null);
    }

    @Override
    public MediaInfo getMediaInfo() {
        return destroyed ? null : mediaInfo;
    }

    @Override
    public PlaybackStatus getPlaybackStatus() {
        return destroyed ? PlaybackStatus.End : status;
    }

    @Override
    public PlaybackResult getPlaybackResult() {
        return getPlaybackResult(playerId);
    }

    public PlaybackResult getPlaybackResult(int playerId) {
        return playerId == this.playerId && result != null ? result : new PlaybackResultImpl(playerId);
    }

    @Override
    public long getCurrentTimestampUs() {
        if (destroyed) {
            return -1;
        }
        if (status != PlaybackStatus.Playing) {
            return positionUs;
        }
        long playedUs = (long) ((SystemClock.uptimeMillis() - playStartMs) * 1000 * speed);
        return Math.min(positionUs + playedUs, mediaInfo.getDurationUs());
    }

    /** A local file is all there once prepared. */
    @Override
    public long getCurrentBufferedTimestampUs() {
        if (destroyed) {
            return -1;
        }
        return mediaInfo == null ? 0 : mediaInfo.getDurationUs();
    }

    private void scheduleCompletion() {
        clock.removeCallbacks(completion);
        long remainingUs = mediaInfo.getDurationUs() - positionUs;
        if (mediaInfo.getDurationUs() > 0) {
            clock.postDelayed(completion, (long) (remainingUs / 1000 / speed));
        }
    }

    private void complete() {
        if (destroyed || status != PlaybackStatus.Playing) {
            return;
        }
        positionUs = mediaInfo.getDurationUs();
        setStatus(PlaybackStatus.Completed);
    }

    private void setStatus(PlaybackStatus status) {
        this.status = status;
        send(Message.Id.PlaybackStatusChanged, new PlaybackStatusChangedDataImpl(playerId, status, mediaInfo,
                getPlaybackResult(playerId)));
    }

    /** On the receivers' handler when one is set, else at once, as the native player's messages. */
    private void send(Message.Id id, BaseMessageData data) {
        Message message = new MessageImpl(id, data);
        Runnable call = () -> {
            for (MessageReceiver receiver : receivers) {
                receiver.receive(message);
            }
        };
        if (receiverHandler == null) {
            call.run();
        } else {
            receiverHandler.post(call);
        }
    }

    /** The duration in ms the metadata gives, or -1 when the source can't be read. */
    private static long readDurationMs(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (Exception e) {
            Logger.w(TAG, "no metadata for %s: %s", path, e);
            return -1;
        }
    }

    private static final class StandInMediaInfo implements MediaInfo {
        private final String path;
        private final long durationUs;

        StandInMediaInfo(String path, long durationUs) {
            this.path = path;
            this.durationUs = durationUs;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public ContainerType getContainerType() {
            return ContainerType.NONE;
        }

        @Override
        public boolean isLiveStream() {
            return false;
        }

        @Override
        public long getDurationUs() {
            return durationUs;
        }

        @Override
        public int getBitrate() {
            return 0;
        }

        @Override
        public MediaStream[] getStreams() {
            return new MediaStream[0];
        }

        @Override
        public MediaStreamInfo[] getStreams(MediaType mediaType) {
            return new MediaStreamInfo[0];
        }
    }
}
