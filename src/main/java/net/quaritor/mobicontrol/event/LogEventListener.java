/*
 * Takes message-bus messages sent to the ADD_LOG_EVENT destination and copies the EventMessage
 * they carry into the EventJournal. The entry is read from the message extras under
 * EventJournal.LOG_MESSAGE, and messages without one are ignored. Only the type and text are
 * passed on; the journal stamps its own current time, so the sender's timestamp is dropped.
 */
package net.quaritor.mobicontrol.event;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscribe(@To("net.quaritor.mobicontrol.ADD_LOG_EVENT"))
public class LogEventListener implements MessageListener {

    @NotNull
    private final EventJournal eventJournal;

    @NotNull
    private final Logger logger;

    @Inject
    public LogEventListener(@NotNull EventJournal eventJournal, @NotNull Logger logger) {
        this.eventJournal = eventJournal;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        EventMessage event = message.getExtraData().getParcelable(EventJournal.LOG_MESSAGE);

        if (event != null) {
            logEvent(event);
        }
    }

    private void logEvent(EventMessage event) {
        EventMessageType logType = event.getType();
        // Each severity maps to the journal method of the same level, so the entry keeps its type
        // in the journal.
        switch (logType) {
            case EVENT_LOG_INFO:
                eventJournal.infoEvent(event.getMessage());
                break;

            case EVENT_LOG_WARNING:
                eventJournal.warningEvent(event.getMessage());
                break;

            case EVENT_LOG_ERROR:
                eventJournal.errorEvent(event.getMessage());
                break;

            // Reached only if EventMessageType gains a constant beyond the three handled here;
            // such an entry is logged and not journaled.
            default:
                logger.error("Unsupported event log type! Event[%s] Type[%d]", event.getMessage(), logType);
        }
    }
}
