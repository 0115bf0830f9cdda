/*
 * Pairs an included lower bound with an excluded higher bound and checks versions against them
 * through Version.between.
 */
package net.quaritor.mobicontrol.version;

public final class VersionRange {
    private final Version lower;
    private final Version higher;

    private VersionRange(Version lower, Version higher) {
        this.lower = lower;
        this.higher = higher;
    }

    public static VersionRange between(Version lower, Version higher) {
        return new VersionRange(lower, higher);
    }

    /**
     * Matches any version greater than or equal to the version parameter
     */
    public static VersionRange greaterThan(Version version) {
        // The upper bound is Integer.MAX_VALUE.0.0.0 and is exclusive, so every version with a
        // smaller major matches.
        return new VersionRange(version, Version.of(Integer.MAX_VALUE));
    }

    public boolean contains(Version v) {
        return v.between(lower, higher);
    }
}
