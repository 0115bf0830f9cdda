package net.quaritor.mobicontrol.ui.background;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * Told, on the UI thread, how a {@link WorkerTask} run by {@link WorkerFragment} goes.
 */
public interface WorkerCallbacks {
    void onBeforeExecution(String tag, @NotNull Bundle data);

    void onAfterExecution(String tag, @NotNull Bundle data);

    void onSuccess(String tag, @NotNull Bundle data);

    void onFailure(String tag, WorkerException ex);

    void onProgress(String tag, Bundle data);
}
