/*
 * Shuts the device down through DeviceService after a delay in seconds taken from the first
 * argument, defaulting to five.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.DeviceService;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;

public class TurnOffCommand implements ScriptCommand {
    private static final int DEFAULT_DELAY_IN_SEC = 5;
    public static final String NAME = "turnoff";

    private final DeviceService deviceService;

    @Inject
    public TurnOffCommand(@NotNull final DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    @Override
    public CommandResult execute(final String[] strings) {
        int delay = DEFAULT_DELAY_IN_SEC;
        // A missing or unparseable first argument both fall back to DEFAULT_DELAY_IN_SEC: no
        // arguments or "abc" give 5, while "30" gives 30; extra arguments are ignored.
        if (strings.length > 0) {

            Optional<Integer> delayOptional = ParseUtils.parseInteger(strings[0]);
            if (delayOptional.isPresent()) {
                delay = delayOptional.get();
            } else {
                delay = DEFAULT_DELAY_IN_SEC;
            }
        }
        this.deviceService.shutdown(delay);
        // OK is returned unconditionally once shutdown has been requested.
        return CommandResult.ok();
    }
}
