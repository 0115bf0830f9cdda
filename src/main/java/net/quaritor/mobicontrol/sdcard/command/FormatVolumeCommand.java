/*
 * Runs the format_volume script command: it checks for a single mount-path argument, hands the
 * format to the execution pipeline and reports success at once. The background task formats
 * through the formatter and always logs the result. It then sends a localized success or failure
 * message over the message bus.
 */
package net.quaritor.mobicontrol.sdcard.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Script command to format volume.
 */
public class FormatVolumeCommand implements ScriptCommand {

    public static final String NAME = "format_volume";

    private final ExecutionPipeline executionPipeline;
    private final PlusExtMountFormatter extMountFormatter;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    /**
     * Constructs new {@link FormatVolumeCommand} instance.
     *
     * @param context           application context instance.
     * @param executionPipeline execution pipeline instance.
     * @param extMountFormatter volume formatter instance.
     * @param messageBus        message bus instance.
     * @param logger            logger instance.
     */
    @Inject
    public FormatVolumeCommand(@NotNull final Context context, @NotNull final ExecutionPipeline executionPipeline,
                               @NotNull final PlusExtMountFormatter extMountFormatter, @NotNull final MessageBus messageBus,
                               @NotNull final Logger logger) {
        this.executionPipeline = executionPipeline;
        this.extMountFormatter = extMountFormatter;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // Exactly one argument is accepted; zero, two or more arguments fail here without
        // scheduling anything.
        if (arguments.length != 1) {
            logger.error("[FormatVolumeCommand] Mount path not specified!");
            return CommandResult.FAILED;
        } else {
            // Surrounding whitespace is dropped, so " /mnt/ext " becomes "/mnt/ext" before it is
            // used as the mount path.
            final String mountPath = arguments[0].trim();
            executionPipeline.submit(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    // Starts false so that an exception from the formatter, such as the one thrown
                    // for a non-removable path, still produces the failure message in the finally
                    // block before propagating.
                    boolean status = false;
                    try {
                        // Both flags are true: progress toasts are shown, and a volume that was
                        // mounted beforehand is mounted again after formatting.
                        status = extMountFormatter.formatExternalStorage(mountPath, true, true);
                    } finally {
                        logger.info("[PlusExtMountFormatter] Format volume {%s} operation completed, result=%s", mountPath, status);
                        final String statusMessage = status ? context.getString(R.string.volume_reset_okay, mountPath)
                                : context.getString(R.string.volume_reset_failed, mountPath);
                        messageBus.sendMessageSilently(DsMessage.make(statusMessage, McEvent.CUSTOM_MESSAGE));
                    }
                }
            });
            // Success only means the task was queued; the real outcome reaches the server later as
            // the bus message.
            return CommandResult.ok();
        }
    }
}
