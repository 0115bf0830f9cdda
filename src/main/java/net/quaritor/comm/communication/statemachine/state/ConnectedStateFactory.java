/*
 * Builds connected states by reflection. The configured class needs a public constructor taking
 * exactly the state machine, incoming queue, outgoing connection, incoming processor and context,
 * in that order. Every created state receives the same instances of those collaborators.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import java.lang.reflect.Constructor;

import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;

/**
 * Factory/Provider class for the Connected State Machine
 *
 * @param <T> BaseConnectedState or subclass of that
 */
public class ConnectedStateFactory<T extends Class<? extends BaseConnectedState>> implements StateFactory {
    /**
     * The type bound only guarantees a BaseConnectedState subclass, not that it is concrete or
     * declares the needed constructor.
     */
    private final T clazz;
    private final MCIncomingMessageQueue inMessageQueue;
    private final OutgoingConnection outConnection;
    private final IncomingMessageProcessor processor;
    private final Context context;

    public static <T extends Class<? extends BaseConnectedState>> ConnectedStateFactory<T> newInstance(T stateClass,
                                                                                    MCIncomingMessageQueue inMessageQueue,
                                                                                    OutgoingConnection outConnection,
                                                                                    IncomingMessageProcessor processor, Context context) {
        return new ConnectedStateFactory<T>(stateClass, inMessageQueue, outConnection, processor, context);
    }

    public ConnectedStateFactory(T stateClass, MCIncomingMessageQueue inMessageQueue, OutgoingConnection outConnection,
                          IncomingMessageProcessor processor, Context context) {
        clazz = stateClass;
        this.inMessageQueue = inMessageQueue;
        this.outConnection = outConnection;
        this.processor = processor;
        this.context = context;
    }

    @Override
    public State newStateInstance(StateMachineInternal stateMachine) {
        try {
            // getConstructor matches parameter types exactly and finds only public constructors;
            // DSConnectedState's constructor fits.
            Constructor constructor = clazz.getConstructor(StateMachineInternal.class, MCIncomingMessageQueue.class,
                    OutgoingConnection.class, IncomingMessageProcessor.class, Context.class);
            return (State) constructor.newInstance(stateMachine, inMessageQueue, outConnection, processor, context);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown by the state's constructor,
            // becomes an InstantiationError carrying only the message and not the cause.
            throw new InstantiationError("[GeneralizedStateFactory][newStateInstance] Failed to create state instance. " + e.getMessage());
        }
    }
}
