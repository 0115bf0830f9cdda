/*
 * Base for every connection state: run() records the calling thread, runs activate() and then the
 * onActivateFinished() hook. handleEvent dispatches CONNECT, CONNECT_TO_ENROLLMENT and DISCONNECT
 * to overridable handlers, which by default only log a fatal message.
 */
package net.quaritor.comm.communication.statemachine.state;

import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateMachineException;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base state of the connection state machine.
 *
 */
public abstract class BaseConnectionMachineState implements State {
    /**
     * Takes two arguments, the state's simple class name and an event label, giving for example
     * "[DSConnectedState] unexpected state to handle [CONNECTING] event".
     */
    public static final String YOU_ARE_WRONG = "[%s] unexpected state to handle [%s] event";
    private final StateMachineInternal stateMachine;
    private final Logger logger;
    /**
     * Thread running run(); interruptExecution interrupts it.
     */
    private Thread executionThread;

    protected BaseConnectionMachineState(StateMachineInternal stateMachine) {
        this.stateMachine = stateMachine;
        // The logger is read from the context once, so the context must already hold it when a
        // state is constructed.
        logger = stateMachine.getContext().getLogger();
    }

    protected abstract void onActivateFinished();

    @Override
    public void run() {
        executionThread = Thread.currentThread();
        logger.debug("[BaseConnectionMachineState][activate] state[%s] start", getClass().getSimpleName());
        activate();
        logger.debug("[BaseConnectionMachineState][activate] state[%s] onActivateFinished()", getClass().getSimpleName());
        onActivateFinished();
        logger.debug("[BaseConnectionMachineState][activate] state[%s] end", getClass().getSimpleName());
    }

    protected void interruptExecution() {
        if (executionThread != null) {
            executionThread.interrupt();
            // Nulled after interrupting, so a repeated call does nothing.
            executionThread = null;
        }
    }

    @Override
    public synchronized void handleEvent(StateEvent event) {
        logger.info(String.format("[BaseConnectionMachineState][handleEvent] state[%s] event[%s] start", getClass().getSimpleName(), event));
        switch (event) {
            case CONNECT:
                handleConnectEvent();
                break;
            case CONNECT_TO_ENROLLMENT:
                handleConnectToEnrollmentEvent();
                break;
            case DISCONNECT:
                handleDisconnectEvent();
                break;
            default:
                // Any other StateEvent value is rejected with an exception rather than ignored.
                throw new StateMachineException(String.format("[BaseConnectionMachineState][handleEvent] Hey don't do this go and support this state across stateMachine!!! Invalid state [%s] StateEvent [%s]", this, event));
        }
        logger.info(String.format("[BaseConnectionMachineState] handle event state[%s] event[%s] end", getClass().getSimpleName(), event));
    }

    protected StateMachineInternal getStateMachine() {
        return stateMachine;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected void handleConnectEvent() {
        logger.fatal(String.format(YOU_ARE_WRONG, getClass().getSimpleName(), "CONNECTING"));
    }

    protected void handleConnectToEnrollmentEvent() {
        logger.fatal(String.format(YOU_ARE_WRONG, getClass().getSimpleName(), "CONNECTING_TO_ENROLLMENT"));
    }

    protected void handleDisconnectEvent() {
        logger.fatal(String.format(YOU_ARE_WRONG, getClass().getSimpleName(), "DISCONNECTING"));
    }
}
