/*
 * Extends the Exchange configuration-complete handling: after the parent's work, it applies the
 * received account settings on the execution pipeline, but only when no matching account is found
 * on the device. The message's extra bundle carries the settings under the key settings, and
 * creation goes through the processor service's apply with a one-entry map.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class ExchangeMdmV211ProcessorServiceListener extends ExchangeProcessorServiceListener {
  /**
   * Supplies the stored mapping for the incoming settings' id, which findAccountId receives
   * together with the settings.
   */
  private final EmailAccountMappingStorage mappingStorage;

  @Inject
  public ExchangeMdmV211ProcessorServiceListener(
      @NotNull final ExchangeProcessorService processorService,
      @NotNull final ExchangeActiveSyncManager easManager,
      @NotNull final ExchangeIdStorage exchangeIdStorage,
      @NotNull final EmailAccountMappingStorage mappingStorage,
      @NotNull final ExecutionPipeline executionPipeline,
      @NotNull final Context context,
      @NotNull final MessageBus messageBus,
      @NotNull final Logger logger) {
    super(processorService, easManager, exchangeIdStorage, executionPipeline, context, messageBus, logger);
    this.mappingStorage = mappingStorage;
  }

  @Override
  public void onConfigComplete(final Message message) throws MessageListenerException {
    super.onConfigComplete(message);
    this.getLogger().info("[ExchangeProcessorServiceListener][receive] message: %s", message);
    final Bundle bundle = message.getExtraData();
    // The lookup and apply run as a pipeline task rather than inside the message callback; the
    // bundle is read before submission and captured by the task.
    this.getExecutionPipeline().submit(new SimpleTask<Object, Throwable>() {
         @Override
         protected void executeInternal() throws Throwable {
           BaseExchangeAccount settings = (BaseExchangeAccount) bundle.get("settings");

           if (settings == null) {
             ExchangeMdmV211ProcessorServiceListener.this.getLogger().error("[ExchangeProcessorServiceListener][onConfigComplete] No settings in bundle", getClass().getSimpleName());
           } else {
             final Map<String, EmailConfiguration> conf = new HashMap<String, EmailConfiguration>();
             final String id = settings.getId();

             // A null id leaves the map empty, so apply then receives no configurations at all.
             if (id != null) {
               conf.put(id, settings);
             }

             final EmailAccountMapping mapping = ExchangeMdmV211ProcessorServiceListener.this.mappingStorage.getAccountMapping(settings.getId());
             final Optional<String> res = ExchangeMdmV211ProcessorServiceListener.this.getEasManager().findAccountId(settings, mapping);
             // apply is called only when the device search comes back absent, so a config-complete
             // message for an account that already exists does not reapply it.
             if (!res.isPresent()) {
               ExchangeMdmV211ProcessorServiceListener.this.getProcessorService().apply(conf);
             }
           }
         }
       }
    );
  }

}
