/*
 * Script command that unenrolls the agent. It sends the unenroll service command, records in
 * settings that an administrator caused the unenrollment, then sends the settings-required
 * command. Arguments are ignored, and because every send is silent the result is always ok.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class AgentWipeCommand implements ScriptCommand {
    public static final String NAME = "__agentwipe";
    /**
     * Private settings flag set to true once this command has run; it marks the unenrollment as
     * coming from an administrator.
     */
    public static final StorageKey UNENROLLED_BY_ADMIN = StorageKey.forSectionAndKey("_private", "unenrolledByAdmin");
    private final Logger logger;
    private final MessageBus messageBus;
    private final SettingsStorage settingsStorage;

    @Inject
    public AgentWipeCommand(final Logger logger, final MessageBus messageBus, final SettingsStorage settingsStorage) {
        this.logger = logger;
        this.messageBus = messageBus;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[AgentWipeCommand][execute] invoked");
        messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
        // Written between the two messages, so the flag is stored before the settings-required
        // message is sent.
        settingsStorage.setValue(UNENROLLED_BY_ADMIN, StorageValue.fromBoolean(true));
        messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
        logger.debug("[AgentWipeCommand][execute] connection released and welcome screen shown");
        return CommandResult.ok();
    }
}
