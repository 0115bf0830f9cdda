/*
 * Handles message-bus requests for the POP/IMAP processor by queueing them on an execution
 * pipeline. An apply_configuration message takes the stored settings for one settings id,
 * overwrites their address and credentials with values from the message, and creates the account
 * through the processor service. A cancel_configuration message only forwards the settings id and
 * address to the service, which reports the cancellation.
 */
package net.quaritor.mobicontrol.email.popimap.processor;

import java.util.Map;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.EmailConfigurationStorage;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

public abstract class BasePopImapProcessorServiceListener implements MessageListener {
    private final BasePopImapProcessorService processorService;
    private final EmailConfigurationStorage readerRegistry;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    public BasePopImapProcessorServiceListener(@NotNull final BasePopImapProcessorService processorService,
                                               @NotNull final EmailConfigurationStorage readerRegistry,
                                               @NotNull final ExecutionPipeline executionPipeline,
                                               @NotNull final Logger logger) {
        this.processorService = processorService;
        this.readerRegistry = readerRegistry;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // receive only submits a task; the destination and action checks and all handling run when
        // the pipeline executes it, and messages for any other destination or action are ignored.
        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                if (message.isSameDestination("net.quaritor.mobicontrol.email.popimap.Processor")) {
                    if (message.isSameAction("apply_configuration")) {
                        onApplyConfigMessage(message);
                    } else if (message.isSameAction("cancel_configuration")) {
                        onCancelConfigMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Only the settings id and address are read from the extras; the service builds and sends the
     * cancellation report.
     */
    private void onCancelConfigMessage(final Message message) {
        logger.info("[BasePopImapProcessorServiceListener][receive] message: %s", message);
        final String emailSettingsId = message.getExtraData().getString("emailSettingsId");
        final String emailAddress = message.getExtraData().getString("emailAddress");
        processorService.sendUserCancelledToDS(emailSettingsId, emailAddress);
        logger.debug("[BasePopImapProcessorServiceListener][receive] "
                + "Removing info key to invalidate policy");
    }

    private void onApplyConfigMessage(final Message message) {
        logger.info("[BasePopImapProcessorServiceListener][receive] message: %s", message);
        // Configurations are read again from storage for each message, so the newest stored
        // settings are the ones used.
        final Map<String, EmailConfiguration> configurations = readerRegistry.readAll(EmailType.POP_IMAP);
        final String emailSettingsId = message.getExtraData().getString("emailSettingsId");
        final String emailPassword = message.getExtraData().getString("emailPassword");
        final String emailUserName = message.getExtraData().getString("emailUserName");
        final String emailAddress = message.getExtraData().getString("emailAddress");
        final String emailOutgoingUserName = message.getExtraData().getString("emailOutUserName");
        final String emailOutgoingPassword = message.getExtraData().getString("emailOutPassword");

        final EmailConfiguration configuration = configurations.get(emailSettingsId);

        // Without stored settings for the id there is nothing to create, so the message is dropped
        // after a warning.
        if (configuration == null) {
            logger.warn("[BasePopImapProcessorServiceListener][receive] No account settings found for {emailSettingsId=%s}", emailSettingsId);
            return;
        }

        final PopImapAccount accountSettings = (PopImapAccount)configuration;

        // The message values replace the stored address and credentials; unlike the silent
        // creation path, no decryption is applied to them before creating the account.
        accountSettings.setAddress(emailAddress);
        accountSettings.setInPassword(emailPassword);
        accountSettings.setInUser(emailUserName);
        accountSettings.setOutUser(emailOutgoingUserName);
        accountSettings.setOutPassword(emailOutgoingPassword);

        try {
            // createAccount already sends the create message on success; the result is then passed
            // on with the same "BAD_ACCOUNT" test, and any exception from either call is logged
            // rather than rethrown to the pipeline.
            final String accountId = processorService.createAccount(accountSettings);

            processorService.onCreateAccountResult(accountSettings, accountId,
                    !accountId.equals("BAD_ACCOUNT"));
        } catch (Exception ex) {
            logger.error("[BasePopImapProcessorServiceListener][receive] Error - %s", ex);
        }
    }
}
