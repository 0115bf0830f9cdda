package net.quaritor.comm.communication.statemachine;

/**
 * Builds a new state instance for the given machine on every switch.
 */
public interface StateFactory {
    State newStateInstance(StateMachineInternal machine);
}
