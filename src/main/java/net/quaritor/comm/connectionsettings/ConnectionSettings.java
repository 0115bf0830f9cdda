/*
 * Keeps the device's identity and connection fields (device name, device class, site name, device
 * ID, enrollment ID, debug flag and agent UUID) in the injected SettingsStorage, each under a
 * fixed section/key pair. Getters wrap stored strings in Guava Optionals, and setters write
 * straight through, so no value is cached here. It also copies some of these fields to and from an
 * Android Bundle, a String map and a KeyValueString. The agent UUID is created and saved the first
 * time it is read.
 */
package net.quaritor.comm.connectionsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

@Singleton
@SuppressWarnings("PMD.TooManyMethods")
public class ConnectionSettings {

    /**
     * Each key is a fixed section/key pair, and changing these strings would leave values saved
     * under the old pair unread.
     */
    protected static final StorageKey FULL_ENROLMENT_ID = StorageKey.forSectionAndKey("Info", "EnrollmentID");
    protected static final StorageKey FULL_DEVICE_ID = StorageKey.forSectionAndKey("_private", "DeviceID");
    protected static final StorageKey FULL_DEVICE_NAME = StorageKey.forSectionAndKey("Device", "DeviceName");
    protected static final StorageKey FULL_DEVICE_CLASS = StorageKey.forSectionAndKey("Device", "DeviceClass");
    protected static final StorageKey DEBUG_MODE_KEY = StorageKey.forSectionAndKey("logging", "InternalMode");

    /* package */ static final StorageKey FULL_SITE_NAME = StorageKey.forSectionAndKey("Info", "SiteName");
    /* package */ static final StorageKey FULL_ENROLMENT_IP_ADDRESS = StorageKey.forSectionAndKey("Enrolment", "ServerName");
    /* package */ static final StorageKey FULL_UUID = StorageKey.forSectionAndKey("Device", "UUID");

    private final Logger logger;
    private final SettingsStorage storage;

    @Inject
    public ConnectionSettings(
            @NotNull final Logger logger,
            @NotNull final SettingsStorage storage) {
        this.logger = logger;
        this.storage = storage;
    }

    @NotNull
    public Optional<String> getDeviceName() {
        return storage.getValue(FULL_DEVICE_NAME).getString();
    }

    public void setDeviceName(@NotNull final String deviceName) {
        logger.info("[ConnectionSettings] Renaming device to: " + deviceName);
        storage.setValue(FULL_DEVICE_NAME, StorageValue.fromString(deviceName));
    }

    @NotNull
    public Optional<String> getDeviceClass() {
        return storage.getValue(FULL_DEVICE_CLASS).getString();
    }

    public void setDeviceClass(@NotNull final String deviceClass) {
        storage.setValue(FULL_DEVICE_CLASS, StorageValue.fromString(deviceClass));
    }

    @NotNull
    public Optional<String> getSiteName() {
        return storage.getValue(FULL_SITE_NAME).getString();
    }

    public void setSiteName(@NotNull final String connectionSettings) {
        storage.setValue(FULL_SITE_NAME, StorageValue.fromString(connectionSettings));
    }

    @NotNull
    public Optional<String> getDeviceId() {
        return storage.getValue(FULL_DEVICE_ID).getString();
    }

    public void setDeviceId(@NotNull String devId) {
        storage.setValue(FULL_DEVICE_ID, StorageValue.fromString(devId));
    }

    @NotNull
    public Optional<String> getEnrollmentId() {
        return storage.getValue(FULL_ENROLMENT_ID).getString();
    }

    public void setEnrollmentId(@NotNull String enrollmentId) {
        // Guava's Optional.of throws NullPointerException for null, so a null id fails here before
        // anything is written.
        final Optional<String> enrollmentIdOptional = Optional.of(enrollmentId);
        if (enrollmentIdOptional.isPresent()) {
            storage.setValue(FULL_ENROLMENT_ID, StorageValue.fromString(enrollmentIdOptional.get()));
        } else {
            deleteEnrollmentId();
        }
    }

    public void deleteEnrollmentId() {
        storage.deleteKey(FULL_ENROLMENT_ID);
    }

    @NotNull
    public boolean isDebugMode() {
        // Falls back to false when storage has no boolean under the key.
        return storage.getValue(DEBUG_MODE_KEY).getBoolean().or(false);
    }

    public void setDebugMode(boolean debugMode) {
        storage.setValue(DEBUG_MODE_KEY, StorageValue.fromBoolean(debugMode));
    }

