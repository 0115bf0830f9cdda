/*
 * Reads collection rules from two settings sections, DataCollection and TEM, and parses every key
 * of the form R<number> into a CollectedItems group through CollectedItemsParser. get returns the
 * groups of both sections, DataCollection first. The other two getters flatten one section into a
 * single set of distinct items. The settings are re-read and re-parsed on each call, and nothing
 * is cached.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;

/**
 * DAO to access parameters of collected items from {@link SettingsStorage}.
 */
public class CollectedItemsStorage {
    public static final String SECTION_DATA_COLLECTION = "DataCollection";
    public static final String SECTION_TEM_COLLECTION = "TEM";

    private final SettingsStorage settingsStorage;
    private final CollectedItemsParser parser;

    @Inject
    CollectedItemsStorage(@NotNull final SettingsStorage settingsStorage, @NotNull final CollectedItemsParser parser) {
        this.settingsStorage = settingsStorage;
        this.parser = parser;
    }


    @NotNull
    public List<CollectedItems> get() {
        // readDataCollectedItems returns a new ArrayList, so appending the TEM groups to it does
        // not touch any shared list.
        final List<CollectedItems> collectedItemsList = readDataCollectedItems(SECTION_DATA_COLLECTION);
        final List<CollectedItems> scheduledTemItemsList = readDataCollectedItems(SECTION_TEM_COLLECTION);
        collectedItemsList.addAll(scheduledTemItemsList);
        return collectedItemsList;
    }

    @NotNull
    public Set<CollectedItem> getCollectedItemsForDataCollection() {
        return flatten(readDataCollectedItems(SECTION_DATA_COLLECTION));
    }

    @NotNull
    public Set<CollectedItem> getAllTemCollectedItems() {
        return flatten(readDataCollectedItems(SECTION_TEM_COLLECTION));
    }

    /**
     * Method will search and read all settings to get CollectedItem List, TEM or Data collection items will be returned
     * @see net.quaritor.mobicontrol.datacollection.CollectedItemsStorage
     * @param section name of the section
     * @return returns list of collected items for specified section
     */
    @NotNull
    private List<CollectedItems> readDataCollectedItems(String section) {
        final SettingsStorageSection settingsSection = settingsStorage.getSection(section);

        final List<CollectedItems> collectedItemsList = new ArrayList<>();
        for (final String key : settingsSection.keySet()) {
            // An absent string value becomes an empty string, and it is still passed to the parser
            // if the key matches.
            final String value = settingsSection.get(key).getString().or("");

            // Rule keys start with 'R' followed by the rule id
            if (key.charAt(0) == 'R') {
                parseCollectedItems(section, collectedItemsList, key, value);
            }
        }
        return collectedItemsList;
    }

    private void parseCollectedItems(String section, List<CollectedItems> collectedItemsList, String key, String value) {
        // "R12" yields rule id 12, and a key such as "Rx" fails to parse and is skipped without
        // error. A CollectedItemsParseException from the parser is not caught, so one malformed
        // rule aborts the whole read.
        final Optional<Integer> ruleId = ParseUtils.parseInteger(key.substring(1));
        if (ruleId.isPresent()) {
            final CollectedItems collectedItems = parser.parse(value, ruleId.get(), section);
            collectedItemsList.add(collectedItems);
        }
    }

    /**
     * The result is a HashSet, so items that compare equal across different rules appear only
     * once.
     */
    private static Set<CollectedItem> flatten(final List<CollectedItems> collectedItemsList) {
        final Set<CollectedItem> collectedItems = new HashSet<>();
        for (final CollectedItems items : collectedItemsList) {
            collectedItems.addAll(items.getItems());
        }
        return collectedItems;
    }
}
