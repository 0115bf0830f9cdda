package net.quaritor.mobicontrol.ui.background;

import android.os.Bundle;

/**
 * Receives the progress a {@link WorkerTask} publishes.
 */
public interface ProgressHandler {
    void onProgress(String tag, Bundle data);
}
