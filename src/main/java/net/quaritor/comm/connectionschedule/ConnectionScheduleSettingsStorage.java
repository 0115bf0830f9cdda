package net.quaritor.comm.connectionschedule;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for reading connection schedule from the storage.
 */
public class ConnectionScheduleSettingsStorage {

	/**
	 * Values of the stored ConnMode setting. Any other stored value makes all three mode checks
	 * return false.
	 */
	public static final int CM_PERSISTENT = 0;
	public static final int CM_SCHEDULE = 1;
	public static final int CM_MANUAL = 2;

	@VisibleForTesting
	static final StorageKey FULL_SCHEDULE_KEY = StorageKey.forSectionAndKey("Schedules", "Schd");
	private static final StorageKey FULL_COMM_CONN_MODE = StorageKey.forSectionAndKey("Comm", "ConnMode");

	private final SettingsStorage settingsStorage;
	private final ConnectionScheduleItemParser connectionScheduleItemParser;

	@Inject
	public ConnectionScheduleSettingsStorage(@NotNull final SettingsStorage settingsStorage,
			@NotNull final ConnectionScheduleItemParser connectionScheduleItemParser) {
		this.settingsStorage = settingsStorage;
		this.connectionScheduleItemParser = connectionScheduleItemParser;
	}

	/**
	 * Method for reading connection schedule from the setting storage.
	 * 
	 * @return list of connection schedule.
	 */
	public List<ConnectionScheduleItem> readConnectionScheduleItems() throws IntervalException {
		List<ConnectionScheduleItem> connectionScheduleItems = new ArrayList<ConnectionScheduleItem>();

		// Schedule items are stored starting from index 1.
		int index = 1;

		// Reading stops at the first missing index, so a gap hides every later item. The list is
		// empty when index 1 is absent. A parse failure at any index aborts the whole read with
		// IntervalException.
		for (ConnectionScheduleItem item = parseScheduleItemForIndex(index); item != null; item = parseScheduleItemForIndex(++index)) {
			connectionScheduleItems.add(item);
		}

		return connectionScheduleItems;
	}

	public boolean isManualModeEnabled() {
		return getConnectionMode() == CM_MANUAL;
	}

	/**
	 * Reading current communication mode from the storage (persistent /manual/schedule). If key not found then returns
	 * CM_PERSISTENT.
	 * 
	 * @return communication mode
	 */
	public int getConnectionMode() {
		// A missing key reads as persistent mode.
		return settingsStorage.getValue(FULL_COMM_CONN_MODE).getInteger().or(CM_PERSISTENT);
	}

	/**
	 * Used by the schedule manager to fall back after a schedule error.
	 */
	void setConnectionToPersistentMode() {
		settingsStorage.setValue(FULL_COMM_CONN_MODE, StorageValue.fromInt(CM_PERSISTENT));
	}

	/**
	 * Method for reading connection schedule item from the setting storage for specific index.
	 * 
	 * @param index index for connection item
	 * @return connection schedule item for index, or null if there is none
	 * @throws IntervalException if the settings value can't be parsed.
	 */
	@Nullable
	private ConnectionScheduleItem parseScheduleItemForIndex(int index) throws IntervalException {
		// Each item has its own key, derived from the Schd key by index.
		StorageKey scheduleKey = FULL_SCHEDULE_KEY.at(index);
		Optional<String> value = settingsStorage.getValue(scheduleKey).getString();

		if (value.isPresent()) {
			return connectionScheduleItemParser.parse(value.get());
		}

		return null;
	}

	boolean isPersistentModeEnabled() {
		return getConnectionMode() == CM_PERSISTENT;
	}

	public boolean isScheduleModeEnabled() {
		return getConnectionMode() == CM_SCHEDULE;
	}
}
