package net.quaritor.mobicontrol.util;

import android.os.Build;

/**
 * Facts about the device's build.
 */
public final class OsVersion {
    private static final int RELEASE_MAJOR = 0;
    private static final int RELEASE_MINOR = 1;

    private OsVersion() {
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsMajorVersion() {
        return releasePart(RELEASE_MAJOR);
    }

    public static int getOsMinorVersion() {
        return releasePart(RELEASE_MINOR);
    }

    /**
     * The platform's API level stands for the build number.
     */
    public static int getOsBuild() {
        return Build.VERSION.SDK_INT;
    }

    private static int releasePart(final int index) {
        final String[] parts = StringUtils.fixNull(Build.VERSION.RELEASE).split("\\.");
        return parts.length > index ? ParseUtils.parseInteger(parts[index]).or(0) : 0;
    }
}
