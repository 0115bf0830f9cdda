/*
 * Reads the device feature switches from the shared settings store and turns them into a fresh
 * DeviceFeatureSettings object. Seven keys in the DeviceFeature section map one to one onto the
 * settings flags. get does one store lookup per key and keeps no cache, so each call reflects the
 * store as it is at that moment.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class DeviceFeatureSettingsStorage {
    /**
     * Package-visible so tests can write values under the same section name that the keys below
     * use.
     */
    @VisibleForTesting
    static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    /**
     * These key strings are what the store is queried with; renaming one makes get fall back to
     * false for that feature unless the stored data uses the new name too.
     */
    private static final StorageKey FEATURE_DISABLE_BT = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableBluetooth");
    private static final StorageKey FEATURE_DISABLE_WIFI = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableWifi");
    private static final StorageKey FEATURE_DISABLE_CAMERA = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableCamera");
    private static final StorageKey FEATURE_DISABLE_MARKET = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableAndroidMarket");
    private static final StorageKey FEATURE_DISABLE_ROAMING_DATA =
            StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableRoamingDataUsage");
    private static final StorageKey FEATURE_DISABLE_ROAMING_PUSH =
            StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableRoamingWapPushProcessing");
    private static final StorageKey FEATURE_DISABLE_ROAMING_SYNC =
            StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableRoamingSyncing");

    private final SettingsStorage storage;

    @Inject
    public DeviceFeatureSettingsStorage(@NotNull final SettingsStorage storage) {
        // Failing at construction means get never has to handle a null store.
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    public DeviceFeatureSettings get() {
        final DeviceFeatureSettings settings = new DeviceFeatureSettings();

        // Each flag falls back to false when the stored value yields no boolean, so an empty store
        // gives settings with every feature allowed.
        settings.setBluetoothDisabled(storage.getValue(FEATURE_DISABLE_BT).getBoolean().or(false));
        settings.setWifiDisabled(storage.getValue(FEATURE_DISABLE_WIFI).getBoolean().or(false));
        settings.setCameraDisabled(storage.getValue(FEATURE_DISABLE_CAMERA).getBoolean().or(false));
        settings.setMarketDisabled(storage.getValue(FEATURE_DISABLE_MARKET).getBoolean().or(false));

        settings.setRoamingDataDisabled(storage.getValue(FEATURE_DISABLE_ROAMING_DATA).getBoolean().or(false));
        settings.setRoamingSyncDisabled(storage.getValue(FEATURE_DISABLE_ROAMING_SYNC).getBoolean().or(false));
        settings.setRoamingPushDisabled(storage.getValue(FEATURE_DISABLE_ROAMING_PUSH).getBoolean().or(false));

        return settings;
    }

}
