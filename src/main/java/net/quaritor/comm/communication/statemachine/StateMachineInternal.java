package net.quaritor.comm.communication.statemachine;

import net.quaritor.comm.communication.net.ConnectionContext;

import org.jetbrains.annotations.NotNull;

/**
 * Internal interface of the state machine.
 */
public interface StateMachineInternal {
    /**
     * Switch to another state.
     *
     * @param stateId id of the state to switch to
     */
    void switchTo(@NotNull StateId stateId);

    /**
     * Send a connection change state notification (internal ctrl msg) to the outside world.
     *
     * @param newStateId  new state
     * @param prevStateId previous state
     */
    void sendStateChangeNotification(StateId newStateId, StateId prevStateId);


    /**
     * Add log event info message
     *
     * @param message log event info message
     */
    void addEventLogInfoMessage(String message);

    /**
     * Get the connection context
     *
     * @return ConnectionContext
     */
    @NotNull
    ConnectionContext getContext();
}
