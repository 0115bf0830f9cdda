/*
 * Script command that renames the device. It strips quotes from the first argument, stores the
 * result as the device name in the connection settings, then sends the device-info service
 * command. An empty name or a failed send gives a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The device rename command. The syntax: <p/>
 * <ul> <li>{@code devrename %devicename%}</li> </ul>
 */
public class DeviceRenameCommand implements ScriptCommand {

    public static final String NAME = "devrename";

    private final ConnectionSettings storage;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    DeviceRenameCommand(@NotNull final ConnectionSettings storage, @NotNull final MessageBus messageBus, @NotNull final Logger logger) {
        this.storage = storage;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final int len = arguments.length;
        CommandResult result;
        if (len < 1) {
            logger.error("One parameter required, but %s received", Arrays.toString(arguments));
            result = CommandResult.failed();
        } else {
            try {
                // Only the first argument is used. Unquoted, "devrename My Phone" reaches here as
                // two arguments and renames the device to "My", so multi-word names need quotes.
                result = executeInternal(arguments[0]);
            } catch (MessageBusException e) {
                logger.error("[%s][execute] - failed sending device info message, err=%s", getClass(), e);
                result = CommandResult.failed();
            }
        }
        return result;
    }

    private CommandResult executeInternal(final String arg) throws MessageBusException {
        final String newDeviceName = StringUtils.removeQuotes(arg);
        logger.info("[DeviceRenameCommand]" + "Renaming device to: " + newDeviceName);
        final CommandResult result;
        // An argument that is empty once its quotes are removed is rejected before anything is
        // stored.
        if (TextUtils.isEmpty(newDeviceName)) {
            result = CommandResult.failed();
        } else {
            // The name is saved before the device-info message is sent. If the send throws, the
            // new name stays stored even though the command reports failure.
            storage.setDeviceName(newDeviceName);
            messageBus.sendMessage(ServiceCommand.SEND_DEVICEINFO.asMessage());
            result = CommandResult.ok();
        }
        return result;
    }
}
