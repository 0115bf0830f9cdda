/*
 * Starts and stops server connections by sending events to the shared state machine, and reacts to
 * state-change bus messages. connect sends an enrollment or a normal connect event, and disconnect
 * sends DISCONNECT, but each acts only according to the current state. When a CONNECTED or
 * ENROLLING state message arrives, the snapshot is cleared with its id reset, rebuilt, and a
 * device info message is queued on the outgoing connection. Registered listeners are then told
 * about connect, disconnecting and disconnected transitions. A SEND_DEVICE_INFO bus message
 * resends device info without resetting the snapshot id, and only while fully CONNECTED.
 */
package net.quaritor.comm.communication;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.provider.DevInfoMsgProvider;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.snapshot.Snapshot;

import org.jetbrains.annotations.NotNull;

@Subscriber
/**
 * The manager controls connection states. It is responsible for connecting to server
 * and disconnecting from server.
 * It also facilitates sending device info upon reconnects.
 */
public class CommunicationManager {

	/**
	 * Current state is always read from here at call time, never cached in this class, so each
	 * decision reflects the machine's latest state.
	 */
	private final StateMachineApi stateMachine;
	private final OutgoingConnection connection;
	private final DevInfoMsgProvider deviceInfoProvider;
	private final AgentManager agentManager;

	private final Snapshot snapshot;
	private final Logger logger;

    /**
     * Not synchronized. A listener added twice is notified twice, and remove drops only one
     * occurrence. Adding or removing listeners from inside a callback makes the for-each loops
     * below throw ConcurrentModificationException.
     */
    private final List<CommunicationManagerListener> communicationManagerListenerList;

	/**
	 * Constructor.
	 * @param stateMachine State machine
	 * @param agentManager Agent manager
	 * @param connection Comm connection
	 * @param deviceInfoProvider Provide device info comm message
	 * @param snapshot Device state snapshot
	 * @param logger Logger
	 */
	@Inject
	public CommunicationManager(@NotNull final StateMachineApi stateMachine,
                                @NotNull final AgentManager agentManager,
                                @NotNull final OutgoingConnection connection,
                                @NotNull final DevInfoMsgProvider deviceInfoProvider,
                                @NotNull final Snapshot snapshot,
                                @NotNull final Logger logger) {
		
		this.stateMachine = stateMachine;
		this.agentManager = agentManager;
		this.deviceInfoProvider = deviceInfoProvider;
		this.connection = connection;
		this.snapshot = snapshot;
		this.logger = logger;
        this.communicationManagerListenerList = new LinkedList<>();
	}

	/**
	 * Start connecting to server.
	 */
	public void connect() {
		
		logger.debug("[CommunicationManager][connect] - begin - current state: %s", stateMachine.getCurrentState());
		
		// Calling connect while CONNECTED, CONNECTING, ENROLLING or
		// CONNECTING_TO_ENROLLMENT_SERVER does nothing. Pending enrollment takes priority over a
		// stored connection configuration. If neither applies, no event is sent and the call is a
		// no-op.
		if (!isConnected(stateMachine.getCurrentState())) {
			if (agentManager.isEnrollmentPending()) {
				stateMachine.handleEvent(StateEvent.CONNECT_TO_ENROLLMENT);
			} else if (agentManager.hasConnectionConfiguration()) {
				stateMachine.handleEvent(StateEvent.CONNECT);
			}
		}
	}

	/**
	 * Disconnect.
	 */
	public void disconnect() {
		
		StateId currentState = this.stateMachine.getCurrentState();
		
		// Only the four active states send DISCONNECT, so calling this while DISCONNECTING,
		// DISCONNECTED or ENROLLED does nothing.
		if (isConnected(currentState)) {
			this.stateMachine.handleEvent(StateEvent.DISCONNECT);
		}
	}

    public void addListener(CommunicationManagerListener listener) {
        communicationManagerListenerList.add(listener);
    }

    public void removeListener(CommunicationManagerListener listener) {
        communicationManagerListenerList.remove(listener);
    }

