/*
 * Lists the vendors the agent distinguishes, each with a lookup name, the manufacturer strings
 * that identify its devices, and a silent-device-admin flag. Detectors use isManufacturerOf to
 * test the device manufacturer string, and SupportedApiConfigurationDetector matches getName
 * against the vendor.conf text. GENERIC lists no manufacturer names.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of supported device vendors.
 */
public enum Vendor {
    /**
     * Generic vendor.
     */
    GENERIC("generic", Collections.<String>emptySet(), false),
    /**
     * Samsung Electronics.
     */
    SAMSUNG("samsung", ImmutableSet.of("samsung"), false),
    /**
     * Honeywell.
     */
    HONEYWELL("honeywell", ImmutableSet.of("Honeywell, Inc."), true),
    /**
     * LG.
     */
    LG("lg", ImmutableSet.of("LGE"), false),
    /**
     * Lenovo.
     */
    LENOVO("lenovo", ImmutableSet.of("lenovo"), false),
    /**
     * Motorola.
     */
    MOTOROLA("motorola", ImmutableSet.of("Motorola Solutions"), true),
    /**
     * CASIO device.
     */
    CASIO("casio", ImmutableSet.of("casio", "casio computer co., ltd."), false),
    /**
     * Acer device.
     */
    ACER("acer", ImmutableSet.of("acer"), false),
    /**
     * Getac device.
     */
    GETAC("getac", ImmutableSet.of("Pegatron", "Getac"), true),
    /**
     * Pidion device.
     */
    PIDION("pidion", ImmutableSet.of("Bluebird Soft Inc."), true),
    /**
     * Panasonic device.
     */
    PANASONIC("panasonic", ImmutableSet.of("casio"), true),
    /**
     * DRS device.
     */
    DRS("drs", ImmutableSet.of("drsts"), true),
    AMAZON("amazon", ImmutableSet.of("amazon"), true),
    UROVO("urovo", ImmutableSet.of("urovo"), false),
    /**
     * The name "BQ" differs in case from its manufacturer string "bq"; the vendor-name match in
     * SupportedApiConfigurationDetector and isManufacturerOf both ignore case, so neither is
     * affected.
     */
    BQ("BQ", ImmutableSet.of("bq"), false);

    /**
     * Lookup name returned by getName, separate from the constant's Enum.name(); for example,
     * ACER's name is "acer".
     */
    private final String name;
    /**
     * Manufacturer strings accepted by isManufacturerOf; a vendor may list several, as CASIO and
     * GETAC do, and "casio" is listed under both CASIO and PANASONIC, so isManufacturerOf is true
     * for both with that manufacturer.
     */
    private final Set<String> manufacturerNames;
    private final boolean silentDeviceAdminFlag;

    Vendor(final String name, final Set<String> manufacturerNames, final boolean silentDeviceAdminFlag) {
        this.name = name;
        this.manufacturerNames = manufacturerNames;
        this.silentDeviceAdminFlag = silentDeviceAdminFlag;
    }

    @NotNull
    public static Optional<Vendor> forName(@Nullable final String name) {
        // Delegates the lookup to EnumUtils and wraps the result in an Optional rather than
        // returning the constant directly.
        return EnumUtils.forName(Vendor.class, name);
    }

    /**
     * @return vendor name
     */
    public String getName() {
        return name;
    }

    /**
     * @return silent device admin flag of the vendor
     */
    public boolean isSilentDeviceAdmin() {
        return silentDeviceAdminFlag;
    }

    public boolean isManufacturerOf(final String manufacturerName) {
        // True when any listed string equals manufacturerName ignoring case; for example, GETAC
        // accepts both "getac" and "PEGATRON".
        return FIterable.of(manufacturerNames).any(new F<Boolean, String>() {
            @Override
            public Boolean f(final String s) {
                return s.compareToIgnoreCase(manufacturerName) == 0;
            }
        });
    }

    @Override
    public String toString() {
        // Debug text that includes all three fields.
        final StringBuilder sb = new StringBuilder("Vendor{");
        sb.append("name='").append(name).append('\'');
        sb.append(", manufacturerNames=").append(manufacturerNames);
        sb.append(", silentDeviceAdminFlag=").append(silentDeviceAdminFlag);
        sb.append('}');
        return sb.toString();
    }
}
