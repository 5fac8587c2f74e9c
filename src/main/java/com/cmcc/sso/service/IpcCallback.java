package com.cmcc.sso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries results back to the caller of the SSO service: onCallback sends a Bundle across a
 * binder, and IpcCallbackStub is both the receiving side and the factory that wraps a remote
 * binder in IpcCallbackProxy. The proxy and onTransact share one wire format for transaction 1:
 * interface token, an int presence flag, then the Bundle when the flag is non-zero, so changing
 * either side means changing the other.
 */
public interface IpcCallback extends IInterface {
    void onCallback(Bundle callback) throws RemoteException;

    public abstract static class IpcCallbackStub extends Binder implements IpcCallback {

        /**
         * Returns null for a null binder; a binder living in this process under the same
         * descriptor is used directly without parceling, otherwise calls go through a proxy.
         */
        public static IpcCallback asInterface(IBinder iBinder){
            if (iBinder == null)
                return null;
            android.os.IInterface iin = iBinder.queryLocalInterface("com.cmcc.sso.service.IPCCallback");
            if (iin != null && iin instanceof IpcCallback)
                return ((IpcCallback) iin);
            return new IpcCallbackProxy(iBinder);
        }

        private static class IpcCallbackProxy implements IpcCallback {

            private IBinder remote;

            IpcCallbackProxy(IBinder mRemote) {
                remote = mRemote;
            }

            @Override
            public void onCallback(Bundle callback) throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cmcc.sso.service.IPCCallback");
                    if (callback != null) {
                        _data.writeInt(1);
                        callback.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows here an exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.cmcc.sso.service.IPCCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.cmcc.sso.service.IPCCallback");
                    Bundle _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallback(_arg0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
