/*
 * Receiver for the callback interface. The Stub registers itself under the descriptor, then
 * onTransact unpacks transaction 1 into a Response and passes it to call(). It answers one other
 * fixed code with the descriptor and leaves all other codes to Binder.
 */
package com.heytap.msp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.heytap.msp.bean.Response;

public interface IBizBinderCallback extends IInterface {
    void call(Response result);

    public static abstract class Stub extends Binder implements IBizBinderCallback {
        public Stub() {
            super();
            // Lets queryLocalInterface return this object to callers in the same process.
            this.attachInterface(this, "com.heytap.msp.IBizBinderCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != 1) {
                // This fixed code is answered by writing the descriptor string into the reply.
                if(code != 0x5F4E5446) {
                    return super.onTransact(code, data, reply, flags);
                }

                reply.writeString("com.heytap.msp.IBizBinderCallback");
                return true;
            }

            data.enforceInterface("com.heytap.msp.IBizBinderCallback");
            // The 1 or 0 flag mirrors the sender: 0 delivers a null result.
            Response result = data.readInt() != 0 ? Response.CREATOR.createFromParcel(data) : null;
            this.call(result);
            // Marks success so the caller's readException does not throw.
            reply.writeNoException();
            return true;
        }
    }

}
