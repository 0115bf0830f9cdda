/*
 * Supplies a StateFactory that builds DisconnectedState objects. The provider holds only the
 * Android context, and each get() wraps it in a new DisconnectedStateFactory. That factory in turn
 * creates a new DisconnectedState for every state machine passed to newStateInstance.
 */
package net.quaritor.comm.communication.module.providers;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.communication.statemachine.state.DisconnectedState;

/**
 * The type Disconnected state provider.
 */
@Singleton
public class DisconnectedStateProvider implements Provider<StateFactory> {

    private final Context context;

    @Inject
    public DisconnectedStateProvider(final Context context) {
        this.context = context;
    }
    @Override
    public StateFactory get() {
        // A new factory object is made on every call, but all of them share the one injected
        // context.
        return new DisconnectedStateFactory(context);
    }

    /**
     * The type Disconnected state factory.
     */
    class DisconnectedStateFactory implements StateFactory {

        private final Context context;

        /**
         * Instantiates a new Disconnected state factory.
         *
         * @param context the context
         */
        DisconnectedStateFactory(final Context context) {
            this.context = context;
        }

        @Override
        public State newStateInstance(final StateMachineInternal stateMachine) {
            // The state machine is supplied by the caller at creation time, so one factory can
            // serve any StateMachineInternal.
            return new DisconnectedState(stateMachine, context);
        }

    }
}
