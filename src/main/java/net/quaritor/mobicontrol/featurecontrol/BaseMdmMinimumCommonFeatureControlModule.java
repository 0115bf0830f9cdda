/*
 * Extends the base feature module with an enterprise feature set. It keeps every feature the
 * parent registers, binds the device feature manager to its enterprise implementation as a
 * singleton, and adds storage, application, Bluetooth, GPS, Wi-Fi and agent-removal features to
 * the same multibinder. The manager binding is made inside configureFeatures, so it exists only
 * when this override runs; a subclass that overrides configureFeatures without calling super loses
 * both it and these features.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.Enterprise22DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableGoogleBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableMockLocationsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableUsbDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22EnableGpsPersistFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22DisableBtDesktopConnectivityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22DisableBtPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise22DisableSdCardAccessFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise22DisableWifiProfileChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise22DisableWifiProfilesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise22MinimumWifiSecurityFeature;

public abstract class BaseMdmMinimumCommonFeatureControlModule extends BaseMdmFeatureControlModule {
	@Override
	protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
		// Calling the parent first keeps the notification panel and legacy features in the set,
		// and dropping this call would remove them.
		super.configureFeatures(binder);

		bind(DeviceFeatureManager.class).to(EnterpriseMdmDeviceFeatureManager.class).in(Singleton.class);

		// From here the features are grouped by area: storage and application settings, then
		// Bluetooth, location, Wi-Fi and agent removal.
		binder.addBinding().to(Enterprise22DisableSdCardAccessFeature.class);
		binder.addBinding().to(Enterprise22DisableMockLocationsFeature.class);
		binder.addBinding().to(Enterprise22DisableUnknownSourcesFeature.class);
		binder.addBinding().to(Enterprise22DisableUsbDebuggingFeature.class);
		binder.addBinding().to(Enterprise22DisableGoogleBackupFeature.class);

		binder.addBinding().to(Enterprise22BtDiscoverableFeature.class);
		binder.addBinding().to(Enterprise22DisableBtPairingFeature.class);
		binder.addBinding().to(Enterprise22DisableBtDesktopConnectivityFeature.class);

		binder.addBinding().to(Enterprise22EnableGpsPersistFeature.class);

        binder.addBinding().to(Enterprise22DisableWifiProfilesFeature.class);
        binder.addBinding().to(Enterprise22DisableWifiProfileChangesFeature.class);
        binder.addBinding().to(Enterprise22MinimumWifiSecurityFeature.class);

        binder.addBinding().to(Enterprise22DisableRemoveAgentFeature.class);
    }
}
