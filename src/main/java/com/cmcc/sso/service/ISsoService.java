/*
 * Defines the entry point of an SSO binder service, where a caller hands over a Bundle and an
 * IpcCallback. SsoServiceStub registers itself under the interface descriptor string and answers
 * descriptor queries with it. For transaction 1 it checks the caller's interface token, unpacks
 * both arguments and dispatches them to process, which a subclass implements.
 */
package com.cmcc.sso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISsoService extends IInterface {
    void process(Bundle bundle , IpcCallback mIpcCallback) ;

    abstract class SsoServiceStub extends Binder implements ISsoService {

        public SsoServiceStub() {
            attachInterface(this, "com.cmcc.sso.service.ISsoService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.cmcc.sso.service.ISsoService");
                    return true;
                case 1:
                    data.enforceInterface("com.cmcc.sso.service.ISsoService");
                    Bundle _arg0;
                    // A leading int flags whether a Bundle follows; zero means the caller sent
                    // null, so no Bundle data is read.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IpcCallback _arg1 = IpcCallback.IpcCallbackStub.asInterface(data.readStrongBinder());
                    process(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
