/*
 * Drives a video player that lives in a separate bound service. Each HeymediaPlayer call is
 * wrapped in a lambda and handed to ServiceBindingHelper, which calls the remote
 * IRemoteHeymediaPlayer with the instance id the service returned from createPlayer. The
 * constructor picks a worker looper and starts binding. Once bound,
 * onPlayerServiceBindStateChanged creates the remote instance, registers the binder message
 * callback and drains pending invocations. Messages from the service refresh cachedPlaybackInfo
 * and are then fanned out to local MessageReceivers on receiverHandler, so status and media info
 * queries are answered locally. Video output is attached through view callbacks that end in
 * setDrawSurface, and destroy posts the whole teardown to the worker handler.
 */
package com.heytap.heymedia.player.remote;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.heytap.heymedia.player.CodecMode;
import com.heytap.heymedia.player.FrameCopying;
import com.heytap.heymedia.player.FrameCopyingImpl;
import com.heytap.heymedia.player.HeymediaPlayer;
import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.MessageReceiver;
import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.RenderScaleType;
import com.heytap.heymedia.player.SpeedMode;
import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.message.MessageImpl;
import com.heytap.heymedia.player.message.PlaybackStatusChangedDataImpl;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the listener of its own ServiceBindingHelper, so binding, connection, binder death
 * and the return to idle all arrive in onPlayerServiceBindStateChanged.
 */
public class RemoteHeymediaPlayerImpl implements HeymediaPlayer, ServiceBindingHelper.Listener {
    static final String TAG = "RemoteHeymediaPlayer";
    private static final boolean THROW_IF_ILLEGAL_CALL = false;

    /**
     * Static, so ids are unique across every instance in the process: the first prepare anywhere
     * gets 0, the next gets 1, and so on. Only prepare takes ids from it.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);
    /**
     * Static and single-threaded, so every instance hands the same one-thread executor to its
     * FrameCopyingImpl.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(1);

    private final Context appContext;
    private final ServiceBindingHelper bindHelper;
    private final FrameCopyingImpl frameExtractor;

    /**
     * These view fields are volatile because the ViewHolder given to frameExtractor may read them
     * from another thread. After removeSurfaceCallbacks and the setters, at most one of
     * textureView and surfaceHolder is non-null.
     */
    private volatile TextureView textureView;
    private volatile SurfaceHolder surfaceHolder;
    private volatile Surface surface;

    /**
     * Worker handler used for surface attach work and teardown. destroy sets it to null as its
     * last step, and the view callbacks check it before posting, so callbacks that come after
     * teardown are dropped.
     */
    private volatile Handler handler;
    /**
     * True only when the constructor started its own HandlerThread, which destroy then quits.
     */
    private boolean ownsLooper = false;
    /**
     * Thread on which cache updates and receiver callbacks run. It is the main looper by default
     * and can be replaced or nulled through setHandler; when null, onReceiveMessage runs that work
     * on the binder thread.
     */
    private Handler receiverHandler;
    private final DrawSurfaceTextureListener surfaceTextureListener = new DrawSurfaceTextureListener();
    private final DrawSurfaceHoldCallback surfaceHoldCallback = new DrawSurfaceHoldCallback();

    /**
     * True only when the current Surface was created here from a SurfaceTexture, so releaseSurface
     * releases it. Surfaces from a SurfaceHolder or from the caller are never released here.
     */
    private boolean ownsSurface = false;
    /**
     * Serializes the immediate attach in setVideoView(TextureView) with the same work posted from
     * the view callbacks, so the two paths cannot interleave their setDrawSurface and setViewPort
     * pairs.
     */
    private final Object surfaceLock = new Object();

    /**
     * Copy-on-write, so dispatchMessage iterates a snapshot and a receiver may add or remove
     * receivers from inside receive() without breaking the loop.
     */
    private final CopyOnWriteArrayList<MessageReceiver> receivers = new CopyOnWriteArrayList<>();
    /**
     * Binder callback registered with the service once the remote instance exists. Any exception
     * from local handling is logged here instead of being thrown back across the binder.
     */
    private final IRemoteMessageReceiver messageReceiver = new IRemoteMessageReceiver.Stub() {
        @Override
        public void receive(RemoteMessage message) throws RemoteException {
            try {
                onReceiveMessage(message);
            } catch (Exception e) {
                Logger.e(TAG, "receive message from remote error: ", e);
            }
        }
    };