	@Subscribe(@To("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
	public void sendDeviceInfo(Message message) throws MessageListenerException {	
		
		logger.debug("[CommunicationManager][sendDeviceInfo] - begin");

		StateId currentState = stateMachine.getCurrentState();

		// ENROLLING and connecting states are excluded here. Passing false clears the snapshot but
		// keeps its id, unlike the full resync done on connect.
		if (StateId.CONNECTED == currentState) {
			logger.debug("[CommunicationManager][sendDeviceInfo] - CONNECTED - sending device info");
			sendDeviceInfoInternal(false);
		}

		logger.debug("[CommunicationManager][sendDeviceInfo] - end");
	}

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void connectionStateChanged(Message message) throws MessageListenerException {

        logger.debug("[CommunicationManager][connectionStateChanged] - begin - message: %s", message);

        // The checks run in this order and at most one branch fires. A state such as CONNECTING
        // matches none, so it is only logged.
        if (isConnectedMessage(message)) {
            handleConnectedMessage();
        } else if (isEnrolling(message)) {
			/* clear all state and force synchronisation from scratch */
			sendDeviceInfoInternal(true);
        } else if (isDisconnectingMessage(message)) {
            fireOnDisconnecting();
        } else if (isDisconnectedMessage(message)) {
            fireOnDisconnected();
        }

        logger.debug("[CommunicationManager][connectionStateChanged] - end");
    }

	/**
	 * Checks whether or not is disconnected from the server.
	 * @return true, if disconnected, false - otherwise
	 */
	public boolean isDisconnected() {

		final StateId currentState = this.stateMachine.getCurrentState();
		return currentState == StateId.DISCONNECTED;
	}

    private void fireOnDisconnected() {
        for (CommunicationManagerListener listener : communicationManagerListenerList) {
            listener.onDisconnected();
        }
    }

    private void fireOnDisconnecting() {
        for (CommunicationManagerListener listener : communicationManagerListenerList) {
            listener.onDisconnecting();
        }
    }

    private void handleConnectedMessage() throws MessageListenerException {
        /* when connection established send all device state messages to server,
           resetting the existing snapshot id
         */
        sendDeviceInfoInternal(true);

        // Listeners hear onConnected only after device info was sent. If sending throws, the
        // exception leaves this method first and no listener is notified.
        for (CommunicationManagerListener listener : communicationManagerListenerList) {
            listener.onConnected();
        }
    }

    /**
     * Used with true on CONNECTED and ENROLLING, and with false on SEND_DEVICE_INFO. The snapshot
     * is cleared before update so the update starts from an emptied state. Any exception,
     * including runtime ones, is logged and rethrown wrapped as MessageListenerException, so the
     * bus sees the failure.
     */
    private void sendDeviceInfoInternal(boolean resetSnapshotId) throws MessageListenerException {
        try {
            snapshot.clear(resetSnapshotId);
            snapshot.update();

            final CommDevInfoMsg msg = deviceInfoProvider.newInstance(logger);
            connection.sendNotify(msg);
        } catch (final Exception e) {
            logger.error("[CommunicationManager][receive] Failed to send device info", e);
            throw new MessageListenerException(e);
        }
    }
	
	/**
	 * Despite the name, in-progress states count as connected too. This is what keeps connect from
	 * restarting a connection attempt and lets disconnect abort one.
	 */
	private static boolean isConnected(final StateId currentState) {
		
		return ((currentState == StateId.CONNECTED)
				|| (currentState == StateId.CONNECTING)
				|| (currentState == StateId.ENROLLING)
				|| (currentState == StateId.CONNECTING_TO_ENROLLMENT_SERVER));
	}
	
	/**
	 * Each matcher compares the action with a StateId constant's name(), so renaming a constant
	 * changes which state messages are recognised.
	 */
	private static boolean isEnrolling(Message message) {
		
		return message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") &&
				message.isSameAction(StateId.ENROLLING.name());
	}

	private static boolean isConnectedMessage(Message message) {
		
		return message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") &&
				message.isSameAction(StateId.CONNECTED.name());
	}

	private static boolean isDisconnectingMessage(Message message) {
		
		return message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") &&
				message.isSameAction(StateId.DISCONNECTING.name());
	}

    private static boolean isDisconnectedMessage(Message message) {

        return message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") &&
                message.isSameAction(StateId.DISCONNECTED.name());
    }
}
