/*
 * Immutable key naming one schema step from one version to another, used to look up upgrade
 * handlers in a map. Equality and hash depend only on the two version numbers.
 */
package net.quaritor.mobicontrol.storage.upgrade;

public final class DbUpgrade {
    private final int oldVersion;
    private final int newVersion;

    /**
     * The only way to build one; nothing checks that fromVersion is below toVersion.
     */
    public static DbUpgrade versionStep(final int fromVersion, final int toVersion) {
        return new DbUpgrade(fromVersion, toVersion);
    }

    private DbUpgrade(final int fromVersion, final int toVersion) {
        this.oldVersion = fromVersion;
        this.newVersion = toVersion;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal = true;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            final DbUpgrade that = (DbUpgrade) o;
            if (this.oldVersion != that.oldVersion) {
                equal = false;
            } else if (this.newVersion != that.newVersion) {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result = this.oldVersion;
        // The step 6 to 7 hashes to 31*6+7 = 193, and so does 5 to 38, but equals still tells them
        // apart.
        result = 31 * result + this.newVersion;
        return result;
    }
}
