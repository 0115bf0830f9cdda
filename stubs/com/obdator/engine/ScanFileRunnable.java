package com.obdator.engine;

import android.content.Context;

/**
 * Stand-in for the engine SDK's file scan of the file system shield (com.obdator, outside code).
 */
class ScanFileRunnable implements Runnable {
    private final Context context;
    private final String filePath;

    ScanFileRunnable(final Context context, final String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        final MalwareFoundItemFile item = Scanner.scanFile(context, filePath);
        if (item != null) {
            ActiveProtection.tellListenersAboutFileSystemShieldDetection(context, new MalwareFoundItemFile[]{item});
        }
    }
}
