/*
 * Represents a four-part version (major, minor, maintenance, build) and orders versions field by
 * field. fromList and of build instances from a list of integers and fill missing trailing
 * positions with zero, so of(4, 1) equals of(4, 1, 0, 0). compareTo drives between, greaterOrEqual
 * and equals. hashCode mixes the same four fields, so equal versions hash alike.
 */
package net.quaritor.mobicontrol.version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Version java representation.
 * Implement natural ordering used to compare version.
 */
public class Version implements Comparable<Version> {

    /**
     * Indexes into the chunk list passed to fromList; chunks beyond index 3 are ignored.
     */
    private static final int MAJOR_POSITION = 0;
    private static final int MINOR_POSITION = 1;
    private static final int MAINTENANCE_POSITION = 2;
    private static final int BUILD_POSITION = 3;

    private final int major;
    private final int minor;
    private final int maintenance;
    private final int build;

    Version(int major, int minor, int maintenance, int build) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.build = build;
    }

    public static Version fromList(List<Integer> chunks) {
        final int major = getChunkOrZero(chunks, MAJOR_POSITION);
        final int minor = getChunkOrZero(chunks, MINOR_POSITION);
        final int maintenance = getChunkOrZero(chunks, MAINTENANCE_POSITION);
        final int build = getChunkOrZero(chunks, BUILD_POSITION);

        return new Version(major, minor, maintenance, build);
    }


    public static Version of(Integer ... chunks) {
        return fromList(Arrays.asList(chunks));
    }


    /**
     * Half-open test: lower is included and higher is not. Checking for 0 and 1 works because
     * compareTo only returns -1, 0 or 1. For example, 2.0 is between 2.0 and 3.0, while 3.0 is
     * not.
     */
    public boolean between(@NotNull Version lowerInclusive, @NotNull Version higherNonInclusive) {
        return (compareTo(lowerInclusive) == 0 || compareTo(lowerInclusive) == 1) && compareTo(higherNonInclusive) == -1;
    }


    public boolean greaterOrEqual(@NotNull Version that) {
        return this.compareTo(that) >= 0;
    }


    private static int getChunkOrZero(@NotNull List<Integer> chunks, int position) {
        int result = 0;
        if (chunks.size() > position) {
            result = chunks.get(position);
        }

        return result;
    }

    @Override
    public int compareTo(Version o) {
        if (this.major > o.major) {
            return 1;
        }
        if (this.major < o.major) {
            return -1;
        }

        if (this.minor > o.minor) {
            return 1;
        }
        if (this.minor < o.minor) {
            return -1;
        }

        if (this.maintenance > o.maintenance) {
            return 1;
        }
        if (this.maintenance < o.maintenance) {
            return -1;
        }

        if (this.build > o.build) {
            return 1;
        }
        if (this.build < o.build) {
            return -1;
        }

        return 0;
    }


    public String toCompactString() {
        return String.valueOf(major) + "." + minor + "." + maintenance;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Version{");
        sb.append("major=").append(major);
        sb.append(", minor=").append(minor);
        sb.append(", maintenance=").append(maintenance);
        sb.append(", build=").append(build);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Version version = (Version) o;

        return this.compareTo(version) == 0;
    }


    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + maintenance;
        result = 31 * result + build;
        return result;
    }

}
