package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableApplicationInstallation;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableOtaUpdateFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableIncomingMms;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableIncomingSms;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableMmsWithLaterDelivery;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableOutgoingMms;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableOutgoingSms;
import net.quaritor.mobicontrol.featurecontrol.feature.device.SamsungDisableSmsWithLaterDelivery;
import net.quaritor.mobicontrol.featurecontrol.feature.email.DisableAccountAdditionFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.location.MdmV3EnableGpsPersistFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiHotspotChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.MinimumCertificateSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.vpn.DisableVpn;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableOpenAccessPoints;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiDirect;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API, MDM 3: also the e-mail, phone, VPN and more Wi-Fi policies, and GPS through the
 * location policy.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@Id("feature-control")
public class SamsungMdmV3FeatureControlModule extends SamsungMdmV21FeatureControlModule {
    @Override
    protected Class<? extends DeviceFeatureManager> getDeviceFeatureManager() {
        return MdmV3DeviceFeatureManager.class;
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(DisableAccountAdditionFeature.class);
        binder.addBinding().to(SamsungDisableIncomingSms.class);
        binder.addBinding().to(SamsungDisableIncomingMms.class);
        binder.addBinding().to(SamsungDisableOutgoingSms.class);
        binder.addBinding().to(SamsungDisableOutgoingMms.class);
        binder.addBinding().to(SamsungDisableSmsWithLaterDelivery.class);
        binder.addBinding().to(SamsungDisableMmsWithLaterDelivery.class);
        binder.addBinding().to(DisableApplicationInstallation.class);
        binder.addBinding().to(DisableOtaUpdateFeature.class);
        binder.addBinding().to(DisableWifiHotspotChangesFeature.class);
        binder.addBinding().to(MinimumCertificateSecurityLevelFeature.class);
        binder.addBinding().to(DisableOpenAccessPoints.class);
        binder.addBinding().to(DisableVpn.class);
        binder.addBinding().to(DisableWifiDirect.class);
    }

    @Override
    protected void configureLocationFeatures(final Multibinder<DeviceFeature> binder) {
        binder.addBinding().to(MdmV3EnableGpsPersistFeature.class);
    }
}
