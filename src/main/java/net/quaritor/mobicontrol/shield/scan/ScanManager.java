package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.Scanner;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an engine scan of the installed applications and the files, reporting to the scan listener.
 */
public class ScanManager {
    private final Context context;
    private final ScanManagerListener listener;
    private final Logger logger;

    @Inject
    public ScanManager(@NotNull final Context context, @NotNull final ScanManagerListener listener, @NotNull final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
        this.listener = listener;
        this.logger = logger;
    }

    public void scan() {
        logger.debug("[ScanManager][scan] - begin");
        Scanner.scan(context, listener);
        logger.debug("[ScanManager][scan] - end");
    }
}
