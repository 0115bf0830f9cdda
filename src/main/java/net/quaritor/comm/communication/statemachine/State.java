package net.quaritor.comm.communication.statemachine;

/**
 * A state of the connection state machine: run() does the state's work on the state thread,
 * handleEvent() reacts to events sent while it is current.
 */
public interface State extends Runnable {
    void activate();

    void handleEvent(StateEvent event);
}
