/*
 * Combines the Bluetooth, Wi-Fi and USB tethering restrictions into one boolean feature under
 * DisableAllTethering. Setting it stores an in-memory flag, then pushes the same value through
 * setFeatureStateWrapper to the Bluetooth, Wi-Fi and USB features, in that order. A
 * DeviceFeatureException from one child stops the later children from being updated, after the
 * flag has already changed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

public class Enterprise40DisableAllTethering extends BooleanBaseFeature {
    // this is used to remember feature status value
    private boolean featureRestrictionState;

    private final Enterprise40DisableBtTetheringFeature btTetheringFeature;
    private final Enterprise40DisableWifiTetheringFeature wifiTetheringFeature;
    private final Enterprise40DisableUSBTetheringFeature usbTetheringFeature;

    @Inject
    public Enterprise40DisableAllTethering(
            Enterprise40DisableBtTetheringFeature btTetheringFeature,
            Enterprise40DisableWifiTetheringFeature wifiTetheringFeature,
            Enterprise40DisableUSBTetheringFeature usbTetheringFeature,
            SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableAllTethering"), logger);

        // All three children are required; a null one fails construction.
        Assert.notNull(btTetheringFeature, "btTetheringFeature parameter can't be null.");
        Assert.notNull(wifiTetheringFeature, "wifiTetheringFeature parameter can't be null.");
        Assert.notNull(usbTetheringFeature, "usbTetheringFeature parameter can't be null.");

        this.btTetheringFeature = btTetheringFeature;
        this.wifiTetheringFeature = wifiTetheringFeature;
        this.usbTetheringFeature = usbTetheringFeature;
    }

    @Override
    public boolean isFeatureEnabled() {
        // In-memory flag only; reads false until setFeatureState is called.
        return featureRestrictionState;
    }

    @Override
    public void setFeatureState(boolean enable) throws DeviceFeatureException {
        this.featureRestrictionState = enable;

        // When turning off, each child's restore step checks the stored DisableAllTethering
        // setting, not this flag.
        btTetheringFeature.setFeatureStateWrapper(enable);
        wifiTetheringFeature.setFeatureStateWrapper(enable);
        usbTetheringFeature.setFeatureStateWrapper(enable);
    }
}
