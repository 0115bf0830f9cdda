package net.quaritor.mobicontrol.device;

import java.util.SortedMap;
import java.util.TreeMap;

import net.quaritor.mobicontrol.configuration.Mdm;

/**
 * Represents all known Android platforms and their version (SDK number).
 */
public enum AndroidPlatform {

    BASE(            1, Mdm.GENERIC),
    BASE_1_1(        2, Mdm.GENERIC),
    CUPCAKE(         3, Mdm.GENERIC),
    DONUT(           4, Mdm.GENERIC),
    ECLAIR(          5, Mdm.GENERIC),
    ECLAIR_0_1(      6, Mdm.GENERIC),
    ECLAIR_MR1(      7, Mdm.GENERIC),
    FROYO(           8, Mdm.ENTERPRISE_22),
    GINGERBREAD(     9, Mdm.ENTERPRISE_23),
    GINGERBREAD_MR1(10, Mdm.ENTERPRISE_23),
    HONEYCOMB(      11, Mdm.ENTERPRISE_30),
    HONEYCOMB_MR1(  12, Mdm.ENTERPRISE_30),
    HONEYCOMB_MR2(  13, Mdm.ENTERPRISE_30),
    ICE_CREAM_SANDWICH(     14, Mdm.ENTERPRISE_40),
    ICE_CREAM_SANDWICH_MR1( 15, Mdm.ENTERPRISE_40),
    JELLY_BEAN(     16, Mdm.ENTERPRISE_41),
    JELLY_BEAN_MR1( 17, Mdm.ENTERPRISE_41),
    JELLY_BEAN_MR2( 18, Mdm.ENTERPRISE_41),
    /**
     * Each version number must be unique, because PLATFORM_MAP is keyed by it and a duplicate
     * would replace the earlier constant.
     */
    KITKAT(19,			Mdm.ENTERPRISE_41);

    private final int version;
    private final Mdm mdmAssociation;
    private static final SortedMap<Integer, AndroidPlatform> PLATFORM_MAP = new TreeMap<Integer, AndroidPlatform>();

    static {
        for (AndroidPlatform platform : AndroidPlatform.values()) {
            PLATFORM_MAP.put(platform.getVersion(), platform);
        }
    }

    AndroidPlatform(final int version, final Mdm mdmAssociation) {
        this.version = version;
        this.mdmAssociation = mdmAssociation;
    }

    /**
     * Returns the matching AndroidPlatform item to the given SDK version.
     *
     * If the SDK version is not one of the known versions, then the biggest known version will be returned.
     *
     * @param sdkVersion the SDK version number.
     *
     * @return the AndroidPlatform item which matches the given SDK version. If the given value is not a known version, then the biggest
     *         known version will be returned.
     */
    public static AndroidPlatform fromSdkVersion(final int sdkVersion) {
        AndroidPlatform result = PLATFORM_MAP.get(sdkVersion);
        if (result == null) {
            // Any unknown value, lower or higher, maps to the highest known one:
            // fromSdkVersion(21) and fromSdkVersion(0) both return KITKAT (19).
            result = PLATFORM_MAP.get(PLATFORM_MAP.lastKey());
        }
        return result;
    }

    public int getVersion() {
        return this.version;
    }

    public Mdm getMdmAssociation() {
        return this.mdmAssociation;
    }
}
