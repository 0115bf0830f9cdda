/*
 * Persists named blacklist profiles in the settings storage. Each profile uses two sections whose
 * names carry the profile name as a suffix: one holds an enabled flag plus one key per blocked
 * component, and the other holds allowed components. Component names are turned into keys by
 * nameToKey, while the stored value keeps the original name, so readProfile rebuilds the profile
 * from values, not keys.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

public class PollingBlacklistStorage {

    @VisibleForTesting
    static final String ENABLED = "enabled";

    @VisibleForTesting
    static final String SECTION_APP_KEY = "PBL";

    @VisibleForTesting
    static final String SECTION_NAME = "PollBlacklist";

    @VisibleForTesting
    static final String SECTION_NAME_ALLOWED_ACTIVITIES = "PollBlacklistActivities";

    static final String SECTION_NAME_PREF = "PollBlacklist_";

    @VisibleForTesting
    static final StorageKey ENABLED_KEY = StorageKey.forSectionAndKey(SECTION_NAME, ENABLED);

    private final SettingsStorage storage;

    @Inject
    public PollingBlacklistStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Prefixes PBL and replaces dots and slashes with underscores, e.g. a.b/.C becomes PBLa_b__C;
     * the prefix is how readProfile tells component keys from the enabled flag.
     */
    @VisibleForTesting
    static String nameToKey(final String name) {
        return SECTION_APP_KEY + name.replaceAll("\\.", "_").replaceAll("/", "_");
    }

    /**
     * A missing value counts as disabled.
     */
    public boolean isEnabled(final String profile) {
        return storage.getValue(ENABLED_KEY.withSuffix(profile)).getBoolean().or(false);
    }

    /**
     * Deletes by the same key that nameToKey built when adding, so the name must match the stored
     * form exactly.
     */
    public void removeBlockedApplication(final String profile, final String fqcn) {
        storage.deleteKey(StorageKey.forSectionAndKey(SECTION_NAME, nameToKey(fqcn)).withSuffix(profile));
    }

    /**
     * Finds blocked-list sections by prefix, derives each profile name, and pairs each one with
     * the allowed section of the same name.
     */
    @NotNull
    public List<BlackListProfile> getAllProfiles() {
        final List<SettingsStorageSection> blacklistSections = getAllSections();
        final List<BlackListProfile> result = new ArrayList<BlackListProfile>();
        for (final SettingsStorageSection section : blacklistSections) {
            String profileName = getProfileNameFromSectionName(section.getName());
            SettingsStorageSection allowedSection = storage.getSection(getAllowedSectionNameFromProfileName(profileName).toKeyString());
            result.add(readProfile(section, allowedSection));
        }
        return result;
    }

    /**
     * Deletes every section that getAllSections finds by prefix.
     */
    public void reset() {
        for (final SettingsStorageSection section : getAllSections()) {
            storage.deleteSection(section.getName());
        }
    }

    public void removeByProfileName(final String profileName) {
        storage.deleteSection(StorageKey.forSection(SECTION_NAME).withSuffix(profileName).toKeyString());
        storage.deleteSection(StorageKey.forSection(SECTION_NAME_ALLOWED_ACTIVITIES).withSuffix(profileName).toKeyString());
    }

    /**
     * Deletes both sections before writing, so the stored profile matches the given one exactly,
     * including entries dropped from it; the enabled flag is written last.
     */
    public void storeProfile(final BlackListProfile profile) {
        removeByProfileName(profile.name());
        for (String fqcn : profile.getBlockedComponents()) {
            addBlacklistedPackage(profile.name(), fqcn);
        }

        for (String activity : profile.getAllowedComponents()) {
            addAllowedActivity(profile.name(), activity);
        }

        setEnabled(profile.name(), profile.isEnabled());
    }

    public BlackListProfile readProfileByName(final String profileName) {
        StorageKey sectionName = StorageKey.forSection(SECTION_NAME).withSuffix(profileName);
        SettingsStorageSection section = storage.getSection(sectionName.toKeyString());

        StorageKey allowedSectionName = StorageKey.forSection(SECTION_NAME_ALLOWED_ACTIVITIES).withSuffix(profileName);
        SettingsStorageSection allowedSection = storage.getSection(allowedSectionName.toKeyString());

        return readProfile(section, allowedSection);
    }

    /**
     * A key equal to enabled sets the flag, and keys starting with PBL add a blocked component
     * from their string value; every key of the allowed section is read as an allowed component.
     */
    public static BlackListProfile readProfile(SettingsStorageSection section, SettingsStorageSection allowedSection) {
        final BlackListProfile profile = BlackListProfile.create(getProfileNameFromSectionName(section.getName()));

        for (final String key : section.keySet()) {
            if (key.equals(ENABLED)) {
                profile.setEnabled(section.get(key).getBoolean().or(false));
            }
            if (key.startsWith(SECTION_APP_KEY) && section.get(key).getString().isPresent()) {
                profile.addBlockedComponent(section.get(key).getString().get());
            }
        }

        for (final String key : allowedSection.keySet()) {
            profile.addAllowedComponents(allowedSection.get(key).getString().get());
        }
        return profile;
    }


    /**
     * Drops SECTION_NAME plus one separator character, 14 characters in all, and keeps what
     * follows as the profile name.
     */
    private static String getProfileNameFromSectionName(String name) {
        return name.substring(SECTION_NAME.length() + 1);
    }

    private static StorageKey getBlockedSectionNameFromProfileName(String profileName) {
        return StorageKey.forSection(SECTION_NAME).withSuffix(profileName);
    }

    private static StorageKey getAllowedSectionNameFromProfileName(String profileName) {
        return StorageKey.forSection(SECTION_NAME_ALLOWED_ACTIVITIES).withSuffix(profileName);
    }

    /**
     * Returns the sections whose names start with the key string of SECTION_NAME_PREF;
     * getAllProfiles and reset both rely on it.
     */
    private List<SettingsStorageSection> getAllSections() {

        String sectionName = StorageKey.forSection(SECTION_NAME_PREF).toKeyString();
        return storage.getSectionsWithPrefix(sectionName);
    }

    /**
     * Writes the flag under the same suffixed key that isEnabled reads.
     */
    @VisibleForTesting
    boolean setEnabled(final String profile, final boolean enabled) {
        return storage.setValue(ENABLED_KEY.withSuffix(profile), StorageValue.fromBoolean(enabled));
    }

    /**
     * Stores the name under its nameToKey key in the profile's blocked section, so adding the same
     * name twice keeps one entry.
     */
    @VisibleForTesting
    void addBlacklistedPackage(final String profileName, final String fqcn) {
        storage.setValue(getBlockedSectionNameFromProfileName(profileName).withKey(nameToKey(fqcn)), StorageValue.fromString(fqcn));
    }

    /**
     * Uses the same key scheme as blocked entries, but in the allowed-activities section.
     */
    public void addAllowedActivity(final String profileName, final String fqcn) {
        storage.setValue(StorageKey.forSectionAndKey(SECTION_NAME_ALLOWED_ACTIVITIES, nameToKey(fqcn)).withSuffix(profileName), StorageValue.fromString(fqcn));
    }

}
