/*
 * Detector for the LENOVO vendor. It decides by whether the class named in MDM_CLASS_NAME can be
 * loaded on the device, not by the manufacturer string.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for Lenovo devices.
 */
public class LenovoDetector extends BaseMdmDetector {

    public static final String MDM_CLASS_NAME = "com.lenovo.android.app.admin.LenovoDevicePolicyManager";

    public LenovoDetector() {
        super(Vendor.LENOVO);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        // Needs both the system certificate and a loadable class.
        return checkCompatibilityByClass(hasSystemCertificate, MDM_CLASS_NAME);
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        // Ignores the certificate: the result is LENOVO_MDM1 when the class loads and GENERIC
        // otherwise, so an unsigned agent can still report it as active.
        return detectMdm(MDM_CLASS_NAME, Mdm.LENOVO_MDM1);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        return Mdm.LENOVO_MDM1.listSupportedMdms();
    }
}
