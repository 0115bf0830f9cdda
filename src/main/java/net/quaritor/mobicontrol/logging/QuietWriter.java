/*
 * Wraps another Writer so that close, flush and character writes never throw IOException. Each
 * failure is written to the Android log under this class's name and then dropped, so callers
 * cannot tell a failed write from a successful one.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

class QuietWriter extends Writer {
    public static final String TAG = QuietWriter.class.getName();

    private final Writer writer;

    public QuietWriter(@NotNull Writer writer) {
        this.writer = writer;
    }

    @Override
    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "[close] - Attempt to close underlying writer failed.", e);
        }
    }

    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "[flush] - Attempt to flush underlying writer failed.", e);
        }
    }

    @Override
    public void write(char[] chars, int offset, int count) {
        try {
            // The other write and append forms inherited from Writer funnel into this overload, so
            // their failures are silenced here as well.
            writer.write(chars, offset, count);
        } catch (IOException e) {
            Log.e(TAG, "[write] - Attempt to write to underlying writer failed.", e);
        }
    }
}
