/*
 * Binder interface that delivers one RemoteMessage per call from the service to a client. The
 * receiving side implements Stub, whose onTransact unpacks each incoming transaction and calls
 * receive; asInterface hands callers either the local object when it lives in the same process or
 * a Proxy that writes the message into a Parcel and sends it. Both sides must use the same
 * DESCRIPTOR and transaction code.
 */
package com.heytap.heymedia.player.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteMessageReceiver extends IInterface {
    public void receive(RemoteMessage msg) throws RemoteException;
    public static abstract class Stub extends Binder implements IRemoteMessageReceiver {
        private static final String DESCRIPTOR = "com.heytap.heymedia.player.remote.IRemoteMessageReceiver";

        /**
         * Codes start at FIRST_CALL_TRANSACTION; this value must stay the same on both sides for
         * calls to be routed to receive.
         */
        static final int TRANSACTION_receive = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IRemoteMessageReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process calls go straight to the object, with no parceling.
            if (iin != null && iin instanceof IRemoteMessageReceiver) {
                return (IRemoteMessageReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_receive: {
                    // Checks the token written by writeInterfaceToken and throws SecurityException
                    // when it does not match.
                    data.enforceInterface(DESCRIPTOR);
                    RemoteMessage _arg0 = null;
                    // The leading int is the null flag the proxy writes: 0 means no message,
                    // anything else means a parcelled message follows.
                    if (data.readInt() != 0) {
                        _arg0 = RemoteMessage.CREATOR.createFromParcel(data);
                    }
                    this.receive(_arg0);
                    // Tells the proxy's readException that the call succeeded.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteMessageReceiver {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void receive(RemoteMessage msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so the sending thread blocks until the
                    // receiver's receive returns; when the code is not handled and a default
                    // implementation is set, that one is used.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_receive, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().receive(msg);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IRemoteMessageReceiver sDefaultImpl;

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * Can be set only once: any call after a successful one throws, while a null
         * implementation returns false and leaves nothing set.
         */
        public static boolean setDefaultImpl(IRemoteMessageReceiver impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRemoteMessageReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null.
     */
    class Default implements IRemoteMessageReceiver {
        @Override
        public void receive(RemoteMessage msg) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
