/*
 * On startup and on touchdown-read messages, queues a task that refreshes the TouchDown exchange
 * id and then pushes stored Nitrodesk configurations whose policy hash has changed. Updates go
 * straight to the processor service's updateConfiguration. They skip the server-address check and
 * mapping storage that doApply performs.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.EmailConfigurationStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * Subscribes to both destinations; receive checks them again before doing any work.
 */
@Subscribe({ @To("net.quaritor.mobicontrol.lifecycle.startup"), @To("net.quaritor.mobicontrol.touchdown.read") })
public class NitrodeskExchangeProcessorServiceListener implements MessageListener {

    private final NitrodeskExchangeProcessorService processorService;
    private final EmailConfigurationStorage readerRegistry;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public NitrodeskExchangeProcessorServiceListener(@NotNull NitrodeskExchangeProcessorService processorService,
                                                     @NotNull EmailConfigurationStorage readerRegistry,
                                                     @NotNull ExecutionPipeline executionPipeline,
                                                     @NotNull Logger logger) {
        this.processorService = processorService;
        this.readerRegistry = readerRegistry;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // Work runs only for the two subscribed destinations; any other destination returns
        // without queuing a task.
        final String messageAction = message.getDestination();

        if (messageAction.equals("net.quaritor.mobicontrol.lifecycle.startup") ||
                messageAction.equals("net.quaritor.mobicontrol.touchdown.read")) {
            executionPipeline.submit(new SimpleTask<Object, Throwable>() {

                @Override
                protected void executeInternal() throws Throwable {

                    // This call sits outside the per-account try. If it throws, for example
                    // because the client is not installed, no stored configuration is processed on
                    // this run.
                    processorService.updateTouchdownExchangeIdConfiguration();

                    // Reads configurations of the processor's own email type, so each value is
                    // cast to NitrodeskAccount.
                    Map<String, EmailConfiguration> configurations = readerRegistry.readAll(processorService.getEmailType());
                    for (EmailConfiguration emailConfig : configurations.values()) {

                        NitrodeskAccount settings = (NitrodeskAccount) emailConfig;

                        // Accounts with an empty server are skipped entirely.
                        if (!TextUtils.isEmpty(settings.getServer())) {
                            try {
                                final String calculatedHash = settings.getCalculatedPolicyHash();
                                // Unlike doApply, a null calculated hash skips the account. Only a
                                // non-null hash that differs from the stored one triggers an
                                // update.
                                if (calculatedHash != null && !calculatedHash.equals(settings.getStoredPolicyHash())) {
                                    processorService.updateConfiguration(settings);
                                }

                            } catch (Exception e) {
                                // Catching per account lets one failing account be logged without
                                // stopping the others.
                                logger.error("[%s][receive]Failed to update nitrodesk settings - %s", getClass().getSimpleName(), e);
                            }
                        }
                    }
                }
            });
        }
    }
}
