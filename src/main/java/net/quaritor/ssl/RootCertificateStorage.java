/*
 * Reads and writes the root certificate settings through SettingsStorage: the MobiControl and
 * enterprise certificate sections, a single pending root CA entry, the TLS mode bit mask and the
 * user-trusted flag. It also derives the key store password by hashing the site name and device
 * class taken from ConnectionSettings. Certificates are kept as strings, one per key in a section.
 * backupToBundle and restoreFromBundle move these values to and from an Android Bundle, with each
 * section flattened into one KeyValueString stored under the section's name.
 */
package net.quaritor.ssl;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.Constants;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

public class RootCertificateStorage {
    /**
     * Lowest bit of the TLS mode mask. ALL_TLS_MODES is 7, binary 111, so the default sets this
     * bit and the next two.
     */
    public static final int TLS_MODE_MOBICONTROL = 1;

    public static final String MC_ROOT_CERT_SECTION = "MCCAs";
    public static final String ENT_ROOT_CERT_SECTION = "EntCAs";

    public static final int ALL_TLS_MODES = 7;

    // Full format for comm config.
    public static final StorageKey FULL_COMM_ROOT_CA_CERT = StorageKey.forSectionAndKey("Comm", "RootCA_Cert");

    public static final StorageKey TLS_MODE_STORAGE_KEY = StorageKey.forSectionAndKey("Comm", "TLSMode");

    private static final StorageKey USER_TRUSTED_KEY = StorageKey.forSectionAndKey("Comm", "userTrusted");

    private final SettingsStorage storage;
    private final Logger logger;
    private final ConnectionSettings connectionSettings;

    @Inject
    public RootCertificateStorage(SettingsStorage storage, Logger logger, ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
        this.storage = storage;
        this.logger = logger;
    }

