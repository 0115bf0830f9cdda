/*
 * Runs an RFCOMM Bluetooth listener that hands each accepted connection, wrapped in a
 * BluetoothStream, to the ServerListener. activate registers for adapter state broadcasts and
 * tries to start listening, and every broadcast retries, so listening begins once the radio is
 * enabled. A start opens a server socket and runs a ListenerThread, which loops on accept until
 * stopService closes the sockets or a newer socket replaces its own. mServerSocket, mClientSocket
 * and mIsClosed are shared between the calling thread and listener threads, and syncObject guards
 * their opening, closing and clearing.
 */
package net.quaritor.pocketcontroller.comm.server.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.pocketcontroller.comm.ServerListener;
import net.quaritor.pocketcontroller.comm.server.BaseServer;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class BluetoothServer extends BaseServer {
    
    /**
     * Current listening socket; replaced by checkAndStartService and cleared by the ListenerThread
     * that owns it when that thread ends.
     */
    private BluetoothServerSocket mServerSocket;
    private final Object syncObject = new Object();
    private BluetoothSocket mClientSocket;
    private Thread mThread;
    private final String mServiceUuid;
    private final String mServiceRecord;
    private final BroadcastReceiver mReceiver;
    /**
     * True once stopService has run for the current socket, which lets checkAndStartService open a
     * new one even while mServerSocket is still non-null.
     */
    private AtomicBoolean mIsClosed;
    
    public BluetoothServer(String serviceUuid, String serviceRecord,
                           Context context, ServerListener listener) {
        super(context, listener);
        mServiceUuid = serviceUuid;
        mServiceRecord = serviceRecord;
        
        mReceiver = new BluetoothReceiver();     // Track state changes on bluetooth subsystem
        mIsClosed = new AtomicBoolean(false);
    }
    
    @Override
    public void activate() {
        IntentFilter f = new IntentFilter();
        f.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, f);
        
        // Starts at once when the radio is already on; otherwise the receiver retries on each
        // adapter state change.
        checkAndStartService();
    }
    
    @Override
    public void deactivate() {
        stopService();
        
        // unregisterReceiver throws when the receiver is not registered, for example on deactivate
        // without a prior activate; that case is swallowed.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }
    
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state change triggers a check; nothing starts unless no live socket exists and
            // the adapter is enabled.
            checkAndStartService();
        }
    }
    
    // Starts listening if the BT radio is enabled and no server socket is open yet.
    private boolean checkAndStartService() {
        boolean ret = true;
        // A non-null socket that is not yet closed means a listener thread still owns it. The call
        // then does nothing and returns true.
        if (mServerSocket == null || mIsClosed.get()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                // false tells the caller nothing was started because there is no adapter or it is
                // off.
                ret = false;
            } else {
                AdbLogger.debug("[" + getThreadName() + ".checkAndStartService]: preparing to start listening");
                synchronized (syncObject) {
                    try {
                        mServerSocket = adapter
                                .listenUsingRfcommWithServiceRecord(mServiceRecord,
                                        UUID.fromString(mServiceUuid));
                        
                        // Reset only after the new socket exists, so an older listener thread
                        // still sees its socket differ from mServerSocket and exits.
                        mIsClosed.set(false);
                    } catch (IOException e) {
                        AdbLogger.exception(e, "Error listening on Bluetooth");
                        return false;   // don't start the thread if this throws an exception
                    }
                }

                // ListenerThread copies mServerSocket in its field initializer, so it must be
                // created after the assignment above.
                mThread = new Thread(new ListenerThread());
                mThread.setName(getThreadName());
                mThread.start();
            }
        }
        
        return ret;
    }
    
    private void stopService() {
        AdbLogger.debug("[" + getThreadName() + ".stopService] - ENTER");
        synchronized (syncObject) {
            // Set before closing, so a listener woken by the close sees the flag and leaves its
            // loop.
            mIsClosed.set(true);
            
            if (mClientSocket != null) {
                try {
                    AdbLogger.debug("[" + getThreadName() + "] closing mClientSocket");
                    mClientSocket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
    
            if (mServerSocket != null) {
                try {
                    AdbLogger.debug("[" + getThreadName() + "] closing mServerSocket");
                    mServerSocket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    private class ListenerThread implements Runnable {
        /**
         * The socket this thread owns; compared with mServerSocket to notice when a newer socket
         * has replaced it.
         */
        private final BluetoothServerSocket mSocket = mServerSocket;

        @Override
        public void run() {
            try {
                while (!mIsClosed.get() && mServerSocket == mSocket) {
                    if (mSocket != null) { 
                        AdbLogger.debug("[" + getThreadName() + "] mServerSocket.accept");
                        // Blocks until a client connects; closing the socket from stopService
                        // makes this throw, which ends the loop through the catch below.
                        mClientSocket = mSocket.accept();
                    }

                    if (mClientSocket != null) {
                        BluetoothStream btStream = new BluetoothStream(mClientSocket);
                        AdbLogger.debug("[" + getThreadName() + "] mClientSocket.onConnectionEstablished");
                        // The client socket stays in mClientSocket so stopService can close it;
                        // the next accept overwrites it.
                        listener.onConnectionEstablished(btStream);
                    }
                }
            } catch (IOException e) {
                AdbLogger.exception(e, "Error accepting connection on Bluetooth");
            } finally {
                AdbLogger.debug("["+getThreadName()+".ListenerThread]: stop listening");
            }
            // Nulling happens under the lock so checkAndStartService can open a new server socket
            // afterwards. A thread whose socket was already replaced leaves the new one alone.
            synchronized (syncObject) {
                if (mServerSocket != mSocket) {
                    return;
                }
                // stopService takes syncObject again, which works because Java monitors are
                // reentrant.
                stopService();
                if (mServerSocket != null) {
                    AdbLogger.debug("[" + getThreadName() + "] mServerSocket = null");
                    mServerSocket = null;
                }
                if (mClientSocket != null) {
                    AdbLogger.debug("[" + getThreadName() + "] mClientSocket = null");
                    mClientSocket = null;
                }
            }
        }
    }
}
