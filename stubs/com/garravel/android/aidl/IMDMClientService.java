package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the mail client's AIDL interface (com.garravel.android.aidl.IMDMClientService): the
 * service a device-management agent offers to the mail client. Calls stay in the process: the stub
 * hands out the local object, there is no proxy.
 */
public interface IMDMClientService extends IInterface {

    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse configComplete(String configCorrelationId) throws RemoteException;

    ServiceResponse doCommand(String correlationId) throws RemoteException;

    ServiceResponse requestConfig() throws RemoteException;

    abstract class Stub extends Binder implements IMDMClientService {
        private static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMClientService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMDMClientService asInterface(final IBinder binder) {
            return binder == null ? null : (IMDMClientService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
