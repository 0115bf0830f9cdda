/*
 * Defines no behaviour of its own: it passes the fixed name "DisableKies", the settings storage,
 * the restriction policy and the logger to its USB media player availability base class, which
 * does all the work.
 */
package net.quaritor.mobicontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disable Kies application.
 */
public class DisableKiesV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {

    @Inject
    protected DisableKiesV21Feature(final SettingsStorage settingsStorage,
                                    final RestrictionPolicy restrictionPolicy,
                                    final Logger logger) {
        super("DisableKies", settingsStorage, restrictionPolicy, logger);
    }

}
