package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

/**
 * API configuration is a simple model object with getter methods only.<br>
 * Only the {@link ApiConfiguration#switchActiveMdm(net.quaritor.mobicontrol.configuration.Mdm)} method creates a copy
 * of this object, which is then returned.
 *
 */
public class ApiConfiguration {
    /**
     * Fields are final, but the MDM sets are kept by reference as passed; changing a passed set
     * afterwards changes this configuration.
     */
    private final Vendor vendor;
    private final Set<Mdm> activeMdms;
    private final Set<Mdm> compatibleMdms;
    private final int platformVersion;
    private final boolean signed;
    private final Optional<DeviceModel> model;
    private final int compatibilityMessageId;

    /**
     * Creates API configuration.
     * @param vendor current vendor
     * @param platformVersion android platform version
     * @param signed <code>true</code> if the build was signed
     * @param model device model, if known
     * @param activeMdms set of active MDM version
     * @param compatibleMdms set of compatible MDM versions
     * @param compatibilityMessageId string resource ID of compatibility message
     */
    public ApiConfiguration(@NotNull Vendor vendor, final int platformVersion, final boolean signed, @NotNull Optional<DeviceModel> model,
                            @NotNull Set<Mdm> activeMdms, @NotNull Set<Mdm> compatibleMdms, int compatibilityMessageId) {
        this.vendor = vendor;
        this.activeMdms = activeMdms;
        this.compatibleMdms = compatibleMdms;
        this.platformVersion = platformVersion;
        this.signed = signed;
        this.model = model;
        this.compatibilityMessageId = compatibilityMessageId;
    }

    /**
     * Creates copy of this configuration with a single MDM API enabled.
     *
     * @param mdm API to enable as active
     * @return a new configuration with updated mdm set
     */
    @NotNull
    public ApiConfiguration switchActiveMdm(@NotNull final Mdm mdm) {
        // Only the active set changes; vendor, platform, model, compatible set and message id
        // carry over.
        return new ApiConfiguration(this.vendor, this.platformVersion, this.signed, this.model, EnumSet.of(mdm), this.compatibleMdms,
                this.compatibilityMessageId);
    }

    /**
     * The given set is stored as is, not copied.
     */
    @NotNull
    public ApiConfiguration switchActiveMdm(@NotNull final Set<Mdm> mdms) {
        return new ApiConfiguration(this.vendor, this.platformVersion, this.signed, this.model, mdms, this.compatibleMdms,
                this.compatibilityMessageId);
    }

    /**
     * Gets vendor type.
     * @return vendor type
     */
    @NotNull
    public Vendor getVendor() {
        return this.vendor;
    }

    /**
     * GENERIC counts as "no vendor".
     */
    public boolean hasVendor() {
        return this.vendor != Vendor.GENERIC;
    }

    /**
     * Gets a set of active MDMs.
     * @return set of active MDMs
     */
    @NotNull
    public Set<Mdm> getActiveMdms() {
        // A read-only view over the live set, not a copy.
        return Collections.unmodifiableSet(this.activeMdms);
    }

    @NotNull
    public Set<Mdm> getCompatibleMdms() {
        return Collections.unmodifiableSet(this.compatibleMdms);
    }

    /**
     * Drops MDMs with negative ids such as NONE and SAMSUNG_ELM. Ids become decimal strings, e.g.
     * SAMSUNG_MDM2 gives "802". COMPATIBILITY and GENERIC both map to "0" and merge into one
     * entry.
     */
    @NotNull
    public Set<String> getNonNegativeActiveMdmIds() {
        return FIterable.of(activeMdms).filter(Mdm.FILTER_OF_NON_NEGATIVE_MDM_APIS).map(Mdm.MAPPER_OF_MDM_IDS).toSet();
    }

    /**
     * Constant names, not display names; these are the values storage joins with ";".
     */
    @NotNull
    public Set<String> getActiveMdmNames() {
        return FIterable.of(activeMdms).map(new F<String, Mdm>() {
            @Override
            public String f(final Mdm mdm) {
                return mdm.name();
            }
        }).toSet();
    }

    /**
     * Tests whether or not a set of MDMs contain active MDM.
     * <BR>
     * Returns <i>true</i> if a given set contains an active MDM
     *
     * @param mdms a given set of mdms
     * @return <i>true</i> if a given set contains an active MDM
     */
    public boolean hasActiveMdm(@NotNull final Set<Mdm> mdms) {
        // Returns false for an empty set.
        return FIterable.of(mdms).any(new F<Boolean, Mdm>() {
            @Override
            public Boolean f(final Mdm mdm) {
                return activeMdms.contains(mdm);
            }
        });
    }

    /**
     * Tests whether or not this MDM is used by the service.
     * <BR>
     * Returns <i>true</i> if this MDM is used by the service
     *
     * @param mdm MDM to test
     * @return true if this MDM is used by the service
     */
    public boolean hasActiveMdm(@NotNull Mdm mdm) {
        return this.activeMdms.contains(mdm);
    }

    public boolean hasCompatibleMdm(@NotNull Mdm mdm) {
        return this.compatibleMdms.contains(mdm);
    }

    /**
     * Returns Android platform version
     * @return Android platform version
     */
    public int getPlatformVersion() {
        return platformVersion;
    }

    /**
     * Returns whether or not the build was signed.
     * @return <code>true</code> if the build was signed
     */
    public boolean isSigned() {
        return signed;
    }

    /**
     * Returns device model, absent if the model is not known.
     * @return device model, absent if the model is not known
     */
    public Optional<DeviceModel> getModel() {
        return model;
    }

    /**
     * Gets resource ID for a corresponding compatibility message.
     * @return resource ID for a corresponding compatibility message.
     */
    public int getCompatibilityMessageId() {
        return compatibilityMessageId;
    }

    /**
     * Returns the list of active MDM as a comma-delimited string.
     * @return the list of active MDM as a comma-delimited string.
     */
    public String toDisplayString() {
        // Negative-id MDMs are left out, e.g. {SAMSUNG_MDM4, SAMSUNG_ELM} gives "Samsung MDM 4".
        return Joiner.on(", ")
                .join(FIterable.of(activeMdms).filter(Mdm.FILTER_OF_NON_NEGATIVE_MDM_APIS).map(new F<String, Mdm>() {
                    @Override
                    public String f(final Mdm mdm) {
                        return mdm.getDisplayName();
                    }
                }).toSet());
    }

    /**
     * The compatibility message id is not part of this text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApiConfiguration");
        sb.append("{vendor=").append(vendor);
        sb.append(", activeMdms=").append(activeMdms);
        sb.append(", compatibleMdms=").append(compatibleMdms);
        sb.append(", platformVersion=").append(platformVersion);
        sb.append(", signed=").append(signed);
        sb.append(", model=").append(model);
        sb.append('}');
        return sb.toString();
    }
}
