/*
 * Keeps the device's minimum required Wi-Fi security level in line with an integer held in
 * settings storage. apply compares the device level with the stored one and, when they differ,
 * setFeatureState searches upward from the requested level until the device accepts one.
 * rollbackInternal requests 0, and isWipeNeeded reports whether a non-zero level is in force.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.WifiPolicy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.BaseDeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class MinimumWifiSecurityLevelFeature extends BaseDeviceFeature {
    public static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
    public static final String KEY = "MinimumWifiSecurityLevel";

    /**
     * The upper end of the upward search. If the device rejects this level too, setFeatureState
     * throws.
     */
    private static final int HIGHEST_SUPPORTED_SECURITY_LEVEL = 7;

    private static final StorageKey STORAGE_KEY = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY);

    private final SettingsStorage settingsStorage;

    private final WifiPolicy wifiPolicy;

    @Inject
    public MinimumWifiSecurityLevelFeature(final SettingsStorage settingsStorage,
                                           final WifiPolicy wifiPolicy) {
        this.settingsStorage = settingsStorage;
        this.wifiPolicy = wifiPolicy;
    }

    protected int getFeatureState() {
        return wifiPolicy.getMinimumRequiredSecurity();
    }

    // Tries the requested level first, then each higher level until one is accepted by the device.
    protected void setFeatureState(final int value) throws DeviceFeatureException {
        boolean isSecurityLevelSupported = false;
        int newValue = value;
        while (!isSecurityLevelSupported) {
            isSecurityLevelSupported = wifiPolicy.setMinimumRequiredSecurity(newValue);
            // Example: a request for 5, where the device rejects 5 and 6 but accepts 7, ends at 7.
            // If 7 is also rejected, the exception is thrown.
            if (!isSecurityLevelSupported && newValue == HIGHEST_SUPPORTED_SECURITY_LEVEL) {
                throw new DeviceFeatureException("Unable to apply MinimumWifiSecurityLevel, no matching or higher security levels are supported for this device");
            }
            // The increment runs after the check, so the loop stops as soon as a set call returns
            // true.
            newValue++;
        }
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

    @Override
    public void apply() throws DeviceFeatureException {
        final int currentMinimumSecurityLevel = getFeatureState();
        // Defaults to 0 when nothing is stored. If an earlier apply was raised to a higher level,
        // the comparison keeps differing. For example, stored 5 and device 7 makes every apply run
        // the search again.
        final int newMinimumSecurityLevel = settingsStorage.getValue(STORAGE_KEY).getInteger().or(0);

        if (currentMinimumSecurityLevel != newMinimumSecurityLevel) {
            setFeatureState(newMinimumSecurityLevel);
        }
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        // Requests level 0, which goes through the same upward search as any other value.
        setFeatureState(0);
    }

    @Override
    protected boolean isWipeNeeded() {
        // Any non-zero level counts: a device at 3 returns true, a device at 0 returns false.
        return getFeatureState() != 0;
    }
}
