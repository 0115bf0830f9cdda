package net.quaritor.mobicontrol.ui.background;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation of WorkerFragment callbacks.<br/>
 * Use when you need to implement only some part of callbacks, 
 * otherwise implement {@link WorkerCallbacks} explicitly.
 *
 */
public class BaseWorkerCallbacks implements WorkerCallbacks {

    /**
     * Every callback here does nothing, so a subclass overrides only the events it cares about and
     * silently ignores the rest.
     */
    @Override
    public void onBeforeExecution(String tag, @NotNull Bundle data) {}

    @Override
    public void onAfterExecution(String tag, @NotNull Bundle data) {}

    @Override
    public void onSuccess(String tag, @NotNull Bundle data) {}

    @Override
    public void onFailure(String tag, WorkerException ex) {}

    @Override
    public void onProgress(String tag, Bundle data) {}
}
