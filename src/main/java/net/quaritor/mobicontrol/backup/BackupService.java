/*
 * Binder interface, with stub and proxy, through which a client obtains a backup input stream or a
 * restore output stream from another process. The proxy writes the interface token, sends the
 * transaction code and reads back a binder, which it wraps with the matching stream's asInterface.
 * On the service side, the stub checks the token, calls the implementation and writes back the
 * returned stream's binder, or null. Both sides must use the same descriptor and transaction
 * numbering.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BackupService extends IInterface {

    BackupInputStream getBackupInputStream() throws RemoteException;

    RestoreOutputStream getRestoreOutputStream() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements net.quaritor.mobicontrol.backup.BackupService {
        /**
         * Interface token written by the proxy and checked by enforceInterface; a mismatch makes
         * the call fail.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.backup.BackupService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one in declared order; changing the
         * order on one side only would route calls to the wrong method.
         */
        static final int TRANSACTION_getBackupInputStream = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getRestoreOutputStream = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when caller and service share a process, so calls skip
         * parceling; otherwise returns a Proxy over the binder. A null binder gives null.
         */
        public static net.quaritor.mobicontrol.backup.BackupService asInterface(android.os.IBinder obj) {
            if (obj == null)
                return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof net.quaritor.mobicontrol.backup.BackupService))
                return ((net.quaritor.mobicontrol.backup.BackupService) iin);
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers descriptor queries from the binder framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBackupInputStream: {
                    data.enforceInterface(DESCRIPTOR);
                    net.quaritor.mobicontrol.backup.BackupInputStream _result = this.getBackupInputStream();
                    reply.writeNoException();
                    // A null stream is sent as a null binder, which the proxy's asInterface turns
                    // back into null.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_getRestoreOutputStream: {
                    data.enforceInterface(DESCRIPTOR);
                    net.quaritor.mobicontrol.backup.RestoreOutputStream _result = this.getRestoreOutputStream();
                    reply.writeNoException();
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements net.quaritor.mobicontrol.backup.BackupService {
            /**
             * The remote binder that every call is sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public net.quaritor.mobicontrol.backup.BackupInputStream getBackupInputStream() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                net.quaritor.mobicontrol.backup.BackupInputStream _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getBackupInputStream, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    _reply.readException();
                    _result = net.quaritor.mobicontrol.backup.BackupInputStream.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public net.quaritor.mobicontrol.backup.RestoreOutputStream getRestoreOutputStream() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                net.quaritor.mobicontrol.backup.RestoreOutputStream _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRestoreOutputStream, _data, _reply, 0);
                    _reply.readException();
                    _result = net.quaritor.mobicontrol.backup.RestoreOutputStream.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
