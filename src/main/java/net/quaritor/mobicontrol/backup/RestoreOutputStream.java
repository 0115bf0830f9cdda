/*
 * Binder interface, with stub and proxy, for streaming a database restore into another process. A
 * client sends the file in byte-array chunks with writeChunk, each answered with a success flag,
 * and ends with commit to apply the data or rollback to discard it. The proxy writes the token and
 * arguments, transacts and reads the reply. The stub checks the token, unpacks the arguments,
 * calls the implementation and writes back the result as an int.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IInterface;
import android.os.RemoteException;

public interface RestoreOutputStream extends IInterface {

    boolean writeChunk(byte[] chunk) throws RemoteException;

    void commit() throws RemoteException;

    void rollback() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements net.quaritor.mobicontrol.backup.RestoreOutputStream {
        /**
         * Checked by enforceInterface in the stub, so the proxy and stub must agree on it.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.backup.RestoreOutputStream";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; writeChunk, commit and
         * rollback must keep the same numbers on both sides.
         */
        static final int TRANSACTION_writeChunk = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_commit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_rollback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the object itself and others get a Proxy; a null binder gives
         * null.
         */
        public static net.quaritor.mobicontrol.backup.RestoreOutputStream asInterface(android.os.IBinder obj) {
            if (obj == null)
                return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof net.quaritor.mobicontrol.backup.RestoreOutputStream)))
                return ((net.quaritor.mobicontrol.backup.RestoreOutputStream) iin);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_writeChunk: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the array the proxy wrote with writeByteArray, so the two must stay
                    // paired.
                    byte[] chunk = data.createByteArray();
                    boolean _result = this.writeChunk(chunk);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy treats
                    // any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_commit: {
                    data.enforceInterface(DESCRIPTOR);
                    // Commit and rollback return nothing but still write the no-exception header,
                    // so the proxy's readException succeeds.
                    this.commit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rollback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.rollback();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements net.quaritor.mobicontrol.backup.RestoreOutputStream {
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
            public boolean writeChunk(byte[] chunk) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole chunk is copied into the parcel; BackupRestore keeps each chunk at
                    // no more than 64 KiB.
                    _data.writeByteArray(chunk);
                    mRemote.transact(Stub.TRANSACTION_writeChunk, _data, _reply, 0);
                    _reply.readException();
                    // The flag is read after readException, so a service-side exception surfaces
                    // first.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void commit() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_commit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void rollback() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_rollback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
