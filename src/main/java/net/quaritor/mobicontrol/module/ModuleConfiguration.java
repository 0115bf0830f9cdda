/*
 * Describes when one Guice module class applies to a device: allowed vendors, MDMs and device
 * models, two signature flags and a platform-version range. isCompatibleWith tests those
 * conditions against an ApiConfiguration, treating empty sets and zero platform bounds as no
 * restriction. compareTo orders configurations so that more restrictive ones sort first. Instances
 * come from annotations via ModuleConfigurationReader or from the nested Builder, and all fields
 * are final after construction.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.DeviceModel;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F2;

public class ModuleConfiguration implements Comparable<ModuleConfiguration> {
    private final String id;
    private final Class<? extends AbstractModule> moduleClass;
    /**
     * Empty means any vendor; getVendors returns this set itself, while getMdms wraps its set
     * read-only.
     */
    private final Set<Vendor> vendors;
    private final Set<Mdm> mdms;
    private final boolean signatureRequired;
    private final boolean vendorOrSignatureRequired;
    /**
     * Zero on either bound means unbounded; see isMinPlatformCompatible and
     * isMaxPlatformCompatible.
     */
    private final int minPlatform;
    private final int maxPlatform;
    /**
     * Empty means any model; a non-empty set requires the device to report one of the listed
     * models.
     */
    private final Set<DeviceModel> deviceModels;

    public ModuleConfiguration(String id, Class<? extends AbstractModule> clazz, Set<Vendor> vendors, Set<Mdm> mdms,
                               boolean signatureRequired, boolean vendorOrSignatureRequired, int minPlatform,
                               int maxPlatform, Set<DeviceModel> deviceModels) {
        this.id = id;
        this.moduleClass = clazz;
        this.vendors = vendors;
        this.mdms = mdms;
        this.signatureRequired = signatureRequired;
        this.vendorOrSignatureRequired = vendorOrSignatureRequired;
        this.minPlatform = minPlatform;
        this.maxPlatform = maxPlatform;
        this.deviceModels = deviceModels;
    }

    public String getId() {
        return id;
    }

    public Class<? extends AbstractModule> getModuleClass() {
        return moduleClass;
    }

    public Set<Vendor> getVendors() {
        return vendors;
    }

    public Set<Mdm> getMdms() {
        // Collections.unmodifiableSet throws on null. The reader and the Builder both always
        // supply a non-null set.
        return Collections.unmodifiableSet(mdms);
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public boolean isVendorOrSignatureRequired() {
        return vendorOrSignatureRequired;
    }

    public int getMinPlatform() {
        return minPlatform;
    }

    public int getMaxPlatform() {
        return this.maxPlatform;
    }

    public Set<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    /**
     * All four groups must hold. Example: min 21, max 0, no vendors, MDMs, models or flags against
     * a device on platform 23 passes: 21 <= 23, the max is unbounded, the empty sets accept
     * anything and both signature checks are vacuous.
     */
    boolean isCompatibleWith(ApiConfiguration apiConfiguration) {
        boolean isPlatformCompatible = isMinPlatformCompatible(apiConfiguration) &&
                isMaxPlatformCompatible(apiConfiguration);

        boolean isVendorAndMdmCompatible = isVendorCompatible(apiConfiguration) &&
                isMdmCompatible(apiConfiguration);

        // The vendor-or-signature rule is grouped with the plain signature rule; each passes when
        // its flag is unset.
        boolean isSigCompatibleAndReqd = isSignatureCompatible(apiConfiguration) &&
                isVendorOrSignatureRequired(apiConfiguration);

        boolean isModelCompatible =
                isModelCompatible(apiConfiguration);

        return isVendorAndMdmCompatible && isSigCompatibleAndReqd && isPlatformCompatible && isModelCompatible;
    }

    /**
     * A negative result means this configuration is more restrictive and sorts before that one.
     * Criteria are tried in a fixed order: vendor restriction, signature, vendor-or-signature,
     * platform range, highest MDM id, then device model. The first criterion on which the two
     * differ decides. Example: A limited to one vendor against an unrestricted B gives -1 before
     * platforms are looked at.
     */
    @Override
    public int compareTo(ModuleConfiguration that) {
        if (hasMoreStrictVendorRequirementsThan(that)) {
            return -1;
        }

        if (that.hasMoreStrictVendorRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreStrictSignatureRequirementsThan(that)) {
            return -1;
        }

        if (that.hasMoreStrictSignatureRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreStrictSignatureAndVendorRequirementsThan(that)) {
            return -1;
        }

        if (that.hasMoreStrictSignatureAndVendorRequirementsThan(this)) {
            return 1;
        }

        if (hasHigherPlatformRequirementsThan(that)) {
            return -1;
        }

        if (that.hasHigherPlatformRequirementsThan(this)) {
            return 1;
        }

        if (hasHigherMdmRequirementsThan(that)) {
            return -1;
        }

        if (that.hasHigherMdmRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreSpecificModelThan(that)) {
            return -1;
        }

        // Zero only when no criterion separates the two. This does not imply equals() is true,
        // because ids and set contents are not compared here.
        return that.hasMoreSpecificModelThan(this) ? 1 : 0;
    }

    /**
     * Only the largest MDM id on each side counts, so {2, 9} ranks above {5, 8} because 9 > 8, and
     * sets with the same maximum tie.
     */
    private boolean hasHigherMdmRequirementsThan(final ModuleConfiguration that) {
        final int thisMaxMdmId = findMaximumMdmId(mdms);
        final int thatMaxMdmId = findMaximumMdmId(that.getMdms());
        return thisMaxMdmId > thatMaxMdmId;
    }

    @VisibleForTesting
    int findMaximumMdmId(Set<Mdm> mdms) {
        // Folds from 0, so an empty set yields 0 and never outranks a non-empty one; for ids {3,
        // 7} the fold goes 0 → 3 → 7.
        return FIterable.of(mdms).reduce(0, new F2<Integer, Integer, Mdm>() {
            @Override
            public Integer f(Integer result, Mdm element) {
                return result.compareTo(element.getMdmId()) > 0 ? result : element.getMdmId();
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ModuleConfiguration that = (ModuleConfiguration) other;

        if (maxPlatform != that.maxPlatform) return false;
        if (minPlatform != that.minPlatform) return false;
        if (signatureRequired != that.signatureRequired) return false;
        if (vendorOrSignatureRequired != that.vendorOrSignatureRequired) return false;
        // id and mdms are compared by value and tolerate null.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (mdms != null ? !mdms.equals(that.mdms) : that.mdms != null) return false;
        // vendors and deviceModels are compared by reference. Two configurations are equal here
        // only when they hold the very same set instances, as they do with the reader's shared
        // empty sets.
        if (vendors != that.vendors) return false;
        if (deviceModels != that.deviceModels) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme; moduleClass takes part in
        // neither equals nor hashCode.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
        result = 31 * result + (mdms != null ? mdms.hashCode() : 0);
        result = 31 * result + (signatureRequired ? 1 : 0);
        result = 31 * result + (vendorOrSignatureRequired ? 1 : 0);
        result = 31 * result + minPlatform;
        result = 31 * result + maxPlatform;
        result = 31 * result + (deviceModels != null ? deviceModels.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // deviceModels is not included in this text.
        final StringBuilder sb = new StringBuilder();
        sb.append("ModuleConfiguration");
        sb.append("{id='").append(id).append('\'');
        sb.append(", moduleClass=").append(moduleClass);
        sb.append(", vendor=").append(vendors);
        sb.append(", mdms=").append(mdms);
        sb.append(", signatureRequired=").append(signatureRequired);
        sb.append(", vendorOrSignatureRequired=").append(vendorOrSignatureRequired);
        sb.append(", minPlatform=").append(minPlatform);
        sb.append(", maxPlatform=").append(maxPlatform);
        sb.append('}');
        return sb.toString();
    }

    private boolean isMinPlatformCompatible(ApiConfiguration apiConfiguration) {
        // Example: min 21 accepts platform 21 and above; min 0 accepts any platform.
        return minPlatform == 0 || minPlatform <= apiConfiguration.getPlatformVersion();
    }

    private boolean isMaxPlatformCompatible(ApiConfiguration apiConfiguration) {
        // Example: max 23 accepts platforms up to and including 23; max 0 accepts any.
        return maxPlatform == 0 || maxPlatform >= apiConfiguration.getPlatformVersion();
    }

    private boolean isSignatureCompatible(ApiConfiguration apiConfiguration) {
        return !signatureRequired || apiConfiguration.isSigned();
    }

    private boolean isVendorOrSignatureRequired(ApiConfiguration apiConfiguration) {
        // Passes when the flag is unset, the device is signed, or the device reports a vendor
        // other than AMAZON. A device with no vendor and no signature fails.
        return !vendorOrSignatureRequired || apiConfiguration.isSigned() || (apiConfiguration.hasVendor() && apiConfiguration.getVendor() != Vendor.AMAZON);
    }

    private boolean isMdmCompatible(ApiConfiguration apiConfiguration) {
        // When the set is non-empty, ApiConfiguration.hasActiveMdm decides whether the device has
        // any of these MDMs active.
        return mdms.isEmpty() || apiConfiguration.hasActiveMdm(mdms);
    }

    private boolean isVendorCompatible(ApiConfiguration apiConfiguration) {
        // An empty set accepts without asking the device for its vendor.
        return vendors.isEmpty() || vendors.contains(apiConfiguration.getVendor());
    }

    private boolean hasMoreStrictVendorRequirementsThan(ModuleConfiguration that) {
        // Only empty versus non-empty counts here, so two different non-empty vendor sets tie on
        // this criterion.
        return that.getVendors().isEmpty() && !vendors.isEmpty();
    }

    private boolean hasMoreStrictSignatureRequirementsThan(ModuleConfiguration ruleModuleConfiguration) {
        return signatureRequired && !ruleModuleConfiguration.isSignatureRequired();
    }

    private boolean hasMoreStrictSignatureAndVendorRequirementsThan(ModuleConfiguration ruleModuleConfiguration) {
        return vendorOrSignatureRequired && !ruleModuleConfiguration.isVendorOrSignatureRequired();
    }

    /**
     * True when the min is higher, or the mins are equal and the max is higher. A max of 0 ("no bound") counts as lower than any set max,
     * so max 0 vs max 25 favours the 25.
     */
    private boolean hasHigherPlatformRequirementsThan(ModuleConfiguration that) {
        return this.minPlatform > that.getMinPlatform() ||
                (this.minPlatform == that.getMinPlatform() && this.maxPlatform > that.getMaxPlatform());
    }

    private boolean isModelCompatible(ApiConfiguration apiConfiguration) {
        // With a non-empty set, a device that reports no model fails; otherwise its model must be
        // in the set.
        return deviceModels.isEmpty() || (apiConfiguration.getModel().isPresent() && deviceModels.contains(apiConfiguration.getModel().get()));
    }

    private boolean hasMoreSpecificModelThan(ModuleConfiguration that) {
        // Same rule as for vendors: non-empty outranks empty, and two non-empty sets tie.
        return that.getDeviceModels().isEmpty() && !deviceModels.isEmpty();
    }

    /**
     * Each setting defaults to unrestricted: empty sets, zero bounds and both flags off. Each
     * with-call for a set replaces the earlier set rather than adding to it.
     */
    public static class Builder {
        private Set<Vendor> vendors = new HashSet<>();
        private Set<Mdm> mdms = new HashSet<>();
        private boolean signatureRequired;
        private boolean vendorOrSignatureRequired;
        private int minPlatform;
        private int maxPlatform;
        private Set<DeviceModel> deviceModels = new HashSet<>();

        public Builder withVendors(Vendor... vendors) {
            this.vendors = new HashSet<>(Arrays.asList(vendors));
            return this;
        }

        public Builder withMdms(Mdm... mdms) {
            this.mdms = new HashSet<>(Arrays.asList(mdms));
            return this;
        }

        public Builder withRequiredSignature() {
            this.signatureRequired = true;
            return this;
        }

        public Builder withRequiredVendorOrSignature() {
            this.vendorOrSignatureRequired = true;
            return this;
        }

        public Builder withMinPlatform(int minPlatform) {
            this.minPlatform = minPlatform;
            return this;
        }

        public Builder withMaxPlatform(int maxPlatform) {
            this.maxPlatform = maxPlatform;
            return this;
        }

        public Builder withModels(DeviceModel... deviceModels) {
            this.deviceModels = new HashSet<>(Arrays.asList(deviceModels));
            return this;
        }

        /**
         * The result has a fixed id and no module class, so only the matching and ordering logic
         * can make use of it.
         */
        public ModuleConfiguration build() {
            return new ModuleConfiguration(
                    "test-id",
                    null,
                    vendors,
                    mdms,
                    signatureRequired,
                    vendorOrSignatureRequired,
                    minPlatform,
                    maxPlatform,
                    deviceModels
            );
        }
    }
}
