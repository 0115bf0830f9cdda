package net.quaritor.mobicontrol.geofence;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads geofence policy from the "Geofencing" settings section. Rule entries are "A<n>", fence
 * entries "F<n>", and per-schedule rule lists "ScheduleAlerts<n>". Schedule index 0 is continuous
 * tracking.
 */
public class GeofencePolicyStorage {
	private final GeofenceAgentStorage geofenceAgentStorage;
	private final SettingsStorage settingsStorage;
	private final Logger logger;

	public static final String LAT_LON_FORMAT = "###.######";
	public static final String SCHEDULE_KEY_NAME = "S_Android";
	private static final String COMMA_DELIMITER = ",";
	private static final String PIPE_DELIMITER = "|";
	private static final String EXIT_EVENT_CODE = "7";
	private static final String DEFAULT_VALUE = "";

	private static final String SECTION_GEOFENCE = "Geofencing";

	private static final long TEN_THOUSAND = 10000; // 10k
	private static final long MILLIS = 1000;
	private static final String RULE_SEQUENCE_ID_PREFIX = "SEQ=";

	// Keys are always relative to the configured Section name!
	private static final StorageKey RULE_LIST_KEY = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentAlerts");
	private static final StorageKey CURRENT_RULES = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentRules");
	private static final StorageKey CURRENT_SCHEDULES = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentSchedules");
	private static final StorageKey RULE_INDEXED = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "A");
	private static final StorageKey FENCE_INDEXED = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "F");
	private static final StorageKey SCHEDULE_ALERTS_INDEXED = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "ScheduleAlerts");
	private static final StorageKey SCHEDULE_KEY_INDEXED = StorageKey.forSectionAndKey(SECTION_GEOFENCE, SCHEDULE_KEY_NAME);

	@Inject
	public GeofencePolicyStorage(@NotNull final SettingsStorage settingsStorage, @NotNull final Logger logger,
								 @NotNull final GeofenceAgentStorage geofenceAgentStorage) {
		this.geofenceAgentStorage = geofenceAgentStorage;
		this.settingsStorage = settingsStorage;
		this.logger = logger;
	}

	/**
	 * Convert the windows FILETIME format to a java millis format
	 *
	 * @param filetimeInNanosString
	 * 		windows filetime
	 * @return millis version of filetime
	 */
	private static long getJavaTimeInMillis(String filetimeInNanosString) {
		// Works on the string form of a FILETIME. For example, 116444736000000000 / 10000 =
		// 11644473600000, and subtracting the offset gives 0, which is 1970-01-01. Non-numeric
		// input throws NumberFormatException.
		double fileTime = Double.parseDouble(filetimeInNanosString);
		// Number of hundred-nanosecond intervals since January 1, 1601 at midnight
		// java millis is  milliseconds since January 1, 1970 at midnight
		//
		// Divide to convert to millis format, then subtract the windows offset of the 1970 base in millis
		return ((long) fileTime / TEN_THOUSAND) - 11644473600000L;
	}

	/**
	 * Return a List of GeofenceRules that apply to the schedule index
	 * The fence is based on the FENCE_ID value
	 *
	 * @param scheduleIdx
	 * 		zero (for normal continuous tracking) or the index of a scheduled event
	 * @return a List of GeofenceRule
	 */
	// Loop through all array of rule IDs - filter to the ones that match this index
	//
	public List<GeofenceRule> getGeofenceRulesForScheduleIdx(int scheduleIdx) {
		List<GeofenceRule> returnList = new ArrayList<GeofenceRule>();

		String[] splitRuleIds = getMatchingRuleIds(scheduleIdx);

		// A missing list splits into one empty element, so blank entries are skipped rather than
		// parsed.
		for (String ruleName : splitRuleIds) {
			final String value = ruleName.trim();
			if (!TextUtils.isEmpty(value)) {
				// substring(1) drops only the leading letter, so "A02" gives 2.
				int ruleIdx = Integer.parseInt(value.substring(1)); // rule names are of pattern "A##"
				int fenceIdx = getGeofenceForRule(ruleIdx);
				boolean eventOnFenceExit = isEventOnFenceExit(ruleIdx);
				Optional<String> scriptFile = getScriptFileNameForRule(ruleIdx);
				// Rules without a script file name are dropped entirely, so they never reach any
				// fence.
				if (scriptFile.isPresent()) {
					returnList.add(new GeofenceRule(ruleIdx, fenceIdx, eventOnFenceExit, scriptFile.get()));
				}
				
			}

		}
		return returnList;
	}

	@NotNull
	private String[] getMatchingRuleIds(int scheduleIdx) {
		// A missing value becomes "" so the split never sees null.
		final String ruleListString = settingsStorage.getValue(SCHEDULE_ALERTS_INDEXED.at(scheduleIdx)).getString().or(DEFAULT_VALUE);
		return ruleListString.split(COMMA_DELIMITER);
	}

	/**
	 * Return the periodic schedules that are configured
	 *
	 * @return a list of GeofencePeriodicSchedule
	 */
	// Loop through all current schedule indices, skipping the continuous one (zero)
	//
	public List<GeofencePeriodicSchedule> getGeofencePeriodicSchedules() {
		List<GeofencePeriodicSchedule> returnList = new ArrayList<GeofencePeriodicSchedule>();
		for (Integer currSchdIdx : getCurrentSchedulesIndices()) {
			// Index 0 is the continuous schedule, which startContinuousSchedule loads separately.
			if (currSchdIdx != 0) {
				String schdParams = settingsStorage.getValue(SCHEDULE_KEY_INDEXED.at(currSchdIdx))
					.getString()
					.orNull();
				if (StringUtils.isBlank(schdParams)) {
					logger.error("[GeofenceSettingStorage][getGeofencePeriodicSchedules]" + " schedule %d had no parameters! This schedule is being ignored", currSchdIdx);
				} else {
					// Expects at least three fields: start FILETIME, end FILETIME, and period in
					// seconds.
					String[] scheduleParamArray = schdParams.split(COMMA_DELIMITER);
					long startTimeMillis = getJavaTimeInMillis(scheduleParamArray[0]);
					long endTimeMillis = getJavaTimeInMillis(scheduleParamArray[1]);
					// The period is in seconds, so "30" becomes 30000 ms.
					long timePeriod = Long.parseLong(scheduleParamArray[2]) * MILLIS;
					returnList.add(new GeofencePeriodicSchedule(currSchdIdx, startTimeMillis, endTimeMillis, timePeriod,
						logger));
				}
			}
		}
		return returnList;
	}
	private List<Integer> getCurrentSchedulesIndices() {
		List<Integer> returnList = new ArrayList<Integer>();
		String schedulesList = settingsStorage.getValue(CURRENT_SCHEDULES)
			.getString()
			.orNull();
		if (schedulesList != null) {
			String[] schedulesIdxArray = schedulesList.split(COMMA_DELIMITER);
			for (String schdIdx : schedulesIdxArray) {
				// Entries are parsed as they are, with no trimming or skipping. Each entry must be
				// a plain integer.
				returnList.add(Integer.parseInt(schdIdx));
			}
		}
		return returnList;
	}
	/**
	 * Return the FENCE_IDs for the given rule
	 * This is read from the A### value (e.g. A00)
	 *
	 * @param ruleId
	 * 		the rule index to read
	 * @return -1 or the FENCE_ID index
	 */
	public int getGeofenceForRule(int ruleId) {
		// A rule value holds the event code in its first character, the fence index between the
		// first two pipes, and the script name after the last pipe. For example, "7|3|script"
		// gives fence 3, exit, and "script".
		int fenceIndex = -1;
		Optional<String> stringOptional = settingsStorage.getValue(RULE_INDEXED.at(ruleId))
			.getString();
		if (stringOptional.isPresent()) {
			String ruleSetting = stringOptional.get();
			int startIndex = ruleSetting.indexOf(PIPE_DELIMITER);
			// With fewer than two pipes, the result stays -1, and no fence will be found for it.
			if (startIndex != -1) {
				int endIndex = ruleSetting.indexOf(PIPE_DELIMITER, startIndex + 1);
				if (endIndex != -1) {
					fenceIndex = Integer.parseInt(ruleSetting.substring(startIndex + 1, endIndex));
				}
			}
		}
		return fenceIndex;
	}

	/**
	 * Get a fence instance for this fence ID
	 *
	 * @param fenceIdx
	 * 		fence number to load
	 * @return Fence instance, or null if not found
	 */
	@Nullable
	public Fence getFenceById(int fenceIdx) {
		Fence fence;
		Optional<String> stringOptional = settingsStorage.getValue(FENCE_INDEXED.at(fenceIdx))
			.getString();
		if (!stringOptional.isPresent()) {
			fence = null;
		} else {
			fence = new Fence(fenceIdx, geofenceAgentStorage, logger);
			String[] doubleStrings = stringOptional.get()
				.split(COMMA_DELIMITER);
			// Values are read as latitude,longitude pairs. A pair is skipped if either half fails
			// to parse.
			for (int c = 0; c < doubleStrings.length; c += 2) {
				Optional<Double> latitudeOptional = ParseUtils.parseDouble(doubleStrings[c]);
				Optional<Double> longitudeOptional = ParseUtils.parseDouble(doubleStrings[c + 1]);
				if (latitudeOptional.isPresent() && longitudeOptional.isPresent()) {
					fence.add(latitudeOptional.get(), longitudeOptional.get());
				}
			}
			// Calculate current derived data
			fence.initLocation(geofenceAgentStorage.getLastPosition());
		}
		return fence;
	}

	/**
	 * Reads the rule list to determine if any rules are configured
	 *
	 * @return number of rules (from 0)
	 */
	public int getNumberOfGeofenceRules() {
// Rules CurrentAlerts="A00,A01,..."
//
		final String rulesList = settingsStorage.getValue(RULE_LIST_KEY)
			.getString()
			.or(DEFAULT_VALUE);
		// "".split(",") returns one empty element, so the empty case must be checked first to
		// return 0 and not 1.
		return rulesList.length() == 0 ? 0 : rulesList.split(COMMA_DELIMITER).length;
	}

	/**
	 * Read the given rule definition to determine if this event applies "on exit" (else "on enter")
	 *
	 * @param ruleId
	 * 		the rule index to read
	 * @return boolean true if this is for Exit events, false otherwise
	 */
	public boolean isEventOnFenceExit(int ruleId) {
		boolean isOnExit = false;
		Optional<String> stringOptional = settingsStorage.getValue(RULE_INDEXED.at(ruleId))
			.getString();
		if (stringOptional.isPresent()) {
			String setValue = stringOptional.get();
			// Only the first character is compared. Any other code counts as an enter event.
			isOnExit = (setValue.substring(0, 1)
				.compareTo(EXIT_EVENT_CODE) == 0);
		}
		return isOnExit;
	}

	/**
	 * Read the given rule definition to determine the built in script filename.  If none configured then
	 * this method will return empty.  If a value is found then Optional.of(filename)
	 *
	 * @param ruleId
	 * 		the rule index to read
	 * @return Optional containing the FileName from the end of the ruleSetting, if present
	 */
	public Optional<String> getScriptFileNameForRule(int ruleId) {
		Optional<String> returnValue;
		Optional<String> stringOptional = settingsStorage.getValue(RULE_INDEXED.at(ruleId))
			.getString();
		if (!stringOptional.isPresent()) {
			returnValue = Optional.absent();
		} else {
			String scriptSetting = stringOptional.get();
			int lastIndex = scriptSetting.lastIndexOf(PIPE_DELIMITER);
			// A value that ends in a pipe gives Optional.of(""), not absent.
			if (lastIndex != -1 && lastIndex < scriptSetting.length()) {
				returnValue = Optional.of(scriptSetting.substring(lastIndex + 1));
			} else {
				returnValue = Optional.absent();
			}
		}
		return returnValue;
	}

	/**
	 * Return the GeofenceRule names mapped to the rule sequence IDs without the "SEQ=" prefix (e.g. A02 => 23)
	 *
	 * @return a KeyValueString of rule key to sequence id
	 */
	public KeyValueString getSnapshotSequenceIds() {
		String value = settingsStorage.getValue(CURRENT_RULES)
			.getString()
			.or(DEFAULT_VALUE);
		KeyValueString snapshotFormat;
		if (DEFAULT_VALUE.equals(value)) {
			snapshotFormat = new KeyValueString();
		} else {
			final SettingsStorageSection section = settingsStorage.getSection(SECTION_GEOFENCE);
			final String[] split = value.split(COMMA_DELIMITER);
			snapshotFormat = new KeyValueString();
			for (final String key : split) {
				// Each name listed in CurrentRules is read as a key of the section, e.g. "A02".
				StorageValue storageValue = section.get(key);
				String sequenceId = storageValue.getString()
					.or(DEFAULT_VALUE);
				// The first four characters are dropped whenever the value is longer than the
				// prefix. "SEQ=23" becomes "23", while a value of four or fewer characters,
				// including a missing one, is kept whole.
				snapshotFormat.addString(key, sequenceId.substring(sequenceId.length() <= RULE_SEQUENCE_ID_PREFIX.length() ? 0 : RULE_SEQUENCE_ID_PREFIX.length()));
			}
		}
		return snapshotFormat;
	}

	public boolean isGeofenceConfigured() {
		final int numberOfGeofenceRules = getNumberOfGeofenceRules();
		return numberOfGeofenceRules > 0;
	}

	/**
	 * Return all Fence instances from the list of rules provided
	 *
	 * @return List of Fence instances
	 */
	@NotNull
	public List<Fence> getAttachedFencesFromRules(@Nullable final List<GeofenceRule> rules) {
		List<Fence> fenceList;
		if (rules == null || rules.isEmpty()) {
			// This list is immutable, so callers must copy it before they add to it.
			fenceList = Collections.emptyList();
		} else {
			// Rules that share a fence are attached to a single Fence instance, loaded once. The
			// result order follows the HashMap, not the rule order.
			final Map<Integer, Fence> fencesMap = new HashMap<>();
			Fence fence;
			for (final GeofenceRule rule : rules) {
				fence = fencesMap.get(rule.getFenceId());
				if (fence == null) {
					fence = getFenceById(rule.getFenceId());
					if (fence == null) {
						// A rule whose fence index is -1 or has no stored fence is dropped.
						continue;
					} else {
						fencesMap.put(rule.getFenceId(), fence);
					}
				}
				fence.addRule(rule);
			}
			fenceList = new ArrayList<>(fencesMap.values());
		}
		return fenceList;
	}


	public GeofenceAgentStorage getAgentStorage() {
		return geofenceAgentStorage;
	}

	public void clean() {
		// Removes every geofence key, including rules, fences and schedules.
		settingsStorage.deleteSection(SECTION_GEOFENCE);
	}
}
