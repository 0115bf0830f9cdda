/*
 * Maps two stored booleans, DisableBTDiscoverable and DisableBTLimitedDiscoverableMode, onto one
 * of three Bluetooth discoverable modes and applies it through BluetoothPolicy. apply reads the
 * current mode from the policy and the desired mode from storage. It calls setFeatureState only
 * when they differ, then reads the mode again for logging. Rollback sets the default mode
 * DiscoverableLimited, and isWipeNeeded reports whether the device is in any other mode.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.BaseDeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public class BtDiscoverableModeFeature extends BaseDeviceFeature {

    public static final String KEY_DISABLED = "DisableBTDiscoverable";
    public static final String KEY_LIMITED = "DisableBTLimitedDiscoverableMode";

    private final SettingsStorage settingsStorage;
    private final BluetoothPolicy bluetoothPolicy;
    private final Logger logger;

    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
    private static final StorageKey STORAGE_KEY_LIMITED = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY_LIMITED);
    private static final StorageKey STORAGE_KEY_DISABLED = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY_DISABLED);

    @Inject
    public BtDiscoverableModeFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy, Logger logger) {
        Assert.notNull(settingsStorage);
        Assert.notNull(bluetoothPolicy);
        Assert.notNull(logger);

        this.settingsStorage = settingsStorage;
        this.bluetoothPolicy = bluetoothPolicy;
        this.logger = logger;
    }

    public BtDiscoverableMode getFeatureState() {
        boolean discoveryEnabled = bluetoothPolicy.isDiscoverableEnabled();
        // The limited flag is the negation of isLimitedDiscoverableEnabled, matching
        // setFeatureState, which passes false for DiscoverableLimited and true for
        // DiscoverableAlways.
        boolean discoveryLimited = !bluetoothPolicy.isLimitedDiscoverableEnabled();

        // Example: discoverable on with isLimitedDiscoverableEnabled false gives
        // DiscoverableLimited; discoverable off gives DiscoverableDisabled whatever the limited
        // flag is.
        return discoveryEnabled ? (discoveryLimited ? BtDiscoverableMode.DiscoverableLimited : BtDiscoverableMode.DiscoverableAlways) : BtDiscoverableMode.DiscoverableDisabled;
    }

    protected void setFeatureState(BtDiscoverableMode mode) {
        switch (mode) {
        case DiscoverableLimited:
            // Discoverability is switched on only if it is off, and the limited state is then
            // written unconditionally; DiscoverableAlways follows the same steps with the opposite
            // limited value.
            if (!bluetoothPolicy.isDiscoverableEnabled()) {
                bluetoothPolicy.setDiscoverableState(true);
            }

            bluetoothPolicy.setLimitedDiscoverableState(false);
            break;

        case DiscoverableAlways:
            if (!bluetoothPolicy.isDiscoverableEnabled()) {
                bluetoothPolicy.setDiscoverableState(true);
            }

            bluetoothPolicy.setLimitedDiscoverableState(true);
            break;

        case DiscoverableDisabled:
            // Only discoverability changes here; the limited state keeps whatever value it last
            // had.
            bluetoothPolicy.setDiscoverableState(false);
            break;

        default:
        }
    }

    protected BtDiscoverableMode getFeatureStorageValue() {
        // Missing keys default to not disabled and limited, so empty storage yields
        // DiscoverableLimited, the same as the default value. The disabled key wins: true gives
        // DiscoverableDisabled whatever the limited key holds, while disabled false with limited
        // false gives DiscoverableAlways.
        boolean disabledKey = settingsStorage.getValue(STORAGE_KEY_DISABLED).getBoolean().or(false);
        boolean limitedKey = settingsStorage.getValue(STORAGE_KEY_LIMITED).getBoolean().or(true);

        return disabledKey ? BtDiscoverableMode.DiscoverableDisabled
                : (limitedKey ? BtDiscoverableMode.DiscoverableLimited : BtDiscoverableMode.DiscoverableAlways);
    }

    protected BtDiscoverableMode getDefaultFeatureStorageValue() {
        return BtDiscoverableMode.DiscoverableLimited;
    }

    @Override
    public void apply() throws DeviceFeatureException {
        BtDiscoverableMode currentMode = getFeatureState();
        BtDiscoverableMode desiredMode = getFeatureStorageValue();

        logger.debug("[DFC] [%s][apply] - current state=%s, desired state=%s", getClass(), currentMode, desiredMode);

        // When the device already matches storage, no policy setter is called.
        if (currentMode != desiredMode) {
            logger.info("[DFC] applying " + getKeys() + " to " + desiredMode);
            setFeatureState(desiredMode);

            currentMode = getFeatureState();
            logger.debug("[DFC] [%s][applied] - current state=%s", getClass(), currentMode);
        }
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        setFeatureState(getDefaultFeatureStorageValue());
    }

    @Override
    protected boolean isWipeNeeded() {
        // True when the device is in DiscoverableAlways or DiscoverableDisabled.
        return getFeatureState() != getDefaultFeatureStorageValue();
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY_DISABLED, KEY_LIMITED);
    }

    enum BtDiscoverableMode {
        DiscoverableLimited,

        DiscoverableAlways,

        DiscoverableDisabled
    }

}
