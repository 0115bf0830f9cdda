package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableMultiWindowFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableShareList;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableStopSystemApp;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableAndroidBeam;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableBackgroundProcessLimit;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableClipboardSharing;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableGoogleCrashReport;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableLockScreenMultiWidgets;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableLockScreenShortcuts;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableNonTrustedAppInstallation;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisablePowerOff;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableSBeam;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableSafeMode;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableSdCardWriting;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableUserMobileDataLimit;
import net.quaritor.mobicontrol.featurecontrol.feature.device.DisableWallpaperChange;
import net.quaritor.mobicontrol.featurecontrol.feature.multimedia.DisableAudioRecording;
import net.quaritor.mobicontrol.featurecontrol.feature.multimedia.DisableVideoRecording;
import net.quaritor.mobicontrol.featurecontrol.feature.multiuser.DisableMultiUserFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.DisableCallerIdDisplay;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.DisableCallsButEmergency;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.DisableWapPush;
import net.quaritor.mobicontrol.featurecontrol.feature.usb.DisableUsbHostStorage;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API, MDM 4: also the newer restrictions, kiosk multi-window and multiple users.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("feature-control")
public class SamsungMdmV4FeatureControlModule extends SamsungMdmV3FeatureControlModule {
    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(DisableAndroidBeam.class);
        binder.addBinding().to(DisableSBeam.class);
        binder.addBinding().to(DisableLockScreenMultiWidgets.class);
        binder.addBinding().to(DisableLockScreenShortcuts.class);
        binder.addBinding().to(DisableBackgroundProcessLimit.class);
        binder.addBinding().to(DisableClipboardSharing.class);
        binder.addBinding().to(DisableGoogleCrashReport.class);
        binder.addBinding().to(DisableNonTrustedAppInstallation.class);
        binder.addBinding().to(DisablePowerOff.class);
        binder.addBinding().to(DisableSafeMode.class);
        binder.addBinding().to(DisableSdCardWriting.class);
        binder.addBinding().to(DisableUserMobileDataLimit.class);
        binder.addBinding().to(DisableWallpaperChange.class);
        binder.addBinding().to(DisableAudioRecording.class);
        binder.addBinding().to(DisableVideoRecording.class);
        binder.addBinding().to(DisableStopSystemApp.class);
        binder.addBinding().to(DisableShareList.class);
        binder.addBinding().to(DisableUsbHostStorage.class);
        binder.addBinding().to(DisableCallerIdDisplay.class);
        binder.addBinding().to(DisableCallsButEmergency.class);
        binder.addBinding().to(DisableWapPush.class);
        binder.addBinding().to(DisableMultiWindowFeature.class);
        binder.addBinding().to(DisableMultiUserFeature.class);
    }
}
