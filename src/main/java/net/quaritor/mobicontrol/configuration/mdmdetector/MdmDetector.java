package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for specific device.
 */
public interface MdmDetector {
    /**
     * @return vendor that handled by detector
     */
    @NotNull
    Vendor getVendor();

    /**
     * @return true if device is compatible with detector
     */
    boolean isCompatibleWithDevice(boolean hasSystemCertificate);

    /**
     * @return string identifier of message that must be displayed to user if device isn't compatible with detector
     */
    int getCompatibilityMessageId();

    /**
     * @return list of active MDMs
     */
    @NotNull
    Set<Mdm> getActiveMdms(boolean hasSystemCertificate);

    /**
     * @return list of supported MDMs
     */
    @NotNull
    Set<Mdm> getSupportedMdms(boolean hasSystemCertificate);
}
