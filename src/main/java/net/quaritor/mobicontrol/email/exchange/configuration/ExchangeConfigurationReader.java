/*
 * Reads Exchange ActiveSync accounts stored under the "XEAS" settings section, with several
 * accounts per container at numbered indexes. readAll walks every owned container and loads each
 * indexed entry through get. It keeps only entries whose type is EXCHANGE, keyed by upper-cased
 * ID. get starts from the fields the base reader fills, then layers the Exchange-only keys onto
 * the same ExchangeAccount.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class ExchangeConfigurationReader extends BaseExchangeConfigurationReader {

	/**
	 * Each key names one field, and every read call pairs it with a container and an index to pick
	 * the account entry.
	 */
	static final StorageKey ACCEPT_ALL_CERTIFICATES = StorageKey.forSectionAndKey("XEAS", "acceptAllCertificates");
	static final StorageKey IS_DEFAULT = StorageKey.forSectionAndKey("XEAS", "isDefault");
	static final StorageKey USE_SSL = StorageKey.forSectionAndKey("XEAS", "useSSL");
	static final StorageKey USE_TLS = StorageKey.forSectionAndKey("XEAS", "useTLS");
	static final StorageKey VIBRATE_ALWAYS = StorageKey.forSectionAndKey("XEAS", "vibrateAlways");
	static final StorageKey VIBRATE_WHEN_SILENT = StorageKey.forSectionAndKey("XEAS", "vibrateWhenSilent");
	static final StorageKey SYNC_INTERVAL = StorageKey.forSectionAndKey("XEAS", "syncInterval");
	static final StorageKey PROTOCOL_VERSION = StorageKey.forSectionAndKey("XEAS", "protocolVersion");
	static final StorageKey SENDER_NAME = StorageKey.forSectionAndKey("XEAS", "senderName");
	static final StorageKey SERVER_PATH_PREFIX = StorageKey.forSectionAndKey("XEAS", "serverPathPrefix");
	static final StorageKey SIGNATURE = StorageKey.forSectionAndKey("XEAS", "signature");
	static final StorageKey PASSWORD = StorageKey.forSectionAndKey("XEAS", "password");
	static final StorageKey CONTAINER_ID = StorageKey.forSectionAndKey("XEAS", "containerId");
	static final StorageKey ALLOW_FORWARDING = StorageKey.forSectionAndKey("XEAS", "allowForwarding");


	private final ContainerManager containerManager;

	@Inject
	public ExchangeConfigurationReader(@NotNull final ContainerManager containerManager, @NotNull final SettingsStorage storage) {
		super(storage);
		this.containerManager = containerManager;
	}

	@Override
	protected BaseExchangeAccount createSettingsInstance() {
		// Gives the base reader an ExchangeAccount, which is the type the cast in get expects
		// back.
		return new ExchangeAccount();
	}

	@Override
	public Map<String, EmailConfiguration> readAll() {
		Map<String, EmailConfiguration> accMap = new HashMap<String, EmailConfiguration>();
		for (Container container : containerManager.getOwnedContainers()) {
			// Indexes run from 0 to count-1 for each container, so a count of 0 reads nothing from
			// that container.
			int count = getCount(container);
			for (int settingsIndex = 0; settingsIndex < count; settingsIndex++) {
				EmailConfiguration eas = get(container, settingsIndex);
				// Entries of any other type are skipped.
				if (eas.getType() == EmailType.EXCHANGE) {
					// IDs are upper-cased, so IDs that differ only in case collide, and the entry
					// read later replaces the earlier one; a null ID would throw here.
					accMap.put(((BaseExchangeAccount) eas).getId().toUpperCase(), eas);
				}
			}
		}
		return accMap;
	}

	@Override
	@NotNull
	public ExchangeAccount get(@NotNull final Container container, final int index) {
		// The cast requires the base reader to return the object made by createSettingsInstance.
		ExchangeAccount settings = (ExchangeAccount) super.get(container, index);
		settings.setAcceptAllCertificates(readBool(ACCEPT_ALL_CERTIFICATES, container, index));
		settings.setDefault(readBool(IS_DEFAULT, container, index));
		settings.setUseSsl(readBool(USE_SSL, container, index));
		settings.setUseTls(readBool(USE_TLS, container, index));
		settings.setVibrateAlways(readBool(VIBRATE_ALWAYS, container, index));
		settings.setVibrateWhenSilent(readBool(VIBRATE_WHEN_SILENT, container, index));
		settings.setSyncInterval(readInt(SYNC_INTERVAL, container, index));
		settings.setProtocolVersion(readString(PROTOCOL_VERSION, container, index));
		settings.setSenderName(readString(SENDER_NAME, container, index));
		settings.setServerPathPrefix(readString(SERVER_PATH_PREFIX, container, index));
		settings.setSignature(readString(SIGNATURE, container, index));
		settings.setPassword(readString(PASSWORD, container, index));
        // Read with index -1, so the container ID is a single value per container rather than one
        // per entry, and all entries of a container share it.
        settings.setContainerId(readString(CONTAINER_ID,container,-1));
		settings.setAllowForwarding(readBool(ALLOW_FORWARDING, container, index));
		return settings;
	}

	@Override
	public void cleanAll() {
			// Clears only the "XEAS" section.
			cleanSections("XEAS");
	}
}