    /**
     * Set once by destroy and never cleared. Most public methods check it and return a fallback
     * value when it is set.
     */
    private boolean destroyed = false;

    /**
     * Stays -1 until the service answers createPlayer. Invokers read this field when they execute,
     * not when they are built, so any call that runs after createPlayer uses the returned id.
     */
    private volatile int currentInstanceId = -1;
    /**
     * Id of the latest prepare, or -1 before any. It tags status messages and the ids used for
     * playback results and the cache.
     */
    private int currentPlayerId = -1;

    /**
     * Identity of the last surface passed to setVideoSurface on releases before Android M; see
     * dealSurfaceChanged. It is boxed so that null can mean no pointer has been recorded yet.
     */
    private  Long surfaceNativeObjectPtr;
    private String surfaceName;

    /**
     * Field initializers run in order, so this starts as an Idle snapshot for instance -1 and
     * player -1. It is replaced as a whole, never mutated here, by messages, stop, reset and the
     * bind-state handler.
     */
    private volatile RemotePlaybackInfo cachedPlaybackInfo = RemotePlaybackInfo.createDefault(
            currentInstanceId, currentPlayerId, PlaybackStatus.Idle);

    public RemoteHeymediaPlayerImpl(Context context) {
        this.appContext = context.getApplicationContext();

        // A non-main thread that has its own looper keeps remote work on that looper. The main
        // thread, or a thread with no looper, gets a private HeymediaRemote thread instead.
        Looper looper = Looper.myLooper();
        if (looper == null || looper == Looper.getMainLooper()) {
            // remote calls must not run on the main thread
            HandlerThread thread = new HandlerThread("HeymediaRemote");
            thread.start();
            looper = thread.getLooper();
            ownsLooper = true;
        }
        this.handler = new Handler(looper);

        // Receiver callbacks default to the main thread, whichever looper serves remote calls.
        this.receiverHandler = new Handler(Looper.getMainLooper());
        this.bindHelper = new ServiceBindingHelper(appContext, this);
        this.bindHelper.setHandler(looper);
        this.bindHelper.bind();

        // Views are read lazily through this holder, so a frame copy sees whichever view or
        // surface is attached when the copy runs, not the one present at construction.
        this.frameExtractor = new FrameCopyingImpl(pool, receiverHandler, new FrameCopyingImpl.ViewHolder() {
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
     * A null handler is accepted. Messages are then handled on the binder thread, and
     * frameExtractor keeps the handler it already had.
     */
    @Override
    public void setHandler(Handler handler) {
        this.receiverHandler = handler;

        if (receiverHandler != null) {
            frameExtractor.setExtractHandler(receiverHandler);
        }

    }

    /**
     * Detaching first also clears any SurfaceHolder set earlier. If the texture is already
     * available, the Surface is built here and owned; otherwise onSurfaceTextureAvailable attaches
     * it later. A null view detaches output.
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

        if (textureView == null) {
            setDrawSurface(null, false);
        } else {
            // Held across the listener registration and the immediate attach, so a runnable posted
            // by onSurfaceTextureAvailable waits on the same lock until both steps finish.
            synchronized (surfaceLock) {
                textureView.setSurfaceTextureListener(surfaceTextureListener);

                if (textureView.isAvailable()) {
                    setDrawSurface(new Surface(textureView.getSurfaceTexture()), true);
                    setViewPort(textureView.getWidth(), textureView.getHeight());
                }
            }
        }
    }

    /**
     * Delegates to the SurfaceHolder overload, which repeats the detach harmlessly. Only a null
     * view detaches directly here.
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
     * The holder keeps ownership of its Surface, so it is attached with ownsSurface false. If the
     * Surface is not valid yet, surfaceCreated attaches it later. The viewport comes from the
     * holder frame, so a 1920x1080 frame gives setViewPort(1920, 1080).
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

                Rect rect = surfaceHolder.getSurfaceFrame();
                setViewPort(rect.width(), rect.height());
            }
        }
    }

    /**
     * The caller keeps ownership of the Surface. It is forwarded only when dealSurfaceChanged
     * reports a change, so passing the same surface again sends nothing, though the view callbacks
     * are dropped either way.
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
     * Below API 23, a Surface is compared by its native pointer, read through reflection, and by
     * its name when the pointer matches. From API 23 on, or for null, it is compared by object
     * identity. Trace: the first pre-M call stores pointer P and reports a change. A later call
     * with P goes to the name check, where an empty name always counts as a change and a repeated
     * non-empty name does not.
     */
    private boolean dealSurfaceChanged(Surface surface) {
        boolean changed = false;
        if(surface!=null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long surfaceNativeObject = getSurfaceNativeObject(surface);
            if(!(surfaceNativeObjectPtr!=null && surfaceNativeObject==surfaceNativeObjectPtr)) {
                changed = true;
                surfaceNativeObjectPtr = surfaceNativeObject;
            }else{
                String surfaceName = getSurfaceName(surface);
                if(!(surfaceName!=null && !surfaceName.isEmpty() && surfaceName.equals(this.surfaceName))){
                    changed = true;
                  this.surfaceName = surfaceName;
                }
            }
        } else{
            // Identity only, so a distinct Surface object counts as a change even if it wraps the
            // same buffer queue.
            changed = this.surface!= surface;
        }
        return changed;
    }

    // Only names of SurfaceTexture-backed surfaces are returned; anything else yields "".
    private String getSurfaceName(Surface surface) {
        String surfaceName="";
        try {
            // Reads the private mName field. If the field is missing or not accessible, the
            // exception is printed and "" comes back, which dealSurfaceChanged treats as a change.
            Field mNameField = Surface.class.getDeclaredField("mName");
            mNameField.setAccessible(true);
            String name = (String)mNameField.get(surface);
            if (name != null && name.contains("SurfaceTexture")) {
                surfaceName = name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surfaceName;
    }

    /**
     * Returns 0 when the private mNativeObject field cannot be read. Two failed reads therefore
     * compare equal, and the second falls through to the name check.
     */
    private long getSurfaceNativeObject(Surface surface) {
        long mNativeObject=0;
        try {
            Field mNativeObjectField = Surface.class.getDeclaredField("mNativeObject");
            mNativeObjectField.setAccessible(true);
             mNativeObject = (Long)mNativeObjectField.get(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mNativeObject;
    }



    /**
     * Only the listener installed by this class is removed; one set by someone else is left in
     * place and logged. Both view references are cleared, but the current Surface is left for
     * setDrawSurface or releaseSurface to handle.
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
    /**
     * Releases the previous surface first, if owned. It then sends the new one, which may be null
     * to detach, to the remote instance and records it. The lambda captures the surface argument
     * but reads currentInstanceId only when it runs.
     */
    private void setDrawSurface(Surface surface, boolean ownsSurface) {
        releaseSurface();

        RemoteInvoker invoker = () -> {
            IRemoteHeymediaPlayer player = bindHelper.getNonNullRemoteService();
            player.setVideoSurface(currentInstanceId, surface);
        };
        bindHelper.handleInvoke(invoker, true);
        this.surface = surface;
        this.ownsSurface = ownsSurface;
    }

    /**
     * Errors from Surface.release are logged, so a failed release still clears the reference and
     * the ownership flag.
     */
    private void releaseSurface() {
        if (surface != null) {
            if (ownsSurface) {
                try {
                    surface.release();
                } catch (Exception e) {
                    Logger.e(TAG, "release surface error: ", e);
                }
            }
            surface = null;
            ownsSurface = false;
        }
    }

    /**
     * Enums cross the binder as ordinals, and the getters turn the int back with values()[i], so
     * both sides depend on the same constant order.
     */
    @Override
    public void setRenderScaleType(RenderScaleType renderScaleType) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService()
                    .setRenderScaleType(currentInstanceId, renderScaleType.ordinal());
        };
        bindHelper.handleInvoke(invoker, true);
    }

    /**
     * FILL is both the destroyed-state answer and the default handed to handleInvokeWithReturn.
     */
    @Override
    public RenderScaleType getRenderScaleType() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return RenderScaleType.FILL;
        }

        RemoteInvokerWithReturn<RenderScaleType> r = () -> RenderScaleType.values()[bindHelper
                .getNonNullRemoteService().getRenderScaleType(currentInstanceId)];
        return bindHelper.handleInvokeWithReturn(r, RenderScaleType.FILL);
    }

    /**
     * Width and height are forwarded unchanged. The view callbacks call this with each new view
     * size.
     */
    @Override
    public void setViewPort(int width, int height) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            IRemoteHeymediaPlayer player = bindHelper.getNonNullRemoteService();
            player.setViewPort(currentInstanceId, width, height);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    /**
     * Uses the same ordinal encoding as the scale type. getDecodeMode answers kUndefined when
     * destroyed or by default.
     */
    @Override
    public void setDecodeMode(CodecMode codecMode) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            IRemoteHeymediaPlayer player = bindHelper.getNonNullRemoteService();
            player.setDecodeMode(
                    currentInstanceId, codecMode.ordinal());
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public CodecMode getDecodeMode() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return CodecMode.kUndefined;
        }

        RemoteInvokerWithReturn<CodecMode> r = () -> CodecMode.values()[bindHelper
                .getNonNullRemoteService().getDecodeMode(currentInstanceId)];
        return bindHelper.handleInvokeWithReturn(r, CodecMode.kUndefined);
    }

    /**
     * Same as prepare with no MediaSpec, so null is sent as the spec.
     */
    @Override
    public int prepare(String url) {
        return prepare(url, null);
    }

    /**
     * Each call takes a new player id from the process-wide counter and returns it at once, so
     * callers can match it against the player id in PlaybackStatusChanged messages. In a fresh
     * process, two prepares return 0 and then 1. When destroyed, it returns -1 without using an
     * id.
     */
    @Override
    public int prepare(String url, MediaSpec cfg) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }

