package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * "disableunenroll" keeps the user from unenrolling the device outside admin mode;
 * "disableunenroll 0" (or off, false) allows it again.
 */
public class DisableUnenrollCommand implements ScriptCommand {

    public static final String NAME = "disableunenroll";

    public static final StorageKey IS_UNENROLL_BLOCKED = StorageKey.forSectionAndKey("_private", "unenrollBlocked");

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public DisableUnenrollCommand(@NotNull final SettingsStorage storage, @NotNull final Logger logger) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final boolean blocked = arguments.length == 0
                || !("0".equals(arguments[0]) || "off".equalsIgnoreCase(arguments[0]) || "false".equalsIgnoreCase(arguments[0]));
        storage.setValue(IS_UNENROLL_BLOCKED, StorageValue.fromBoolean(blocked));
        logger.debug("[DisableUnenrollCommand][execute] - unenroll blocked: %s", blocked);
        return CommandResult.ok();
    }
}
