// Stand-in for the phone's removable-app service AIDL (com.oplus.safecenter.removableapp.aidl.IRemovableApp),
// in the form aidl generates. No such service runs here, so nothing binds to it.
package com.oplus.safecenter.removableapp.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemovableApp extends IInterface {
    void installApp(String packageName, IRemovableAppClient client, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IRemovableApp {
        private static final String DESCRIPTOR = "com.oplus.safecenter.removableapp.aidl.IRemovableApp";
        static final int TRANSACTION_installApp = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemovableApp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemovableApp) {
                return (IRemovableApp) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_installApp) {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                IRemovableAppClient client = IRemovableAppClient.Stub.asInterface(data.readStrongBinder());
                Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                installApp(packageName, client, extras);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemovableApp {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void installApp(String packageName, IRemovableAppClient client, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_installApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
