/*
 * Carries calls on a remote media player across a Binder connection, with each player addressed by
 * an int id: createPlayer takes no id and returns an int, and every other player method takes an
 * int id as its first argument. A client's Proxy method writes the interface token and its
 * arguments into a Parcel and sends it under a fixed transaction code. Stub.onTransact on the
 * receiving side reads the same fields in the same order, calls the implementation, and writes a
 * no-exception header plus any result. An unhandled transaction makes Proxy use a process-wide
 * fallback set once through Stub.setDefaultImpl; Default supplies one whose methods do nothing.
 */
package com.heytap.heymedia.player.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Extends IInterface so that every implementation, local or proxy, can hand out its underlying
 * binder. Each method declares RemoteException because a call may cross a process boundary and
 * fail in transport rather than in the player.
 */
public interface IRemoteHeymediaPlayer extends IInterface {

    /**
     * Yields an int rather than taking one. Stub writes it after the no-exception header and Proxy
     * reads it back. Default answers 0.
     */
    int createPlayer() throws RemoteException;

    /**
     * A null surface is allowed. Proxy writes a 0 flag in place of the surface and Stub turns that
     * flag back into null before calling the implementation.
     */
    void setVideoSurface(int playerId, Surface surface) throws RemoteException;

    /**
     * The scale type crosses as a plain int, so any value the implementation accepts passes
     * through unchanged.
     */
    void setRenderScaleType(int playerId, int type) throws RemoteException;

    int getRenderScaleType(int playerId) throws RemoteException;

    /**
     * Only left and top are sent, as two ints after the id and in that order. Stub must read them
     * in the same order or the two are swapped.
     */
    void setViewPort(int playerId, int left, int top) throws RemoteException;

    void setDecodeMode(int playerId, int decodeMode) throws RemoteException;

    int getDecodeMode(int playerId) throws RemoteException;

    /**
     * source crosses as a string and parcelProxy as an optional parcelable preceded by a 0/1 flag,
     * so a null in either arrives as null on the other side.
     */
    void prepare(int playerId, int sourceType, String source, ParcelProxy parcelProxy) throws RemoteException;

    void play(int playerId) throws RemoteException;

    void pause(int playerId) throws RemoteException;

    void stop(int playerId) throws RemoteException;

    void close(int playerId) throws RemoteException;

    void destroy(int playerId) throws RemoteException;

    /**
     * The position crosses as a long. A mismatch in width between writer and reader would shift
     * every field after it.
     */
    void seekTo(int playerId, long position) throws RemoteException;

    /**
     * The result crosses the connection as a long, whereas getSpeed's result crosses as a float.
     */
    long setSpeed(int playerId, float speed) throws RemoteException;

    float getSpeed(int playerId) throws RemoteException;

    void setSpeedMode(int playerId, int speedMode) throws RemoteException;

    int getSpeedMode(int playerId) throws RemoteException;

    /**
     * The boolean has no Parcel form of its own here and is sent as an int, 1 for true and 0 for
     * false.
     */
    void cacheDecoder(int playerId, boolean decoder) throws RemoteException;

    boolean isCacheDecoder(int playerId) throws RemoteException;

    void setFirstPlaybackBufferDuration(int playerId, int firstPlaybackBufferDuration) throws RemoteException;

    int getFirstPlaybackBufferDuration(int playerId) throws RemoteException;

    void setRebufferPlaybackBufferDuration(int playerId, int rebufferPlaybackBufferDuration) throws RemoteException;

    int getRebufferPlaybackBufferDuration(int playerId) throws RemoteException;

    void setMaxBufferDuration(int playerId, int maxBufferDuration) throws RemoteException;

    int getMaxBufferDuration(int playerId) throws RemoteException;

    void setVolume(int playerId, float volume) throws RemoteException;

    float getVolume(int playerId) throws RemoteException;

    /**
     * The receiver is written as its binder with writeStrongBinder and rebuilt on the receiving
     * side through IRemoteMessageReceiver.Stub.asInterface. A null receiver is sent as a null
     * binder.
     */
    void addMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException;

    void removeMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException;

