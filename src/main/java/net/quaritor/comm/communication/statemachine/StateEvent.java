package net.quaritor.comm.communication.statemachine;

/**
 * Events sent to the current state of the connection state machine.
 */
public enum StateEvent {
    CONNECT,
    CONNECT_TO_ENROLLMENT,
    DISCONNECT
}
