package com.obdator.engine;

import android.util.Log;

/**
 * Stand-in for the engine SDK's log (com.obdator, outside code): writes to the system log.
 */
final class Logging {
    private static final String TAG = "obdator";

    private Logging() {
    }

    static void v(final String message) {
        Log.v(TAG, message);
    }

    static void d(final String message) {
        Log.d(TAG, message);
    }

    static void e(final String message) {
        Log.e(TAG, message);
    }

    static void w(final String message, final Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
