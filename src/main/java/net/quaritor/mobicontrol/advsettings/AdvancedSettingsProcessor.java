/*
 * Applies the stored advanced logging settings once the agent reaches post-startup, and again
 * whenever apply() is called. The logger is reconfigured from AdvancedSettingsStorage's map, and
 * then a LOAD_CONFIG service command is sent on the message bus. Both steps run together inside
 * one task handed to the execution pipeline, not on the caller's thread.
 */
package net.quaritor.mobicontrol.advsettings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class AdvancedSettingsProcessor {
    private final AdvancedSettingsStorage settings;
    private final MessageBus messageBus;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public AdvancedSettingsProcessor(@NotNull final AdvancedSettingsStorage settings,
                                     @NotNull final MessageBus messageBus,
                                     @NotNull final ExecutionPipeline executionPipeline,
                                     @NotNull final Logger logger) {
        this.settings = settings;
        this.messageBus = messageBus;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    protected void onAgentStart(final Message message) {
        apply();
    }

    public void apply() {
        // The caller only submits the task, so the logger change and the LOAD_CONFIG message
        // happen whenever the pipeline runs it.
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The logger is set up first, so the new level and size limits already hold when
                // the configuration load is requested on the next line.
                logger.configure(settings.getLoggingConfiguration());
                messageBus.sendMessageSilently(ServiceCommand.LOAD_CONFIG.asMessage());
            }
        });
    }
}
