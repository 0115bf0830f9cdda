/*
 * Keeps the device's time-sync and time-zone settings in SettingsStorage: storeFromConfigMessage
 * copies each recognized key that a configuration message carries into storage, the getters read
 * them back with defaults for missing values, and clean removes them. Most values live in the
 * "Info" section; the sync timer lives in "Device" and the time-zone values use dotted "TZ."
 * names. The getters only see what an earlier store call wrote, so until a configuration message
 * is stored they return defaults or null.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Stores the time settings
 */
public class TimeSyncStorage {

	/**
	 * These static keys name the same places that storeFromConfigMessage writes. The forward
	 * references to the String constants below compile because those constants are initialized by
	 * literals and so are inlined.
	 */
	private static final StorageKey DEVICE_KEY_SYNC_TIMER_KEY = StorageKey.forSectionAndKey(TimeSyncStorage.DEVICE_SECTION,
			TimeSyncStorage.DEVICE_KEY_SYNC_TIMER);

	private static final StorageKey SYNC_SERVER_TYPE_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_SERVER_TYPE);
	private static final StorageKey TIME_SYNC_DS_TYPE_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE);
	private static final StorageKey TIME_SYNC_SNTPSERVER1_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_SNTPSERVER1);
	private static final StorageKey TIME_SYNC_SNTPSERVER2_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_SNTPSERVER2);
	private static final StorageKey TIME_SYNC_INTERVAL_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_INTERVAL);
	private static final StorageKey TIME_SYNC_ERROR_INTERVAL_KEY = StorageKey.forSectionAndKey("Info",
			TimeSyncStorage.TIME_SYNC_KEY_ERROR_INTERVAL);

	private static final String DEVICE_SECTION = "Device";
	private static final String DEVICE_KEY_SYNC_TIMER = "SyncTimer";
	private static final String DEVICE_KEY_DST = "Dst";
	public static final String INFO_KEY_TIMESYNC_ID = "TimeSyncID";
	private static final String TIME_SYNC_KEY_SERVER_TYPE = "TimeSyncServerType";
	private static final String TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE = "DepServerTimeSyncType";
	private static final String TIME_SYNC_KEY_AUTO_TIMESYNC = "AutoTimeSync";
	private static final String TIME_SYNC_KEY_SNTPSERVER1 = "DefaultSNTPServer";
	private static final String TIME_SYNC_KEY_SNTPSERVER2 = "SecondarySNTPServer";
	private static final String TIME_SYNC_KEY_INTERVAL = "TimeSyncInterval";
	private static final String TIME_SYNC_KEY_ERROR_INTERVAL = "TimeSyncErrorInterval";
	/**
	 * Default interval in minutes, used for both the normal and the error interval when none is
	 * stored; the getters multiply it by 60.
	 */
	private static final long DEFAULT_SYNC_INTERVAL = 60;

	private static final String TZ_SECTION_NAME = "TZ";
	private static final String DEVICE_KEY_TZ_BIAS = "TZ.Bias";
	private static final String DEVICE_KEY_TZ_STDNAME = "TZ.StdName";
	private static final String DEVICE_KEY_TZ_DSTNAME = "TZ.DstName";
	private static final String DEVICE_KEY_TZ_STDBIAS = "TZ.StdBias";
	private static final String DEVICE_KEY_TZ_STDDATE = "TZ.StdDate";
	private static final String DEVICE_KEY_TZ_DSTBIAS = "TZ.DstBias";
	private static final String DEVICE_KEY_TZ_DSTDATE = "TZ.DstDate";

	private final SettingsStorage storage;

	@Inject
	public TimeSyncStorage(SettingsStorage storage) {
		this.storage = storage;
	}

	/**
	 * Creates local settings from the configuration message
	 * 
	 * @param settings
	 *        the settings of the configuration message
	 */
	public void storeFromConfigMessage(KeyValueString settings) {
		// Each call copies one key only if the message contains it. Absent keys leave any
		// previously stored value untouched, so a partial message updates only what it carries.
		setOrSkipThisSetting(StorageKey.forSectionAndKey(DEVICE_SECTION, DEVICE_KEY_SYNC_TIMER), DEVICE_KEY_SYNC_TIMER, settings);

		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SERVER_TYPE),
				TIME_SYNC_KEY_SERVER_TYPE, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE),
				TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SNTPSERVER1),
				TIME_SYNC_KEY_SNTPSERVER1, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SNTPSERVER2),
				TIME_SYNC_KEY_SNTPSERVER2, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_AUTO_TIMESYNC),
				TIME_SYNC_KEY_AUTO_TIMESYNC, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_INTERVAL), TIME_SYNC_KEY_INTERVAL,
				settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_ERROR_INTERVAL),
				TIME_SYNC_KEY_ERROR_INTERVAL, settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", INFO_KEY_TIMESYNC_ID), INFO_KEY_TIMESYNC_ID,
				settings);
		setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", DEVICE_KEY_DST), DEVICE_KEY_DST, settings);
		// TZ tag settings for DS timesync
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_BIAS), DEVICE_KEY_TZ_BIAS, settings);
		// The TZ names are passed whole to StorageKey.fromString, and the same dotted string is
		// the key looked up in the message.
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDBIAS), DEVICE_KEY_TZ_STDBIAS, settings);
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDDATE), DEVICE_KEY_TZ_STDDATE, settings);
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTBIAS), DEVICE_KEY_TZ_DSTBIAS, settings);
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTDATE), DEVICE_KEY_TZ_DSTDATE, settings);
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDNAME), DEVICE_KEY_TZ_STDNAME, settings);
		setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTNAME), DEVICE_KEY_TZ_DSTNAME, settings);
	}

	/**
	 * Reads keyInSettings from the message and writes it under storageKey. Only a null value is
	 * skipped; an empty string is not null and is stored as is.
	 */
	private void setOrSkipThisSetting(StorageKey storageKey, String keyInSettings, KeyValueString settings) {
		final String value = settings.getString(keyInSettings);
		if (value == null) {
			return;
		}
		final StorageValue storageValue = StorageValue.fromString(value);
		storage.setValue(storageKey, storageValue);
	}

	/**
	 * Returns the time sync server type
	 */
	public ServerType getServerType() {
		// A missing value falls back to the integer of ServerType.UNKNOWN, so fromInt always
		// receives a number; what it returns for an unmatched number depends on ServerType.
		final int val = storage.getValue(SYNC_SERVER_TYPE_KEY).getInteger().or(ServerType.UNKNOWN.toInt());
		return ServerType.fromInt(val);
	}

	/**
	 * Returns the next sync time
	 * 
	 * @return the next sync time as a Unix time
	 */
	public long getTimeToSync() {
		// The stored timer is read as a Windows time value and converted; when nothing is stored,
		// 0 is converted instead.
		return DateTimeUtils.convertWindowsTimeToUnixTime(storage.getValue(DEVICE_KEY_SYNC_TIMER_KEY).getLong().or(0L));
	}

	/**
	 * Returns whether a time zone sync is needed
	 * 
	 * @return <code>TRUE</code> if time zone update is needed
	 */
	public boolean needToUpdateTimeZone() {
		TimeSyncType type = TimeSyncType.fromInt(storage.getValue(TIME_SYNC_DS_TYPE_KEY).getInteger().or(TimeSyncType.UNKNOWN.toInt()));
		// Returns true only when the stored type maps to SYNC_TIME_ZONE_DS or SYNC_TIME_ZONE_SNTP;
		// a missing value is read as the number of TimeSyncType.UNKNOWN.
		return type == TimeSyncType.SYNC_TIME_ZONE_DS || type == TimeSyncType.SYNC_TIME_ZONE_SNTP;
	}

	/**
	 * Primary SNTP server to use
	 * 
	 * @return the address of the server
	 */
	public String getPrimarySntpServer() {
		// Null when no primary server is stored.
		return storage.getValue(TIME_SYNC_SNTPSERVER1_KEY).getString().orNull();
	}

	/**
	 * Secondary SNTP server to use
	 * 
	 * @return the address of the server
	 */
	public String getSecondarySntpServer() {
		return storage.getValue(TIME_SYNC_SNTPSERVER2_KEY).getString().orNull();
	}

	/**
	 * Returns the interval of time sync
	 * 
	 * @return the timeout in milliseconds
	 */
	public long getSyncTimePeriod() {
		// The stored interval is in minutes, so with no stored value 60 minutes becomes 3600
		// seconds before conversion to the returned period.
		final long minutes = storage.getValue(TIME_SYNC_INTERVAL_KEY).getLong().or(DEFAULT_SYNC_INTERVAL);
		return DateTimeUtils.convertSecondsToMilliseconds(minutes * 60);
	}

	/**
	 * Returns the interval of time sync in case of error
	 * 
	 * @return the timeout in milliseconds
	 */
	public long getSyncTimeOnErrorPeriod() {
		// Same conversion as getSyncTimePeriod, but read from the error-interval key; it shares
		// the 60-minute default.
		final long minutes = storage.getValue(TIME_SYNC_ERROR_INTERVAL_KEY).getLong().or(DEFAULT_SYNC_INTERVAL);
		return DateTimeUtils.convertSecondsToMilliseconds(minutes * 60);
	}

	/**
	 * Time zone display name
	 */
	public String getTimeZoneDisplayName() {
		// Reads the TZ.StdName value written by storeFromConfigMessage; null when none was stored.
		return storage.getValue(StorageKey.fromString(TimeSyncStorage.DEVICE_KEY_TZ_STDNAME)).getString().orNull();
	}

	/**
	 * Time zone Id.
	 */
	public String getTimeZoneId() {
		// Reads the TZ.DstName value; null when none was stored.
		return storage.getValue(StorageKey.fromString(TimeSyncStorage.DEVICE_KEY_TZ_DSTNAME)).getString().orNull();
	}

	/**
	 * Deletes the TZ section and the time sync keys
	 */
	public void clean() {
		// The dotted TZ keys are removed by deleting the whole TZ section rather than one by one.
		// The remaining keys are deleted individually through the static keys above.
		storage.deleteSection(TZ_SECTION_NAME);

		storage.deleteKey(DEVICE_KEY_SYNC_TIMER_KEY);
		storage.deleteKey(SYNC_SERVER_TYPE_KEY);
		storage.deleteKey(TIME_SYNC_DS_TYPE_KEY);
		storage.deleteKey(TIME_SYNC_ERROR_INTERVAL_KEY);
		storage.deleteKey(TIME_SYNC_INTERVAL_KEY);
		storage.deleteKey(TIME_SYNC_SNTPSERVER2_KEY);
		storage.deleteKey(TIME_SYNC_SNTPSERVER1_KEY);
	}

}
