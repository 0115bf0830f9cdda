package net.quaritor.comm.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.quaritor.mobicontrol.util.IOUtils;

/**
 * Utility static methods for byte array compression and decompression
 * 
 */
public final class SotiUtilsZlib {
    /**
     * Read chunk size for decompression, 16 KiB.
     */
    private static final int BUFFER_SIZE = 16384;

    private SotiUtilsZlib() {
    }

    /**
     * Compresses specified data array using zlib algorithm and returns the result as byte array.
     *
     * @param uncompressedData
     *            input data
     * @param dataOffset
     *            offset of the first byte to compress
     * @param dataLen
     *            number of bytes to compress
     * @return compressed data
     */
    public static byte[] compressData(byte[] uncompressedData, int dataOffset, int dataLen) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(baos);

        try {
            dos.write(uncompressedData, dataOffset, dataLen);
            // Closing finishes the deflate stream. Without it the output would be cut short.
            dos.close();
        } catch (IOException e) {
            Log.e("soti", "compressData failed", e);
            return null;
        }

        return baos.toByteArray();
    }

    /**
     * Uncompresses compressed data stream and returns the result as byte array.
     *
     * @param byteArrInStream
     *            input data
     * @return uncompressed data
     */
    public static byte[] uncompressData(InputStream byteArrInStream) {
        InflaterInputStream iis = new InflaterInputStream(byteArrInStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int n;
            byte[] buffer = new byte[BUFFER_SIZE];
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = iis.read(buffer, 0, BUFFER_SIZE)) > 0) {
                baos.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            Log.e("soti", "data decompression failed", ex);
            return null;
        } finally {
            IOUtils.closeQuietly(iis);
        }

        return baos.toByteArray();
    }
}