    /**
     * May return null. The reply puts a 0/1 presence flag ahead of the parcelable so that null can
     * be told apart from an empty object.
     */
    RemoteMediaInfo getMediaInfo(int playerId) throws RemoteException;

    int getPlaybackStatus(int playerId) throws RemoteException;

    /**
     * msg is sent as an int right after the id. The result uses the same 0/1 presence flag as
     * getMediaInfo.
     */
    RemotePlaybackResult getPlaybackResult(int playerId, int msg) throws RemoteException;

    long getCurrentTimestamp(int playerId) throws RemoteException;

    /**
     * Returns a long like getCurrentTimestamp, read from the reply with readLong.
     */
    long getCurrentBufferedTimestamp(int playerId) throws RemoteException;

    /**
     * Receiving-side base class. An implementation extends it and supplies the interface methods,
     * and the inherited onTransact turns each incoming Parcel into a call on them. Because it is
     * itself a Binder, an instance can be handed to other processes as the binder behind the
     * interface.
     */
    abstract class Stub extends Binder implements IRemoteHeymediaPlayer {
        /**
         * The token Proxy writes at the head of every request and each case of onTransact checks
         * with enforceInterface. It is also the string returned for INTERFACE_TRANSACTION. Both
         * processes must use the identical string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.heytap.heymedia.player.remote.IRemoteHeymediaPlayer";

        /**
         * Transaction codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1, so
         * createPlayer is code 1 and seekTo, at offset 13, is code 14. Sender and receiver look
         * methods up only by these numbers, so renumbering one side without the other sends calls
         * to the wrong method.
         */
        static final int TRANSACTION_createPlayer = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_setVideoSurface = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_setRenderScaleType = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getRenderScaleType = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_setViewPort = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_setDecodeMode = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_getDecodeMode = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * prepare is the only code whose request carries a string, an int and an optional
         * parcelable after the id.
         */
        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_setSpeed = IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_getSpeed = IBinder.FIRST_CALL_TRANSACTION + 15;

        static final int TRANSACTION_setSpeedMode = IBinder.FIRST_CALL_TRANSACTION + 16;

        static final int TRANSACTION_getSpeedMode = IBinder.FIRST_CALL_TRANSACTION + 17;

        static final int TRANSACTION_cacheDecoder = IBinder.FIRST_CALL_TRANSACTION + 18;

        static final int TRANSACTION_isCacheDecoder = IBinder.FIRST_CALL_TRANSACTION + 19;

        static final int TRANSACTION_setFirstPlaybackBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 20;

        static final int TRANSACTION_getFirstPlaybackBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 21;

        static final int TRANSACTION_setRebufferPlaybackBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 22;

        static final int TRANSACTION_getRebufferPlaybackBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 23;

        static final int TRANSACTION_setMaxBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 24;

        static final int TRANSACTION_getMaxBufferDuration = IBinder.FIRST_CALL_TRANSACTION + 25;

        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 26;

        static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 27;

        static final int TRANSACTION_addMessageReceiver = IBinder.FIRST_CALL_TRANSACTION + 28;

        static final int TRANSACTION_removeMessageReceiver = IBinder.FIRST_CALL_TRANSACTION + 29;

        static final int TRANSACTION_getMediaInfo = IBinder.FIRST_CALL_TRANSACTION + 30;

        static final int TRANSACTION_getPlaybackStatus = IBinder.FIRST_CALL_TRANSACTION + 31;

        static final int TRANSACTION_getPlaybackResult = IBinder.FIRST_CALL_TRANSACTION + 32;

        static final int TRANSACTION_getCurrentTimestamp = IBinder.FIRST_CALL_TRANSACTION + 33;

        /**
         * The highest offset, 34, so the codes run from FIRST_CALL_TRANSACTION + 0 to + 34, one
         * per interface method, 35 in all.
         */
        static final int TRANSACTION_getCurrentBufferedTimestamp = IBinder.FIRST_CALL_TRANSACTION + 34;

