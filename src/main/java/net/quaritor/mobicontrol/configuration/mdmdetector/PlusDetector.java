/*
 * Derives MDM levels from the SDK version and manufacturer string given at construction, without
 * probing device classes. The vendor is the first Vendor constant that claims the manufacturer,
 * else GENERIC. Compatibility requires only a system app. The active and supported sets both come
 * from the AndroidPlatform mapped from the stored SDK version.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public class PlusDetector implements MdmDetector {
    private final int platformVersion;
    private final String manufacturer;

    public PlusDetector(final int platformVersion, final @NotNull String manufacturer) {
        this.platformVersion = platformVersion;
        this.manufacturer = manufacturer;
    }

    @NotNull
    @Override
    public Vendor getVendor() {
        // Vendor.values() order breaks ties if more than one constant claims the same
        // manufacturer.
        return FIterable.of(Vendor.values()).findFirst(new Predicate<Vendor>() {
            @Override
            public Boolean f(final Vendor vendor) {
                return vendor.isManufacturerOf(manufacturer);
            }
        }).or(Vendor.GENERIC);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean isSystemApp) {
        // Manufacturer and SDK version play no part here; only system-app status decides.
        return isSystemApp;
    }

    @Override
    public int getCompatibilityMessageId() {
        // The same message id is returned whether or not the device is compatible.
        return R.string.discovery_certificate_mismatch;
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean isSystemApp) {
        // The platform is recomputed on each call, and the active set holds just its one
        // associated level.
        final AndroidPlatform androidPlatform = AndroidPlatform.fromSdkVersion(platformVersion);
        return EnumSet.of(androidPlatform.getMdmAssociation());
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean isSystemApp) {
        final AndroidPlatform androidPlatform = AndroidPlatform.fromSdkVersion(platformVersion);
        return androidPlatform.getMdmAssociation().listSupportedMdms();
    }
}
