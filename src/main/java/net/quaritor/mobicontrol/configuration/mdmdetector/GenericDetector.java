/*
 * Detector for the GENERIC vendor that implements MdmDetector directly and reverses the
 * certificate rule: it accepts a device only when the agent lacks the system certificate.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for generic devices.
 */
public class GenericDetector implements MdmDetector {

    @NotNull
    @Override
    public Vendor getVendor() {
        return Vendor.GENERIC;
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        // For example, true with an unsigned agent and false with a system-signed one. So, if this
        // detector is in the list, the debug-build matcher of SupportedApiConfigurationDetector
        // takes it for an unsigned agent unless an earlier detector accepts first.
        return !hasSystemCertificate;
    }

    @Override
    public int getCompatibilityMessageId() {
        // The same certificate-mismatch message as BaseMdmDetector, repeated here because this
        // class does not extend it.
        return R.string.discovery_certificate_mismatch;
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        return EnumSet.of(Mdm.GENERIC);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        return Mdm.GENERIC.listSupportedMdms();
    }
}
