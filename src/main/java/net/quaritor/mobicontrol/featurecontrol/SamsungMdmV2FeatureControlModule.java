package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableAllTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBtTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUSBTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableModeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtDataTransferFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtDesktopConnectivityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtOutgoingCallsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.RequireBtPasswordFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.datetime.DisableDateTimeChangeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableFactoryResetFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableHomeKeyFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableMockLocationsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableScreenCaptureFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableUSBMediaPlayerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiProfilesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiPromptForCredentialsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.MinimumWifiSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableGoogleBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableKiesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableSDCardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableUSBDebuggingFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API, MDM 2: the restriction, Bluetooth, Wi-Fi, date and application policies.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM2)
@Id("feature-control")
public class SamsungMdmV2FeatureControlModule extends SamsungMdmV1FeatureControlModule {
    @Override
    protected Class<? extends DeviceFeatureManager> getDeviceFeatureManager() {
        return MdmV2DeviceFeatureManager.class;
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(DisableRemoveAgentFeature.class);
        binder.addBinding().to(DisableAllTetheringFeature.class);
        binder.addBinding().to(DisableBackgroundDataFeature.class);
        binder.addBinding().to(DisableBtTetheringFeature.class);
        binder.addBinding().to(DisableUSBTetheringFeature.class);
        binder.addBinding().to(DisableWifiTetheringFeature.class);
        binder.addBinding().to(DisableUnknownSourcesFeature.class);
        binder.addBinding().to(DisableCellularDataFeature.class);
        binder.addBinding().to(DisableGoogleBackupFeature.class);
        binder.addBinding().to(DisableMassStorageFeature.class);
        binder.addBinding().to(DisableSDCardFeature.class);
        binder.addBinding().to(DisableUSBDebuggingFeature.class);
        binder.addBinding().to(DisableMockLocationsFeature.class);
        binder.addBinding().to(DisableClipboardFeature.class);
        binder.addBinding().to(DisableHomeKeyFeature.class);
        binder.addBinding().to(DisableScreenCaptureFeature.class);
        binder.addBinding().to(DisableFactoryResetFeature.class);
        binder.addBinding().to(DisableNfcFeature.class);
        binder.addBinding().to(DisableBtPairingFeature.class);
        binder.addBinding().to(DisableBtDataTransferFeature.class);
        binder.addBinding().to(DisableBtDesktopConnectivityFeature.class);
        binder.addBinding().to(DisableBtOutgoingCallsFeature.class);
        binder.addBinding().to(RequireBtPasswordFeature.class);
        binder.addBinding().to(BtDiscoverableModeFeature.class);
        binder.addBinding().to(DisableWifiChangesFeature.class);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
        binder.addBinding().to(DisableWifiPromptForCredentialsFeature.class);
        binder.addBinding().to(MinimumWifiSecurityLevelFeature.class);
        binder.addBinding().to(DisableDateTimeChangeFeature.class);
        binder.addBinding().to(DisableVoiceDialerFeature.class);
        configureMediaPlayerFeatures(binder);
    }

    /**
     * The USB media player (Kies) switches.
     */
    protected void configureMediaPlayerFeatures(final Multibinder<DeviceFeature> binder) {
        binder.addBinding().to(DisableKiesFeature.class);
        binder.addBinding().to(DisableUSBMediaPlayerFeature.class);
    }
}
