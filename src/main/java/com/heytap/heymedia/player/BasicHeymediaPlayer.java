/*
 * Wraps a native player object behind the HeymediaPlayer interface, forwarding settings and
 * playback commands to it while keeping Java-side state for the draw surface, message receivers
 * and a cached PlaybackInfo. Most calls made after destroy are logged and ignored rather than
 * reaching the native side. Native notifications enter through InnerMessageReceiver, which updates
 * the cached info and fans each message out to registered receivers, either directly or through a
 * handler given to setHandler, and then applies internal reactions such as cache clearing and
 * surface release. View attachment goes through setVideoView or setVideoSurface, which install
 * listener or callback objects that later swap the surface handed to native code via
 * setDrawSurface. A prepare must come before stop or result queries for first-render statistics to
 * be attached to the result.
 */
package com.heytap.heymedia.player;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.heytap.heymedia.player.datasource.DataSource;
import com.heytap.heymedia.player.datasource.DataSourceCache;
import com.heytap.heymedia.player.datasource.DataSourceFactory;
import com.heytap.heymedia.player.datasource.DataSourceFactoryCache;
import com.heytap.heymedia.player.datasource.DataSourceFallback;
import com.heytap.heymedia.player.datasource.HeytapDataSourceFactory;
import com.heytap.heymedia.player.ex.upstream.cache.Cache;
import com.heytap.heymedia.player.ex.upstream.cache.CacheSpan;
import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.jni.NativeDroidPlayer;
import com.heytap.heymedia.player.jni.NativeMediaInfo;
import com.heytap.heymedia.player.jni.NativeMessage;
import com.heytap.heymedia.player.jni.NativeMessageReceiver;
import com.heytap.heymedia.player.jni.NativePlaybackResult;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.message.MessageImpl;
import com.heytap.heymedia.player.message.PlaybackStatusChangedDataImpl;
import com.heytap.heymedia.player.wrapper.CodecModeWrapper;
import com.heytap.heymedia.player.wrapper.DataSourceFactoryWrapper;
import com.heytap.heymedia.player.wrapper.DataSourceWrapper;
import com.heytap.heymedia.player.wrapper.MediaSpecWrapper;
import com.heytap.heymedia.player.wrapper.MessageReceiverWrapper;
import com.heytap.heymedia.player.wrapper.RenderScaleTypeWrapper;
import com.heytap.heymedia.player.wrapper.SpeedModeWrapper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicHeymediaPlayer implements HeymediaPlayer {
    static final String TAG = "HeyPlayer";
    /**
     * Shared across all instances; prepare draws from it when no player id is given, so the first
     * generated id is 1 and ids keep increasing across players.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);
    /**
     * Kept false, so checkValid never throws and each public method instead tests destroyed itself
     * and logs a warning.
     */
    private static final boolean THROW_IF_ILLEGAL_CALL = false;
    /**
     * One static worker thread shared by every player instance, handed to FrameCopyingImpl for its
     * copying work.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(1); // 1 线程
    /**
     * Guards native playback result and media info reads and the End-time teardown so they do not
     * interleave between caller threads and the message thread.
     */
    private final Object lockPlayer = new Object();
    // 绘图控制
    private final DrawSurfaceTextureListener surfaceTextureListener = new DrawSurfaceTextureListener();
    private final DrawSurfaceHoldCallback surfaceHoldCallback = new DrawSurfaceHoldCallback();
    /**
     * Set by prepare when the factory produces a wrapper; clearDataSourceCache acts on this data
     * source.
     */
    protected DataSourceWrapper dataSourceWrapper;
    protected DataSourceFactoryWrapper dataSourceFactoryWrapper;
    // 抽帧
    private final FrameCopyingImpl frameExtractor;
    /**
     * True only when this object created the current Surface from a SurfaceTexture and must
     * therefore release it; surfaces from a SurfaceHolder or from the caller are never released
     * here.
     */
    private boolean ownsSurface = false;
    private volatile Surface surface;
    private volatile TextureView textureView;
    private volatile SurfaceHolder surfaceHolder;
    /**
     * Used only below Android M by dealSurfaceChanged to recognise the same underlying native
     * surface behind different Surface objects; stays null until the first non-null surface is
     * checked there.
     */
    private Long surfaceNativeObjectPtr;
    /**
     * Name read by reflection next to the pointer above; it is only compared when the pointer
     * matches.
     */
    private String surfaceName;
    /**
     * Serialises surface swaps coming from posted view callbacks, setVideoView and destroy.
     */
    private final Object mSurfaceLock = new Object();
    /**
     * Copy-on-write, so receivers can be added or removed while dispatchMessage iterates, even
     * from inside a callback.
     */
    private final List<MessageReceiver> messageReceiverList = new CopyOnWriteArrayList<>();
    private volatile boolean destroyed = false;
    /**
     * Starts as an Idle entry for id -1; each native message replaces it with a copy built from
     * the message, and destroy sets it to null.
     */
    private volatile PlaybackInfo cachedPlaybackInfo = PlaybackInfo.createDefault(-1, PlaybackStatus.Idle);
    /**
     * Id of the last prepared playback; -1 before the first prepare, after an End status and after
     * destroy.
     */
    private int currPlayerId = -1;
    /**
     * Native 层通知消息接收器
     */
    private InnerMessageReceiver innerMessageReceiver = new InnerMessageReceiver();
    /**
     * 自定义常驻 handler
     */
    private final Handler handler;
    /**
     * 消息分发的 handler
     */
    private Handler receiverHandler;
    /**
     * C++播放器实体
     */
    protected final NativeDroidPlayer nativePlayer = createDroidPlayer();
    /**
     * Replaced on each prepare; volatile because the message thread and callers of stop read it.
     */
    volatile PlayerStatistics playerStatistics;

    /**
     * Registers the internal receiver on the native player, installs the default
     * HeytapDataSourceFactory, and gives the frame copier a ViewHolder that reads the volatile
     * view fields on every call, so later setVideoView calls are seen without re-wiring.
     */
    public BasicHeymediaPlayer() {
        nativePlayer.addMessageReceiver(innerMessageReceiver);
        dataSourceFactoryWrapper = new DataSourceFactoryWrapper(new HeytapDataSourceFactory());
        Looper loop = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
        this.handler = new Handler(loop);// 当前线程无 Looper 时使用主线程 Looper
        this.frameExtractor = new FrameCopyingImpl(pool, handler,
                new FrameCopyingImpl.ViewHolder() {
                    @Override
                    public TextureView getTextureView() {
                        return textureView;
                    }

                    @Override
                    public SurfaceHolder getSurfaceHolder() {
                        return surfaceHolder;
                    }

                    @Override
                    public Surface getSurface() {
                        return surface;
                    }
                });
    }

    /**
     * Each setter and getter below follows the same pattern: after destroy it logs and returns a
     * sentinel such as -1, kUndefined, false or FILL instead of touching the native player, which
     * destroy has passed to nativeDeleteHeyPlayer.
     */
    @Override
    public long setSpeed(float speed) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getSpeed();
    }

    @Override
    public void setSpeedMode(SpeedMode mode) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setSpeedMode(SpeedModeWrapper.wrap(mode));
    }

    @Override
    public SpeedMode getSpeedMode() {
        checkValid();
        if (destroyed) {
            return SpeedMode.kUndefined;
        }

        return SpeedModeWrapper.unwrap(nativePlayer.getSpeedMode());
    }

    @Override
    public void setDecodeMode(CodecMode mode) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setDecodeMode(CodecModeWrapper.wrap(mode));
    }

    @Override
    public CodecMode getDecodeMode() {
        checkValid();
        if (destroyed) {
            return CodecMode.kUndefined;
        }
        return CodecModeWrapper.unwrap(nativePlayer.getDecodeMode());
    }

    @Override
    public void cacheDecoder(boolean enable) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.cacheDecoder(enable);
    }

    @Override
    public boolean isCacheDecoder() {
        checkValid();
        if (destroyed) {
            return false;
        }
        return nativePlayer.isCacheDecoder();
    }

    @Override
    public void setFirstPlaybackBufferDurationUs(int bufferDurationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setFirstPlaybackBufferDuration(bufferDurationUs);
    }

    @Override
    public int getFirstPlaybackBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getFirstPlaybackBufferDuration();
    }

    @Override
    public void setRebufferPlaybackBufferDurationUs(int bufferDurationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setRebufferPlaybackBufferDuration(bufferDurationUs);
    }

    @Override
    public int getRebufferPlaybackBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getRebufferPlaybackBufferDuration();
    }

    @Override
    public void setMaxBufferDurationUs(int bufferDurationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setMaxBufferDuration(bufferDurationUs);
    }

    @Override
    public int getMaxBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getMaxBufferDuration();
    }

    @Override
    public void setVolume(float value) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setVolume(value);
    }

    @Override
    public float getVolume() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getVolume();
    }

    /**
     * Also called internally whenever a surface becomes available or changes size, so a caller's
     * value is overwritten on the next surface event.
     */
    @Override
    public void setViewPort(int width, int height) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setViewPort(width, height);
    }

    /**
     * Not guarded by destroyed. A non-null handler becomes the thread for cache updates and
     * receiver dispatch and is also given to the frame copier; passing null restores direct
     * dispatch on the thread delivering native messages but leaves the frame copier on its
     * previous handler.
     */
    @Override
    public void setHandler(Handler handler) {
        this.receiverHandler = handler;
        if (this.receiverHandler != null) {
            frameExtractor.setExtractHandler(handler);
        }
    }

    /**
     * Detaches any previous view first so its old callbacks cannot swap the surface later. When
     * the TextureView already has its SurfaceTexture, a Surface is created and owned here, the
     * viewport is sized to the view and the native renderer is initialised; otherwise the listener
     * does the surface and viewport work when onSurfaceTextureAvailable fires.
     */
    @Override
    public void setVideoView(TextureView textureView) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        removeSurfaceCallbacks();
        this.textureView = textureView;
        // A null view clears the native draw surface.
        if (textureView == null) {
            setDrawSurface(null, false);
        } else {
            synchronized (mSurfaceLock) {
                textureView.setSurfaceTextureListener(surfaceTextureListener);
                if (textureView.isAvailable()) {
                    setDrawSurface(new Surface(textureView.getSurfaceTexture()), true);
                    setViewPort(textureView.getWidth(), textureView.getHeight());

                    nativePlayer.initializeVideoRenderer();
                }
            }
        }
    }

    /**
     * The holder overload repeats removeSurfaceCallbacks, which finds both view fields already
     * null.
     */
    @Override
    public void setVideoView(SurfaceView surfaceView) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        removeSurfaceCallbacks();
        if (surfaceView == null) {
            setDrawSurface(null, false);
        } else {
            setVideoView(surfaceView.getHolder());
        }
    }

    /**
     * The holder's Surface is borrowed (ownsSurface false) and never released by this class. If it
     * is not valid yet, surfaceCreated on the registered callback supplies it later.
     */
    @Override
    public void setVideoView(SurfaceHolder surfaceHolder) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        removeSurfaceCallbacks();
        this.surfaceHolder = surfaceHolder;
        if (surfaceHolder == null) {
            setDrawSurface(null, false);
        } else {
            surfaceHolder.addCallback(surfaceHoldCallback);
            Surface surface = surfaceHolder.getSurface();
            if (surface != null && surface.isValid()) {
                setDrawSurface(surface, false);
                Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
                setViewPort(surfaceFrame.width(), surfaceFrame.height());
            }
        }
    }

    /**
     * For a caller-supplied surface, setDrawSurface is skipped when dealSurfaceChanged judges it
     * to be the one already in use, so passing the current surface again does not reset the native
     * draw surface.
     */
    @Override
    public void setVideoSurface(Surface surface) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        removeSurfaceCallbacks();
        if (dealSurfaceChanged(surface)) {
            setDrawSurface(surface, false);
        }
    }

    /**
     * Below API 23 it compares the reflected native pointer and, when that matches, the reflected
     * name: a first call with pointer 100 stores 100 and returns true; a second call with pointer
     * 100 and a name containing SurfaceTexture stores that name and returns true; a third
     * identical call returns false. A different pointer is stored and returns true without
     * touching the stored name. An empty name always counts as a change. On M and later, or for
     * null, it is a plain identity check against the current surface.
     */
    private boolean dealSurfaceChanged(Surface surface) {
        if (surface != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long nativeObjectPtr = getSurfaceNativeObject(surface);
            if (surfaceNativeObjectPtr != null && nativeObjectPtr == surfaceNativeObjectPtr) {
                String surfaceName = getSurfaceName(surface);
                if (surfaceName != null && !surfaceName.isEmpty() && surfaceName.equals(this.surfaceName)) {
                    return false;
                } else {
                    this.surfaceName = surfaceName;
                    return true;
                }
            } else {
                surfaceNativeObjectPtr = nativeObjectPtr;
                return true;
            }
        } else {
            return this.surface != surface;
        }
    }

    /**
     * Reads the hidden mName field by reflection and keeps it only when it contains
     * SurfaceTexture; any other name, a null name or a reflection failure yields an empty string.
     */
    private String getSurfaceName(Surface surface) {
        try {
            Field field = Surface.class.getDeclaredField("mName");
            field.setAccessible(true);
            String name = (String) field.get(surface);
            if (name != null && name.contains("SurfaceTexture")) {
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the hidden mNativeObject field by reflection; returns 0 when the field cannot be read.
     */
    private long getSurfaceNativeObject(Surface surface) {
        long nativeObject = 0;
        try {
            Field field = Surface.class.getDeclaredField("mNativeObject");
            field.setAccessible(true);
            nativeObject = (long) field.get(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeObject;
    }

    /**
     * Unhooks this player's listener or callback from the current view and forgets the view. A
     * TextureView listener that has already been replaced is left alone so another owner's
     * listener is not cleared. The draw surface itself is not touched here.
     */
    private void removeSurfaceCallbacks() {
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() != surfaceTextureListener) {
                Log.w(TAG, "SurfaceTextureListener already unset or replaced.");
            } else {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHoldCallback);
            surfaceHolder = null;
        }
    }

    @Override
    public void setRenderScaleType(RenderScaleType scaleType) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.setRenderScaleType(RenderScaleTypeWrapper.wrap(scaleType));
    }

    @Override
    public RenderScaleType getRenderScaleType() {
        checkValid();
        if (destroyed) {
            return RenderScaleType.FILL;
        }
        return RenderScaleTypeWrapper.unwrap(nativePlayer.getRenderScaleType());
    }

    /**
     * Duplicates are ignored, so a receiver gets each message once.
     */
    @Override
    public void addMessageReceiver(MessageReceiver receiver) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        if (!messageReceiverList.contains(receiver)) {
            messageReceiverList.add(receiver);
        }
    }

    /**
     * Allowed after destroy, unlike adding.
     */
    @Override
    public void removeMessageReceiver(MessageReceiver receiver) {
        checkValid();
        messageReceiverList.remove(receiver);
    }

    @Override
    public void removeAllMessageReceiver() {
        checkValid();
        messageReceiverList.clear();
    }

    /**
     * Runs on whichever thread calls it: the message thread, receiverHandler's thread, or
     * destroy's caller. An exception from one receiver ends the loop, so later receivers miss that
     * message.
     */
    private void dispatchMessage(Message message) {
        for (MessageReceiver receiver : messageReceiverList) {
            receiver.receive(message);
        }
    }

    /**
     * Takes effect on the next prepare; the current data source wrapper is unaffected.
     */
    public void setDataSourceFactory(DataSourceFactory dataSourceFactory) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        this.dataSourceFactoryWrapper = new DataSourceFactoryWrapper(dataSourceFactory);
    }

    public DataSourceFactory getDataSourceFactory() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return null;
        }
        return dataSourceFactoryWrapper.getDataSourceFactory();
    }

    /**
     * Both short overloads end in the three-argument prepare with id -1, so a fresh id is
     * generated; they store the native prepare result, not the id, in currPlayerId.
     */
    @Override
    public int prepare(String path) {
        currPlayerId = prepare(path, null);
        return currPlayerId;
    }

    @Override
    public int prepare(String path, MediaSpec mediaSpec) {
        currPlayerId = prepare(-1, path, mediaSpec);
        return currPlayerId;
    }

    /**
     * A negative id requests a new one from ID_GENERATOR; non-negative ids are used as given.
     * Statistics restart here so first-render time is measured from this call. Caching is
     * re-enabled on a caching factory, undoing a live-stream disable from a previous playback. If
     * the factory yields a data source wrapper, native playback reads through it; otherwise, or
     * without a factory, the raw path goes straight to native prepare.
     */
    public int prepare(int playerId, String path, MediaSpec mediaSpec) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        if (playerId < 0) {
            playerId = ID_GENERATOR.incrementAndGet();
        }
        currPlayerId = playerId;
        playerStatistics = new PlayerStatistics(playerId);

        if (dataSourceFactoryWrapper != null) {
            DataSourceFactory ds = this.dataSourceFactoryWrapper.getDataSourceFactory();
            if (ds instanceof DataSourceFactoryCache) {
                ((DataSourceFactoryCache) ds).setUseCache(true);
            }

            DataSourceWrapper dataSourceWrapper = this.dataSourceFactoryWrapper.create(path, new MediaSpecWrapper(mediaSpec));
            if (dataSourceWrapper != null) {
                this.dataSourceWrapper = dataSourceWrapper;
                return nativePlayer.prepare(this.dataSourceWrapper, this.dataSourceFactoryWrapper, playerId);
            }
        }
        return nativePlayer.prepare(path, playerId);
    }

    @Override
    public void play() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.play();
    }

    @Override
    public void pause() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.pause();
    }

    /**
     * After stopping, the cached info keeps its status and media info but takes a playback result
     * fetched from native code, with first-render time attached when the statistics belong to
     * currPlayerId.
     */
    @Override
    public void stop() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.stop();

        int currId = this.currPlayerId;
        PlaybackInfo oldInfo = this.cachedPlaybackInfo;
        this.cachedPlaybackInfo = PlaybackInfo.createFrom(this.currPlayerId, oldInfo.getPlaybackStatus(currId), oldInfo.getMediaInfo(currId), getPlaybackResultFromNative(this.currPlayerId));
    }

    @Override
    public void close() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.close();
    }

    /**
     * Destroy media player.
     */
    @Override
    public void destroy() {
        // The flag is set before any teardown, so a second call or any guarded call from another
        // thread stops early.
        if (destroyed) {
            return;
        }
        destroyed = true;

        // 结束时，发送end消息
        final int currId = this.currPlayerId;
        // Id and info are captured now because the End message may be posted and run after
        // currPlayerId and cachedPlaybackInfo are reset below.
        final PlaybackInfo oldInfo = this.cachedPlaybackInfo;
        // Listeners get an End status carrying the last cached media info and result.
        Runnable sendEndedMessage = () -> {
            try {
                PlaybackStatusChangedDataImpl trueData = new PlaybackStatusChangedDataImpl(
                        currId,
                        PlaybackStatus.End,
                        oldInfo.getMediaInfo(currId),
                        oldInfo.getPlaybackResult(currId)
                );
                dispatchMessage(new MessageImpl(Message.Id.PlaybackStatusChanged, trueData));
            } catch (Exception e) {
                Logger.e(TAG, "Dispatch message error: ", e);
            }
        };
        // 结束时，需要告诉所有的监听者
        if (receiverHandler != null) {
            receiverHandler.post(sendEndedMessage);
        } else {
            sendEndedMessage.run();
        }

        // The internal receiver is detached from the native player before the native object is
        // deleted.
        nativePlayer.removeAllMessageReceiver();

        nativeDeleteHeyPlayer(NativeDroidPlayer.getCPtr(nativePlayer));

        // Surface release is done under mSurfaceLock so it cannot interleave with a posted
        // surfaceCreated or onSurfaceTextureAvailable runnable, which rechecks destroyed under the
        // same lock.
        removeSurfaceCallbacks();
        synchronized (mSurfaceLock) {
            releaseSurface();
        }

        // From here on, getMediaInfo, getPlaybackResult and getPlaybackStatus rely on their
        // destroyed checks rather than the cache.
        cachedPlaybackInfo = null;
        currPlayerId = -1;
    }

    @Override
    public void seekTo(long timestampUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }
        nativePlayer.seek(timestampUs);
    }

    /**
     * Delegated without a destroyed check; FrameCopyingImpl reads the current view through the
     * ViewHolder built in the constructor.
     */
    @Override
    public void copyFrame(FrameCopying.Callback callback) {
        frameExtractor.copyFrame(callback);
    }

    @Override
    public void copyFrame(int width, int height, FrameCopying.Callback callback) {
        frameExtractor.copyFrame(width, height, callback);
    }

    @Override
    public MediaInfo getMediaInfo() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return null;
        }
        // Served from the message-driven cache keyed by currPlayerId, not queried from native
        // code.
        return cachedPlaybackInfo.getMediaInfo(currPlayerId);
    }

    /**
     * Returns End after destroy without logging, matching the End message that destroy sends.
     */
    @Override
    public PlaybackStatus getPlaybackStatus() {
        if (destroyed) {
            return PlaybackStatus.End;
        }
        return cachedPlaybackInfo.getPlaybackStatus(currPlayerId);
    }

    @Override
    public PlaybackResult getPlaybackResult() {
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return null;
        }
        return cachedPlaybackInfo.getPlaybackResult(currPlayerId);
    }

    /**
     * Looks up any id in the cache and has no destroyed check.
     */
    public PlaybackResult getPlaybackResult(int playerId) {
        return cachedPlaybackInfo.getPlaybackResult(playerId);
    }

    @Override
    public long getCurrentTimestampUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getCurrentTimestamp();
    }

    @Override
    public long getCurrentBufferedTimestampUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }
        return nativePlayer.getCurrentBufferedTimestamp();
    }

    /**
     * Its only caller holds lockPlayer.
     */
    private NativeMediaInfo getNativeMediaInfo() {
        return nativePlayer.getMediaInfo();
    }

    /**
     * C++创建的播放器
     */
    private static NativeDroidPlayer createDroidPlayer() {
        // A zero pointer means native creation failed and yields null.
        long ptr = nativeCreateHeyPlayer();
        return ptr == 0 ? null : new NativeDroidPlayer(ptr, false);
    }

    private static native long nativeCreateHeyPlayer();

    private static native void nativeDeleteHeyPlayer(long nativePlayerPtr);

    private static native void nativeSetDrawSurface(long nativePlayerPtr, Surface surface);

    /**
     * Used for live streams: switches the current data source to its fallback, drops cached data
     * for its path, and stops the factory from caching until the next prepare turns it back on.
     */
    private void clearDataSourceCache() {
        if (dataSourceWrapper != null) {
            DataSource ds = dataSourceWrapper.getDataSource();
            if (ds instanceof DataSourceFallback) {
                ((DataSourceFallback) ds).fallback();
            }
            if (ds instanceof DataSourceCache) {
                ((DataSourceCache) ds).removeCache(ds.getPath());
            }
        }
        if (dataSourceFactoryWrapper != null) {
            DataSourceFactory ds = this.dataSourceFactoryWrapper.getDataSourceFactory();
            if (ds instanceof DataSourceFactoryCache) {
                ((DataSourceFactoryCache) ds).setUseCache(false);
            }
        }
    }

    /**
     * Releases the previous surface if owned, hands the new one, possibly null, to native code,
     * then records it with its ownership flag.
     */
    private void setDrawSurface(Surface surface, boolean ownsSurface) {
        releaseSurface();
        nativeSetDrawSurface(NativeDroidPlayer.getCPtr(nativePlayer), surface);
        this.surface = surface;
        this.ownsSurface = ownsSurface;
    }

    /**
     * Only owned surfaces are released; a borrowed one is just forgotten. Native code is not told
     * here; setDrawSurface does that.
     */
    private void releaseSurface() {
        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            this.surface = null;
            this.ownsSurface = false;
        }
    }

    private void checkValid() {
        if (THROW_IF_ILLEGAL_CALL && destroyed) {
            throw new IllegalStateException("It MUST NOT be Called in DESTROYED state.");
        }
    }

    /**
     * Reads the native result under lockPlayer and attaches first-render time only when the
     * current statistics match playerId: prepare at elapsedRealtime 1000 ms and first render at
     * 1350 ms gives 350, and no render yet gives 0. A null native result yields an empty
     * PlaybackResultImpl for the id instead of null.
     */
    private PlaybackResult getPlaybackResultFromNative(int playerId) {
        if (nativePlayer == null) {
            return null;
        }
        synchronized (lockPlayer) {
            NativePlaybackResult result = nativePlayer.getPlaybackResult();
            if (result != null) {
                PlaybackResultImpl ret = PlaybackResultImpl.createFrom(result);
                PlayerStatistics stats = this.playerStatistics;
                if (stats == null) {
                    Logger.w(TAG, "Get playback result without preparation, player id " + playerId);
                } else if (stats.playerId == playerId) {
                    ret.setFirstRenderTimeMs((int) stats.computeFirstRenderTimeMs(playerId));
                } else {
                    Logger.w(TAG, "Get playback result from unmatched player id " + stats.playerId + ", wanted: " + playerId);
                }
                return ret;
            } else {
                Logger.w(TAG, "Get playback result NULL from native,player id " + playerId);
                return new PlaybackResultImpl(playerId);
            }
        }
    }

    /**
     * Drops every cached span stored under the given URL in the shared download cache; a null
     * source or no configured cache does nothing, and errors are only logged.
     */
    private void removeInvalidCacheData(String source) {
        if (source == null) {
            return;
        }
        Cache cache = HeymediaPlayerConfig.getInstance().getDownloadCache();
        if (cache == null) {
            return;
        }
        try {
            for (CacheSpan span : cache.getCachedSpans(source)) {
                cache.removeSpan(span);
            }
        } catch (Exception e) {
            Logger.e(TAG, "remove cache error: " + e);
        }
    }

    /**
     * Public state updates and receiver dispatch go through handleMessageData, possibly posted to
     * receiverHandler, while handleMessage's internal reactions run immediately, so they can
     * happen before receivers see the same message.
     */
    private class InnerMessageReceiver extends NativeMessageReceiver {
        private static final String NAME = "PlayerInnerReceiver";

        @Override
        public void receive(NativeMessage nativeMessage) {
            try {
                // Any exception from conversion or either step is logged and swallowed so it never
                // propagates back to the native caller.
                Message message = MessageReceiverWrapper.transformMessage(nativeMessage);
                handleMessageData(message);
                handleMessage(message);
            } catch (Exception e) {
                Logger.e(TAG, "receive message from native error: ", e);
            }
        }

        void handleMessage(Message message) {
            switch (message.getId()) {
                case VideoSizeChanged:
                    Message.VideoSizeChangedData videoSize = (Message.VideoSizeChangedData) message.getData();
                    Logger.d(TAG, "VideoSizeChanged " + videoSize.getWidth() + " x " + videoSize.getHeight());
                    break;
                // Counts first render only for the playback the current statistics were created
                // for; messages carrying another id are ignored.
                case FirstSampleRendered:
                    int pid = message.getData().getPlayerId();
                    PlayerStatistics stats = playerStatistics;
                    if (stats != null && stats.playerId == pid) {
                        stats.onFirstRendered();
                    }
                    break;
                case PlaybackStatusChanged:
                    Message.PlaybackStatusChangedData data = (Message.PlaybackStatusChangedData) message.getData();
                    PlaybackStatus status = data.getPlaybackStatus();
                    Logger.i(TAG, "Status: " + status);
                    switch (status) {
                        // The break inside the lock leaves the status switch when media info is
                        // missing; for live streams the current cached data is removed and factory
                        // caching is switched off.
                        case Prepared:
                            if (nativePlayer != null) {
                                synchronized (lockPlayer) {
                                    NativeMediaInfo nativeInfo = getNativeMediaInfo();
                                    if (nativeInfo == null) {
                                        Logger.w(TAG, "Media info is null When onPrepared");
                                        break;
                                    }
                                    if (nativeInfo.isLiveStream()) {
                                        // 当播放的为直播流的时候，清除缓存
                                        clearDataSourceCache();
                                    }
                                }
                            }
                            break;
                        // A specific native error code triggers removal of the cached spans stored
                        // for the reported URL.
                        case Error:
                            if (nativePlayer != null) {
                                NativePlaybackResult nativePlaybackResult = nativePlayer.getPlaybackResult();
                                Logger.i(TAG, "playback error: " + nativePlaybackResult.getErrorCode());
                                if (nativePlaybackResult.getErrorCode() == 67436564) {
                                    removeInvalidCacheData(nativePlaybackResult.getUrl());
                                }
                            }
                            break;
                        // After this, the internal receiver is no longer registered with the
                        // native player, and nothing in this class re-adds it.
                        case End:
                            synchronized (mSurfaceLock) {
                                releaseSurface();
                            }
                            synchronized (lockPlayer) {
                                int id = currPlayerId;
                                if (nativePlayer != null) {
                                    nativePlayer.removeAllMessageReceiver();
                                }
                                // Later cache lookups use id -1 until the next prepare.
                                currPlayerId = -1;
                                Logger.d(TAG, "player " + id + " end \n");
                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }

        private void handleMessageData(Message message) {
            // The new info is built from the current cache and stored when the runnable runs.
            // That keeps the cached state in step with the order receivers see messages.
            Runnable call = () -> {
                // 更新缓存数据
                PlaybackInfo current = cachedPlaybackInfo;
                if (current != null) {
                    cachedPlaybackInfo = PlaybackInfo.createFromMessage(message, current);
                }
                // 分发消息
                dispatchMessage(message);
            };
            if (receiverHandler == null) {
                call.run(); // 直接在 native 线程回调
            } else {
                receiverHandler.post(call);
            }
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Listener installed on a TextureView; surfaces created here are owned and released by this
     * player.
     */
    private class DrawSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.i("BasicHeymediaPlayer", "onSurfaceTextureAvailable: " + width + " x" + height);
            if (destroyed) {
                return;
            }
            // Surface creation is posted to handler and rechecks destroyed under mSurfaceLock,
            // since destroy may run between the callback and the runnable.
            handler.post(() -> {
                synchronized (mSurfaceLock) {
                    if (destroyed) {
                        return;
                    }
                    setDrawSurface(new Surface(surface), true);
                    setViewPort(width, height);
                }
            });
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.i("BasicHeymediaPlayer", "onSurfaceTextureSizeChanged: " + width + " x " + height);
            if (destroyed) {
                return;
            }
            setViewPort(width, height);
        }

        /**
         * Drops the draw surface, releasing the owned Surface wrapper. Returning false tells
         * TextureView not to release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.i("BasicHeymediaPlayer", "onSurfaceTextureDestroyed");
            if (destroyed) {
                return false;
            }
            setDrawSurface(null, true);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Callback installed on a SurfaceHolder; its surfaces belong to the holder and are never
     * released here.
     */
    private class DrawSurfaceHoldCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Posted and lock-guarded like onSurfaceTextureAvailable; sizing the viewport is left
            // to surfaceChanged.
            handler.post(() -> {
                synchronized (mSurfaceLock) {
                    if (destroyed) {
                        return;
                    }
                    setDrawSurface(holder.getSurface(), false);
                }
            });
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (destroyed) {
                return;
            }
            setViewPort(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (destroyed) {
                return;
            }
            setDrawSurface(null, false);
        }
    }

    /**
     * Per-prepare timing record tying one player id to its first-render delay.
     */
    private static class PlayerStatistics {
        final int playerId;
        final long prepareStartTimeMs;
        long firstRenderTimeMs = -1;

        PlayerStatistics(int playerId) {
            this.playerId = playerId;
            this.prepareStartTimeMs = SystemClock.elapsedRealtime();
        }

        /**
         * Synchronized because the message receiver writes it while getPlaybackResultFromNative
         * may read it on another thread. A later call overwrites the earlier time.
         */
        synchronized void onFirstRendered() {
            this.firstRenderTimeMs = SystemClock.elapsedRealtime();
        }

        /**
         * Returns elapsed milliseconds from construction to first render, or 0 when the id differs
         * or no render has been recorded yet, with firstRenderTimeMs still -1.
         */
        synchronized long computeFirstRenderTimeMs(int targetId) {
            if (this.playerId == targetId) {
                long endMs = firstRenderTimeMs;
                return endMs >= 0 ? endMs - prepareStartTimeMs : 0;
            }
            return 0;
        }

    }
}
