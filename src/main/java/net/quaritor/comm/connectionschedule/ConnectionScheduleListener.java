/*
 * Connects the scheduler to the message bus: each time the schedule fires, the service command
 * given at construction is turned into a message and sent silently. Removal needs no cleanup.
 */
package net.quaritor.comm.connectionschedule;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of ScheduleListener which sends the service command message when the schedule fires.
 */
class ConnectionScheduleListener implements ScheduleListener {

    private final MessageBus messageBus;
    private final ServiceCommand serviceCommand;

    ConnectionScheduleListener(@NotNull MessageBus messageBus, @NotNull final ServiceCommand serviceCommand) {
        super();
        this.messageBus = messageBus;
        this.serviceCommand = serviceCommand;
    }

    @Override
    public void onRemove() {
        // nothing to do
    }

    @Override
    public void onSchedule() {
        // asMessage is called on every firing, so each firing sends its own message built from the
        // same command.
        messageBus.sendMessageSilently(serviceCommand.asMessage());
    }
}
