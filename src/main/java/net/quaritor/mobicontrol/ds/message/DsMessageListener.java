/*
 * Forwards server messages from the bus to the server connection. A received message is unpacked
 * from its bundle. If there is no device id it is dropped and an error is logged. When the state
 * machine is CONNECTED it is sent on the executor; otherwise it is stored. A CONNECTED state
 * change pulls every stored message and runs it through the same forwarding path again.
 */
package net.quaritor.mobicontrol.ds.message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class DsMessageListener {
	private final DsMessageStorage dsMessageStorage;
	private final OutgoingConnection connection;
	private final ConnectionSettings connectionSettings;
	private final Executor executor;
	private final Logger logger;
	private final StateMachineApi stateMachine;

	@Inject
	public DsMessageListener(@NotNull final Executor executor, @NotNull final DsMessageStorage dsMessageStorage,
			@NotNull final ConnectionSettings connectionSettings, @NotNull final OutgoingConnection connection,
			@NotNull final StateMachineApi stateMachine, @NotNull final Logger logger) {
		this.dsMessageStorage = dsMessageStorage;
		this.connection = connection;
		this.connectionSettings = connectionSettings;
		this.executor = executor;
		this.logger = logger;
		this.stateMachine = stateMachine;
	}

	@Subscribe({
			@To("net.quaritor.mobicontrol.dsNotification.event_log"),
			@To("net.quaritor.mobicontrol.dsNotification.alert"),
			@To("net.quaritor.mobicontrol.dsNotification.malware")
	})
	public void receiveMessage(final Message notificationMsg) {
		// A bundle without a ServerMessage under KEY_MESSAGE yields null, and such a message is
		// ignored.
		final ServerMessage serverMessage = notificationMsg.getExtraData().getParcelable(ServerMessage.KEY_MESSAGE);
		if (serverMessage != null) {
			forwardMessageToServer(serverMessage);
		}
	}

	private void forwardMessageToServer(final ServerMessage message) {
		final Optional<String> deviceId = connectionSettings.getDeviceId();
		if (deviceId.isPresent()) {
			final CommNotifyMsg notifyMessage = message.toNotifyMessage(logger, deviceId.get());
			// Only the CONNECTED state sends immediately; every other state stores the original
			// ServerMessage, not the converted notify message.
			if (stateMachine.getCurrentState() == StateId.CONNECTED) {
				send(notifyMessage);
			} else {
				storeForResend(message);
				logger.warn("[DsMessageListener][forwardMessageToServer] Cannot send message - no connection, storing for later");
			}
		} else {
			logger.error("[DsNotificationListener] DeviceId is empty, cannot send message to DS");
		}
	}

	private void storeForResend(ServerMessage message) {
		dsMessageStorage.storeMessage(message);
	}

	@Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
	private void resendStoredMessages(final Message connectionMessage) {
		// Other connection states do nothing.
		if (connectionMessage.isSameAction(StateId.CONNECTED.name())) {
			// pullMessages empties storage. A message that finds the state no longer CONNECTED is
			// stored again, and one with no device id is dropped.
			final List<ServerMessage> storedMessages = dsMessageStorage.pullMessages();
			for (final ServerMessage storedMessage : storedMessages) {
				forwardMessageToServer(storedMessage);
			}
		}
	}

	public void send(final CommNotifyMsg notifyMessage) {
		// Sending is asynchronous. An exception is only logged, so that message is neither stored
		// nor retried.
		executor.execute(new Runnable() {
			@Override
			public void run() {
					try {
						connection.sendMessage(notifyMessage);
					} catch (Exception e) {
						logger.error("[DsMessageListener][run] Error occurred during sending DS message: ", e);
					}
			}
		});
	}
}
