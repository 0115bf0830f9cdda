/*
 * Parses a package header string into typed fields and decides whether the package suits a
 * device's platform, processor and OS version. The constructor reads every field once from a
 * KeyValueString and substitutes defaults for some missing keys. The support checks then compare
 * those stored strings against the Platform and Processor enums and against the device version
 * passed in. Version strings are compared only on their first two dot-separated numbers.
 */
package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Reads package file header information
 */
public class PackageHeader {
    /**
     * Set of keys used to store information in the header
     */
    @VisibleForTesting
    public static final String KEY_PLATFORM = "platform";
    @VisibleForTesting
    public static final String KEY_PROCESSOR = "processor";
    @VisibleForTesting
    public static final String KEY_WRAPVER = "wrapver";
    @VisibleForTesting
    public static final String KEY_OS_VERSION = "osver";
    /**
     * Key for the package version string; it is read directly with getString, so a missing key
     * leaves packageVersion as whatever getString returns.
     */
    private static final String KEY_PACKAGE_STR_VERSION = "verstr";
    @VisibleForTesting
    public static final String KEY_NUMPACKS = "numpacks";
    @VisibleForTesting
    public static final String KEY_PROMPT = "prompt";
    @VisibleForTesting
    public static final String KEY_PROMPT_MESSAGE = "promptmsg";
    @VisibleForTesting
    public static final String KEY_EXTRASIZE = "extrasize";

    /**
     * Built from every enum constant, so the platform check passes whenever the header name
     * resolves to any Platform value.
     */
    private static final Set<Platform> SUPPORTED_PLATFORMS = EnumSet.allOf(Platform.class);
    private static final Set<Processor> SUPPORTED_PROCESSORS = EnumSet.allOf(Processor.class);

    /**
     * Pattern.split takes a regular expression, so the dot must be escaped to split "4.4.2" into
     * "4", "4", "2".
     */
    private static final Pattern VERSION_SPLIT = Pattern.compile("\\.");
    /**
     * Splits osVersion ranges such as "4.0-5.1" into a minimum and a maximum bound.
     */
    private static final Pattern VERSION_RANGE_SPLITTER = Pattern.compile("\\-");

    /**
     * Device OS version supplied by the caller, compared against the osVersion range in
     * isSupportedVersion.
     */
    private final String platformVersion;

    /**
     * Device platform determiner.
     */
    private final String platform;
    /**
     * Device processor determiner.
     */
    private final String processor;
    /**
     * Supported device OS version range, as 'min-max'.
     */
    private final String osVersion;
    /**
     * Package version string.
     */
    private final String packageVersion;
    /**
     * Number of chunks in package.
     */
    private final Integer numberOfChunks;

    /**
     * Extra size from the header; readLong turns a missing key into 0.
     */
    private final Long extraSize;
    /**
     * True if confirmation is required otherwise False
     */
    private final boolean promptRequired;
    /**
     * Message which will displayed on device when package will be installed if the promptRequired is True
     */
    private final String promptMessage;
    /**
     * Format version to be used by devices.
     */
    private final String version;

    public PackageHeader(String header, String platformVersion) {
        this.platformVersion = platformVersion;

        // The header is parsed once here, and all fields below are read from this single instance.
        KeyValueString pcgHeader = new KeyValueString(header, '"');
        platform = pcgHeader.getString(KEY_PLATFORM);
        processor = pcgHeader.getString(KEY_PROCESSOR);
        osVersion = pcgHeader.getString(KEY_OS_VERSION);
        packageVersion = pcgHeader.getString(KEY_PACKAGE_STR_VERSION);
        // readInt and readLong map a missing key to 0, so numberOfChunks and extraSize are never
        // null and getNumberOfChunks can unbox safely.
        numberOfChunks = readInt(pcgHeader, KEY_NUMPACKS);
        extraSize = readLong(pcgHeader, KEY_EXTRASIZE);
        promptRequired = readBoolean(pcgHeader, KEY_PROMPT);
        String prompt = readString(pcgHeader, KEY_PROMPT_MESSAGE);
        // A missing prompt message becomes an empty string rather than null.
        promptMessage = prompt == null ? "" : prompt;
        String packVersion = readString(pcgHeader, KEY_WRAPVER);
        // wrapver "2" is stored as "2.0", and a header without wrapver reports format version
        // "1.0".
        version = packVersion == null ? "1.0" : packVersion + ".0";
    }