    // Derives the key store password as the hex SHA1 of site name and device class, interleaved.
    private static char[] doCalculatePassword(String siteName, String deviceClass) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so the result can depend on it for non-ASCII
        // names. The digest covers site, class, site, class, site in that order, and any change to
        // that order or count gives a different password from the one used for existing stores.
        byte[] bytesBlock1 = siteName.getBytes();
        byte[] bytesBlock2 = deviceClass.getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        md.update(bytesBlock1);
        md.update(bytesBlock2);
        md.update(bytesBlock1);
        md.update(bytesBlock2);
        md.update(bytesBlock1);
        byte[] hashKey = md.digest();
        return StringUtils.byteArrayToHex(hashKey).toCharArray();
    }

    /**
     * Get the ssl key store password from current settings.
     * 
     * @return the password or null when site or class is not available.
     */
    @Nullable
    public char[] getKeyStorePassword() {
        Optional<String> siteName = connectionSettings.getSiteName();
        Optional<String> deviceClass = connectionSettings.getDeviceClass();
        char[] chars = null;

        // Both values must be present. If either is missing, or SHA1 is unavailable, the method
        // returns null and the caller gets no password.
        if (siteName.isPresent() && deviceClass.isPresent()) {
            try {
                chars = doCalculatePassword(siteName.get(), deviceClass.get());
            } catch (NoSuchAlgorithmException e) {
                logger.error("Error calculating ssl store password:", e);
            }
        }
        return chars;
    }

    public int getTlsMode() {
        // When no value is stored, the mode defaults to 7, so all mode bits read as enabled.
        return storage.getValue(Constants.TLS_MODE_STORAGE_KEY).getInteger().or(ALL_TLS_MODES);
    }

    private void setTlsMode(int tlsMode) {
        storage.setValue(Constants.TLS_MODE_STORAGE_KEY, StorageValue.fromInt(tlsMode));
    }

    boolean isMobiControlEnabled() {
        // For example, mode 6 gives 6 & 1 = 0, so it is disabled, while the default 7 gives 1, so
        // it is enabled.
        return (getTlsMode() & RootCertificateStorage.TLS_MODE_MOBICONTROL) != 0;
    }

    /**
     * Reads the site name and device class from settings storage and treats missing values as
     * empty. Both must be non-empty.
     */
    public boolean hasPassword() {
        String siteName = storage.getValue(Constants.FULL_SITE_NAME).getString().or("");
        String deviceClass = storage.getValue(Constants.FULL_DEVICE_CLASS).getString().or("");
        return !TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(deviceClass);
    }

    /**
     * Returns the stored root CA, which may be null. The key is deleted only when the value is
     * non-empty, so a later call returns nothing.
     */
    public String getRootCaAndDelete() {
        String rootCa = getFullRootCa();
        if (!TextUtils.isEmpty(rootCa)) {
            storage.deleteKey(FULL_COMM_ROOT_CA_CERT);
        }

        return rootCa;
    }

    private String getFullRootCa() {
        return storage.getValue(FULL_COMM_ROOT_CA_CERT).getString().orNull();
    }

    private void setFullRootCa(String value) {
        storage.setValue(FULL_COMM_ROOT_CA_CERT, StorageValue.fromString((value)));
    }

    /**
     * Collects the non-empty string values of a section in its key iteration order, skipping null
     * or empty values. An empty section gives an empty list and leaves storage unchanged.
     */
    private List<String> importCerts(String sectionName) {
        SettingsStorageSection mcRootCertSection = storage.getSection(sectionName);
        List<String> list = new ArrayList<>();
        if (mcRootCertSection.size() == 0) {
            logger.info("[ssl][importCerts] empty, nothing to import.  Keeping previous certs section[%s]",
                    sectionName);
        } else {
            for (String key : mcRootCertSection.keySet()) {
                StorageValue storageValue = mcRootCertSection.get(key);
                String certInHex = storageValue.getString().orNull();
                if (!TextUtils.isEmpty(certInHex)) {
                    list.add(certInHex);
                }
            }
        }
        return list;
    }

    public List<String> getMcRootCertsFromStorage() {
        return importCerts(MC_ROOT_CERT_SECTION);
    }

    public List<String> getEnterpriseRootCertsFromStorage() {
        return importCerts(ENT_ROOT_CERT_SECTION);
    }

    /**
     * Deletes only the two certificate sections. The root CA entry, TLS mode and user-trusted flag
     * stay.
     */
    public void clear() {
        storage.deleteSection(ENT_ROOT_CERT_SECTION);
        storage.deleteSection(MC_ROOT_CERT_SECTION);
    }

    public boolean isUserTrusted() {
        return storage.getValue(USER_TRUSTED_KEY).getBoolean().or(false);
    }

    public void setUserTrusted(boolean isUserTrusted) {
        storage.setValue(USER_TRUSTED_KEY, StorageValue.fromBoolean(isUserTrusted));
    }

    /**
     * Unlike hasPassword, this checks the values from ConnectionSettings, which is the same source
     * getKeyStorePassword hashes.
     */
    boolean hasKeystorePassword() {
        String siteName = connectionSettings.getSiteName().orNull();
        String deviceClass = connectionSettings.getDeviceClass().orNull();
        return !TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(deviceClass);
    }

    /**
     * The root CA may be null here, and then the Bundle holds null under its key.
     */
    public void backupToBundle(Bundle bundle) {
        bundle.putString(FULL_COMM_ROOT_CA_CERT.getKey(), getFullRootCa());
        bundle.putInt(TLS_MODE_STORAGE_KEY.getKey(), getTlsMode());

        addSectionToBundle(MC_ROOT_CERT_SECTION, bundle);
        addSectionToBundle(ENT_ROOT_CERT_SECTION, bundle);
    }

    /**
     * The root CA, the TLS mode and both root certificate sections are restored. A missing TLS mode key yields
     * Bundle.getInt's default of 0, which means no mode bits are set.
     */
    public void restoreFromBundle(Bundle bundle) {
        setFullRootCa(bundle.getString(FULL_COMM_ROOT_CA_CERT.getKey()));
        setTlsMode(bundle.getInt(TLS_MODE_STORAGE_KEY.getKey()));

        writeSectionToSettings(MC_ROOT_CERT_SECTION, bundle);
        writeSectionToSettings(ENT_ROOT_CERT_SECTION, bundle);
    }

    /**
     * Packs every key and value of the section into one KeyValueString and stores it under the
     * section's name. writeSectionToSettings reads it back by that same name.
     */
    private void addSectionToBundle(String sectionName, Bundle bundle) {
        SettingsStorageSection section = storage.getSection(sectionName);
        KeyValueString keyValueString = new KeyValueString();

        for (String key : section.keySet()) {
            StorageValue storageValue = section.get(key);
            keyValueString.addString(key, storageValue.getString().orNull());
        }

        bundle.putString(section.getName(), keyValueString.toString());
    }

    private void writeSectionToSettings(String sectionName, Bundle bundle) {
        // A bundle without this section gives a null string, and settings stay unchanged. Keys
        // from the bundle are written one by one, so keys already in the section that the bundle
        // lacks are kept.
        String keyString = bundle.getString(sectionName);

        if (keyString != null) {
            KeyValueString keyValueString = new KeyValueString(keyString);
            Map<String, Object> hashTable = keyValueString.getHashtable();

            for (Map.Entry<String, Object> entry : hashTable.entrySet()) {
                StorageKey storageKey = StorageKey.forSectionAndKey(sectionName, entry.getKey());
                StorageValue value = StorageValue.fromString(entry.getValue().toString());
                storage.setValue(storageKey, value);
            }
        }
    }
}
