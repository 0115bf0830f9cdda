/*
 * Maps indexed Wi-Fi network entries in a key/value settings store to WifiSettings objects, and
 * keeps a saved SSID list in a separate section. Each network's values sit under per-index keys in
 * the Wifi section, and Count says how many entries there are. get(index) reads them into a
 * WifiSettings builder and decodes the EAP type from a bit mask. clear wipes the Wifi section and
 * the saved SSID list, while storeSSIDList and readSSIDList write and read that list as a
 * serialized string array.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes Wi-Fi settings from/to settings storage.
 */
public class WifiSettingsStorage {

    /**
     * Bits of the stored EAP type value. resolveEapMethod tests them from the highest down, so a
     * value with several bits set takes the first match in the order FAST, PEAP, LEAP, TTLS, TLS.
     */
    private static final int TLS_MASK = 0x01;
    private static final int TTLS_MASK = 0x02;
    private static final int LEAP_MASK = 0x04;
    private static final int PEAP_MASK = 0x08;
    private static final int FAST_MASK = 0x10;

    @VisibleForTesting
    static final StorageKey SECTION_WIFI = StorageKey.forSection("Wifi");

    @VisibleForTesting
    static final StorageKey SECTION_WIFI_CONFIG = StorageKey.forSection("WifiConfig");

    /**
     * Network count read by size(); the per-network keys below are combined with an index through
     * at().
     */
    @VisibleForTesting
    static final StorageKey KEY_WIFI_COUNT = SECTION_WIFI.withKey("Count");

    @VisibleForTesting
    static final StorageKey KEY_WIFI_SSID = SECTION_WIFI.withKey("SSID");

    @VisibleForTesting
    static final StorageKey KEY_WIFI_MODE = SECTION_WIFI.withKey("M");

    @VisibleForTesting
    static final StorageKey KEY_PASSWORD = SECTION_WIFI.withKey("PW");

    @VisibleForTesting
    static final StorageKey KEY_REMOVE_ALL = SECTION_WIFI.withKey("Remove");

    @VisibleForTesting
    static final StorageKey KEY_EAP_MODE = SECTION_WIFI.withKey("PT");

    @VisibleForTesting
    static final StorageKey KEY_ANON_IDENTITY = SECTION_WIFI.withKey("AnonIdentity");
    
    @VisibleForTesting
    static final StorageKey KEY_USER_CERT_ISSUER = SECTION_WIFI.withKey("UserCertIssuer");

    @VisibleForTesting
    static final StorageKey KEY_USER_CERT_SN = SECTION_WIFI.withKey("UserCertSn");

    @VisibleForTesting
    static final StorageKey KEY_CA_CERT_ISSUER = SECTION_WIFI.withKey("CaCertIssuer");
    
    @VisibleForTesting
    static final StorageKey KEY_CA_CERT_SN = SECTION_WIFI.withKey("CaCertSn");

    @VisibleForTesting
    static final StorageKey KEY_PHASE2_AUTH = SECTION_WIFI.withKey("IDM");

    @VisibleForTesting
    static final StorageKey KEY_USER = SECTION_WIFI.withKey("UN");

    /**
     * Lives in the WifiConfig section, so deleting the Wifi section in clear() does not cover it,
     * and it has to be deleted on its own.
     */
    @VisibleForTesting
    static final StorageKey SAVED_SSID_LIST = SECTION_WIFI_CONFIG.withKey("savedSSIDList");

    private final SettingsStorage storage;

