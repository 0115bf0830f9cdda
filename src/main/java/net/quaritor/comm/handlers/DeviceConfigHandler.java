/*
 * Completes device configuration by broadcasting the received settings. After the base class has
 * applied them, the whole key-value config is serialized into a bundle and posted to the
 * device-config-ready destination.
 */
package net.quaritor.comm.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DeviceConfigHandler extends DeviceConfigHandlerBase {

	private final MessageBus messageBus;

	@Inject
	public DeviceConfigHandler(
			OutgoingConnection connection,
			ConnectionSettings connectionSettings,
			SettingsStorage settingsStorage,
			SocketConnectionSettings socketConnectionSettings,
			Logger logger,
			MessageBus messageBus) {
		super(connection, connectionSettings, settingsStorage, socketConnectionSettings, logger);
		this.messageBus = messageBus;
	}

	private static Message createMessage(KeyValueString settings) {
		Bundle messageData = new Bundle();
		messageData.putString("settings", settings.serialize());
		// The action is left empty; the config travels only as the serialized "settings" string.
		return Message.forDestinationAndAction("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "", messageData);
	}

	@Override
	protected void finaliseDeviceConfig(KeyValueString settings) {
		// Uses sendMessageSilently with Senders.continueOnFailure; the base handle sends its reply
		// right after this returns.
		messageBus.sendMessageSilently(createMessage(settings), Senders.continueOnFailure());
	}
}
