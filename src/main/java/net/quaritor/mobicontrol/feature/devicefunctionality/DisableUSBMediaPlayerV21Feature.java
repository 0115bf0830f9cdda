/*
 * Concrete USB media player restriction registered under the DisableUsbMediaPlayer feature key;
 * all reading and applying of state is inherited, so this class only supplies that key and passes
 * on its injected dependencies.
 */
package net.quaritor.mobicontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableUSBMediaPlayerV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {
    @Inject
    protected DisableUSBMediaPlayerV21Feature(final SettingsStorage settingsStorage,
                                              final RestrictionPolicy restrictionPolicy,
                                              final Logger logger) {
        super(DISABLE_USBMEDIA_PLAYER, settingsStorage, restrictionPolicy, logger);
    }
}
