package com.obdator.engine;

import android.os.FileObserver;

/**
 * Stand-in for the engine SDK's file observer (com.obdator, outside code): a FileObserver that
 * keeps the folder it watches.
 */
abstract class WrFileObserver extends FileObserver {
    private final String filePath;

    WrFileObserver(final String filePath) {
        super(filePath);
        this.filePath = filePath;
    }

    String getFilePath() {
        return filePath;
    }
}
