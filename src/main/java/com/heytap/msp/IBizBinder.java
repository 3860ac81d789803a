/*
 * Defines a Binder interface with two calls, execute and getVersionInfo. asInterface returns the
 * local object when one is registered in this process. Otherwise it wraps the binder in the proxy
 * Constant, which writes arguments into a Parcel and sends transaction code 1 for execute and 2
 * for getVersionInfo. When transact reports the call unhandled and a default implementation is
 * set, the proxy passes the call to that implementation instead.
 */
package com.heytap.msp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.heytap.msp.bean.Request;

public interface IBizBinder extends IInterface {
    void execute(Request request, IBizBinderCallback callback) throws RemoteException;

    String getVersionInfo() throws RemoteException;

    public static abstract class Stub extends Binder implements IBizBinder {
        public static IBizBinder getDefaultImpl() {
            return Constant.sDefaultImpl;
        }

        public static IBizBinder asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            // This is non-null only for a binder attached under this descriptor in the same
            // process. In that case calls go straight to the object without marshaling.
            IInterface localInterface = binder.queryLocalInterface("com.heytap.msp.IBizBinder");
            if(localInterface != null && (localInterface instanceof IBizBinder)) {
                return ((IBizBinder)localInterface);
            }

            return new Constant(binder);
        }

        /**
         * Client-side proxy around a remote IBinder.
         */
        private static class Constant implements IBizBinder {
            /**
             * Fallback target that getDefaultImpl returns to both proxy methods.
             */
            public static IBizBinder sDefaultImpl;
            private IBinder mRemote;

            Constant(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override  // com.heytap.msp.IBizBinder
            public void execute(Request request, IBizBinderCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first so the receiver can check the descriptor before
                    // reading arguments.
                    data.writeInterfaceToken("com.heytap.msp.IBizBinder");
                    if(request != null) {
                        // A 1 or 0 flag tells the receiver whether a Request follows. The callback
                        // side reads its Response with the same pattern.
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    IBinder callbackBinder = null;
                    if(callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    // The callback travels as a binder, so the remote side can call back into this
                    // process.
                    data.writeStrongBinder(callbackBinder);
                    // Falls back to the default implementation when the remote side does not handle the call
                    if(this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side recorded at the head of the
                        // reply.
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().execute(request, callback);
                }
                finally {
                    // Freed in finally, so both parcels go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.heytap.msp.IBizBinder
            public String getVersionInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.msp.IBizBinder");
                    // Same rule as execute with the test inverted: the fallback is used only when
                    // transact returns false and a default exists.
                    if(!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersionInfo();
                    }

                    reply.readException();
                    // The string follows the exception header in the reply.
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
