package com.chinamobile.mcloud.sdk.backup.contacts.im.service;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/** The call-back that the contacts app's auto-sync service reports a sync's steps through. */
public interface IAutoSyncActionListenerCallback extends IInterface {
    int getVersion() throws RemoteException;

    void httpResponseText(String result) throws RemoteException;

    void isRuning() throws RemoteException;

    void onAuthSession(boolean timeOut) throws RemoteException;

    void onDeliverError(int resultCode, int errorCode, String msg) throws RemoteException;

    void onExecuting(int action) throws RemoteException;

    void onPreExecuteAuthSession() throws RemoteException;

    void onProgress(int action, int value, int allValue) throws RemoteException;

    void onSync(int action, boolean success) throws RemoteException;

    void onThrowException(int action) throws RemoteException;

    /** The local side of the call-back, handed to the service when bound. */
    abstract class Stub extends Binder implements IAutoSyncActionListenerCallback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
