package net.quaritor.comm.communication.statemachine;

/**
 * Public interface of the connection state machine.
 */
public interface StateMachineApi {
    void handleEvent(StateEvent event);

    StateId getCurrentState();

    boolean isDisconnected();
}
