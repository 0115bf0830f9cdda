/*
 * Concrete 4.0 USB mass storage feature. It passes the DisableMassStorage key constant to its base
 * and adds nothing else, so the UsbManager function switching, receiver registration and conflict
 * handling all come from BaseEnterprise40DisableUSBMassStorageFeature. Guice builds it through the
 * injected constructor.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise40DisableUSBMassStorageFeature extends BaseEnterprise40DisableUSBMassStorageFeature {

    @Inject
    public Enterprise40DisableUSBMassStorageFeature(final Context context,
                                                    final SettingsStorage settingsStorage,
                                                    final SdCardManager sdCardManager,
                                                    final FeatureToaster toaster,
                                                    final Logger logger) {
        super(context, settingsStorage, DISABLE_MASS_STORAGE, sdCardManager, toaster, logger);
    }

}
