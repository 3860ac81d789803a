/*
 * Exposes media players to other processes through a bound Android service. Each createPlayer call
 * builds a local player, stores it in a concurrent map under a new integer id and returns that id,
 * which every later binder call uses to look the player up. Calls with an id that is not in the
 * map log a warning and return a fallback value instead of throwing. Player events pass from the
 * player to the instance's inner receiver and on to the client's registered remote receiver,
 * tagged with the instance id. When that receiver's process dies, the death notice unregisters it,
 * destroys the player and drops the map entry; destroy and onDestroy tear players down from the
 * service side.
 */
package com.heytap.heymedia.player.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import com.heytap.heymedia.player.BasicHeymediaPlayer;
import com.heytap.heymedia.player.CodecMode;
import com.heytap.heymedia.player.HeymediaPlayer;
import com.heytap.heymedia.player.HeymediaPlayerFactory;
import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.MessageReceiver;
import com.heytap.heymedia.player.PlaybackResult;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.RenderScaleType;
import com.heytap.heymedia.player.SpeedMode;
import com.heytap.heymedia.player.StandInHeymediaPlayer;
import com.heytap.heymedia.player.datasource.HeytapDataSourceFactory;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.mediainfo.MediaInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class HeymediaPlayerService extends Service {

    private static final  String            TAG = "RemoteHeymediaPlayerSvc";
    /**
     * Static, so ids are shared by the whole process; getAndIncrement hands out 0, 1, 2, ... and
     * an id is not handed out again after its player is destroyed.
     */
    private static final  AtomicInteger     OBJ_ID_GENERATOR = new AtomicInteger(0);

    /**
     * Bound to the "HeymediaRemote" thread started in onCreate; onDestroy quits its looper.
     */
    private               Handler           handler;
    private               Handler           mainHandler;

    /**
     * A concurrent map because binder calls, including death notices, can arrive on several binder
     * threads at once.
     */
    private        final  Map<Integer, PlayerInstance>    instances = new ConcurrentHashMap<>();
    /**
     * One callback shared by every PlayerInstance: on a client receiver's death it destroys that
     * instance's player and removes its entry.
     */
    private        final  ClientDiedCallback value = new ClientDiedCallback();

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "----- onBind -----");
        // The same stub goes to every client, so all clients share one id space and one map of
        // players.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i(TAG, "----- onUnbind -----");
        // Players are closed here, not destroyed, and their entries stay in the map, so their ids
        // still resolve until destroy or onDestroy.
        try {
            for (PlayerInstance playerInstance : instances.values()) {
                playerInstance.player.close();
            }
        } catch (Exception e) {

        }
        // The base Service returns false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

    /**
     * Every method receives the player id as objId; enums cross the binder as their ordinals and
     * are turned back into constants on the service side.
     */
    private final IRemoteHeymediaPlayer.Stub binder = new IRemoteHeymediaPlayer.Stub() {
        @Override
        public int createPlayer() throws RemoteException {
            // The id is taken before the player is built so the map key and the instance's own id
            // are the same value.
            int objId = OBJ_ID_GENERATOR.getAndIncrement();
            HeymediaPlayer player = HeymediaPlayerFactory.createLocalPlayer(HeymediaPlayerService.this.getApplicationContext());
            PlayerInstance instance = new PlayerInstance(objId, player, value);
            instances.put(objId, instance);
            // Until addMessageReceiver registers a client receiver, the inner receiver finds no
            // target and drops the player's messages.
            player.addMessageReceiver(instance.innerReceiver);
            return objId;
        }

        @Override
        public void setVideoSurface(int objId, Surface surface) {
            Logger.d(TAG, "setVideoSurface tid: %s", Thread.currentThread().getName());
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.setVideoSurface(surface);
        }

        @Override
        public void setViewPort(int objId, int width, int height) {
            Logger.d(TAG, "setViewPort tid: %s", Thread.currentThread().getName());
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.setViewPort(width, height);
        }

        @Override
        public void setRenderScaleType(int objId, int renderScaleType) throws RemoteException {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            RenderScaleType[] scaleTypes = RenderScaleType.values();
            // Ordinals outside 0..values().length-1, for example -1 or values().length itself, are
            // logged and ignored, leaving the current type unchanged.
            if (renderScaleType < 0 || renderScaleType >= scaleTypes.length) {
                Logger.w(TAG, "Invalid render scale type " + renderScaleType);
                return;
            }
            mp.setRenderScaleType(scaleTypes[renderScaleType]);
        }

        @Override
        public int getRenderScaleType(int objId) throws RemoteException {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                // Unknown ids report FILL rather than an error code.
                return RenderScaleType.FILL.ordinal();
            }
            // The client maps this ordinal back with values(), so both sides need the same enum
            // order.
            return mp.getRenderScaleType().ordinal();
        }

        @Override
        public void setDecodeMode(int objId, int decodeMode) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            CodecMode[] codecModes = CodecMode.values();
            // Same range check as the scale type: an out-of-range ordinal leaves the decode mode
            // unchanged.
            if (decodeMode < 0 || decodeMode >= codecModes.length) {
                Logger.w(TAG, "Invalid decode mode " + decodeMode);
                return;
            }
            mp.setDecodeMode(codecModes[decodeMode]);
        }

        @Override
        public int getDecodeMode(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return CodecMode.kUndefined.ordinal();
            }
            return mp.getDecodeMode().ordinal();
        }

        @Override
        public void prepare(int objId, int mediaSpecType, String mediaSpecPath, ParcelProxy proxy) throws RemoteException {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // A StandInHeymediaPlayer is handled first; any other player is cast to
            // BasicHeymediaPlayer to reach its prepare.
            if (mp instanceof StandInHeymediaPlayer) {
                ((StandInHeymediaPlayer) mp).prepare(mediaSpecType, mediaSpecPath, proxy != null ? proxy.getMediaSpec() : null);
                return;
            }
            ((BasicHeymediaPlayer) mp).prepare(mediaSpecType, mediaSpecPath, proxy != null ? proxy.getMediaSpec() : null);
        }

        @Override
        public void play(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.play();
        }

        @Override
        public void pause(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.pause();
        }

        @Override
        public void stop(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.stop();
        }

        @Override
        public void close(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // Close leaves the instance in the map, so the same id still works afterwards; only
            // destroy removes it.
            mp.close();
        }

        @Override
        public void destroy(int objId) {
            // Reads the map directly because kill needs the PlayerInstance, not just the player.
            PlayerInstance instance = instances.get(objId);
            if (instance == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // Kill unlinks the death notice before destroying the player, so a later death of the
            // client receiver cannot reach this instance's callback; the entry is removed only
            // after that.
            instance.kill();
            instances.remove(objId);
        }

        @Override
        public void seekTo(int objId, long timestampMs) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.seekTo(timestampMs);
        }

        @Override
        public long setSpeed(int objId, float speed) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                // -1 tells the client the id was unknown; getSpeed uses -1.0f the same way.
                return -1;
            }
            return mp.setSpeed(speed);
        }

        @Override
        public float getSpeed(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1.0f;
            }
            return mp.getSpeed();
        }

        @Override
        public void setSpeedMode(int objId, int speedMode) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            SpeedMode[] speedModes = SpeedMode.values();
            if (speedMode < 0 || speedMode >= speedModes.length) {
                Logger.w(TAG, "Invalid speed mode " + speedMode);
                return;
            }
            mp.setSpeedMode(speedModes[speedMode]);
        }

        @Override
        public int getSpeedMode(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return SpeedMode.kUndefined.ordinal();
            }
            return mp.getSpeedMode().ordinal();
        }

        @Override
        public void cacheDecoder(int objId, boolean openCache) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.cacheDecoder(openCache);
        }

        @Override
        public boolean isCacheDecoder(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return false;
            }
            return mp.isCacheDecoder();
        }

        @Override
        public void setFirstPlaybackBufferDuration(int objId, int firstBufferTimeMs) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // The int is passed on unchanged; the matching getter returns -1 for an unknown id.
            mp.setFirstPlaybackBufferDurationUs(firstBufferTimeMs);
        }

        @Override
        public int getFirstPlaybackBufferDuration(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1;
            }
            return mp.getFirstPlaybackBufferDurationUs();
        }

        @Override
        public void setRebufferPlaybackBufferDuration(int objId, int rebufferTimerMs) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.setRebufferPlaybackBufferDurationUs(rebufferTimerMs);
        }

        @Override
        public int getRebufferPlaybackBufferDuration(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1;
            }
            return mp.getRebufferPlaybackBufferDurationUs();
        }

        @Override
        public void setMaxBufferDuration(int objId, int maxBufTimeMs) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.setMaxBufferDurationUs(maxBufTimeMs);
        }

        @Override
        public int getMaxBufferDuration(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1;
            }
            return mp.getMaxBufferDurationUs();
        }

        @Override
        public void setVolume(int objId, float volume) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            mp.setVolume(volume);
        }

        @Override
        public float getVolume(int objId) {
            HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1.0f;
            }
            return mp.getVolume();
        }

        @Override
        public void addMessageReceiver(int objId, IRemoteMessageReceiver receiver) {
            PlayerInstance instance = instances.get(objId);
            if (instance == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // Stored here without the lock and then again under it by register; a null receiver
            // only clears the field, stopping forwarding, without touching any death link.
            instance.receiver = receiver;
            Logger.d(TAG, "Add message receiver");
            if (null != receiver) instance.register(receiver);
        }

        @Override
        public void removeMessageReceiver(int objId, IRemoteMessageReceiver receiver) {
            PlayerInstance instance = instances.get(objId);
            if (instance == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return;
            }
            // Unregister clears the current receiver even when the one passed in differs, logging
            // a warning in that case.
            instance.unregister(receiver);
        }

        @Override
        public RemoteMediaInfo getMediaInfo(int objId) {
            final HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return null;
            }
            MediaInfo info = mp.getMediaInfo();
            // A null info returns null.
            if (info == null) {
                return null;
            }

            // Each call builds its own object, which is written into the reply, so the client gets
            // its own copy.
            return new RemoteMediaInfo(info);
        }

        @Override
        public int getPlaybackStatus(int objId) {
            final HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                // Unknown ids report the Error status ordinal.
                return PlaybackStatus.Error.ordinal();
            }
            return mp.getPlaybackStatus().ordinal();
        }

        @Override
        public RemotePlaybackResult getPlaybackResult(int objId, int playerId) throws RemoteException {
            final HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return null;
            }
            if (mp instanceof StandInHeymediaPlayer) {
                return new RemotePlaybackResult(((StandInHeymediaPlayer) mp).getPlaybackResult(playerId));
            }
            // Each call builds its own object; a null result returns null.
            PlaybackResult _result = ((BasicHeymediaPlayer) mp).getPlaybackResult(playerId);
            return _result == null ? null : new RemotePlaybackResult(_result);
        }

        @Override
        public long getCurrentTimestamp(int objId) {
            final HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1;
            }
            // -1 marks an unknown id; otherwise the player's value is passed through unchanged.
            return mp.getCurrentTimestampUs();
        }

        @Override
        public long getCurrentBufferedTimestamp(int objId) {
            final HeymediaPlayer mp = getPlayerInstance(objId);
            if (mp == null) {
                Logger.w(TAG, "Instance " + objId + " not ");
                return -1;
            }
            return mp.getCurrentBufferedTimestampUs();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "----- onCreate -----");

        HandlerThread thread = new HandlerThread("HeymediaRemote");
        // The thread must be started first: HandlerThread.getLooper waits for a started thread's
        // looper and returns null for an unstarted one.
        thread.start();
        handler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // One OkHttpClient is passed to a newly built data source factory; the service keeps no
        // reference to either.
        OkHttpClient client = new OkHttpClient();
        new HeytapDataSourceFactory().setCallFactory(client);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "----- onDestroy -----");
        // quitSafely lets messages that are already due run before the thread stops.
        handler.getLooper().quitSafely();
        // Each remaining instance is unlinked and destroyed before the map is cleared.
        for (PlayerInstance p : instances.values()) {
            p.kill();
        }
        instances.clear();

        super.onDestroy();
    }

    /**
     * Returns null for an id with no entry, which every binder method checks before use.
     */
    private HeymediaPlayer getPlayerInstance(int playerId) {
        PlayerInstance i = instances.get(playerId);
        return i == null ? null : i.player;
    }

    private class ClientDiedCallback implements PlayerInstance.PlayerBinderDiedCallback{
        @Override
        public void onPlayerBinderDiedCallback(PlayerInstance playerInstance) {
            Logger.i(TAG, "receive onCallbackDied");
            playerInstance.player.destroy();
            instances.remove(playerInstance.instanceId);
        }
    }

    /**
     * Binds one player to its id and at most one client receiver, and is itself the DeathRecipient
     * linked to that receiver's binder.
     */
    private static class PlayerInstance implements IBinder.DeathRecipient {
        interface PlayerBinderDiedCallback {
            void onPlayerBinderDiedCallback(PlayerInstance playerInstance);
        }

        private final           int             instanceId;
        private final           HeymediaPlayer  player;
        private final           PlayerBinderDiedCallback cb;

        /**
         * Written by addMessageReceiver without the lock and by register and unregister under it.
         */
        private        IRemoteMessageReceiver receiver;
        /**
         * Guards receiver and makes message forwarding and register/unregister run one at a time.
         */
        private final  Object                 lockReceiver = new Object();

        private final  MessageReceiver        innerReceiver = new MessageReceiver() {
            @Override
            public void receive(Message msg) {
                synchronized (lockReceiver) {
                    try {
                        // The receiver is copied to a local, and the remote call is made while
                        // holding the lock, so register and unregister wait until delivery
                        // returns.
                        IRemoteMessageReceiver current = receiver;
                        if (current != null) {
                            // The message carries instanceId, so a client holding several players
                            // can tell which one sent it.
                            current.receive(new RemoteMessage(instanceId, msg));
                        }
                    } catch (RemoteException e) {
                        // A failed delivery is logged and the message dropped; the receiver stays
                        // registered.
                        e.printStackTrace();
                        Logger.e(TAG, "send message to callback err: ", e);
                    }
                }
            }
            @Override
            public String getName() {
                return "HeymediaPlayerServiceReceiver";
            }
        };

        private PlayerInstance(int instanceId, HeymediaPlayer player, PlayerBinderDiedCallback cb) {
            this.instanceId = instanceId;
            this.player = player;
            this.cb = cb;
        }

        private boolean register(IRemoteMessageReceiver receiver) {
            // A null receiver returns false without touching any state.
            if (receiver == null) return false;
            synchronized (lockReceiver) {
                this.receiver = receiver;
                IBinder binder = receiver.asBinder();
                try {
                    // linkToDeath throws RemoteException when the receiver's process is already
                    // gone; false is returned then, but the receiver stays set.
                    binder.linkToDeath(this, 0);
                    return true;
                } catch (RemoteException e) {
                    Logger.e(TAG, "linkToDeath to player instance " + instanceId + " error ", e);
                    return false;
                }
            }
        }
        private boolean unregister(IRemoteMessageReceiver receiver) {
            if (receiver == null) return false;
            synchronized (lockReceiver) {
                // The field is cleared even when it held a different receiver.
                if (this.receiver != receiver) Logger.w(TAG, "Strange receiver");
                this.receiver = null;
                IBinder binder = receiver.asBinder();
                try {
                    // unlinkToDeath throws NoSuchElementException for a binder that was never
                    // linked, which the Exception catch turns into false.
                    binder.unlinkToDeath(this, 0);
                    return true;
                } catch (Exception e) {
                    Logger.e(TAG, "unlinkToDeath to player instance " + instanceId + " error ", e);
                    return false;
                }
            }
        }
        /**
         * Unregister returns false when no receiver is set, and the player is destroyed either
         * way; removing the map entry is up to the caller.
         */
        public void kill() {
            unregister(receiver);
            player.destroy();
        }

        @Override
        public void binderDied() {
            // Unregister clears the receiver before the callback destroys the player and removes
            // the entry.
            unregister(receiver);
            this.cb.onPlayerBinderDiedCallback(this);
        }
    }
}
