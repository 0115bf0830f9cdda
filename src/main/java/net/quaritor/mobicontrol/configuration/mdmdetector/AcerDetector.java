/*
 * Detector for the ACER vendor. It accepts a device only when the agent holds the system
 * certificate and the device manufacturer is listed for ACER, and it reports ACER_MDM0 as active
 * whatever the certificate.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for Acer devices.
 */
public class AcerDetector extends BaseMdmDetector {

    public AcerDetector() {
        super(Vendor.ACER);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        return checkCompatibilityByVendor(hasSystemCertificate);
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        return EnumSet.of(Mdm.ACER_MDM0);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        // The supported set is derived from ACER_MDM0 through listSupportedMdms, ignoring the
        // certificate.
        return Mdm.ACER_MDM0.listSupportedMdms();
    }
}
