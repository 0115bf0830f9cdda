/*
 * Combines three inputs to decide the device's levels: the primary enterprise SDK level from
 * SamsungMdmDetector, an "ElmAgent" flag in application metadata, and the Knox level.
 * getActiveMdms returns only COMPATIBILITY in two cases: a non-system app that is not an ELM
 * agent, or an ELM agent on a pre-ELM level. Otherwise it returns the primary level, adding
 * SAMSUNG_ELM and any Knox level when both the device and the agent support ELM.
 * isCompatibleWithDevice is true exactly when that set lacks COMPATIBILITY.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.bootstrap.ApplicationMetaDataReader;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

public class SamsungDetector extends BaseMdmDetector {
    private static final String META_ELM_KEY = "ElmAgent";
    /**
     * Levels in this set are treated as unable to run ELM. Every other value counts as
     * ELM-compatible, including COMPATIBILITY, which the primary detector returns when its SDK
     * class is missing.
     */
    private static final Set<Mdm> PRE_ELM_MDMS = EnumSet.of(Mdm.SAMSUNG_MDM1, Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3);

    private final SamsungMdmDetector samsungMdmDetector;
    private final SamsungKnoxDetector samsungKnoxDetector;
    private final ApplicationMetaDataReader applicationMetaDataReader;

    public SamsungDetector(final SamsungMdmDetector samsungMdmDetector,
                           final SamsungKnoxDetector samsungKnoxDetector,
                           final ApplicationMetaDataReader applicationMetaDataReader) {
        super(Vendor.SAMSUNG);
        this.samsungMdmDetector = samsungMdmDetector;
        this.samsungKnoxDetector = samsungKnoxDetector;
        this.applicationMetaDataReader = applicationMetaDataReader;
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean isSystemApp) {
        // Runs the full detection, including reflection and Knox probing, on each call.
        return FIterable.of(getActiveMdms(isSystemApp)).all(new F<Boolean, Mdm>() {
            @Override
            public Boolean f(final Mdm arg) {
                return arg != Mdm.COMPATIBILITY;
            }
        });
    }

    @Override
    public int getCompatibilityMessageId() {
        // ELM agents always get the ELM-specific message, whatever the detected level.
        return isElmAgent()
                ? R.string.elm_agent_not_compatible_with_lower_mdm
                : super.getCompatibilityMessageId();
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean isSystemApp) {
        final Mdm primaryMdmApi = samsungMdmDetector.detectPrimaryMdm();

        final EnumSet<Mdm> result;
        // Checked before the primary level matters. A non-system app with no ElmAgent metadata
        // reads "0" and gets {COMPATIBILITY}.
        if (nonElmAgentOnDeviceWithNotMatchingSignature(isSystemApp)) {
            result = EnumSet.of(Mdm.COMPATIBILITY);
        } else if (isElmAgentOnNonElmDevice(primaryMdmApi)) {
            result = EnumSet.of(Mdm.COMPATIBILITY);
        } else {
            // Items are collected in a HashSet and then copied. EnumSet.copyOf rejects an empty
            // non-EnumSet collection, but this set always holds primaryMdmApi.
            final Set<Mdm> mdms = new HashSet<>();
            mdms.add(primaryMdmApi);
            // Example: an ELM agent on SAMSUNG_MDM4 with Knox in range gets {SAMSUNG_MDM4,
            // SAMSUNG_ELM, SAMSUNG_KNOX1}. The same device without the flag gets {SAMSUNG_MDM4}.
            if (deviceElmCompatible(primaryMdmApi) && isElmAgent()) {
                mdms.add(Mdm.SAMSUNG_ELM);
                mdms.addAll(detectKnox());
            }
            result = EnumSet.copyOf(mdms);
        }

        return result;
    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean isSystemApp) {
        // Ignores both the ELM flag and system-app status, so this can list levels that
        // getActiveMdms reports as COMPATIBILITY.
        final Mdm primaryMdmApi = samsungMdmDetector.detectPrimaryMdm();
        return primaryMdmApi.listSupportedMdms();
    }

    private boolean nonElmAgentOnDeviceWithNotMatchingSignature(final boolean isSystemApp) {
        return !isSystemApp && !isElmAgent();
    }

    private boolean isElmAgentOnNonElmDevice(final Mdm mdmApi) {
        return isElmAgent() && !deviceElmCompatible(mdmApi);
    }

    private boolean isElmAgent() {
        // A missing key defaults to "0". Only the exact string "1" marks an ELM agent, so values
        // such as "true" do not.
        return applicationMetaDataReader.read(META_ELM_KEY).or("0").equals("1");
    }

    private Set<Mdm> detectKnox() {
        return samsungKnoxDetector.detectKnox();
    }

    public static boolean deviceElmCompatible(final Mdm mdmApi) {
        return !PRE_ELM_MDMS.contains(mdmApi);
    }
}
