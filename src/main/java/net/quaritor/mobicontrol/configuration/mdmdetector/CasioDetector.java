/*
 * Detector for the CASIO vendor. It is compatible only with the system certificate and a
 * manufacturer string listed for CASIO, and it reports CASIO_MDM1 as active without probing the
 * device.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for Casio devices.
 */
public class CasioDetector extends BaseMdmDetector {

    public CasioDetector() {
        super(Vendor.CASIO);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        return checkCompatibilityByVendor(hasSystemCertificate);
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        return EnumSet.of(Mdm.CASIO_MDM1);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        // Supported MDMs come from CASIO_MDM1 regardless of the certificate.
        return Mdm.CASIO_MDM1.listSupportedMdms();
    }
}