    @Inject
    public WifiSettingsStorage(@NotNull final SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Returns 0 when no count is stored.
     */
    public int size() {
        return storage.getValue(KEY_WIFI_COUNT).getInteger().or(0);
    }

    /**
     * Only positive values are decoded. A missing value, 0, a negative value or a value with none
     * of the five bits gives NONE. Example: 0x0A (PEAP|TTLS) returns PEAP because PEAP is tested
     * before TTLS.
     */
    private WifiEapMethod resolveEapMethod(final int index) {
        final int result = storage.getValue(KEY_EAP_MODE.at(index)).getInteger().or(0);
        if (result > 0) {
            if ((result & FAST_MASK) != 0) {
                return WifiEapMethod.FAST;
            }
            if ((result & PEAP_MASK) != 0) {
                return WifiEapMethod.PEAP;
            }
            if ((result & LEAP_MASK) != 0) {
                return WifiEapMethod.LEAP;
            }
            if ((result & TTLS_MASK) != 0) {
                return WifiEapMethod.TTLS;
            }
            if ((result & TLS_MASK) != 0) {
                return WifiEapMethod.TLS;
            }
        }

        return WifiEapMethod.NONE;
    }

    /**
     * Missing strings become null, a missing mode is looked up as 0 and a missing phase-2 code as
     * NONE's code. build() throws when the stored mode is EAP and the EAP type resolves to NONE.
     */
    public WifiSettings get(final int index) {
        final WifiSettings.WifiSettingsBuilder builder = new WifiSettings.WifiSettingsBuilder();
        // The configuration version id is read from the SSID key, so here it always equals the
        // ssid.
        builder.setConfigurationVersionId(storage.getValue(KEY_WIFI_SSID.at(index)).getString().orNull())
                .setSsid(storage.getValue(KEY_WIFI_SSID.at(index)).getString().orNull())
                .setMode(WiFiSecurity.byMode(storage.getValue(KEY_WIFI_MODE.at(index)).getInteger().or(0)))
                .setPhase2Auth(WifiPhase2Auth.byCode(storage.getValue(KEY_PHASE2_AUTH.at(index))
                        .getInteger().or(WifiPhase2Auth.NONE.getCode())))
                .setUser(storage.getValue(KEY_USER.at(index)).getString().orNull())
                .setPassword(storage.getValue(KEY_PASSWORD.at(index)).getString().orNull())

                .setUserCertificateIssuer(storage.getValue(KEY_USER_CERT_ISSUER.at(index)).getString().orNull())
                .setCaCertificateIssuer(storage.getValue(KEY_CA_CERT_ISSUER.at(index)).getString().orNull())

                .setAnonymousIdentity(storage.getValue(KEY_ANON_IDENTITY.at(index)).getString().orNull());

        builder.setEapMethod(resolveEapMethod(index));

        String userSn = storage.getValue(KEY_USER_CERT_SN.at(index)).getString().orNull();
        if (userSn == null)
        {
            builder.setUserCertificateSn(null);
        } else
        {
            builder.setUserCertificateSn(userSn);
        }
        
        String caSn = storage.getValue(KEY_CA_CERT_SN.at(index)).getString().orNull();
        if (caSn == null)
        {
            builder.setCaCertificateSn(null);
        } else
        {
            builder.setCaCertificateSn(caSn);
        }

        return builder.build();
    }

    /**
     * Removes the whole Wifi section, including Count and Remove, along with the saved SSID list;
     * other WifiConfig keys are left in place.
     */
    public void clear() {
        storage.deleteSection(SECTION_WIFI.getSection());
        storage.deleteKey(SAVED_SSID_LIST);
    }

    /**
     * True for any nonzero stored Remove value, and false when the value is missing.
     */
    public boolean shouldRemoveAll() {
        return storage.getValue(KEY_REMOVE_ALL).getInteger().or(0) != 0;
    }

    /**
     * A null or empty list is stored as an empty string rather than as a serialized array;
     * otherwise the list is copied into a String[] before serializing.
     */
    public void storeSSIDList(List<String> wifiSSIDList) {
        if (wifiSSIDList != null && !wifiSSIDList.isEmpty()) {
            final String[] wifiSSIDArray = wifiSSIDList.toArray(new String[wifiSSIDList.size()]);
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromStorageValueSerializable(wifiSSIDArray));
        } else {
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromString(""));
        }
    }

    /**
     * Returns an empty list when no String[] can be read from the value. Otherwise Arrays.asList
     * returns a fixed-size list backed by the read array, so calling add or remove on it throws.
     */
    public List<String> readSSIDList() {
        StorageValue value = storage.getValue(SAVED_SSID_LIST);
        final String[] savedSSIDs = value.getStorageValueSerializable(String[].class).orNull();
        return savedSSIDs == null ? Collections.<String>emptyList() : Arrays.asList(savedSSIDs);
    }
}