        /**
         * Registers this object under DESCRIPTOR. That lets queryLocalInterface in asInterface
         * return it directly to a caller in the same process, so no parceling takes place for such
         * a caller.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. A binder with a matching local object comes back as
         * that object itself, and any other binder is wrapped in a new Proxy that marshals each
         * call.
         */
        public static IRemoteHeymediaPlayer asInterface(IBinder remoteObject) {
            if (null == remoteObject) {
                // A null binder, for example from a connection that gave none, yields null rather
                // than a Proxy around null.
                return null;
            }

            IInterface iInterface = remoteObject.queryLocalInterface(DESCRIPTOR);
            // The instanceof test ensures that an object registered under the same descriptor but
            // of another type is not returned cast. Such a binder falls through to the Proxy path.
            if (null != iInterface && iInterface instanceof IRemoteHeymediaPlayer) {
                return (IRemoteHeymediaPlayer) iInterface;
            }

            // A fresh Proxy is built on each call. Two calls on the same binder therefore give
            // distinct objects that share the one remote.
            return new Proxy(remoteObject);
        }

        /**
         * Installs the process-wide fallback that Proxy uses when a transaction goes unhandled.
         * First call with a non-null impl stores it and returns true. A null impl before any
         * install returns false and changes nothing. Any call after a successful install throws,
         * even with null.
         */
        public static boolean setDefaultImpl(IRemoteHeymediaPlayer impl) {
            if (Proxy.sDefaultImpl != null) {
                // Guards the one-time rule: once set, the fallback cannot be swapped or cleared
                // through this method.
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (null != impl) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded. Each Proxy method checks this value
         * after its transact call.
         */
        public static IRemoteHeymediaPlayer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A Stub is its own binder, so asBinder returns this. Proxy instead returns the remote
         * binder it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call by code. Each case reads arguments in exactly the order the
         * matching Proxy method wrote them, calls the implementation on this object, writes the
         * no-exception header and then any result. It returns true to report that the call was
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered before the switch and without
            // enforceInterface, since the request carries no token, only a question about the
            // descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_createPlayer: {
                    // Reads and checks the token Proxy wrote first. It must come before any
                    // argument read; otherwise the token bytes would be taken as the player id.
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = this.createPlayer();
                    // The header is written before the result because Proxy calls readException
                    // before reading the int. Reversing the order would make the client take the
                    // id as an exception code.
                    reply.writeNoException();
                    reply.writeInt(playerId);
                    return true;
                }
                case TRANSACTION_setVideoSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    Surface surface;
                    // The flag Proxy wrote tells whether a surface follows. Only when it is
                    // non-zero is a Surface rebuilt from the following bytes.
                    if (0 != data.readInt()) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        surface = null;
                    }
                    // surface may be null here, when the client sent a 0 flag, and the
                    // implementation receives it as such.
                    this.setVideoSurface(playerId, surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRenderScaleType: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // type is read after playerId, matching Proxy's write order.
                    int type = data.readInt();
                    this.setRenderScaleType(playerId, type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRenderScaleType: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Getters write nothing but the header and the single result, so the reply
                    // holds exactly two fields.
                    int renderScaleType = this.getRenderScaleType(playerId);
                    reply.writeNoException();
                    reply.writeInt(renderScaleType);
                    return true;
                }
                case TRANSACTION_setViewPort: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // left is read before top, as Proxy writes them. Example: setViewPort(3, 10,
                    // 20) arrives as id 3, left 10, top 20.
                    int left = data.readInt();
                    int top = data.readInt();
                    this.setViewPort(playerId, left, top);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDecodeMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Read after the id; nothing further is read for this code.
                    int decodeMode = data.readInt();
                    this.setDecodeMode(playerId, decodeMode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDecodeMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int decodeMode = this.getDecodeMode(playerId);
                    reply.writeNoException();
                    reply.writeInt(decodeMode);
                    return true;
                }
                case TRANSACTION_prepare: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads id, source type and source in that order. readString gives back null
                    // for a null that Proxy wrote.
                    int playerId = data.readInt();
                    int sourceType = data.readInt();
                    String source = data.readString();
                    ParcelProxy parcelProxy;
                    // The parcelable follows only when the preceding flag is non-zero. With a 0
                    // flag no further bytes are read for it.
                    if (0 != data.readInt()) {
                        parcelProxy = ParcelProxy.CREATOR.createFromParcel(data);
                    } else {
                        parcelProxy = null;
                    }
                    // Both source and parcelProxy may be null at this call, depending on what the
                    // client passed.
                    this.prepare(playerId, sourceType, source, parcelProxy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // play, pause, stop, close and destroy each carry only the id and reply with
                    // only the header.
                    this.play(playerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    this.pause(playerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    this.stop(playerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    this.close(playerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    this.destroy(playerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Read with readLong to match Proxy's writeLong. Reading it as an int would
                    // leave four bytes unread.
                    long seekPosition = data.readLong();
                    this.seekTo(playerId, seekPosition);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    float speed = data.readFloat();
                    // The implementation's long result is written after the header with writeLong,
                    // and Proxy reads it back with readLong.
                    long actualSpeed = this.setSpeed(playerId, speed);
                    reply.writeNoException();
                    reply.writeLong(actualSpeed);
                    return true;
                }
                case TRANSACTION_getSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // The speed is returned as a float and written with writeFloat, unlike
                    // setSpeed's long reply.
                    float speed = this.getSpeed(playerId);
                    reply.writeNoException();
                    reply.writeFloat(speed);
                    return true;
                }
                case TRANSACTION_setSpeedMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // The mode is an int passed straight through with no range check here.
                    int speedMode = data.readInt();
                    this.setSpeedMode(playerId, speedMode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSpeedMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int speedMode = this.getSpeedMode(playerId);
                    reply.writeNoException();
                    reply.writeInt(speedMode);
                    return true;
                }
                case TRANSACTION_cacheDecoder: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Any non-zero int counts as true. Proxy writes 1 or 0, so other values arrive
                    // only from a sender outside this file.
                    boolean decoder = 0 != data.readInt();
                    this.cacheDecoder(playerId, decoder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isCacheDecoder: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    boolean cached = this.isCacheDecoder(playerId);
                    reply.writeNoException();
                    // The boolean result is converted to 1 or 0, which Proxy maps back with a
                    // non-zero test.
                    reply.writeInt(cached ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFirstPlaybackBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // The duration is an int passed unchanged; its unit is whatever the
                    // implementation uses.
                    int firstPlaybackBufferDuration = data.readInt();
                    this.setFirstPlaybackBufferDuration(playerId, firstPlaybackBufferDuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFirstPlaybackBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int bufferDuration = this.getFirstPlaybackBufferDuration(playerId);
                    reply.writeNoException();
                    reply.writeInt(bufferDuration);
                    return true;
                }
                case TRANSACTION_setRebufferPlaybackBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Same shape as the first-playback case: id then one int, no reply body.
                    int rebufferPlaybackBufferDuration = data.readInt();
                    this.setRebufferPlaybackBufferDuration(playerId, rebufferPlaybackBufferDuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRebufferPlaybackBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int rebufferPlaybackBufferDuration = this.getRebufferPlaybackBufferDuration(playerId);
                    reply.writeNoException();
                    reply.writeInt(rebufferPlaybackBufferDuration);
                    return true;
                }
                case TRANSACTION_setMaxBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // One int after the id; the getter below returns it as one int after the
                    // header.
                    int maxBufferDuration = data.readInt();
                    this.setMaxBufferDuration(playerId, maxBufferDuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMaxBufferDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int maxBufferDuration = this.getMaxBufferDuration(playerId);
                    reply.writeNoException();
                    reply.writeInt(maxBufferDuration);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Volume crosses as a float with no clamping on either side in this file.
                    float volume = data.readFloat();
                    this.setVolume(playerId, volume);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    float volume = this.getVolume(playerId);
                    reply.writeNoException();
                    reply.writeFloat(volume);
                    return true;
                }
                case TRANSACTION_addMessageReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Rebuilds the receiver from the binder the client wrote with
                    // writeStrongBinder. A null binder written by Proxy is what this reads back
                    // for a null receiver.
                    IRemoteMessageReceiver messageReceiver = IRemoteMessageReceiver.Stub.asInterface(data.readStrongBinder());
                    this.addMessageReceiver(playerId, messageReceiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMessageReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Rebuilt the same way as for addMessageReceiver. Which stored receiver this
                    // corresponds to is up to the implementation.
                    IRemoteMessageReceiver messageReceiver = IRemoteMessageReceiver.Stub.asInterface(data.readStrongBinder());
                    this.removeMessageReceiver(playerId, messageReceiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMediaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    RemoteMediaInfo mediaInfo = this.getMediaInfo(playerId);
                    reply.writeNoException();
                    // A presence flag comes first so the client knows whether to parse a
                    // RemoteMediaInfo. A 0 means null and nothing else follows.
                    if (null != mediaInfo) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // method result rather than as an argument.
                        mediaInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPlaybackStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    int playbackStatus = this.getPlaybackStatus(playerId);
                    reply.writeNoException();
                    reply.writeInt(playbackStatus);
                    return true;
                }
                case TRANSACTION_getPlaybackResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // msg is read after the id, matching the order in Proxy.getPlaybackResult.
                    int msg = data.readInt();
                    RemotePlaybackResult playbackResult = this.getPlaybackResult(playerId, msg);
                    reply.writeNoException();
                    // Same null marking as getMediaInfo: 1 then the object, or 0 alone.
                    if (null != playbackResult) {
                        reply.writeInt(1);
                        playbackResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCurrentTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    long currentTimestamp = this.getCurrentTimestamp(playerId);
                    reply.writeNoException();
                    reply.writeLong(currentTimestamp);
                    return true;
                }
                case TRANSACTION_getCurrentBufferedTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    int playerId = data.readInt();
                    // Reply layout matches getCurrentTimestamp: header then one long.
                    long currentTimestamp = this.getCurrentBufferedTimestamp(playerId);
                    reply.writeNoException();
                    reply.writeLong(currentTimestamp);
                    return true;
                }
                // Codes outside this set go to Binder.onTransact, which handles the framework's
                // own codes.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side marshaller built by asInterface for a binder in another process. Each method
         * obtains two pooled parcels and writes the token and arguments, then calls transact with
         * flags 0 so that it waits for the reply. It reads the header and result, and recycles
         * both parcels in finally.
         */
        private static class Proxy implements IRemoteHeymediaPlayer {
            /**
             * The binder every transact call goes through; set once by the constructor and never
             * reassigned here.
             */
            private IBinder mRemote;

            Proxy(IBinder remoteObject) {
                this.mRemote = remoteObject;
            }

            /**
             * Returns the wrapped binder, so passing this proxy into another call sends the
             * original remote object rather than a new one.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int createPlayer() throws RemoteException {
                // Parcels come from a pool, which is why both are recycled in finally on every
                // path, including an exception thrown by transact or readException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returning true means the call went through, and the reply is read.
                    // A false result with no default set also reads the reply. Only a false result
                    // with a default set skips the reply and asks the default instead.
                    if (mRemote.transact(Stub.TRANSACTION_createPlayer, data, reply, 0) ||
                            null == Stub.getDefaultImpl()) {
                        // Rethrows any exception the remote side wrote in place of the
                        // no-exception header. On success it consumes the header so that readInt
                        // lands on the id.
                        reply.readException();
                        return reply.readInt();
                    }
                    // The fallback receives the same call directly, with no parceling. Its return
                    // value is the method's result, and the finally block still recycles both
                    // unused parcels.
                    return Stub.getDefaultImpl().createPlayer();

                } finally {
                    // Recycling runs after the return value has been read, so the returned int is
                    // not affected by the parcel going back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVideoSurface(int playerId, Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Writes 1 and then the surface, or 0 alone, matching the flag test in
                    // onTransact.
                    if (null != surface) {
                        data.writeInt(1);
                        // Flags 0 mark this as an argument write, unlike the return-value flag
                        // used for results.
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (mRemote.transact(Stub.TRANSACTION_setVideoSurface, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        // The fallback gets the original Surface object, not a parcelled copy.
                        Stub.getDefaultImpl().setVideoSurface(playerId, surface);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRenderScaleType(int playerId, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // The type follows the id; there is nothing else in the request.
                    data.writeInt(type);
                    if (mRemote.transact(Stub.TRANSACTION_setRenderScaleType, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRenderScaleType(playerId, type);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRenderScaleType(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getRenderScaleType, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // The reply holds the header and one int; readException must run first to
                        // skip the header.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getRenderScaleType(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setViewPort(int playerId, int left, int top) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // left then top, the order onTransact reads them in. Swapping these two lines
                    // without changing the receiver would swap the coordinates.
                    data.writeInt(left);
                    data.writeInt(top);
                    if (mRemote.transact(Stub.TRANSACTION_setViewPort, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setViewPort(playerId, left, top);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDecodeMode(int playerId, int decodeMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(decodeMode);
                    // decodeMode passed as an int with no check on its value here.
                    if (mRemote.transact(Stub.TRANSACTION_setDecodeMode, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDecodeMode(playerId, decodeMode);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDecodeMode(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getDecodeMode, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Returns the int the receiving side wrote after the header.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getDecodeMode(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void prepare(int playerId, int sourceType, String source, ParcelProxy parcelProxy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(sourceType);
                    // writeString accepts null, which the receiving side reads back as null.
                    data.writeString(source);
                    // A 1 flag followed by the parcelable, or 0 alone. This is the same scheme as
                    // for surfaces in setVideoSurface.
                    if (null != parcelProxy) {
                        data.writeInt(1);
                        parcelProxy.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (mRemote.transact(Stub.TRANSACTION_prepare, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        // The fallback receives source and parcelProxy exactly as the caller gave
                        // them.
                        Stub.getDefaultImpl().prepare(playerId, sourceType, source, parcelProxy);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Only the id is sent; the reply holds nothing but the header, which
                    // readException checks.
                    if (mRemote.transact(Stub.TRANSACTION_play, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().play(playerId);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Same request shape as play: token then id.
                    if (mRemote.transact(Stub.TRANSACTION_pause, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().pause(playerId);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Same request shape as play and pause, under the stop code.
                    if (mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop(playerId);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Uses the close code with the same id-only request.
                    if (mRemote.transact(Stub.TRANSACTION_close, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().close(playerId);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Uses the destroy code, again with only the id. The proxy itself stays usable
                    // for other ids.
                    if (mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().destroy(playerId);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo(int playerId, long position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Written as a long to match readLong on the receiving side.
                    data.writeLong(position);
                    if (mRemote.transact(Stub.TRANSACTION_seekTo, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().seekTo(playerId, position);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long setSpeed(int playerId, float speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // The speed is written as a float after the id.
                    data.writeFloat(speed);
                    if (mRemote.transact(Stub.TRANSACTION_setSpeed, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // The reply carries a long, so readLong is used here even though the
                        // argument was a float.
                        return reply.readLong();
                    }

                    return Stub.getDefaultImpl().setSpeed(playerId, speed);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getSpeed(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getSpeed, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // readFloat matches the writeFloat in the getSpeed case of onTransact.
                        return reply.readFloat();
                    }

                    return Stub.getDefaultImpl().getSpeed(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpeedMode(int playerId, int speedMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(speedMode);
                    // The mode follows the id as an int.
                    if (mRemote.transact(Stub.TRANSACTION_setSpeedMode, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setSpeedMode(playerId, speedMode);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSpeedMode(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getSpeedMode, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Reads the mode the receiving side wrote after the header.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getSpeedMode(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cacheDecoder(int playerId, boolean decoder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // The boolean is mapped to 1 or 0, since it is sent as an int.
                    data.writeInt(decoder ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_cacheDecoder, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cacheDecoder(playerId, decoder);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCacheDecoder(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_isCacheDecoder, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // A non-zero int is true. With the receiving side writing 1 or 0, that is
                        // a plain round trip.
                        return 0 != reply.readInt();
                    }

                    return Stub.getDefaultImpl().isCacheDecoder(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFirstPlaybackBufferDuration(int playerId, int firstPlaybackBufferDuration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(firstPlaybackBufferDuration);
                    // Request holds id then the duration, under the first-playback code.
                    if (mRemote.transact(Stub.TRANSACTION_setFirstPlaybackBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFirstPlaybackBufferDuration(playerId, firstPlaybackBufferDuration);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getFirstPlaybackBufferDuration(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getFirstPlaybackBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Returns the int duration written after the header.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getFirstPlaybackBufferDuration(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRebufferPlaybackBufferDuration(int playerId, int rebufferPlaybackBufferDuration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(rebufferPlaybackBufferDuration);
                    // Same layout as setFirstPlaybackBufferDuration but under the rebuffer code.
                    if (mRemote.transact(Stub.TRANSACTION_setRebufferPlaybackBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRebufferPlaybackBufferDuration(playerId, rebufferPlaybackBufferDuration);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRebufferPlaybackBufferDuration(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getRebufferPlaybackBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Reads the int duration for the rebuffer setting.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getRebufferPlaybackBufferDuration(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMaxBufferDuration(int playerId, int maxBufferDuration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    data.writeInt(maxBufferDuration);
                    // id then the maximum duration, both ints.
                    if (mRemote.transact(Stub.TRANSACTION_setMaxBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMaxBufferDuration(playerId, maxBufferDuration);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxBufferDuration(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getMaxBufferDuration, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Returns the maximum duration as an int.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getMaxBufferDuration(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolume(int playerId, float volume) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Volume written as a float with no range check on this side.
                    data.writeFloat(volume);
                    if (mRemote.transact(Stub.TRANSACTION_setVolume, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setVolume(playerId, volume);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getVolume(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getVolume, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // readFloat mirrors the writeFloat in the getVolume case.
                        return reply.readFloat();
                    }

                    return Stub.getDefaultImpl().getVolume(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // A null receiver is sent as a null binder; otherwise its asBinder result goes
                    // over the connection.
                    data.writeStrongBinder(null != messageReceiver ? messageReceiver.asBinder() : null);
                    if (mRemote.transact(Stub.TRANSACTION_addMessageReceiver, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addMessageReceiver(playerId, messageReceiver);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Same encoding as addMessageReceiver, so add and remove pass the same binder
                    // for the same receiver object.
                    data.writeStrongBinder(null != messageReceiver ? messageReceiver.asBinder() : null);
                    if (mRemote.transact(Stub.TRANSACTION_removeMessageReceiver, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeMessageReceiver(playerId, messageReceiver);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RemoteMediaInfo getMediaInfo(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // Three outcomes: a handled call with flag 1 returns a new RemoteMediaInfo
                    // built from the reply, a handled call with flag 0 falls to the null return,
                    // and an unhandled call with a default set returns the default's answer.
                    if (mRemote.transact(Stub.TRANSACTION_getMediaInfo, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        if (0 != reply.readInt()) {
                            // The object is built before finally recycles the reply, so it holds
                            // its own fields rather than pointing into the pooled parcel.
                            return RemoteMediaInfo.CREATOR.createFromParcel(reply);
                        }
                    } else {
                        return Stub.getDefaultImpl().getMediaInfo(playerId);
                    }

                    // Reached only when the flag read from the reply was 0, meaning the receiving
                    // side returned null.
                    return null;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlaybackStatus(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getPlaybackStatus, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Returns the status int written after the header.
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().getPlaybackStatus(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RemotePlaybackResult getPlaybackResult(int playerId, int msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    // msg is written after the id, matching the read order in onTransact.
                    data.writeInt(msg);
                    if (mRemote.transact(Stub.TRANSACTION_getPlaybackResult, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Same 0/1 presence test as getMediaInfo, building a RemotePlaybackResult
                        // only when the flag is non-zero.
                        if (0 != reply.readInt()) {
                            return RemotePlaybackResult.CREATOR.createFromParcel(reply);
                        }
                    } else {
                        return Stub.getDefaultImpl().getPlaybackResult(playerId, msg);
                    }

                    // Reached only for a handled call whose presence flag was 0.
                    return null;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentTimestamp(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getCurrentTimestamp, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // readLong matches the writeLong used for the timestamp in onTransact.
                        return reply.readLong();
                    }

                    return Stub.getDefaultImpl().getCurrentTimestamp(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentBufferedTimestamp(int playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(playerId);
                    if (mRemote.transact(Stub.TRANSACTION_getCurrentBufferedTimestamp, data, reply, 0)
                            || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        // Same long reply as getCurrentTimestamp but under its own code.
                        return reply.readLong();
                    }

                    return Stub.getDefaultImpl().getCurrentBufferedTimestamp(playerId);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token this proxy writes into each request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Process-wide fallback shared by every Proxy instance, written only through
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl. It stays null until a
             * default is installed.
             */
            public static IRemoteHeymediaPlayer sDefaultImpl;
        }
    }

    /**
     * Implementation in which every method does nothing and returns 0, false or null. Suitable as
     * the fallback passed to Stub.setDefaultImpl, since it needs no connection.
     */
    class Default implements IRemoteHeymediaPlayer {

        @Override
        public int createPlayer() throws RemoteException {
            // Returns 0 as the id, so callers on this path get 0 instead of a created player.
            return 0;
        }

        @Override
        public void setVideoSurface(int playerId, Surface surface) throws RemoteException {

        }

        @Override
        public void setRenderScaleType(int playerId, int type) throws RemoteException {

        }

        @Override
        public int getRenderScaleType(int playerId) throws RemoteException {
            // Every int getter in this class returns 0.
            return 0;
        }

        @Override
        public void setViewPort(int playerId, int left, int top) throws RemoteException {

        }

        @Override
        public void setDecodeMode(int playerId, int decodeMode) throws RemoteException {

        }

        @Override
        public int getDecodeMode(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void prepare(int playerId, int sourceType, String source, ParcelProxy parcelProxy) throws RemoteException {

        }

        @Override
        public void play(int playerId) throws RemoteException {

        }

        @Override
        public void pause(int playerId) throws RemoteException {

        }

        @Override
        public void stop(int playerId) throws RemoteException {

        }

        @Override
        public void close(int playerId) throws RemoteException {

        }

        @Override
        public void destroy(int playerId) throws RemoteException {

        }

        @Override
        public void seekTo(int playerId, long position) throws RemoteException {

        }

        @Override
        public long setSpeed(int playerId, float speed) throws RemoteException {
            // Returns 0, the same value a caller would see as the long reply when nothing is set.
            return 0;
        }

        @Override
        public float getSpeed(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void setSpeedMode(int playerId, int speedMode) throws RemoteException {

        }

        @Override
        public int getSpeedMode(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void cacheDecoder(int playerId, boolean decoder) throws RemoteException {

        }

        @Override
        public boolean isCacheDecoder(int playerId) throws RemoteException {
            // Reports false, the value a 0 int would map to over the connection.
            return false;
        }

        @Override
        public void setFirstPlaybackBufferDuration(int playerId, int firstPlaybackBufferDuration) throws RemoteException {

        }

        @Override
        public int getFirstPlaybackBufferDuration(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void setRebufferPlaybackBufferDuration(int playerId, int rebufferPlaybackBufferDuration) throws RemoteException {

        }

        @Override
        public int getRebufferPlaybackBufferDuration(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void setMaxBufferDuration(int playerId, int maxBufferDuration) throws RemoteException {

        }

        @Override
        public int getMaxBufferDuration(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public void setVolume(int playerId, float volume) throws RemoteException {

        }

        @Override
        public float getVolume(int playerId) throws RemoteException {
            // A float 0, so getVolume on this path reads as silent.
            return 0;
        }

        @Override
        public void addMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException {

        }

        @Override
        public void removeMessageReceiver(int playerId, IRemoteMessageReceiver messageReceiver) throws RemoteException {

        }

        @Override
        public RemoteMediaInfo getMediaInfo(int playerId) throws RemoteException {
            // Returns null, the same value a caller sees when the reply carries a 0 presence flag.
            return null;
        }

        @Override
        public int getPlaybackStatus(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public RemotePlaybackResult getPlaybackResult(int playerId, int msg) throws RemoteException {
            // null like getMediaInfo, regardless of msg.
            return null;
        }

        @Override
        public long getCurrentTimestamp(int playerId) throws RemoteException {
            // Both timestamp methods return 0 here.
            return 0;
        }

        @Override

        public long getCurrentBufferedTimestamp(int playerId) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Has no binder, so a Default cannot be sent across a connection; it only serves calls
            // made in the same process.
            return null;
        }
    }
}
