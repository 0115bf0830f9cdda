/*
 * Rebuilds Exchange account settings from the XEAS section of the settings storage. Each value
 * lives under a key suffixed with the container id and indexed by account slot, and a missing
 * value reads as "", 0 or false. get fills an instance supplied by the subclass, converts the
 * schedules and times, applies the simple-sync and display-name fallbacks, and then attaches a
 * stored and a freshly calculated policy hash. updateUserParameters finds every slot whose id
 * matches a given account and writes that account's user, password and email address back into the
 * slot.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.text.TextUtils;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.ConfigurationReader;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.exchange.ExchangeStorageException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/**
 * Base configuration reader for Exchange ActiveSync (EAS) settings.
 */
public abstract class BaseExchangeConfigurationReader implements ConfigurationReader {

    /**
     * This is the only index value that get rejects outright.
     */
    protected static final int COMPLETELY_INVALID_INDEX = -10;
    public static final String SECTION_EAS = "XEAS";
    public static final StorageKey KEY_ACCOUNT_COUNT = StorageKey.forSectionAndKey(SECTION_EAS, "accountCount");
    public static final StorageKey ID = StorageKey.forSectionAndKey(SECTION_EAS, "id");
    public static final StorageKey DOMAIN = StorageKey.forSectionAndKey(SECTION_EAS, "domain");
    public static final StorageKey SERVER = StorageKey.forSectionAndKey(SECTION_EAS, "server");
    public static final StorageKey USER = StorageKey.forSectionAndKey(SECTION_EAS, "user");
    public static final StorageKey EMAIL_ADDRESS = StorageKey.forSectionAndKey(SECTION_EAS, "emailAddress");
    public static final StorageKey DISPLAY_NAME = StorageKey.forSectionAndKey(SECTION_EAS, "displayName");
    public static final StorageKey EMAIL_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_EAS, "emailSyncPeriod");
    public static final StorageKey PASSWORD = StorageKey.forSectionAndKey(SECTION_EAS, "password");
    public static final StorageKey TYPE = StorageKey.forSectionAndKey(SECTION_EAS, "type");
    public static final StorageKey PEAK_DAYS = StorageKey.forSectionAndKey(SECTION_EAS, "peakDays");
    public static final StorageKey PEAK_SCHEDULE = StorageKey.forSectionAndKey(SECTION_EAS, "peakSyncSchedule");
    public static final StorageKey PEAK_START_TIME = StorageKey.forSectionAndKey(SECTION_EAS, "peakStartTime");
    public static final StorageKey PEAK_END_TIME = StorageKey.forSectionAndKey(SECTION_EAS, "peakEndTime");
    public static final StorageKey OFF_PEAK_SCHEDULE = StorageKey.forSectionAndKey(SECTION_EAS, "offpeakSyncSchedule");
    public static final StorageKey SYNC_IN_ROAMING = StorageKey.forSectionAndKey(SECTION_EAS, "syncInRoaming");
    public static final StorageKey ENABLE_SIMPLE_SYNC = StorageKey.forSectionAndKey(SECTION_EAS, "enableSimpleSync");
    public static final StorageKey ENABLE_CALENDAR_SYNC = StorageKey.forSectionAndKey(SECTION_EAS, "calendarSyncEnabled");
    public static final StorageKey CALENDAR_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_EAS, "calendarSyncPeriod");
    public static final StorageKey ENABLE_HTML = StorageKey.forSectionAndKey(SECTION_EAS, "allowHtml");
    public static final StorageKey EMAIL_SIZE = StorageKey.forSectionAndKey(SECTION_EAS, "emailSize");
    public static final StorageKey CERTIFICATE_ISSUER = StorageKey.forSectionAndKey(SECTION_EAS, "UserCertIssuer");
    public static final StorageKey CERTIFICATE_SN = StorageKey.forSectionAndKey(SECTION_EAS, "UserCertSn");
    /**
     * Keys starting with this prefix are left out of the per-account hash, so a stored hash cannot
     * feed into its own calculation.
     */
    public static final String POLICY_HASH_SUBKEY = "policy_hash";
    private static final short HOURS_PER_DAY_24 = 24;
    private static final int NEGATIVE_2 = -2;
    private static final int NUMBER_BITS_IN_2_BYTES = 16;
    private final SettingsStorage storage;

    public BaseExchangeConfigurationReader(@NotNull SettingsStorage storage) {
        this.storage = storage;
    }

    @NotNull
    public BaseExchangeAccount get(@NotNull Container container, int index) {
        // Only -10 throws. Any other index, including negatives, is read and yields defaults
        // wherever no value is stored.
        if (index == COMPLETELY_INVALID_INDEX) {
            throw new IllegalArgumentException("Index for reading is not set properly");
        }
        BaseExchangeAccount settings = createSettingsInstance();
        settings.setId(readString(ID, container, index));
        settings.setType(EmailType.fromString(readString(TYPE, container, index)));
        settings.setDomain(readString(DOMAIN, container, index));

        settings.setServer(readString(SERVER, container, index));
        settings.setUser(readString(USER, container, index));
        settings.setPassword(readString(PASSWORD, container, index));
        settings.setEmailAddress(readString(EMAIL_ADDRESS, container, index));
        settings.setEmailSyncPeriod(readInt(EMAIL_SYNC_PERIOD, container, index));
        settings.setSyncInRoaming(readBool(SYNC_IN_ROAMING, container, index));
        // Schedules are stored in the WinMo encoding and converted on read; see
        // convertSyncSchedule.
        settings.setOffPeakSyncSchedule(convertSyncSchedule(readInt(OFF_PEAK_SCHEDULE, container, index)));
        settings.setPeakSyncSchedule(convertSyncSchedule(readInt(PEAK_SCHEDULE, container, index)));

        // The stored times are packed hour/minute ints that are decoded to minutes since midnight
        // here. The simple-sync branch below may overwrite them.
        settings.parsePeakStartTime(readInt(PEAK_START_TIME, container, index));
        settings.parsePeakEndTime(readInt(PEAK_END_TIME, container, index));
        settings.parsePeakDays(readString(PEAK_DAYS, container, index));

        settings.setCalendarSyncEnabled(readBool(ENABLE_CALENDAR_SYNC, container, index));
        settings.setCalendarSyncPeriod(readInt(CALENDAR_SYNC_PERIOD, container, index));
        settings.setHtmlEnabled(readBool(ENABLE_HTML, container, index));
        settings.setEmailSize(readInt(EMAIL_SIZE, container, index));

        // Certificate values are always read from the device container, even for an account that
        // lives in another container.
        settings.setCertificateIssuer(readString(CERTIFICATE_ISSUER, Container.forDevice(), index));
        String sn = readString(CERTIFICATE_SN, Container.forDevice(), index);
        if (sn == null) {
            settings.setCertificateSn(null);
        } else {
            settings.setCertificateSn(sn);
        }

        settings.setSimpleSync(readBool(ENABLE_SIMPLE_SYNC, container, index));
        // With simple sync on, the stored peak window is replaced after it was read: no peak days,
        // start = parse(1) = 1 minute and end = parse(24<<16) = 1440 minutes.
        if (settings.isSimpleSync()) {
            settings.parsePeakDays("");
            settings.parsePeakStartTime(1);
            settings.parsePeakEndTime(HOURS_PER_DAY_24 << NUMBER_BITS_IN_2_BYTES);
        }

        String displayName = readString(DISPLAY_NAME, container, index);
        // An empty or missing display name falls back to the user name, which may itself be "".
        if (TextUtils.isEmpty(displayName)) {
            displayName = settings.getUser();
        }
        settings.setDisplayName(displayName);
        // Must run after the id is set, because the stored hash is looked up by account id.
        calculateAndStoreHash(SECTION_EAS, container, index, settings);
        return settings;
    }

    protected abstract BaseExchangeAccount createSettingsInstance();

    public void calculateAndStoreHash(String prefix, Container container, int index, BaseExchangeAccount settings) {
        // The stored hash sits under a key named by the account id in the given section, read at
        // index -1.
        settings.setStoredPolicyHash(readString(StorageKey.forSectionAndKey(prefix, settings.getId()), container, -1));
        settings.setCalculatedPolicyHash(calculatePolicyHash(prefix, index));
    }

    public int getCount(@NotNull Container container) {
        // The account count is kept per container. It reads as 0 when unset, so callers then loop
        // over no slots.
        return storage.getValue(KEY_ACCOUNT_COUNT.withSuffix(container.getId())).getInteger().or(0);
    }

    public void updateUserParameters(BaseExchangeAccount settings) throws ExchangeStorageException {
        final int count = getCount(settings.getContainer());
        for (int settingsIndex = 0; settingsIndex < count; settingsIndex++) {
            // Each get call also recomputes that slot's policy hash.
            BaseExchangeAccount settingsFromStorage = get(settings.getContainer(), settingsIndex);
            String storedAccountId = settingsFromStorage.getId();
            String passedAccountId = settings.getId();
            // readString never yields null for a missing id, only "". Every slot with a matching
            // id is updated, not just the first.
            if (storedAccountId.equals(passedAccountId)) {
                updateUserParameters(settingsIndex, settings);
            }
        }
    }

    /**
     * Converts encoded sync schedule from WinMo to values understood by Android.
     *
     * @param schedule - schedule as stored in settings
     * @return Android-compatible schedule
     */
    protected static int convertSyncSchedule(int schedule) {
        // -1 maps to -2 and 0 maps to -1. Any other value, for example 15, passes through
        // unchanged.
        switch (schedule) {
            case -1:
                return NEGATIVE_2;
            case 0:
                return -1;
            default:
                return schedule;
        }
    }

    /**
     * Read String property from settings storage. If value was
     * not set, return empty string.
     *
     * @param key - API key for value
     * @param container - container name
     * @return requested value or empty string in case it is not set.
     */
    protected String readString(StorageKey key, Container container, int index) {
        // The container id is appended to the key before the slot index. A missing value comes
        // back as the empty string.
        return storage.getValue(key.withSuffix(container.getId()).at(index)).getString().or("");
    }

    /**
     * Read Integer property from settings storage. If value was not set
     * return zero.
     *
     * @param key - API key for value
     * @param container - container name
     * @return requested value or zero in case value is not set.
     */
    protected int readInt(StorageKey key, Container container, int index) {
        return storage.getValue(key.withSuffix(container.getId()).at(index)).getInteger().or(0);
    }

    /**
     * Read Boolean property from settings storage. If value was not set
     * return <code>false</code>.
     *
     * @param key - API key for value
     * @param container - container name
     * @return requested value or <code>false</code>
     */
    protected boolean readBool(StorageKey key, Container container, int index) {
        return storage.getValue(key.withSuffix(container.getId()).at(index)).getBoolean().or(false);
    }

    /**
     * Deletes each named section in full, including all of its container and index variants.
     */
    protected void cleanSections(@NotNull String... roots) {
        for (String root : roots) {
            storage.deleteSection(root);
        }
    }

    private String calculatePolicyHash(String root, int index) {
        SettingsStorageSection section = storage.getSection(root);
        SettingsStorageSection sectionCopy = new SettingsStorageSection(root);
        final String indexSuffix = String.valueOf(index);
        for (String curKey : section.keySet()) {
            // With index -1 every key is copied. Otherwise a key is copied only if it ends in the
            // index digits and does not start with policy_hash. For example, with index 2 a key
            // ending in "2" is kept and a policy_hash key is skipped.
            if (index != -1 && (!curKey.endsWith(indexSuffix) || curKey.startsWith(POLICY_HASH_SUBKEY))) {
                continue;
            }
            sectionCopy.put(curKey, section.get(curKey));
        }
        // The result is the SHA-1 reported by the filtered copy, so changing any kept key or value
        // changes the hash.
        return sectionCopy.getSha1();
    }

    private void updateUserParameters(int settingsIndex, BaseExchangeAccount settings) {
        // Writes to the account's own container at the matched slot, and only touches the user,
        // password and email address.
        storage.setValue(USER.withSuffix(settings.getContainer().getId()).at(settingsIndex),
        		StorageValue.fromString(settings.getUser()));
        storage.setValue(PASSWORD.withSuffix(settings.getContainer().getId()).at(settingsIndex),
        		StorageValue.fromString(settings.getPassword()));
        storage.setValue(EMAIL_ADDRESS.withSuffix(settings.getContainer().getId()).at(settingsIndex),
        		StorageValue.fromString(settings.getEmailAddress()));
    }
}