    public boolean isSupportedPlatform() {
        Optional<Platform> platformOptional = Platform.forName(platform);
        return platformOptional.isPresent() && SUPPORTED_PLATFORMS.contains(platformOptional.get());
    }

    public boolean isSupportedCpu() {
        Optional<Processor> processorOptional = Processor.forName(processor);
        return processorOptional.isPresent() && SUPPORTED_PROCESSORS.contains(processorOptional.get());
    }

    /**
     * The method requires osVersion to hold a "min-max" range, because it reads index 1 of the
     * split. Example: range "4.0-5.1" with device "4.4" passes every test and returns true, while
     * device "5.2" fails because its major equals 5 and its minor 2 exceeds 1.
     */
    public boolean isSupportedVersion() {
        boolean supported = true;
        String[] osVersionMinMax = VERSION_RANGE_SPLITTER.split(osVersion);

        int minimalVersionMajor = getVersionFromString(osVersionMinMax[0], 0);
        int minimalVersionMinor = getVersionFromString(osVersionMinMax[0], 1);
        int maximalVersionMajor = getVersionFromString(osVersionMinMax[1], 0);
        int maximalVersionMinor = getVersionFromString(osVersionMinMax[1], 1);

        // Missing or non-numeric parts count as 0, so device "5" compares as 5.0.
        int majorVersion = getVersionFromString(platformVersion, 0);
        int minorVersion = getVersionFromString(platformVersion, 1);

        boolean result;

        if (majorVersion < minimalVersionMajor) {
            result = true;
        } else {
            result = false;
        }
        // result becomes true when the device is below the minimum or above the maximum; bounds
        // are inclusive, and any third version part is ignored.
        result |= (majorVersion == minimalVersionMajor && minorVersion < minimalVersionMinor);

        result |= (majorVersion > maximalVersionMajor);
        result |= (majorVersion == maximalVersionMajor && minorVersion > maximalVersionMinor);

        return supported && !result;
    }

    public int getNumberOfChunks() {
        return numberOfChunks;
    }

    /**
     * Returns the numeric part at index, or 0 when the index is out of range or the part is not an
     * integer. Example: "4.4.2" gives 4 at index 1 and 2 at index 2, while "4.x" gives 0 at index
     * 1. ver must be non-null.
     */
    public static int getVersionFromString(String ver, int index) {
        String[] versionValues = VERSION_SPLIT.split(ver);
        int rc = 0;
        if (index >= 0 && index < versionValues.length) {
            try {
                rc = Integer.parseInt(versionValues[index]);
            } catch (NumberFormatException e) {
                // nothing to do here
            }
        }
        return rc;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProcessor() {
        return processor;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public Long getExtraSize() {
        return extraSize;
    }

    public boolean isPromptRequired() {
        return promptRequired;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public String getVersion() {
        return version;
    }

    private static String readString(KeyValueString pcgHeader, String key) {
        return pcgHeader.getString(key);
    }

    /**
     * Converts a missing key into 0 so that callers always get a primitive value.
     */
    private static int readInt(KeyValueString pcgHeader, String key) {
        Integer value = pcgHeader.getInt(key);
        return value == null ? 0 : value;
    }

    private static long readLong(KeyValueString pcgHeader, String key) {
        Long value = pcgHeader.getLong(key);
        return value == null ? 0 : value;
    }

    /**
     * A missing or unreadable prompt flag defaults to false, meaning no confirmation is required.
     */
    private static boolean readBoolean(KeyValueString pcgHeader, String key) {
        return pcgHeader.getBoolean(key, false);
    }

    @Override
    public String toString() {
        return "PackageHeader{" + "platform='" + platform + '\'' + ", processor='" + processor + '\''
                + ", osVersion='" + osVersion + '\'' + ", version='" + version + '\''
                + ", platformVersion='" + platformVersion + '\'' + ", numberOfChunks=" + numberOfChunks + '}';
    }
}
