/*
 * Builds AlertRule objects from the "Alert" settings section. Each key starting with R holds a
 * key-value string with SEQ, AS (a schedule index) and DEF. DEF is itself a key-value string with
 * numbered IDn, OPRn and VALn entries. Each IDn names an I-prefixed key whose EX entry is the
 * custom data URI. A rule whose schedule cannot be found is skipped, while an event whose data
 * cannot be read is dropped and its rule is kept. getRules sets the storage field that the private
 * helpers read.
 */
package net.quaritor.mobicontrol.alert;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.customdata.CustomDataManager;
import net.quaritor.mobicontrol.datacollection.ScheduleStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.Nullable;

public class AlertStorage {
    //Storage section name, into which alert configuration is stored in device storage
    public static final String SECTION_ALERTS = "Alert";
    //prefix for keys of alert rules
    public static final String RULE_PREFIX = "R";
    /**
     * Joined with an event id to form the key of its custom data definition, so id "5" is looked
     * up under "I5".
     */
    public static final String EVENT_PREFIX = "I";
    private final SettingsStorage settingsStorage;
    private final ScheduleStorage scheduleStorage;
    private final CustomDataManager customDataManager;
    private final Logger logger;
    /**
     * Set by getRules and read by the helpers, so the helpers only work once getRules has loaded
     * it.
     */
    private SettingsStorageSection storage;

    @Inject
    public AlertStorage(final SettingsStorage settingsStorage,
                        final ScheduleStorage scheduleStorage,
                        final CustomDataManager customDataManager,
                        final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.scheduleStorage = scheduleStorage;
        this.customDataManager = customDataManager;
        this.logger = logger;
    }

    public List<AlertRule> getRules() {
        // Re-read on every call, so each load reflects the current settings.
        storage = settingsStorage.getSection(SECTION_ALERTS);
        List<AlertRule> list = new ArrayList<>();
        Set<String> keySet = storage.keySet();
        for (String key : keySet) {
            if (key.startsWith(RULE_PREFIX)) {
                KeyValueString keyValueString = getRuleKeyString(key);

                String sequenceId = keyValueString.getString("SEQ");
                String scheduleIndex = keyValueString.getString("AS");
                // The schedule is found by the AS index and the number after the prefix; for
                // example, key "R3" with AS "7" gives get(7, 3, 0, "Alert"). A missing or
                // non-numeric AS throws NumberFormatException and aborts the whole load.
                Schedule schedule = scheduleStorage.get(Integer.parseInt(scheduleIndex),
                        Integer.parseInt(key.substring(RULE_PREFIX.length())), 0, SECTION_ALERTS);
                if (schedule == null) {
                    logger.error("[AlertStorage][getRules] Schedule is null key[%s], sequenceId[%s], scheduleIndex[%s]",
                            key, sequenceId, scheduleIndex);
                    continue;
                }
                AlertRule alertRule = new AlertRule(key, sequenceId, schedule);
                String definition = keyValueString.getString("DEF");
                KeyValueString alertDefinitions = new KeyValueString();
                // A rule with no DEF is still kept, but with no events, because the loop below
                // finds no ID1.
                if (definition == null) {
                    logger.error("[AlertStorage][getRules] Server send empty definitions, key[%s]", key);
                } else {
                    alertDefinitions.deserialize(definition);
                }
                // Events are numbered from 1, and scanning stops at the first index with no ID
                // key, so with ID1, ID2 and ID4 only the first two are read.
                int index = 1;
                while (alertDefinitions.getKey("ID" + index) != null) {
                    AlertEvent alertEvent = processAlertRule(alertDefinitions, index);
                    if (alertEvent != null) {
                        alertRule.add(alertEvent);
                    }
                    index++;
                }
                list.add(alertRule);
            }
        }
        return list;
    }

    public String getSnapshotValue() {
        KeyValueString keyValueString = new KeyValueString();
        // Re-reads storage and pairs each rule id with its sequence id; rules skipped for a
        // missing schedule are left out.
        List<AlertRule> rules = getRules();
        for (AlertRule rule : rules) {
            keyValueString.addString(rule.getRuleId(), rule.getSequenceId());
        }

        return keyValueString.asPipedString();
    }

    private KeyValueString getRuleKeyString(String key) {
        StorageValue storageValue = storage.get(key);
        // An absent value becomes an empty string, giving an empty key-value set.
        String keyValue = storageValue.getString().or("");
        return new KeyValueString(keyValue);
    }

    @Nullable
    private AlertEvent processAlertRule(KeyValueString alertDefinitions, int index) {
        Assert.notNull(alertDefinitions, "alertDefinitions should not be null");
        Assert.isTrue(index >= 0, "index must be non-negative!");
        logger.debug("[%s][processAlertRule] alertDefinitions {%s} @idx %d",
                getClass().getSimpleName(), alertDefinitions, index);

        // Each failed check falls through to the error log and a null return: an empty id, no URL,
        // an empty data value or a missing VALn.
        String name = getId(alertDefinitions, index);
        if (!TextUtils.isEmpty(name)) {
            String url = getCustomDataUrl(name);
            if (!TextUtils.isEmpty(url)) {
                CustomData customData = customDataManager.readFromUri(name, url);
                logger.debug("[%s][processAlertRule] Custom data: %s", getClass().getSimpleName(), customData);
                // An event is built only if the data has a non-empty value when the rules are
                // loaded.
                if (!TextUtils.isEmpty(customData.getValue())) {
                    // A missing OPRn yields 0, which is the greater-than operator.
                    int operator = getOperator(alertDefinitions, index);
                    String compareValue = getCompareValue(alertDefinitions, index);
                    if (compareValue != null) {
                        return new AlertEvent(customData, operator, compareValue, name);
                    }
                }
            }
        }

        logger.error("Error reading custom data{@idx:%d} URL for id: %s", index, name);
        return null;
    }

    private String getCustomDataUrl(String id) {
        StorageValue storageValue = storage.get(EVENT_PREFIX + id);
        String customDataRule = storageValue.getString().or("");
        KeyValueString keyValueString = new KeyValueString(customDataRule);
        // The URI is the EX entry of the event's I-key; if it is missing or empty, the caller
        // drops the event.
        return keyValueString.getString("EX");

    }

    private String getCompareValue(KeyValueString alertDefinitions, int index) {
        return alertDefinitions.getString("VAL" + index);
    }

    private int getOperator(KeyValueString alertDefinitions, int index) {
        int operator = 0;
        String intVal = alertDefinitions.getString("OPR" + index);
        if (intVal == null) {
            logger.error("[AlertStorage][getOperator] value should not be null alertDefinitions[%s]", alertDefinitions.serialize());
        } else {
            operator = Integer.parseInt(intVal);
        }
        return operator;
    }

    private String getId(KeyValueString alertDefinitions, int index) {
        return alertDefinitions.getString("ID" + index);
    }

}
