package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains agent version details.
 */
public class AgentVersion {
    private static final int WORD_MASK = 0xffff;
    private static final int BYTE_MASK = 0xff;

    /**
     * Used by the four-argument constructor, so those versions have revision 0.
     */
    private static final int REVISION_DEFAULT = 0;
    private static final short NUMBER_OF_BITS_IN_2_BYTES = 16;
    private static final short NUMBER_OF_BITS_IN_3_BYTES = 24;

    private final int buildNumber;
    private final int majorVersion;
    private final int minorVersion;
    private final int revisionNumber;
    private final Optional<String> versionInfo;

    /**
     * Constructs a new instance of {@link AgentVersion} with specified data.
     *
     * @param buildNumber The build number of the application.
     * @param majorVersion The major version.
     * @param minorVersion The minor version.
     * @param versionInfo Version info string which will be shown in About agent UI.
     */
    public AgentVersion(final int buildNumber,
                        final int majorVersion,
                        final int minorVersion,
                        @NotNull final Optional<String> versionInfo) {
        this(buildNumber, majorVersion, minorVersion, REVISION_DEFAULT, versionInfo);
    }

    /**
     * Constructs a new instance of {@link AgentVersion} with specified data.
     *
     * @param buildNumber The build number of the application.
     * @param majorVersion The major version.
     * @param minorVersion The minor version.
     * @param revisionNumber The revision number.
     * @param versionInfo Version info string which will be shown in About agent UI.
     */
    public AgentVersion(final int buildNumber,
                        final int majorVersion,
                        final int minorVersion,
                        final int revisionNumber,
                        @NotNull final Optional<String> versionInfo) {
        this.buildNumber = buildNumber;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revisionNumber = revisionNumber;
        this.versionInfo = versionInfo;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getFullVersion() {
        // The order is major.minor.revision.build, for example 11.0.0.19991.
        return String.format("%d.%d.%d.%d", majorVersion, minorVersion, revisionNumber, buildNumber);
    }

    public int getAppVersion() {
        // Major sits in the top 8 bits, the minor's low byte in the next 8, and the build's low 16
        // bits at the bottom. Revision is left out. For 11.0 build 19991: (11 << 24) | 19991 =
        // 184569367 (0x0B004E17). A build above 65535 loses its high bits, and a major of 128 or
        // more makes the result negative.
        return (majorVersion << NUMBER_OF_BITS_IN_3_BYTES) | ((minorVersion & BYTE_MASK) << NUMBER_OF_BITS_IN_2_BYTES) | (buildNumber & WORD_MASK);
    }

    public String toDisplayString() {
        // An absent info string still leaves a trailing space, for example "11.0.0.19991 ".
        return String.format("%s %s", getFullVersion(), versionInfo.or(""));
    }

    @Override
    public String toString() {
        // Revision and version info are not included here.
        final StringBuilder sb = new StringBuilder("AgentVersion{");
        sb.append("buildNumber=").append(buildNumber);
        sb.append(", majorVersion=").append(majorVersion);
        sb.append(", minorVersion=").append(minorVersion);
        sb.append('}');
        return sb.toString();
    }
}
