/*
 * Enumerates MDM API levels, each with a numeric id, a display name and a link to the level it
 * extends, forming per-vendor chains that reach COMPATIBILITY. listSupportedMdms walks that chain
 * to list every level a constant implies. The static function objects filter and map constants for
 * ApiConfiguration's id and display sets. Constants are looked up by enum name, which is what
 * storage writes, while toString yields the display name.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MDM enum indexes and orders API levels.
 * @see ApiConfiguration
 */
public enum Mdm {
    // Special APIs required to implement API levels hierarchy
    NONE(-1, "N/A", null),
    /**
     * COMPATIBILITY and GENERIC share id 0, so both pass the non-negative filter and map to the
     * same id string "0".
     */
    COMPATIBILITY(0, "Compatibility", NONE),
    GENERIC(0, "Generic", COMPATIBILITY),

    // Samsung-specific MDMs
    SAMSUNG_MDM1(801, "Samsung MDM 1", COMPATIBILITY),
    SAMSUNG_MDM2(802, "Samsung MDM 2", SAMSUNG_MDM1),
    SAMSUNG_MDM21(803, "Samsung MDM 2.1", SAMSUNG_MDM2),
    SAMSUNG_MDM3(804, "Samsung MDM 3", SAMSUNG_MDM21),
    SAMSUNG_MDM4(805, "Samsung MDM 4", SAMSUNG_MDM3),
    SAMSUNG_MDM401(806, "Samsung MDM 4.0.1", SAMSUNG_MDM4),
    SAMSUNG_KNOX1(820, "Samsung KNOX 1.0", COMPATIBILITY),
    /**
     * Id -1, like NONE, keeps this constant out of the non-negative filter, and so out of the id
     * set and the display string.
     */
    SAMSUNG_ELM(-1, "<Samsung ELM>", COMPATIBILITY),

    // SOTI
    ENTERPRISE_22(900, "Plus 2.2", COMPATIBILITY),
    ENTERPRISE_23(901, "Plus 2.3", ENTERPRISE_22),
    ENTERPRISE_30(902, "Plus 3.0", ENTERPRISE_23),
    ENTERPRISE_40(903, "Plus 4.0", ENTERPRISE_30),
    ENTERPRISE_41(904, "Plus 4.1", ENTERPRISE_40),

    // LG
    LG_MDM1(923, "LG MDM 1", COMPATIBILITY),
    LG_MDM2(924, "LG MDM 2", LG_MDM1),

    // Lenovo
    LENOVO_MDM1(927, "Lenovo MDM 1", COMPATIBILITY),

    // Motorola
    MOTOROLA_MX10(950, "Motorola MDM 0", COMPATIBILITY),
    MOTOROLA_MX11(951, "Motorola MDM 1", MOTOROLA_MX10),
    MOTOROLA_MX12(952, "Motorola MDM 2", MOTOROLA_MX11),
    MOTOROLA_MX134(953, "Motorola MDM 3", MOTOROLA_MX12),

    // Casio
    CASIO_MDM1(980, "Casio MDM 1", COMPATIBILITY),

    // Amazon
    AMAZON_MDM1(1000, "Amazon MDM 1", COMPATIBILITY),

    // Acer
    ACER_MDM0(990, "Acer", COMPATIBILITY),

    /**
     * Chains through ENTERPRISE_40, so SOTI_MDM10 lists ENTERPRISE_22, ENTERPRISE_23,
     * ENTERPRISE_30, ENTERPRISE_40 and itself as supported.
     */
    SOTI_MDM10(1010, "SOTI MDM 1.0", ENTERPRISE_40),

    ;

    private final int id;
    private final String displayName;
    private final Mdm previousMdm;

    Mdm(final int id, final String displayName, @Nullable Mdm previousMdm) {
        this.id = id;
        this.displayName = displayName;
        this.previousMdm = previousMdm;
    }

    public static final int LOWEST_MDM_ID = 0;

    /**
     * Keeps constants whose id is at least LOWEST_MDM_ID (0); NONE and SAMSUNG_ELM, both -1, are
     * removed.
     */
    public static final F<Boolean, Mdm> FILTER_OF_NON_NEGATIVE_MDM_APIS = new F<Boolean, Mdm>() {
        @Override
        public Boolean f(final Mdm mdm) {
            return mdm.getMdmId() >= LOWEST_MDM_ID;
        }
    };

    public static final F<String, Mdm> MAPPER_OF_MDM_IDS = new F<String, Mdm>() {
        @Override
        public String f(final Mdm mdm) {
            return Integer.toString(mdm.getMdmId());
        }
    };

    public static final F<Integer, Mdm> GET_MDM_ID_DELEGATE = new F<Integer, Mdm>() {
        @Override
        public Integer f(final Mdm mdm) {
            return mdm.getMdmId();
        }
    };

    @NotNull
    public static Set<Mdm> forNames(final String[] names) {
        // Names without a matching constant are skipped and duplicates collapse, so the result can
        // be empty but is never null.
        final Set<Mdm> mdmSet = new HashSet<Mdm>();
        for (final String name : names) {
            final Optional<Mdm> mdmOptional = forName(name);
            if (mdmOptional.isPresent()) {
                mdmSet.add(mdmOptional.get());
            }
        }
        return mdmSet;
    }


    /**
     * Returns type for a given name.
     *
     * @param name MDM name
     * @return enumeration value if found or absent if enum is not found
     */
    @NotNull
    public static Optional<Mdm> forName(@Nullable final String name) {
        return EnumUtils.forName(Mdm.class, name);
    }

    public int getMdmId() {
        return id;
    }

    @NotNull
    public Set<Mdm> listSupportedMdms() {
        final Set<Mdm> mdms = new LinkedHashSet<Mdm>();
        return collectSupportedMdms(this, mdms);
    }

    private Set<Mdm> collectSupportedMdms(final Mdm mdm, final Set<Mdm> mdms) {
        // Recurses to the oldest level before adding this one, so the LinkedHashSet ends up
        // oldest-first. For example, SAMSUNG_MDM21 gives [SAMSUNG_MDM1, SAMSUNG_MDM2,
        // SAMSUNG_MDM21], and GENERIC, whose predecessor is COMPATIBILITY, gives just [GENERIC].
        if (mdm.previousMdm != COMPATIBILITY) {
            collectSupportedMdms(mdm.previousMdm, mdms);
        }
        mdms.add(mdm);
        return mdms;
    }

    /**
     * Returns the display name, not the enum name, so code that persists or looks up constants
     * must use name().
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return displayName;
    }
}
