package net.quaritor.mobicontrol.platform;

import android.os.Build;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Facts about the system image the device runs.
 */
public final class SystemImage {
    private static final int RELEASE_CODE_LENGTH = 3;
    private static final int INCREMENTAL_SEGMENT = 4;

    private SystemImage() {
    }

    /**
     * The last three characters of the build's incremental name in the fingerprint
     * (brand/product/device:release/id/incremental:type/tags), such as "LH1"; empty when the
     * fingerprint has no such part.
     */
    public static String getFingerprintReleaseCode(final Logger logger) {
        final String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        final String[] segments = fingerprint.split("/");
        if (segments.length <= INCREMENTAL_SEGMENT) {
            logger.warn("[SystemImage][getFingerprintReleaseCode] - unexpected fingerprint: %s", fingerprint);
            return "";
        }
        final String incremental = segments[INCREMENTAL_SEGMENT].split(":")[0];
        return incremental.length() > RELEASE_CODE_LENGTH
                ? incremental.substring(incremental.length() - RELEASE_CODE_LENGTH)
                : incremental;
    }
}
