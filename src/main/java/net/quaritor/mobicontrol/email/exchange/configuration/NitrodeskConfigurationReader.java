/*
 * Loads Nitrodesk Exchange accounts from the "XEAS" settings section. It adds the size limits,
 * license key and suppressed feature to whatever the base reader fills. Accounts are addressed by
 * container and index. readAll walks every owned container and keeps only accounts of Nitrodesk
 * type. updateNitrodeskIndex and the no-argument get look only at the device container and pick
 * the first Nitrodesk entry.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

/**
 * Reads exchange settings for specific Nitrodesk storage.
 */
public class NitrodeskConfigurationReader extends BaseExchangeConfigurationReader {
	/**
	 * All keys live in the "XEAS" section and are read per container and account index through
	 * readInt or readString.
	 */
	public static final StorageKey HTML_EMAIL_SIZE = StorageKey.forSectionAndKey("XEAS", "emailHtmlSize");
	public static final StorageKey FILE_ATTACHMENT_SIZE = StorageKey.forSectionAndKey("XEAS", "fileAttachmentSize");
	public static final StorageKey LICENSE_KEY = StorageKey.forSectionAndKey("XEAS", "licenseKey");
	public static final StorageKey SUPPRESS_FEATURE = StorageKey.forSectionAndKey("XEAS", "suppressFeature");
	/**
	 * Read straight from storage in updateNitrodeskIndex rather than per container; a missing
	 * value counts as zero accounts.
	 */
	private static final StorageKey ACCOUNT_COUNT = StorageKey.forSectionAndKey("XEAS", "AccountCount");
	private final ContainerManager containerManager;
	private final SettingsStorage storage;

	@Inject
	public NitrodeskConfigurationReader(@NotNull final ContainerManager containerManager,
			@NotNull final SettingsStorage storage) {
		super(storage);
		this.containerManager = containerManager;
		this.storage = storage;
	}

	@Override
	@NotNull
	public NitrodeskAccount get(@NotNull final Container container, final int index) {
		// The cast holds only if super.get builds its result with createSettingsInstance below.
		// Base fields are filled first, then the Nitrodesk-specific ones are layered on.
		final NitrodeskAccount settings = (NitrodeskAccount) super.get(container, index);
		settings.setCalendarSyncPeriod(readInt(CALENDAR_SYNC_PERIOD, container, index));
		settings.setEmailSize(readInt(EMAIL_SIZE, container, index));
		settings.setHtmlEmailSize(readInt(HTML_EMAIL_SIZE, container, index));
		settings.setFileAttachmentSize(readInt(FILE_ATTACHMENT_SIZE, container, index));
		settings.setLicenseKey(readString(LICENSE_KEY, container, index));
		settings.setSuppressedFeature(readString(SUPPRESS_FEATURE, container, index));
		return settings;
	}

	@Override
	protected BaseExchangeAccount createSettingsInstance() {
		return new NitrodeskAccount();
	}

	@Override
	public Map<String, EmailConfiguration> readAll() {
		// Keys are account ids upper-cased with the English locale, so ids differing only in case
		// collapse into one entry. For example, "abc" and "ABC" both map to "ABC", and the later
		// account read replaces the earlier one.
		final Map<String, EmailConfiguration> accMap = new HashMap<String, EmailConfiguration>();
		for (final Container container : containerManager.getOwnedContainers()) {
			final int count = getCount(container);
			for (int settingsIndex = 0; settingsIndex < count; settingsIndex++) {
				final EmailConfiguration eas = get(container, settingsIndex);
				if (eas.getType() == EmailType.NITRODESK) {
					accMap.put(((BaseExchangeAccount) eas).getId().toUpperCase(Locale.ENGLISH), eas);
				}
			}
		}
		return accMap;
	}

	/**
	 * Searches through the device storage for the Nitrodesk account settings.
	 * @return index of the Nitrodesk account settings, or -1 if none are present.
	 */
	public int updateNitrodeskIndex() {
		// With no stored count the loop never runs and -1 is returned. Otherwise the scan stops at
		// the first index whose stored type equals the Nitrodesk intern code.
		final int count = storage.getValue(ACCOUNT_COUNT).getInteger().or(0);
		int index = -1;
		for (int i = 0; i < count; i++) {
			final String type = readString(TYPE, Container.forDevice(), i);
			if (EmailType.NITRODESK.getInternCode().equals(type)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Reads from the device container at the index chosen by updateNitrodeskIndex.
	 */
	public NitrodeskAccount get() {
		return get(Container.forDevice(), updateNitrodeskIndex());
	}

	@Override
	public void cleanAll() {
		// Clears the whole "XEAS" section, covering every index and key the getters above read.
		cleanSections("XEAS");
	}
}
