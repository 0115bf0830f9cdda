/*
 * Guice module that registers every snapshot item in a MapBinder keyed by the name the item
 * reports under. It also binds the AES algorithm and the AuthenticationEncoder that
 * AuthenticationInfo needs. BaseSnapshot receives the resulting map and polls each entry. The key
 * also labels the not_available fallback in getSystemSnapshot, so it should match what the item
 * writes.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.comm.misc.AlgAES;
import net.quaritor.comm.misc.SymmetricAlgorithm;
import net.quaritor.mobicontrol.geofence.GeofenceSnapshotItem;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.signature.snapshot.DeviceAgentCertificate;
import net.quaritor.mobicontrol.signature.snapshot.PlatformCertificate;

public abstract class BaseSnapshotModule extends FeatureModule {

    @Override
    protected void configure() {
        // Items are registered through the hook below, so subclasses can override it to add or
        // drop entries.
        configureSnapshotItems(getSnapshotItemBinder());
        // AuthenticationEncoder takes a SymmetricAlgorithm; this binding makes it AlgAES.
        bind(SymmetricAlgorithm.class).to(AlgAES.class);
        // Bound without a scope, so each injection creates a fresh encoder with its own salt.
        bind(AuthenticationEncoder.class);
    }

    /**
     * Subclasses overriding this should call super to keep these entries. Guice MapBinder rejects
     * a second binding for an existing key unless duplicates are permitted.
     */
    protected void configureSnapshotItems(final MapBinder<String, SnapshotItem> mapBinder) {
        mapBinder.addBinding("Name").to(SnapshotName.class);
        mapBinder.addBinding("MAC").to(MacAddress.class);
        mapBinder.addBinding("ID").to(SnapshotId.class);
        mapBinder.addBinding("TotalMem").to(RamTotal.class);
        mapBinder.addBinding("FreeMem").to(RamFree.class);
        mapBinder.addBinding("ProgramListItem").to(ProgramListItem.class);
        mapBinder.addBinding("ProcessorType").to(ProcessorType.class);
        mapBinder.addBinding("Processor").to(ProcessorName.class);
        mapBinder.addBinding("Platform").to(DevicePlatformName.class);
        mapBinder.addBinding("UPD").to(UserPasswordDefined.class);
        mapBinder.addBinding("OSVersion").to(OsVersionItem.class);
        mapBinder.addBinding("IP_AND_IPTYPE").to(NetworkInfoItem.class);
        mapBinder.addBinding("MsgServiceID").to(MessagingServiceId.class);
        mapBinder.addBinding("OEM").to(DeviceManufactureName.class);
        mapBinder.addBinding("LogonTime").to(LogonTime.class);
        mapBinder.addBinding("TotalSpace").to(InternalStorageTotal.class);
        mapBinder.addBinding("FreeSpace").to(InternalStorageFree.class);
        mapBinder.addBinding("TotalSD").to(SDStorageTotal.class);
        mapBinder.addBinding("FreeSD").to(SDStorageFree.class);
        mapBinder.addBinding("CellSignal").to(GsmCellSignal.class);
        mapBinder.addBinding("InRoaming").to(GsmRoamingState.class);
        mapBinder.addBinding("PhoneNumber").to(GsmPhoneNumber.class);
        mapBinder.addBinding("Carrier").to(GsmCarrier.class);
        mapBinder.addBinding("ICCID").to(SimCardSerialNumber.class);
        mapBinder.addBinding("IMSINumber").to(SimCardSubscriberId.class);
        mapBinder.addBinding("TotalExternal").to(ExternalStorageTotal.class);
        mapBinder.addBinding("FreeExternal").to(ExternalStorageFree.class);

        mapBinder.addBinding("DeviceDisplayLanguage").to(DeviceDisplayLanguage.class);
        mapBinder.addBinding("DeviceName").to(DeviceName.class);
        mapBinder.addBinding("Model").to(DeviceModel.class);
        mapBinder.addBinding("DeviceTime").to(DeviceCurrentTime.class);
        mapBinder.addBinding("Class").to(DeviceClass.class);
        mapBinder.addBinding("DCRV").to(DataCollectionVersions.class);
        mapBinder.addBinding("TEMRV").to(TemConfigurationVersions.class);

        mapBinder.addBinding("RSSI").to(RssiLevel.class);
        mapBinder.addBinding("BSSID").to(BssidNumber.class);
        mapBinder.addBinding("SSID").to(SsidNumber.class);

        // Items that define NAME are keyed by that constant, the same one they write with, so the
        // fallback key and the item's own key cannot drift apart.
        mapBinder.addBinding(BatteryLevel.NAME).to(BatteryLevel.class);
        mapBinder.addBinding(AuthenticationInfo.AUTH_DATA).to(AuthenticationInfo.class);

        mapBinder.addBinding("Type").to(SnapshotType.class);
        mapBinder.addBinding("SupportedApis").to(SupportedApiItem.class);
        mapBinder.addBinding("UserName").to(UserName.class);
        // Both certificate items are marked for partial snapshots, so these keys appear in every
        // snapshot BaseSnapshot fills.
        mapBinder.addBinding(PlatformCertificate.NAME).to(PlatformCertificate.class);
        mapBinder.addBinding(DeviceAgentCertificate.NAME).to(DeviceAgentCertificate.class);
        mapBinder.addBinding("TCFlag").to(TermsAndConditions.class);
        mapBinder.addBinding("SupportInfo").to(SupportInfoVersion.class);
        mapBinder.addBinding("GRV").to(GeofenceSnapshotItem.class);
        mapBinder.addBinding("ConnStat").to(NetworkTypeItem.class);
    }
}
