/*
 * Supplies the StateFactory for the enrolling connected state by forwarding
 * EnrollingConnectedState.class, with the injected incoming queue, outgoing connection, message
 * processor and context, to ConnectedStateFactory.newInstance. It mirrors
 * DSConnectedStateProvider, so both connected states are built by the same factory from
 * collaborators of the same types and differ only in the state class.
 */
package net.quaritor.comm.communication.module.providers;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.state.ConnectedStateFactory;
import net.quaritor.comm.communication.statemachine.state.EnrollingConnectedState;

/**
 * The type Enrolling connected state provider.
 */
public class EnrollingConnectedStateProvider implements Provider<StateFactory> {

    /**
     * These four references are captured once by injection and never reassigned, so every factory
     * returned by get() receives the same instances.
     */
    private final MCIncomingMessageQueue inMessageQueue;
    private final OutgoingConnection outConnection;
    private final IncomingMessageProcessor processor;
    private final Context context;

    /**
     * Instantiates a new Enrolling connected state provider.
     *
     * @param inMessageQueue the in message queue
     * @param outConnection  the out connection
     * @param processor      the processor
     * @param context        the context
     */
    @Inject
    public EnrollingConnectedStateProvider(
            final MCIncomingMessageQueue inMessageQueue,
            final OutgoingConnection outConnection,
            final IncomingMessageProcessor processor,
            final Context context) {
        this.inMessageQueue = inMessageQueue;
        this.outConnection = outConnection;
        this.processor = processor;
        this.context = context;
    }

    @Override
    public StateFactory get() {
        // Passing this state class is what makes the shared factory produce
        // EnrollingConnectedState rather than DSConnectedState.
        return ConnectedStateFactory.newInstance(EnrollingConnectedState.class, inMessageQueue, outConnection, processor, context);
    }
}
