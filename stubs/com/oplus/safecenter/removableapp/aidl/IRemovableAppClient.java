// Stand-in for the phone's removable-app service callback AIDL
// (com.oplus.safecenter.removableapp.aidl.IRemovableAppClient), in the form aidl generates.
package com.oplus.safecenter.removableapp.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemovableAppClient extends IInterface {
    void onInstallResult(int resultCode, String packageName, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IRemovableAppClient {
        private static final String DESCRIPTOR = "com.oplus.safecenter.removableapp.aidl.IRemovableAppClient";
        static final int TRANSACTION_onInstallResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemovableAppClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemovableAppClient) {
                return (IRemovableAppClient) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onInstallResult) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                String packageName = data.readString();
                Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                onInstallResult(resultCode, packageName, intent);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemovableAppClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInstallResult(int resultCode, String packageName, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeString(packageName);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onInstallResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
