/*
 * Concrete 2.2 USB mass storage feature. It supplies the DisableMassStorage key constant to the
 * base class and adds nothing else, so all setting, sharing and receiver behaviour comes from
 * BaseEnterprise22DisableUSBMassStorageFeature. Guice builds it through the injected constructor.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise22DisableUSBMassStorageFeature extends BaseEnterprise22DisableUSBMassStorageFeature {

    @Inject
    public Enterprise22DisableUSBMassStorageFeature(final Context context,
                                                    final SettingsStorage settingsStorage,
                                                    final SdCardManager sdCardManager,
                                                    final FeatureToaster toaster,
                                                    final Logger logger) {
        super(context, settingsStorage, DISABLE_MASS_STORAGE, sdCardManager, toaster, logger);
    }

}
