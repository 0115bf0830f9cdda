/*
 * Adapts a connected Bluetooth socket to InputOutputStream: read and write pass straight through
 * to the socket's streams, and the connection type is always 1.
 */
package net.quaritor.pocketcontroller.comm.server.bt;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.pocketcontroller.comm.InputOutputStream;

public class BluetoothStream implements InputOutputStream {
    private BluetoothSocket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;
    
    public BluetoothStream(BluetoothSocket sock) throws IOException {
        mSocket = sock;
        // Both streams are fetched once here; a failure from either propagates and no stream
        // object is built.
        mInput = sock.getInputStream();
        mOutput = sock.getOutputStream();
    }       
    
    @Override
    public int getConnectionType() {
        return 1;
    }

    @Override
    public int read(byte data[], int off, int len) throws IOException {
        return mInput.read(data, off, len);
    }

    @Override
    public void write(byte[] data, int off, int len) throws IOException {
        mOutput.write(data, off, len);
    }

    @Override
    public void close() {
        // Output, input and then the socket are closed in turn, each failure ignored so the later
        // closes still run.
        try {
            mOutput.close();
        } catch (IOException e) {
            // ignore
        }
        
        try {
            mInput.close();
        } catch (IOException e) {
            // ignore
        }
        
        try {
            mSocket.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
