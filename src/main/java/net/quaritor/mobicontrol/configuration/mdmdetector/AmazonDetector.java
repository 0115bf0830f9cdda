/*
 * Detector for the AMAZON vendor. Unlike the other vendor detectors here, it accepts a device on
 * the manufacturer string alone and ignores the system certificate.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.OsVersion;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for Amazon devices.
 */
public class AmazonDetector extends BaseMdmDetector {

    public AmazonDetector() {
        super(Vendor.AMAZON);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        // hasSystemCertificate is unused: an unsigned agent on a device whose manufacturer is
        // "amazon", in any case, still counts as compatible.
        return getVendor().isManufacturerOf(OsVersion.getManufacturerName());
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        // AMAZON_MDM1 is reported without any runtime probe of the device.
        return EnumSet.of(Mdm.AMAZON_MDM1);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        return Mdm.AMAZON_MDM1.listSupportedMdms();
    }
}
