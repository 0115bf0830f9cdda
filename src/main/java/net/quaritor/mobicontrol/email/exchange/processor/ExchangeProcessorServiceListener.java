/*
 * Handles three message-bus destinations by handing each job to the execution pipeline, so the
 * subscriber returns before any Exchange work runs. A configuration-complete message carries one
 * account in its bundle, which is wrapped in a map keyed by account id and re-applied through the
 * processor service. A processor message either creates or updates an account, or reports a user
 * cancellation as a device error. Post-startup copies the device id from the ActiveSync manager
 * into the id storage. The protected getters give subclasses the injected collaborators.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailReportHelper;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class ExchangeProcessorServiceListener {

    /**
     * Each collaborator is set once by the injecting constructor and never reassigned.
     */
    private final ExchangeProcessorService processorService;
    private final ExchangeActiveSyncManager easManager;
    private final ExchangeIdStorage exchangeIdStorage;
    private final ExecutionPipeline executionPipeline;
    private final Context context;
    private final MessageBus messageBus;

    private final Logger logger;

    @Inject
    public ExchangeProcessorServiceListener(@NotNull ExchangeProcessorService processorService,
                                            @NotNull ExchangeActiveSyncManager easManager,
                                            @NotNull ExchangeIdStorage exchangeIdStorage,
                                            @NotNull ExecutionPipeline executionPipeline,
                                            @NotNull Context context,
                                            @NotNull MessageBus messageBus,
                                            @NotNull Logger logger) {
        this.processorService = processorService;
        this.easManager = easManager;
        this.exchangeIdStorage = exchangeIdStorage;
        this.executionPipeline = executionPipeline;
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.eas.COMPLETE"))
    public void onConfigComplete(final Message message) throws MessageListenerException {
        logger.info("[ExchangeProcessorServiceListener][receive] message: %s", message);

        // The bundle is read on the delivering thread, but its "settings" entry is only read
        // inside the queued task.
        final Bundle bundle = message.getExtraData();

        executionPipeline.submit(new SimpleTask<Object, Throwable>() {

            @Override
            protected void executeInternal() throws Throwable {
                // The cast is unchecked. A value of another type throws ClassCastException out of
                // executeInternal, and the FeatureProcessorException handler below does not catch
                // it.
                final BaseExchangeAccount settings = (BaseExchangeAccount) bundle.get("settings");
                if (settings == null) {
                    logger.error("[ExchangeProcessorServiceListener][onConfigComplete] No settings in bundle", getClass().getSimpleName());
                } else {
                    logger.debug("[ExchangeProcessorServiceListener][onConfigComplete] Updating settings", getClass().getSimpleName());
                    try {
                        logger.debug("[ExchangeProcessorServiceListener][onConfigComplete] Reapplying policies", getClass().getSimpleName());
                        // A single-entry map is built so the multi-account apply path can re-run
                        // one account. For example, id "A1" gives {"A1" → settings}. A null id
                        // leaves the map empty, so apply receives no configurations.
                        final Map<String, EmailConfiguration> conf = new HashMap<>();
                        final String id = settings.getId();
                        if (id != null) {
                            conf.put(id, settings);
                        }
                        processorService.apply(conf);
                    } catch (FeatureProcessorException e) {
                        // Only FeatureProcessorException from apply is caught and logged here; the
                        // task does not rethrow it.
                        logger.error("[ExchangeProcessorServiceListener][receive] failed to reapply eas policy", getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }

    @Subscribe(@To("net.quaritor.mobicontrol.eas.Processor"))
    public void onExchangeProcessor(Message message) throws MessageListenerException {
        logger.info("[ExchangeProcessorServiceListener][receive] message: %s", message);
        final Bundle bundle = message.getExtraData();
        final String action = message.getAction();

        // The null check runs before submission, so no task is queued for a message without
        // extras.
        if (bundle == null) {
            logger.error("[ExchangeProcessorServiceListener][receive] No bundle in message");
            return;
        }

        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                try {
                    // The constant is compared first, so a null action matches neither branch and
                    // the task does nothing.
                    if ("apply_configuration".equals(action)) {
                        // The parcelable is passed to createOrUpdate as-is, even when the
                        // "settings" key is absent and the value is null.
                        final ExchangeAccount easSettings = bundle.getParcelable("settings");
                        processorService.createOrUpdate(easSettings);
                    } else if ("cancel_configuration".equals(action)) {
                        final String emailSettingsId = bundle.getString("emailSettingsId");
                        final String emailAddress = bundle.getString("emailAddress");
                        // Builds the report suffix from both extras. For example, address "E" and
                        // id "7" give " {E;7}", and a missing extra appears as "null".
                        final String suffix = " {" + emailAddress + ";" + emailSettingsId + "}";
                        final String msg = context.getString(EmailReportHelper.getUserCanceledError("email")) + suffix;

                        // The cancellation is only reported, as a DEVICE_ERROR event at ERROR
                        // level; no account is changed.
                        messageBus.sendMessageSilently(DsMessage.make(msg, McEvent.DEVICE_ERROR, LogLevel.ERROR));
                    }
                } catch (FeatureProcessorException ex) {
                    // createOrUpdate failures are logged at debug level only.
                    logger.debug("[%s][receive] Error %s", getClass().getSimpleName(), ex);
                }
            }
        });
    }

    /**
     * Runs once the post_startup lifecycle message arrives, off the bus thread.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void updateExchangeId(final Message message) {

        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                try {
                    String exchangeId = easManager.getDeviceId();
                    // A null or empty device id leaves the previously stored system Exchange id
                    // untouched.
                    if (!TextUtils.isEmpty(exchangeId)) {
                        logger.debug("[%s][updateExchangeId] force update system Exchange Id : [%s]", getClass(), exchangeId);
                        exchangeIdStorage.setSystemExchangeId(exchangeId);
                    }
                } catch (final Exception ex) {
                    logger.debug("[%s][updateExchangeId] Error : %s", getClass(), ex);
                }

            }
        });
    }

    /**
     * Accessors let subclasses reuse the injected collaborators without re-injecting them.
     */
    protected Logger getLogger() {
        return logger;
    }

    protected ExchangeActiveSyncManager getEasManager() {
        return easManager;
    }

    protected ExecutionPipeline getExecutionPipeline() {
        return executionPipeline;
    }

    protected ExchangeProcessorService getProcessorService() {
        return processorService;
    }
}
