/*
 * Fixed detector for the BQ vendor. Compatibility goes through the base class vendor check. The
 * active and supported sets are always derived from SOTI_MDM10, with no probing of the device.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;

import org.jetbrains.annotations.NotNull;

public class SotiPlusDetector extends BaseMdmDetector {

    public SotiPlusDetector() {
        super(Vendor.BQ);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean isSystemApp) {
        return checkCompatibilityByVendor(isSystemApp);

    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean isSystemApp) {
        // isSystemApp is ignored; the active set is always exactly SOTI_MDM10.
        return EnumSet.of(Mdm.SOTI_MDM10);
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean isSystemApp) {
        return Mdm.SOTI_MDM10.listSupportedMdms();
    }
}
