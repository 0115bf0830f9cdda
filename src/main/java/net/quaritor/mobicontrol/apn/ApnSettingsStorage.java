/*
 * Maps ApnSettings to indexed keys in the "APN" section of SettingsStorage, with a non-indexed
 * count key that gives how many entries exist. A second section holds a single serialized
 * KeyValueString that maps device APN ids to the GUIDs applied to them. Each mapping change reads
 * the whole string, edits it, and writes it back.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class to manage APN storage
 */
public class ApnSettingsStorage {

    /**
     * The two sections are kept apart so that clearSection deletes APN entries without touching
     * the agent mappings.
     */
    static final String SECTION_APN = "APN";
    static final String AGENT_SECTION_APN = "APN-AgentMappings";
    /**
     * One key holds every mapping as a single serialized string; its keys are decimal device ids
     * and its values are GUIDs.
     */
    static final StorageKey AGENT_APN_MAPPINGS = StorageKey.forSectionAndKey(AGENT_SECTION_APN, "Mappings");
    static final StorageKey IS_DEFAULT = StorageKey.forSectionAndKey(SECTION_APN, "IsDefault");
    static final StorageKey PASSWORD = StorageKey.forSectionAndKey(SECTION_APN, "Password");
    static final StorageKey USER_NAME = StorageKey.forSectionAndKey(SECTION_APN, "UserName");
    static final StorageKey AUTH_TYPE = StorageKey.forSectionAndKey(SECTION_APN, "AuthType");
    static final StorageKey ACCESS_POINT_TYPE = StorageKey.forSectionAndKey(SECTION_APN, "AccessPointType");
    static final StorageKey MMS_PORT_NUMBER = StorageKey.forSectionAndKey(SECTION_APN, "MmsPortNumber");
    static final StorageKey MMS_PROXY_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "MmsProxyAddress");
    static final StorageKey MMS_SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "MmsServerAddress");
    static final StorageKey PROXY_PORT_NUMBER = StorageKey.forSectionAndKey(SECTION_APN, "ProxyPortNumber");
    static final StorageKey PROXY_SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "ProxyServerAddress");
    static final StorageKey SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "ServerAddress");
    static final StorageKey NETWORK_CODE = StorageKey.forSectionAndKey(SECTION_APN, "NetworkCode");
    static final StorageKey COUNTRY_CODE = StorageKey.forSectionAndKey(SECTION_APN, "CountryCode");
    static final StorageKey DISPLAY_NAME = StorageKey.forSectionAndKey(SECTION_APN, "DisplayName");
    static final StorageKey ACCESS_POINT_NAME = StorageKey.forSectionAndKey(SECTION_APN, "AccessPointName");
    /**
     * Only the count is read without at(idx); every other APN key is indexed per entry.
     */
    static final StorageKey KEY_APN_COUNT = StorageKey.forSectionAndKey(SECTION_APN, "count");
    static final StorageKey KEY_MDM_APN_ID = StorageKey.forSectionAndKey(SECTION_APN, "MdmId");
    /**
     * Despite the key name "id", this indexed value is read into the GUID, while MdmId holds the
     * device id.
     */
    static final StorageKey KEY_GUID_APN_ID = StorageKey.forSectionAndKey(SECTION_APN, "id");

    public static final String DEFAULT_VALUE = "";
    private final SettingsStorage storage;

    @Inject
    public ApnSettingsStorage(final SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");

        this.storage = storage;
    }

    /**
     * No bounds check is made against size(); an index with nothing stored yields defaults: empty
     * strings, 0, false, a null MMS port and an mdmId of -1.
     */
    public ApnSettings get(final int idx) {
        final ApnSettings apn = new ApnSettings();

        apn.setApnName(storage.getValue(ACCESS_POINT_NAME.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setDisplayName(storage.getValue(DISPLAY_NAME.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setMcc(storage.getValue(COUNTRY_CODE.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setMnc(storage.getValue(NETWORK_CODE.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setServer(storage.getValue(SERVER_ADDRESS.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setProxy(storage.getValue(PROXY_SERVER_ADDRESS.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setPort(storage.getValue(PROXY_PORT_NUMBER.at(idx)).getInteger().or(0));
        apn.setMmscServer(storage.getValue(MMS_SERVER_ADDRESS.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setMmsProxy(storage.getValue(MMS_PROXY_ADDRESS.at(idx)).getString().or(DEFAULT_VALUE));
        // Read through getIntegerOrNull so that a missing MMS port stays null instead of becoming
        // 0.
        apn.setMmsPort(getIntegerOrNull(idx, MMS_PORT_NUMBER));
        apn.setApnType(storage.getValue(ACCESS_POINT_TYPE.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setAuthType(storage.getValue(AUTH_TYPE.at(idx)).getInteger().or(0));
        apn.setUser(storage.getValue(USER_NAME.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setPassword(storage.getValue(PASSWORD.at(idx)).getString().or(DEFAULT_VALUE));
        apn.setDefault(storage.getValue(IS_DEFAULT.at(idx)).getBoolean().or(false));
        apn.setIndex(idx);
        apn.setGuid(storage.getValue(KEY_GUID_APN_ID.at(idx)).getString().or(DEFAULT_VALUE));
        // -1 marks an entry that has no device APN yet.
        apn.setMdmId(storage.getValue(KEY_MDM_APN_ID.at(idx)).getLong().or(-1L));
        return apn;
    }

    public int size() {
        return storage.getValue(KEY_APN_COUNT).getInteger().or(0);
    }

    /**
     * Returns -1 when nothing is stored; the wipe path deletes only ids above 0.
     */
    public int getId(final int idx) {
        return storage.getValue(KEY_MDM_APN_ID.at(idx)).getInteger().or(-1);
    }

    /**
     * Overwrites any id already stored at this index.
     */
    public void setId(final int idx, final int id) {
        storage.setValue(KEY_MDM_APN_ID.at(idx), StorageValue.fromInt(id));
    }

    public void clearSection() {
        storage.deleteSection(SECTION_APN);
    }

    public List<KeyValueString.Pair> getMappings() {
        return getMappingsKeyString().toList();
    }

    /**
     * Read-modify-write of the whole mapping string; for example, mdmId 42 is stored under the key
     * "42".
     */
    public void addMapping(long mdmId, String guid) {
        final KeyValueString ids = getMappingsKeyString();
        ids.addString(String.valueOf(mdmId), guid);
        setMappingKeyString(ids);
    }

    /**
     * Reads the count once and loads indexes 0 to count-1; a count of 0 gives an empty list. The
     * list is a new ArrayList, so callers can remove items through its iterator.
     */
    public List<ApnSettings> getAllApns() {
        final int count = size();
        final List<ApnSettings> result = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            result.add(get(i));
        }
        return result;
    }

    private void setMappingKeyString(final KeyValueString ids) {
        final StorageValue val = StorageValue.fromString(ids.serialize());
        storage.setValue(AGENT_APN_MAPPINGS, val);
    }

    @Nullable
    private Integer getIntegerOrNull(final int idx, final StorageKey storageKey) {
        final StorageValue value = storage.getValue(storageKey.at(idx));
        return value.getInteger().orNull();
    }

    private KeyValueString getMappingsKeyString() {
        // When nothing is stored, DEFAULT_VALUE is passed to KeyValueString.
        return new KeyValueString(storage.getValue(AGENT_APN_MAPPINGS).getString().or(DEFAULT_VALUE));
    }

    /**
     * Uses the same read-modify-write as addMapping, keyed by the decimal form of mdmId.
     */
    public void removeMapping(Long mdmId) {
        final KeyValueString ids = getMappingsKeyString();
        ids.remove(String.valueOf(mdmId));
        setMappingKeyString(ids);
    }

}
