/*
 * Keeps the device's TLS certificate security level in line with an integer held in settings
 * storage. apply reads the device level and the stored level and writes only when they differ.
 * rollbackInternal and the no-setting default both use 0, and isWipeNeeded reports whether any
 * other level is in force.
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

/**
 * Set/get minimum TLS certificate security level via the Samsung Enterprise SDK {@link WifiPolicy}.
 *
 * @see net.quaritor.mobicontrol.featurecontrol.feature.network.MinimumWifiSecurityLevelFeature
 */
public class MinimumCertificateSecurityLevelFeature extends BaseDeviceFeature {

    public static final String KEY = "MinimumCertificateSecurityLevel";

    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    /**
     * Built from the DeviceFeature section and KEY, the same key getKeys reports.
     */
    private static final StorageKey DB_NAME = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY);

    private final SettingsStorage settingsStorage;

    private final WifiPolicy wifiPolicy;

    @Inject
    public MinimumCertificateSecurityLevelFeature(final SettingsStorage settingsStorage, final WifiPolicy wifiPolicy) {
        this.settingsStorage = settingsStorage;
        this.wifiPolicy = wifiPolicy;
    }

    protected int getFeatureState() {
        return wifiPolicy.getTlsCertificateSecurityLevel();
    }

    protected void setFeatureState(final int expectedState) {
        wifiPolicy.setTlsCertificateSecurityLevel(expectedState);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

    @Override
    public void apply() throws DeviceFeatureException {
        final int currentMinimumSecurityLevel = getFeatureState();
        // A missing stored value falls back to 0. For example, with nothing stored and the device
        // at 3, apply calls setFeatureState(0).
        final int newMinimumSecurityLevel = settingsStorage.getValue(DB_NAME).getInteger().or(0);

        // Skipping the write when the levels already match avoids a redundant policy call.
        if (currentMinimumSecurityLevel != newMinimumSecurityLevel) {
            setFeatureState(newMinimumSecurityLevel);
        }
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        // Resets to 0, the same value apply writes when no setting is stored.
        setFeatureState(0);
    }

    @Override
    protected boolean isWipeNeeded() {
        // Any non-zero level counts: a device at 2 returns true, a device at 0 returns false.
        return getFeatureState() != 0;
    }

}
