/*
 * Reads the antivirus settings from one storage section into an AntivirusConfig. Six boolean flags
 * default to false when missing, and the quarantine location may be null. Two whitelists are
 * stored as a count key plus indexed entries, and they are rebuilt entry by entry. clean drops the
 * entire section at once.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public class AntivirusConfigStorage {
    /**
     * Every key below lives in this section, which is what lets clean remove them all with a
     * single deleteSection.
     */
    static final String ANTIVIRUS_SECTION = "Antivirus";

    // Applications whitelist keys
    static final String WHITELIST_APPLICATION_PACKAGE = "AppPkg";
    static final String WHITELIST_APPLICATION_DISPLAY_NAME = "AppName";

    // Files whitelist keys
    static final String WHITELIST_FILE = "FilePath";
    static final String WHITELIST_FILE_HASH = "FileChk";

    // common keys
    static final StorageKey FILES_MONITORING_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "FileMon");
    static final StorageKey APPLICATIONS_MONITORING_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "AppMon");
    static final StorageKey QUARANTINE_INFECTED_APPLICATION_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarInfApps");
    static final StorageKey QUARANTINE_INFECTED_FILE_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarInfFiles");
    static final StorageKey DELETE_INFECTED_APPLICATION_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "DelInfApps");
    static final StorageKey DELETE_INFECTED_FILE_FLAG = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "DelInfFiles");
    static final StorageKey QUARANTINE_LOCATION = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarLoc");

    /**
     * Number of indexed whitelist entries to read; entries at indices at or beyond this count are
     * ignored.
     */
    static final StorageKey WHITELIST_APPLICATIONS_COUNT = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "AppCount");
    static final StorageKey WHITELIST_FILES_COUNT = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "FileCount");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    /**
     * Constructor used by Guice.
     */
    @Inject
    public AntivirusConfigStorage(SettingsStorage settingsStorage, Logger logger) {
        // Fails at construction rather than on first use if a dependency is missing.
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Check if antivirus is enabled.
     *
     * @return true if any subsystem of antivirus is enabled otherwise false.
     */
    public boolean isAntivirusEnabled() {
        // Missing or non-boolean flags count as false, so an empty section means disabled.
        return settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false)
                || settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
    }

    /**
     * return  current antivirus configuration.
     *
     * @return current antivirus configuration
     */
    public AntivirusConfig get() {
        logger.debug("[AntivirusConfigStorage][get] - begin");

        final boolean filesMonitoringEnabled = settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false);
        final boolean applicationsMonitoringEnabled = settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
        final boolean quarantineInfectedApplication = settingsStorage.getValue(QUARANTINE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        final boolean quarantineInfectedFile = settingsStorage.getValue(QUARANTINE_INFECTED_FILE_FLAG).getBoolean().or(false);
        final boolean deleteInfectedApplication = settingsStorage.getValue(DELETE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        final boolean deleteInfectedFile = settingsStorage.getValue(DELETE_INFECTED_FILE_FLAG).getBoolean().or(false);

        // Left null when not set; AntivirusConfig receives the null as is.
        String quarantineLocation = settingsStorage.getValue(QUARANTINE_LOCATION).getString().orNull();

        logger.debug("[AntivirusConfigStorage][get] - quarantineLocation: %s", quarantineLocation);

        List<MalwareApplication> applicationsWhitelist = readApplicationsWhitelist();
        List<MalwareFile> filesWhitelist = readFilesWhitelist();

        final AntivirusConfig antivirusConfig = new AntivirusConfig(applicationsMonitoringEnabled, filesMonitoringEnabled,
                quarantineInfectedApplication, quarantineInfectedFile, deleteInfectedApplication, deleteInfectedFile,
                applicationsWhitelist, filesWhitelist, quarantineLocation);
        logger.debug("[AntivirusConfigStorage][get] - end - antivirusConfig: %s", antivirusConfig);
        return antivirusConfig;
    }

    /**
     * Walks indices 0 to count-1 and keeps only entries with a package name. For example, a count
     * of 3 with no package at index 1 yields a list of 2. The display name may be null. A missing
     * count reads as 0 and gives an empty list.
     */
    private List<MalwareApplication> readApplicationsWhitelist() {
        int count  = settingsStorage.getValue(WHITELIST_APPLICATIONS_COUNT)
                .getInteger(). or(0);
        List<MalwareApplication> whitelist =  new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String displayName = settingsStorage.getValue(StorageKey.forSectionKeyIndex(
                    ANTIVIRUS_SECTION, WHITELIST_APPLICATION_DISPLAY_NAME, i))
                    .getString().orNull();

            Optional<String> packageNameOptional = settingsStorage.getValue(StorageKey.forSectionKeyIndex(
                    ANTIVIRUS_SECTION, WHITELIST_APPLICATION_PACKAGE, i)).getString();

            if (packageNameOptional.isPresent()) {
                whitelist.add(new MalwareApplication(displayName, packageNameOptional.get()));
            }
        }

        return whitelist;
    }

    /**
     * Same indexed walk as the application list, keyed on file path. Entries without a path are
     * skipped. A missing hash becomes an empty string rather than dropping the entry.
     */
    private List<MalwareFile> readFilesWhitelist() {
        int count  = settingsStorage.getValue(WHITELIST_FILES_COUNT)
                .getInteger(). or(0);
        List<MalwareFile> whitelist =  new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String hash = settingsStorage.getValue(
                    StorageKey.forSectionKeyIndex(ANTIVIRUS_SECTION, WHITELIST_FILE_HASH, i))
                    .getString().or("");

            Optional<String> fileNameOptional = settingsStorage.getValue(StorageKey.forSectionKeyIndex(
                    ANTIVIRUS_SECTION, WHITELIST_FILE, i)).getString();

            if (fileNameOptional.isPresent()) {
                whitelist.add(new MalwareFile(fileNameOptional.get(), hash));
            }
        }

        return whitelist;
    }


    /**
     * Also deletes the whitelist counts and entries, so a later get returns all-false flags and
     * empty lists.
     */
    public void clean() {
        settingsStorage.deleteSection(ANTIVIRUS_SECTION);
    }
}
