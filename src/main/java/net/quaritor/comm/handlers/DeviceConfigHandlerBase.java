/*
 * Applies a server device-configuration message. Each entry is logged, the connection and socket
 * settings restore their own keys from it, and a few extra values are copied into storage. A
 * subclass hook then finishes the configuration. Only after that is the message sent back, as a
 * plain message for notifications or as a response otherwise.
 */
package net.quaritor.comm.handlers;

import android.text.TextUtils;

import java.util.Map;

import net.quaritor.comm.CommDevConfigMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.McDeviceLocationMacro;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public abstract class DeviceConfigHandlerBase extends MessageHandlerBase<CommDevConfigMsg> {

	/**
	 * Public and non-final, unlike the other collaborators, which are private and final.
	 */
	public SocketConnectionSettings socketConnectionSettings;

	private final ConnectionSettings connectionSettings;
	private final SettingsStorage storage;

	protected DeviceConfigHandlerBase(@NotNull OutgoingConnection connection,
									  @NotNull ConnectionSettings connectionSettings,
									  @NotNull SettingsStorage storage,
									  @NotNull SocketConnectionSettings socketConnectionSettings,
									  @NotNull Logger logger) {
		super(connection, logger);
		this.socketConnectionSettings = socketConnectionSettings;
		this.connectionSettings = connectionSettings;
		this.storage = storage;
	}

	@Override
	public void handle(CommDevConfigMsg message) throws CommException {
		final KeyValueString settings = message.getConfig();
		// Settings are persisted before the hook runs, so anything the hook triggers can already
		// read the stored values.
		processConfigMessage(message);
		finaliseDeviceConfig(settings);
		if (message.isNotify()) {
			sendMessage(message);
		} else {
			sendResponse(message);
		}
	}

	protected void processConfigMessage(CommDevConfigMsg msg) {
		final KeyValueString settings = msg.getConfig();
		printDeviceConfiguration(settings);
		connectionSettings.restoreFromKeyString(settings);
		socketConnectionSettings.restoreFromKeyString(settings);

		String devLocation = settings.getString(McDeviceLocationMacro.FULL_DEV_LOCATION.getKey());
		// Only a missing key is skipped here, so an empty location or catalog URL is still stored;
		// the activation state below also skips empty strings.
		if (devLocation != null) {
			storage.setValue(McDeviceLocationMacro.FULL_DEV_LOCATION, StorageValue.fromString(devLocation));
		}
		String appCatalogUrl = settings.getString(AppCatalogStorage.FULL_APP_CATALOG_URL.getKey());
		if (appCatalogUrl != null) {
			storage.setValue(AppCatalogStorage.FULL_APP_CATALOG_URL, StorageValue.fromString(appCatalogUrl));
		}
		String activationState = settings.getString("WebRootActivationState");
		if (!TextUtils.isEmpty(activationState)) {
			storage.setValue(AgentManager.ACTIVATION_STATE_KEY, StorageValue.fromString(activationState));
		}
	}

	private void printDeviceConfiguration(KeyValueString config) {
		final Logger logger = getLogger();
		for (Map.Entry<String, Object> item : config.getHashtable().entrySet()) {
			// Logs every entry of the raw config at debug level, values included.
			logger.debug("conf: [" + item.getKey() + "," + item.getValue());
		}
	}

	protected abstract void finaliseDeviceConfig(KeyValueString settings);

}
