/*
 * Shuts down the injected ExecutorService and ScheduledExecutorService when the post_shutdown
 * lifecycle message arrives. shutdown refuses new tasks but lets queued tasks finish, and it
 * neither waits for them nor interrupts them. With ExecutorModule's bindings these are the
 * single-thread instances.
 */
package net.quaritor.mobicontrol.executor;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.Assert;

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_shutdown"))
public class ExecutorServiceLifecycleListener implements MessageListener {
    private final ExecutorService executorService;
    private final ScheduledExecutorService scheduledExecutorService;

    @Inject
    public ExecutorServiceLifecycleListener(final ExecutorService executorService,
                                            final ScheduledExecutorService scheduledExecutorService) {
        Assert.notNull(executorService, "executorService parameter can't be null.");
        Assert.notNull(scheduledExecutorService, "scheduledExecutorService parameter can't be null.");

        this.executorService = executorService;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void receive(final Message message) {
        // Rechecks the destination, so any other message delivered to this listener is ignored;
        // repeated shutdown calls have no further effect on an ExecutorService.
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getDestination())) {
            executorService.shutdown();
            scheduledExecutorService.shutdown();
        }
    }
}
