package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the mail client's AIDL interface (com.garravel.android.aidl.IMDMAgentService): the
 * service the mail client offers to device-management agents. Calls stay in the process: the stub
 * hands out the local object, there is no proxy.
 */
public interface IMDMAgentService extends IInterface {

    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse doCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements IMDMAgentService {
        private static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMAgentService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMDMAgentService asInterface(final IBinder binder) {
            return binder == null ? null : (IMDMAgentService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
