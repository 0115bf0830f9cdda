/*
 * Runs the apply, wipe and rollback feature actions for email by handing each one to the execution
 * pipeline as a task. Each task reads every configuration from EmailConfigurationStorage, then
 * walks the email types in a fixed order and passes each type's configurations to the
 * ProcessorService mapped to that type. Types that have configurations but no service are reported
 * to the message bus as unsupported. Wipe also runs when the agent wipe message arrives; after the
 * services have wiped, it clears the stored configurations and account mappings.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class EmailProcessor implements FeatureProcessor {

    private final Map<EmailType, ProcessorService> processorMapping;
    private final EmailAccountMappingStorage emailAccountMappingStorage;
    private final ExecutionPipeline executionPipeline;
    private final MessageBus messageBus;
    private final EmailConfigurationStorage emailConfigurationStorage;

    private final Logger logger;

    @Inject
    public EmailProcessor(@NotNull Map<EmailType, ProcessorService> processorMapping,
                          @NotNull EmailConfigurationStorage emailConfigurationStorage,
                          @NotNull EmailAccountMappingStorage emailAccountMappingStorage,
                          @NotNull ExecutionPipeline executionPipeline,
                          @NotNull MessageBus messageBus,
                          @NotNull Logger logger) {
        this.processorMapping = processorMapping;
        this.emailAccountMappingStorage = emailAccountMappingStorage;
        this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
        this.emailConfigurationStorage = emailConfigurationStorage;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The work is wrapped in a task and given to the pipeline, which decides when it
                // runs.
                call(Operation.APPLY);
            }
        });
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The services must wipe first. call reads configurations from storage, so
                // clearing storage beforehand would hand the services whatever the readers return
                // after their clean, rather than the accounts to remove.
                call(Operation.WIPE);
                emailConfigurationStorage.cleanAll();
                emailAccountMappingStorage.clean();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                call(Operation.ROLLBACK);
            }
        });
    }

    private enum Operation {APPLY, WIPE, ROLLBACK}

    private void call(Operation op) {
        // All types are read once, before any service runs, so a service that changes storage does
        // not alter what later types receive in this pass.
        final Map<EmailType, Map<String, EmailConfiguration>> allConfiguration = emailConfigurationStorage.readAll();
        // Only these three types are ever processed, and in this order. A type that has a reader
        // or a service but is not in this list is skipped.
        for (EmailType emailType : getEmailTypesOrdered()) {
            final ProcessorService processorService = processorMapping.get(emailType);
            Map<String, EmailConfiguration> emailConfigurations = allConfiguration.get(emailType);

            if (processorService == null) {
                logger.warn("[%s][call] {%s} Could not find Processor for specified service '%s'.",
                        getClass().getSimpleName(), op.name(), emailType.name());
                // The unsupported report goes out only when there is at least one configuration. A
                // type with no reader, or with an empty map, just logs the warning.
                if (emailConfigurations != null && !emailConfigurations.isEmpty()) {
                    try {
                        messageBus.sendMessage(DsMessage.make(emailType.name(), McEvent.FEATURE_NOT_SUPPORTED));
                    } catch (MessageBusException e) {
                        logger.error("[EmailProcessor][call] - Unsupported feature report failed.", e);
                    }
                }
                continue;
            }

            // A service is called even for an empty map. Only a type absent from the read result,
            // which happens when it has no reader, is skipped.
            if (emailConfigurations != null) {
                doServiceCall(op, processorService, emailConfigurations);
            }
        }
    }

    private void doServiceCall(Operation op, ProcessorService processorService, Map<String, EmailConfiguration> emailConfigurations) {
        // A FeatureProcessorException is logged and swallowed here, so one service's failure does
        // not stop the later types in call's loop.
        try {
            switch (op) {
                case APPLY:
                    processorService.apply(emailConfigurations);
                    break;
                case WIPE:
                    processorService.wipe(emailConfigurations);
                    break;
                case ROLLBACK:
                    processorService.rollback(emailConfigurations);
                    break;
            }
        } catch (FeatureProcessorException ex) {
            logger.error("[%s][doServiceCall] Error thrown during calling '%s' operation for processor '%s'. %s",
                    getClass().getSimpleName(), op.name(), processorService.getClass().getName(), ex);
        }
    }

    private static List<EmailType> getEmailTypesOrdered() {
        return Arrays.asList(EmailType.POP_IMAP, EmailType.EXCHANGE, EmailType.NITRODESK);
    }
}
