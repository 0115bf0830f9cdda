/*
 * Shared base for vendor detectors: it holds the vendor, supplies the certificate-mismatch message
 * id, and offers two compatibility checks, one by manufacturer name and one by whether a named
 * class loads. Subclasses combine these with their own active and supported MDM sets.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.OsVersion;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for MDM detectors.
 */
public abstract class BaseMdmDetector implements MdmDetector {
    @NotNull
    private final Vendor vendor;

    public BaseMdmDetector(@NotNull final Vendor vendor) {

        this.vendor = vendor;
    }

    @Override
    @NotNull
    public Vendor getVendor() {
        return vendor;
    }

    @Override
    public int getCompatibilityMessageId() {
        return R.string.discovery_certificate_mismatch;
    }

    protected boolean checkCompatibilityByVendor(final boolean hasSystemCertificate) {

        // Short-circuits: without the system certificate, the manufacturer name is never read.
        return hasSystemCertificate
                && getVendor().isManufacturerOf(OsVersion.getManufacturerName());
    }

    protected boolean checkCompatibilityByClass(final boolean hasSystemCertificate, @NotNull final String mdmClassName) {

        return hasSystemCertificate
                && checkMdmCompatibility(mdmClassName);
    }

    @NotNull
    protected Set<Mdm> detectMdm(@NotNull final String mdmClassName, @NotNull final Mdm expectedMdm) {

        // Falls back to GENERIC rather than an empty set when the class is missing, so callers
        // always get exactly one element.
        return checkMdmCompatibility(mdmClassName)
                ? EnumSet.of(expectedMdm)
                : EnumSet.of(Mdm.GENERIC);
    }

    protected boolean checkMdmCompatibility(@NotNull final String mdmClassName) {
        boolean result;

        try {
            // Class.forName also initializes the class; only ClassNotFoundException is turned into
            // false, and other errors from loading propagate to the caller.
            Class.forName(mdmClassName);
            result = true;
        } catch (ClassNotFoundException ignore) {
            result = false;
        }

        return result;
    }
}
