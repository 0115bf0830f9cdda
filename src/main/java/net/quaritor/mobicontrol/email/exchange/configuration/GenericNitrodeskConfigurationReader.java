/*
 * Reads the single Touchdown-style Exchange account a container may hold from the "EAS" settings
 * section, where it is stored without an index. get builds a NitrodeskAccount and copies every key
 * into it. It then calls calculateAndStoreHash with the section, container and index. readAll does
 * this for each owned container and keys each result by its calculated policy hash.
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
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class GenericNitrodeskConfigurationReader extends BaseExchangeConfigurationReader {

	/**
	 * The section name is shared by every key below and by cleanAll.
	 */
	public static final String SECTION_TOUCHDOWN = "EAS";

	public static final StorageKey DOMAIN = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "Domain");
	public static final StorageKey SERVER = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "Server");
	public static final StorageKey USER = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "User");
	public static final StorageKey EMAIL_ADDRESS = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "Email");
	public static final StorageKey DISPLAY_NAME = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "DisplayName");
	public static final StorageKey EMAIL_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "EmailAgeFilter");
	public static final StorageKey PASSWORD = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "Passwd");
	public static final StorageKey CALENDAR_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "CalendarAgeFilter");
	public static final StorageKey EMAIL_SIZE = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "BodyTruncation");
	public static final StorageKey HTML_EMAIL_SIZE = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "HTMLTruncation");
	public static final StorageKey FILE_ATTACHMENT_SIZE = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "MailFileAttachments");
	public static final StorageKey LICENSE_KEY = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "LicenseKey");
	public static final StorageKey SUPPRESS_FEATURE = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "SetSuppressions");
	public static final StorageKey SYNC_IN_ROAMING = StorageKey.forSectionAndKey(SECTION_TOUCHDOWN, "SyncWhenRoaming");


	private final ContainerManager containerManager;

	@Inject
	public GenericNitrodeskConfigurationReader(@NotNull final ContainerManager containerManager,
											   @NotNull final SettingsStorage storage) {
		super(storage);
		this.containerManager = containerManager;
	}

	@Override
	@NotNull
	public NitrodeskAccount get(@NotNull final Container container, final int index) {
		// Only the unindexed form, -1, is accepted; any other index fails this assertion before
		// anything is read.
		Assert.state(index == -1, "Should be index == StorageKey.NO_INDEX");
		// createSettingsInstance builds a NitrodeskAccount with type NITRODESK, so this cast
		// holds.
		NitrodeskAccount settings = (NitrodeskAccount) createSettingsInstance();
		// The ID uses the base reader's ID key rather than one of the keys declared here.
		settings.setId(readString(ID, container, index));
		settings.setDomain(readString(DOMAIN, container, index));
		settings.setServer(readString(SERVER, container, index));
		settings.setUser(readString(USER, container, index));
		settings.setPassword(readString(PASSWORD, container, index));
		settings.setEmailAddress(readString(EMAIL_ADDRESS, container, index));
		settings.setDisplayName(readString(DISPLAY_NAME, container, index));
		// Periods and sizes are read as ints, with no range check in this method.
		settings.setEmailSyncPeriod(readInt(EMAIL_SYNC_PERIOD, container, index));
		settings.setCalendarSyncPeriod(readInt(CALENDAR_SYNC_PERIOD, container, index));
		settings.setEmailSize(readInt(EMAIL_SIZE, container, index));
		settings.setHtmlEmailSize(readInt(HTML_EMAIL_SIZE, container, index));
		settings.setFileAttachmentSize(readInt(FILE_ATTACHMENT_SIZE, container, index));
		settings.setLicenseKey(readString(LICENSE_KEY, container, index));
		settings.setSuppressedFeature(readString(SUPPRESS_FEATURE, container, index));
		settings.setSyncInRoaming(readBool(SYNC_IN_ROAMING, container, index));
		// Runs last, after every field has been set on settings; readAll reads
		// getCalculatedPolicyHash straight after get returns.
		calculateAndStoreHash(SECTION_TOUCHDOWN, container, index, settings);
		return settings;
	}

	@Override
	protected BaseExchangeAccount createSettingsInstance() {
		NitrodeskAccount acc = new NitrodeskAccount();
		acc.setType(EmailType.NITRODESK);
		return acc;
	}

	@Override
	public Map<String, EmailConfiguration> readAll() {
		Map<String, EmailConfiguration> accMap = new HashMap<String, EmailConfiguration>();
		for (Container container : containerManager.getOwnedContainers()) {
			// Each owned container yields one entry, with no type filtering, even when its keys
			// are absent.
			EmailConfiguration eas = get(container, -1);
			// Containers whose accounts produce the same hash share one map key, so the container
			// iterated later overwrites the earlier one.
			accMap.put(((BaseExchangeAccount) eas).getCalculatedPolicyHash(), eas);
		}
		return accMap;

	}

	@Override
	public void cleanAll() {
		// Clears "XEAS" as well as "EAS", so this also removes the data that
		// ExchangeConfigurationReader reads.
		cleanSections(SECTION_TOUCHDOWN, "XEAS");
	}

}