    @NotNull
    public String getAgentUniqueId() {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty stored UUID is also
        // replaced with a new random one.
        String uniqueId = storage.getValue(FULL_UUID).getString().orNull();
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            // The new UUID is saved at once, so later calls return the same identifier and do not
            // generate another.
            setAgentUniqueId(uniqueId);
        }

        return uniqueId;
    }

    private void setAgentUniqueId(final String uniqueId) {
        storage.setValue(FULL_UUID, StorageValue.fromString(uniqueId));
    }

    /**
     * Bundle entries are keyed by each StorageKey's getKey() value, the same keys
     * restoreFromBundle reads back, and absent optional fields are skipped.
     */
    public void backupToBundle(@NotNull final Bundle bundle) {
        final Optional<String> siteName = getSiteName();

        if (siteName.isPresent()) {
            bundle.putString(FULL_SITE_NAME.getKey(), siteName.get());
        }

        final Optional<String> deviceClass = getDeviceClass();

        if (deviceClass.isPresent()) {
            bundle.putString(FULL_DEVICE_CLASS.getKey(), deviceClass.get());
        }

        final Optional<String> deviceName = getDeviceName();

        if (deviceName.isPresent()) {
            bundle.putString(FULL_DEVICE_NAME.getKey(), deviceName.get());
        }

        final Optional<String> deviceId = getDeviceId();

        if (deviceId.isPresent()) {
            bundle.putString(FULL_DEVICE_ID.getKey(), deviceId.get());
        }

        // The UUID is always written, and calling getAgentUniqueId here may create and save one as
        // a side effect.
        bundle.putString(FULL_UUID.getKey(), getAgentUniqueId());
    }

    /**
     * Writes all five fields in order with no presence check, and a key missing from the bundle
     * gives null from Bundle.getString.
     */
    public void restoreFromBundle(@NotNull Bundle bundle) {
        setSiteName(bundle.getString(FULL_SITE_NAME.getKey()));
        setDeviceClass(bundle.getString(FULL_DEVICE_CLASS.getKey()));
        setDeviceId(bundle.getString(FULL_DEVICE_ID.getKey()));
        setDeviceName(bundle.getString(FULL_DEVICE_NAME.getKey()));
        setAgentUniqueId(bundle.getString(FULL_UUID.getKey()));
    }

    /**
     * Device ID and agent UUID are not deleted, so getAgentUniqueId returns the same identifier
     * after clear.
     */
    public void clear() {
        storage.deleteKey(FULL_SITE_NAME);
        storage.deleteKey(FULL_DEVICE_CLASS);
        storage.deleteKey(FULL_DEVICE_NAME);
        storage.deleteKey(FULL_ENROLMENT_IP_ADDRESS);
        storage.deleteKey(FULL_ENROLMENT_ID);
        storage.deleteKey(DEBUG_MODE_KEY);
    }

    @NotNull
    public Map<String, String> getConnectionSettingsMap() {
        final Map<String, String> map = new HashMap<>();

        final Optional<String> siteName = getSiteName();

        if (siteName.isPresent()) {
            map.put(FULL_SITE_NAME.toKeyString(), siteName.get());
        }

        final Optional<String> deviceClass = getDeviceClass();

        if (deviceClass.isPresent()) {
            map.put(FULL_DEVICE_CLASS.toKeyString(), deviceClass.get());
        }

        final Optional<String> deviceName = getDeviceName();

        if (deviceName.isPresent()) {
            map.put(FULL_DEVICE_NAME.toKeyString(), deviceName.get());
        }

        return map;
    }

    /**
     * Only keys present in the settings are applied, so missing ones leave the stored device ID,
     * name and class unchanged.
     */
    public void restoreFromKeyString(final KeyValueString settings) {

        final String devId = settings.getString(FULL_DEVICE_ID.getKey());
        if (devId != null) {
            setDeviceId(devId);
        }

        final String devName =settings.getString(FULL_DEVICE_NAME.getKey());
        if (devName != null) {
            // setDeviceName logs the rename as well, so one rename here gives two log lines.
            logger.info("[DeviceConfigHandlerBase]Renaming device to: " + devName);
            setDeviceName(devName);
        }


        final String deviceClass = settings.getString(FULL_DEVICE_CLASS.getKey());
        if (deviceClass != null) {
            setDeviceClass(deviceClass);
        }
    }
}
