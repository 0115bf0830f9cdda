/*
 * Implements the "reset" script command, which reboots or wipes the device. execute scans the
 * arguments for a delay value and a reset-type flag, sends a warning message to the message bus,
 * and then asks DeviceService to act. The delay given to DeviceService is never below 5 seconds.
 * Flags may start with '-' or '/' and are matched without regard to case. If no type flag is
 * found, a soft reset is used.
 */
package net.quaritor.mobicontrol.device;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Reboot device command; default reset delay is 5 seconds; this value could be overwritten, but only to f-e higher number, not
 * lower.
 */
public class ResetCommand implements ScriptCommand {
    /**
     * Name under which this command is looked up by the script runner.
     */
    public static final String NAME = "reset";

    @VisibleForTesting
    static final int DEFAULT_DELAY_IN_SEC = 5;
    @VisibleForTesting
    static final char DASH = '-';
    @VisibleForTesting
    static final char SLASH = '/';
    @VisibleForTesting
    static final String DELAY_ARG = "delay";
    private final DeviceService deviceService;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    ResetCommand(@NotNull MessageBus messageBus, @NotNull Context context, @NotNull Logger logger, @NotNull DeviceService deviceService) {
        this.deviceService = deviceService;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // The delay is taken from the argument that follows "-delay" or "/delay". It falls back to
        // 5 when that flag is missing, is the last argument, or its value does not parse.
        final int delay = parseArgumentsAndGet(arguments, DELAY_ARG, DEFAULT_DELAY_IN_SEC);
        ResetType resetType = ResetType.SOFT_RESET;

        // Types are tried in enum declaration order and the first flag present wins. For example,
        // ["-w", "-h"] gives HARD_RESET, because HARD_RESET is declared before WIPE_DEVICE.
        for (ResetType type : ResetType.values()) {
            if (parseArgumentsAndGet(arguments, type.getParamName())) {
                resetType = type;
                break;
            }
        }
        // The bus notification is sent before the reset or wipe is requested from DeviceService.
        sendResetNotificationToDs(resetType);
        // Delays below 5 are raised to 5, so "-delay 2" gives 5 and "-delay 30" gives 30. execute
        // reports OK whichever branch reset takes.
        reset(resetType, Math.max(delay, 5));
        return CommandResult.OK;
    }

    private CommandResult reset(ResetType resetType, final int delay) {
        CommandResult result = CommandResult.OK;

        switch (resetType) {
            case WIPE_DEVICE: //wipe internal
                deviceService.wipeDevice(delay);
                break;
            case WIPE_DEVICE_AND_EXTERNAL_STORAGE: //wipe external
                deviceService.wipeDeviceAndExternalStorage(delay);
                break;
            // Soft and hard resets reach the same DeviceService call, so the two are handled
            // identically here.
            case SOFT_RESET: // soft reset
            case HARD_RESET: //hard reset
                deviceService.reset("Device reset", delay);
                break;
            default:
                logger.warn("[cmd][reset] Not supported reset type: %s", resetType);
                result = CommandResult.FAILED;
        }
        return result;
    }

    /**
     * Returns true if any argument is a '-' or '/' followed by exactly argName, ignoring case. For
     * example, "-W" and "/w" both match "w", but "-wx" does not. Empty arguments are skipped
     * before charAt is reached.
     */
    private boolean parseArgumentsAndGet(String[] arguments, String argName) {
        for (String arg : arguments) {
            if (arg.length() > 0
                    && (arg.charAt(0) == DASH || arg.charAt(0) == SLASH)
                    && arg.substring(1).toLowerCase(Locale.ENGLISH).equals(argName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * index counts arguments already visited, starting at 1. After a break it therefore points at
     * the element following the matched flag. Trace: ["-delay", "10"] breaks with index 1, and
     * arguments[1] is "10", so 10 is returned.
     */
    private int parseArgumentsAndGet(String[] arguments, String argName, int defaultValue) {
        boolean found = false;
        int index = 0;

        for (String arg : arguments) {
            index++;
            // A one-character argument such as a bare "-" cannot hold a flag name. index is
            // advanced before the continue, so it stays aligned with the array position.
            if (arg.length() <= 1) {
                continue;
            }

            if ((arg.charAt(0) == SLASH || arg.charAt(0) == DASH)
                    && arg.substring(1).toLowerCase(Locale.ENGLISH).equals(argName)) {
                found = true;
                break;
            }
        }

        // When the flag is the last argument, index equals the length and the default is kept.
        // This avoids reading past the end of the array.
        if (found && index < arguments.length) {
            Optional<Integer> delay = ParseUtils.parseInteger(arguments[index]);
            if (delay.isPresent()) {
                defaultValue = delay.get();
            }
        }

        return defaultValue;
    }

    /**
     * Wipe types post the device_wipe_command text and the two reset types post
     * device_reset_command. Both go out as a CUSTOM_MESSAGE at WARN level.
     */
    private void sendResetNotificationToDs(ResetType resetType) {
        if (resetType == ResetType.WIPE_DEVICE
                || resetType == ResetType.WIPE_DEVICE_AND_EXTERNAL_STORAGE) {
            messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.device_wipe_command),
                    McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
        } else if (resetType == ResetType.SOFT_RESET || resetType == ResetType.HARD_RESET) {
            messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.device_reset_command),
                    McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
        }

    }
}
