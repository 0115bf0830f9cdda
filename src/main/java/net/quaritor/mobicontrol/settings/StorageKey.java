/*
 * Immutable settings key that builds the stored name string from a section, an optional suffix, an
 * optional key and an optional numeric index. Factory methods and the with/at copy methods each
 * return a new instance, and toKeyString joins the parts in a fixed order. fromString splits only
 * on '.', so it recovers just the section and key, not the suffix or index.
 */
package net.quaritor.mobicontrol.settings;

import android.text.TextUtils;

import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents settings storage key. Key is represented by hierarchy of section, suffix and key string values. See table below for details:
 *
 * <table>
 * <thead>
 * <tr><th>SECTION</th><th>SUFFIX</th><th>KEY</th><th>INDEX</th><th>Key string</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>a</td><td></td><td></td><td></td><td>a</td></tr>
 * <tr><td>a</td><td>b</td><td></td><td></td><td>a_b</td></tr>
 * <tr><td>a</td><td></td><td>b</td><td></td><td>a.b</td></tr>
 * <tr><td>a</td><td>b</td><td>c</td><td></td><td>a_b.c</td></tr>
 * <tr><td>a</td><td>b</td><td>c</td><td>3</td><td>a_b.c3</td></tr>
 * <tr><td>a</td><td></td><td>b</td><td>3</td><td>a.b3</td></tr>
 * </tbody>
 * </table>
 */
public class StorageKey {
    /**
     * index value to use if key should not be indexed.
     */
    public static final int NO_INDEX = -1;

    /**
     * Required part: toKeyString always begins with it, and equals and hashCode call methods on it
     * directly.
     */
    private final String section;
    private final String suffix;
    private final String key;
    /**
     * Any value of -1 or below means no index.
     */
    private final int index;

    StorageKey(@NotNull String section, @Nullable String suffix, @Nullable String key, int index) {
        this.section = section;
        this.suffix = suffix;
        this.key = key;
        this.index = index;
    }

    public static StorageKey forSection(String section) {
        return new StorageKey(section, null, null, NO_INDEX);
    }

    public static StorageKey forSectionAndKey(String section, String key) {
        return new StorageKey(section, null, key, NO_INDEX);
    }

    public static StorageKey forSectionKeyIndex(String section, String key, int index) {
        return new StorageKey(section, null, key, index);
    }

    public static StorageKey fromString(String keyString) {
        // "a.b" gives section "a" and key "b", and "a" gives a section-only key; "a_b.c3" gives
        // section "a_b" and key "c3", so the result does not equal a key built with suffix "b" and
        // index 3.
        final String[] keyParts = keyString.split("\\.");
        if (keyParts.length > 2) {
            // Names with two or more dots, such as "a.b.c", are rejected.
            throw new IllegalArgumentException("Passed key parameter is not valid key string.");
        }

        return keyParts.length == 2 ? forSectionAndKey(keyParts[0], keyParts[1]) : forSection(keyParts[0]);
    }

    public String getSection() {
        return section;
    }

    public String getKey() {
        return key;
    }

    public String getIndexedKey() {
        // Key "b" with index 3 gives "b3"; with index 0 it gives "b0", since only negative values
        // mean no index.
        return index > -1 ? getKey() + index : getKey();
    }

    public StorageKey withSuffix(String suffix) {
        return new StorageKey(section, suffix, key, index);
    }

    public StorageKey withKey(String key) {
        return new StorageKey(section, suffix, key, index);
    }

    public StorageKey at(int index) {
        return new StorageKey(section, suffix, key, index);
    }

    public String toKeyString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(section);
        // An empty or null suffix adds nothing, so no stray '_' appears.
        if (!TextUtils.isEmpty(suffix)) {
            sb.append('_').append(suffix);
        }
        if (!TextUtils.isEmpty(key)) {
            sb.append('.').append(key);
        }
        // The index is appended even when there is no key, so section "a" at index 2 gives "a2".
        if (index > -1) {
            sb.append(index);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toKeyString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StorageKey that = (StorageKey) o;

        // Suffixes are compared after StringUtils.fixNull is applied to both, while key and
        // section are compared directly.
        return index == that.index && (key != null ? key.equals(that.key) : that.key == null) && section.equals(that.section) && (StringUtils.fixNull(suffix).equals(StringUtils.fixNull(that.suffix)));
    }

    @Override
    public int hashCode() {
        int result = section.hashCode();
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