        currentPlayerId = ID_GENERATOR.getAndIncrement();
        ParcelProxy spec = null;
        if (cfg != null) {
            // The MediaSpec is wrapped in ParcelProxy for transport over the binder.
            spec = new ParcelProxy(cfg);
        }

        final ParcelProxy specToSend = spec;
        RemoteInvoker invoker = () -> {
            IRemoteHeymediaPlayer player = bindHelper.getNonNullRemoteService();
            player.prepare(currentInstanceId, currentPlayerId, url, specToSend);
        };
        bindHelper.handleInvoke(invoker, true);
        return currentPlayerId;
    }

    @Override
    public void play() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> bindHelper.getNonNullRemoteService().play(currentInstanceId);
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public void pause() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().pause(currentInstanceId);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public void stop() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().stop(currentInstanceId);

            // refresh the cached result after stopping, keeping the cached status and media info
            int instanceId = currentInstanceId;
            int playerId = currentPlayerId;
            RemotePlaybackResult result = bindHelper.getNonNullRemoteService().getPlaybackResult(
                    currentInstanceId, currentPlayerId);
            // Locks the same monitor as the synchronized updatePlaybackInfo, so reading the old
            // snapshot and writing the new one cannot interleave with a message-driven update.
            synchronized (this) {
                RemotePlaybackInfo oldInfo = cachedPlaybackInfo;
                cachedPlaybackInfo = RemotePlaybackInfo.createFrom(instanceId, playerId,
                        oldInfo.getPlaybackStatus(instanceId, playerId),
                        oldInfo.getMediaInfo(instanceId, playerId), result);
            }
        };
        bindHelper.handleInvoke(invoker, true, false);
    }

    /**
     * Goes through handleInvokeClose, a separate entry in the helper from the one the other calls
     * use.
     */
    @Override
    public void close() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().close(currentInstanceId);
        };
        bindHelper.handleInvokeClose(invoker);
    }

    /**
     * Idempotent through the destroyed flag, which is set at once so other methods start returning
     * fallbacks; the teardown itself runs later on handler. The teardown order is: unregister the
     * binder callback, destroy the remote instance, deliver an End status to local receivers and
     * drop them, detach views, release an owned surface, unbind, quit a private looper, then clear
     * handler.
     */
    @Override
    public void destroy() {
        Logger.i(TAG, "destroy player " + currentInstanceId);

        if (destroyed) {
            return;
        }

        destroyed = true;

        if (handler == null) {
            Logger.w(TAG, "destroy player without looper!");
            return;
        }

        handler.post(() -> {
            RemoteInvoker invoker0 = () -> bindHelper.getNonNullRemoteService()
                    .removeMessageReceiver(currentInstanceId, messageReceiver);
            bindHelper.handleInvoke(invoker0, false, false);

            RemoteInvoker invoker1 = () -> bindHelper.getNonNullRemoteService()
                    .destroy(currentInstanceId);
            bindHelper.handleInvoke(invoker1, false, false);

            // Captured before posting, so the End message names the player that was current at
            // teardown.
            int playerId = currentPlayerId;
            Runnable r = () -> {
                // send END status message
                try {
                    dispatchMessage(new MessageImpl(Message.Id.PlaybackStatusChanged,
                            new PlaybackStatusChangedDataImpl(playerId, PlaybackStatus.End)));
                    // Cleared only after dispatching, so each registered receiver still gets End
                    // before it is dropped.
                    receivers.clear();
                } catch (Exception e) {
                    Logger.e(TAG, "Dispatch message error: ", e);
                }
            };

            // With no receiver handler, the End message is delivered right here on the worker
            // thread.
            Handler targetHandler = receiverHandler;
            if (targetHandler == null) {
                r.run();
            } else {
                targetHandler.post(r);
            }

            removeSurfaceCallbacks();

            releaseSurface();

            bindHelper.unbind();
            // This quits the looper only when the constructor created the private HeymediaRemote
            // thread; a constructing thread's own looper is left running.
            if (ownsLooper) {
                handler.getLooper().quitSafely();
            }
            // Clearing handler makes later view callbacks skip their posts. The helper's handler
            // is cleared on the next line as well.
            handler = null;
            bindHelper.setHandler(null);
        });
    }

    @Override
    public void seekTo(long microseconds) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().seekTo(currentInstanceId, microseconds);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    /**
     * Not checked against destroyed. frameExtractor reads the attached view through the ViewHolder
     * when the copy runs.
     */
    @Override
    public void copyFrame(FrameCopying.Callback callback) {
        frameExtractor.copyFrame(callback);
    }

    @Override
    public void copyFrame(int width, int height, FrameCopying.Callback callback) {
        frameExtractor.copyFrame(width, height, callback);
    }

    /**
     * Speeds outside 0.5 to 4.0 inclusive are rejected with -1 before any remote call: 0.25 or 5.0
     * give -1, while 4.0 is sent and 0 is returned. A return of 0 only means the call was handed
     * to bindHelper.
     */
    @Override
    public long setSpeed(float speed) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }

        if (speed < 0.5f || speed > 4.0f) {
            return -1;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setSpeed(currentInstanceId, speed);
        };
        bindHelper.handleInvoke(invoker, true);
        return 0;
    }

    /**
     * -1 is both the destroyed answer and the default handed to handleInvokeWithReturn.
     */
    @Override
    public float getSpeed() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1.f;
        }

        RemoteInvokerWithReturn<Float> r = () -> bindHelper.getNonNullRemoteService()
                .getSpeed(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1.f);
    }

    /**
     * Uses the same ordinal encoding. getSpeedMode decodes with values() and falls back to
     * kUndefined.
     */
    @Override
    public void setSpeedMode(SpeedMode speedMode) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setSpeedMode(currentInstanceId,
                    speedMode.ordinal());
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public SpeedMode getSpeedMode() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return SpeedMode.kUndefined;
        }

        RemoteInvokerWithReturn<SpeedMode> r = () -> SpeedMode.values()[bindHelper
                .getNonNullRemoteService().getSpeedMode(currentInstanceId)];
        return bindHelper.handleInvokeWithReturn(r, SpeedMode.kUndefined);
    }

    /**
     * The flag is forwarded as is. isCacheDecoder answers false when destroyed or by default.
     */
    @Override
    public void cacheDecoder(boolean enable) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().cacheDecoder(currentInstanceId, enable);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public boolean isCacheDecoder() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return false;
        }

        RemoteInvokerWithReturn<Boolean> r = () -> bindHelper.getNonNullRemoteService()
                .isCacheDecoder(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, false);
    }

    /**
     * Durations are in microseconds and passed through unchecked. The matching getters answer -1
     * when destroyed or by default.
     */
    @Override
    public void setFirstPlaybackBufferDurationUs(int durationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setFirstPlaybackBufferDuration(
                    currentInstanceId, durationUs);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public int getFirstPlaybackBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }

        RemoteInvokerWithReturn<Integer> r = () -> bindHelper.getNonNullRemoteService()
                .getFirstPlaybackBufferDuration(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1);
    }

    @Override
    public void setRebufferPlaybackBufferDurationUs(int durationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setRebufferPlaybackBufferDuration(
                    currentInstanceId, durationUs);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public int getRebufferPlaybackBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }

        RemoteInvokerWithReturn<Integer> r = () -> bindHelper.getNonNullRemoteService()
                .getRebufferPlaybackBufferDuration(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1);
    }

    /**
     * Forwarded unchecked; nothing here compares it with the first-playback or rebuffer durations.
     */
    @Override
    public void setMaxBufferDurationUs(int durationUs) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setMaxBufferDuration(currentInstanceId, durationUs);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public int getMaxBufferDurationUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1;
        }

        RemoteInvokerWithReturn<Integer> r = () -> bindHelper.getNonNullRemoteService()
                .getMaxBufferDuration(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1);
    }

    /**
     * The volume is forwarded without a range check, unlike speed. getVolume answers -1 when
     * destroyed or by default.
     */
    @Override
    public void setVolume(float volume) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        RemoteInvoker invoker = () -> {
            bindHelper.getNonNullRemoteService().setVolume(currentInstanceId, volume);
        };
        bindHelper.handleInvoke(invoker, true);
    }

    @Override
    public float getVolume() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1.f;
        }

        RemoteInvokerWithReturn<Float> r = () -> bindHelper.getNonNullRemoteService()
                .getVolume(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1.f);
    }

    /**
     * Receivers are purely local and nothing is sent to the service. CopyOnWriteArrayList.add
     * keeps duplicates, so a receiver added twice gets each message twice, and each
     * removeMessageReceiver call removes one occurrence.
     */
    @Override
    public void addMessageReceiver(MessageReceiver receiver) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        receivers.add(receiver);
    }

    @Override
    public void removeMessageReceiver(MessageReceiver receiver) {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        receivers.remove(receiver);
    }

    @Override
    public void removeAllMessageReceiver() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return;
        }

        receivers.clear();
    }

    /**
     * Answered from the cached snapshot for the current instance and player ids, with no remote
     * call.
     */
    @Override
    public MediaInfo getMediaInfo() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return null;
        }

        return cachedPlaybackInfo.getMediaInfo(currentInstanceId, currentPlayerId);
    }

    /**
     * Returns End when destroyed, Error when unbound, and otherwise the cached status; no remote
     * call is made.
     */
    @Override
    public PlaybackStatus getPlaybackStatus() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return PlaybackStatus.End;
        }

        if (!bindHelper.isBound()) {
            Logger.w(TAG, "binder not connected");
            return PlaybackStatus.Error;
        }

        return cachedPlaybackInfo.getPlaybackStatus(currentInstanceId, currentPlayerId);
    }

    /**
     * Unlike the status, the result is fetched live from the service. An empty PlaybackResultImpl
     * is returned when unbound or as the default.
     */
    @Override
    public PlaybackResult getPlaybackResult() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return null;
        }

        if (!bindHelper.isBound()) {
            Logger.w(TAG, "binder not connected");
            return new PlaybackResultImpl();
        }

        RemoteInvokerWithReturn<PlaybackResult> r = () -> bindHelper.getNonNullRemoteService()
                .getPlaybackResult(currentInstanceId, currentPlayerId);
        return bindHelper.handleInvokeWithReturn(r, new PlaybackResultImpl());
    }

    /**
     * Both timestamp getters are live remote queries that answer -1 when destroyed or by default.
     */
    @Override
    public long getCurrentTimestampUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1L;
        }

        RemoteInvokerWithReturn<Long> r = () -> bindHelper.getNonNullRemoteService()
                .getCurrentTimestamp(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1L);
    }

    @Override
    public long getCurrentBufferedTimestampUs() {
        checkValid();
        if (destroyed) {
            Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
            return -1L;
        }

        RemoteInvokerWithReturn<Long> r = () -> bindHelper.getNonNullRemoteService()
                .getCurrentBufferedTimestamp(currentInstanceId);
        return bindHelper.handleInvokeWithReturn(r, -1L);
    }

    // ------------------------------------------------------------------------
    // player service
    // ------------------------------------------------------------------------

    @Override
    public void onPlayerServiceBindStateChanged(int newState, int oldState) {

        Logger.i(TAG, "player service state change from " + oldState + " to " + newState);

        // BINDING needs no action; the other states either set up the remote instance or rebuild
        // the cache.
        switch (newState) {
            case ServiceBindingHelper.BIND_STATE_BINDING:
                break;
            case ServiceBindingHelper.BIND_STATE_BOUND:
                // connected
                Logger.i(TAG, "player service connected");
                checkValid();
                if (destroyed) {
                    Logger.w(TAG, "It MUST NOT be Called in DESTROYED state.");
                    return;
                }

                // createPlayer runs before addMessageReceiver and the drain, because the callback
                // is registered under the new id and every invoker reads currentInstanceId when it
                // runs. On RemoteException the helper is told the binder died, and the drain still
                // runs.
                IRemoteHeymediaPlayer player = bindHelper.getNonNullRemoteService();
                try {
                    currentInstanceId = player.createPlayer();
                    player.addMessageReceiver(currentInstanceId, messageReceiver);
                } catch (RemoteException e) {
                    bindHelper.onBinderDied();
                    Logger.e(TAG, "remote call err: ", e);
                }

                // call all pending invocations
                bindHelper.drainAllPendingInvocations();

                break;
            case ServiceBindingHelper.BIND_STATE_IDLE:
                // Any move to IDLE drops the cached status and media info back to an Idle
                // default.
                reset();

                // after a binder death, report the player as idle again
                if (ServiceBindingHelper.BIND_STATE_BINDER_DIED == oldState) {
                    // The ids are read now, but the cache write and the dispatch happen on
                    // receiverHandler, cache first, like message-driven updates.
                    int instanceId = currentInstanceId;
                    int playerId = currentPlayerId;
                    Message message = createPlayerStatusMessage(PlaybackStatus.Idle);
                    PlaybackResultImpl result = new PlaybackResultImpl();
                    result.setPlayerId(currentPlayerId);
                    receiverHandler.post(() -> {
                        cachedPlaybackInfo = RemotePlaybackInfo.createFrom(instanceId, playerId,
                                PlaybackStatus.Idle, null, result);

                        dispatchMessage(message);
                    });
                }
                break;
            case ServiceBindingHelper.BIND_STATE_BINDER_DIED:
                // binder died: send message {error}, callback for every one
                int instanceId = currentInstanceId;
                int playerId = currentPlayerId;
                Logger.e(TAG, "instance " + instanceId + " player" + playerId + " binder died");

                // Captured now, so the Error snapshot keeps the media info known before the binder
                // died.
                RemotePlaybackInfo oldInfo = cachedPlaybackInfo;
                Message message = createPlayerStatusMessage(PlaybackStatus.Error);
                PlaybackResultImpl result = new PlaybackResultImpl();
                result.setPlayerId(currentPlayerId);
                // The result carries a fixed error code and the text "binder died", stored in the
                // cached snapshot alongside the Error status.
                result.setErrorCode(-2030108671);
                result.setErrorMessage("binder died");
                receiverHandler.post(() -> {
                    cachedPlaybackInfo = RemotePlaybackInfo.createFrom(instanceId, playerId,
                            PlaybackStatus.Error, oldInfo.getMediaInfo(instanceId, playerId),
                            result);

                    dispatchMessage(message);
                });
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------
    // logic
    // ------------------------------------------------------------------------

    private void reset() {
        // Replaces the snapshot with a fresh Idle default for the ids current at the time.
        cachedPlaybackInfo =
                RemotePlaybackInfo.createDefault(currentInstanceId, currentPlayerId, PlaybackStatus.Idle);
    }

    /**
     * Tags the status with currentPlayerId as read at call time, not when the message is
     * dispatched.
     */
    private Message createPlayerStatusMessage(PlaybackStatus status) {
        return new MessageImpl(Message.Id.PlaybackStatusChanged,
                new PlaybackStatusChangedDataImpl(currentPlayerId, status));
    }

    private void checkValid() {
        boolean destroyed = this.destroyed;
    }

    // ------------------------------------------------------------------------
    // message handling
    // ------------------------------------------------------------------------

    private void onReceiveMessage(RemoteMessage message) {
        // Binder callbacks arrive on a binder thread. Updating the cache and dispatching both
        // happen on the receiver handler, or directly on the binder thread when no handler is
        // set, cache first, so a receiver that reads getPlaybackStatus
        // or getMediaInfo inside receive() sees the updated state.
        Runnable r = () -> {
            try {
                updatePlaybackInfo(message);
                dispatchMessage(message);
            } catch (Exception e) {
                Logger.e(TAG, "receive message in handle error: ", e);
            }
        };
        // Read once, so a concurrent setHandler cannot change the target between the null check
        // and the post.
        Handler targetHandler = receiverHandler;
        if (targetHandler == null) {
            r.run();
        } else {
            targetHandler.post(r);
        }
    }

    /**
     * createFromMessage derives the next snapshot from the message and the previous one. The lock
     * is shared with the cache refresh in stop.
     */
    private synchronized void updatePlaybackInfo(RemoteMessage message) {
        cachedPlaybackInfo = RemotePlaybackInfo.createFromMessage(message, cachedPlaybackInfo);
    }

    /**
     * Each receiver is isolated: one that throws is logged, and the rest still get the message.
     */
    private void dispatchMessage(Message message) {
        for (MessageReceiver r : receivers) {
            try {
                r.receive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "MessageReceiver receive err: %s", e);
            }
        }
    }

    /**
     * Installed on the TextureView by setVideoView and removed by removeSurfaceCallbacks when it
     * is still the active listener.
     */
    private class DrawSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width,
                final int height) {
            Logger.i(TAG, "onSurfaceTextureAvailable: " + width + " x " + height);

            // After destroy, handler is null and a late callback is ignored. Otherwise the owned
            // Surface is built and attached with its viewport on the worker thread, under
            // surfaceLock.
            if (handler != null) {
                handler.post(() -> {
                    synchronized (surfaceLock) {
                        setDrawSurface(new Surface(surface), true);
                        setViewPort(width, height);
                    }
                });
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.i(TAG, "onSurfaceTextureSizeChanged: " + width + " x " + height);
            // Runs directly on the callback thread; after destroy, setViewPort just logs and
            // returns.
            setViewPort(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.i(TAG, "onSurfaceTextureDestroyed");
            // Detaches output and releases the Surface built earlier, if it was owned; the true
            // flag has no effect with a null surface. Returning false tells TextureView not to
            // release the SurfaceTexture itself.
            setDrawSurface(null, true);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Holder callbacks attach the holder's Surface without ownership, so it is never released
     * here.
     */
    private class DrawSurfaceHoldCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (handler != null) {
                handler.post(() -> {
                    synchronized (surfaceLock) {
                        // Posted to the worker and serialized by surfaceLock, like the texture
                        // path.
                        setDrawSurface(holder.getSurface(), false);
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            setViewPort(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaches at once on the callback's thread instead of posting to handler.
            setDrawSurface(null, false);
        }
    }
}
