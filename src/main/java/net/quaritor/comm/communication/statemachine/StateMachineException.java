package net.quaritor.comm.communication.statemachine;

/**
 * Thrown when the state machine is asked for a state or an event it does not support.
 */
public class StateMachineException extends RuntimeException {
    public StateMachineException(final String message) {
        super(message);
    }
}
