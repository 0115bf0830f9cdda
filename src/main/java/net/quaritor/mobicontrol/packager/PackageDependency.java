/*
 * Describes one package that a package depends on, by name and two version strings, and converts
 * lists of these between a numbered key/value form and JSON. fromKeyString walks DepPkg1, DepPkg2
 * and so on, with their matching DepIntVer and DepExtVer keys, until the first missing or empty
 * name. toGson and fromGson turn a list into JSON text and back, falling back to an empty string
 * or an empty list on a runtime failure.
 */
package net.quaritor.mobicontrol.packager;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Package dependency descriptor.
 */
@SuppressWarnings("CPD-START")
public class PackageDependency {

    /**
     * Key prefixes; the 1-based dependency index is appended, e.g. DepPkg2, DepIntVer2 and
     * DepExtVer2 for the second dependency.
     */
    public final static String KEY_DEPENDENCIES = "DepPkg";
    public final static String KEY_DEP_INT_VER = "DepIntVer";
    public final static String KEY_DEP_EXT_VER = "DepExtVer";

    /**
     * Gson uses these field names as JSON keys, so renaming one stops JSON produced with the old
     * names from filling the renamed field.
     */
    private final String packageName;
    private final String packageInfoVersion;
    private final String packageVersion;

    PackageDependency(@NotNull final String packageName, @NotNull final String packageInfoVersion, @NotNull final String packageVersion) {
        this.packageName = packageName;
        this.packageInfoVersion = packageInfoVersion;
        this.packageVersion = packageVersion;
    }

    @NotNull
    public static List<PackageDependency> fromKeyString(@NotNull KeyValueString data) {
        List<PackageDependency> packageDependencies = new ArrayList<>();
        int index = 1;

        // The scan stops at the first index without a name: with DepPkg1 and DepPkg3 set but
        // DepPkg2 absent, only the first dependency is returned.
        while (true) {
            Optional<PackageDependency> packageDependency = createPackageDependency(index, data);
            if (packageDependency.isPresent()) {
                packageDependencies.add(packageDependency.get());
                index++;
            } else {
                break;
            }
        }

        return packageDependencies;
    }

    @NotNull
    public static List<PackageDependency> fromGson(final String gsonString) {
        List<PackageDependency> result;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<PackageDependency>>() {
            }.getType();
            result = gson.fromJson(gsonString, listType);
        } catch (RuntimeException e) {
            // Any runtime failure while parsing, such as malformed JSON, gives an empty immutable
            // list instead of an exception.
            result = Collections.emptyList();
        }
        return result;
    }

    @NotNull
    public static String toGson(final List<PackageDependency> packageDependencies) {
        // Returned unchanged when serialization throws, since the catch below is empty.
        String result = "";
        try {
            Gson gson = new Gson();
            result = gson.toJson(packageDependencies);
        } catch (RuntimeException e) {
        }
        return result;
    }

    @NotNull
    public String getPackageName() {
        return packageName;
    }

    @NotNull
    public String getPackageInfoVersion() {
        return packageInfoVersion;
    }

    @NotNull
    public String getPackageVersion() {
        return packageVersion;
    }

    private static Optional<PackageDependency> createPackageDependency(int index, @NotNull KeyValueString data) {
        String depPackKeyName = KEY_DEPENDENCIES + index;
        String depPack = data.getString(depPackKeyName);
        // A null or empty name returns absent, which ends the loop in fromKeyString.
        if (TextUtils.isEmpty(depPack)) {
            return Optional.absent();
        }

        String depPackInfoVersionKeyName = KEY_DEP_INT_VER + index;
        // Quotes are stripped from both versions, and a null result is replaced with an empty
        // string below so the @NotNull getters hold.
        String depPackInfoVersion = StringUtils.removeQuotes(data.getString(depPackInfoVersionKeyName));

        String depPackVersionKeyName = KEY_DEP_EXT_VER + index;
        String depPackVersion = StringUtils.removeQuotes(data.getString(depPackVersionKeyName));

        if (depPackInfoVersion == null) {
            depPackInfoVersion = "";
        }

        if (depPackVersion == null) {
            depPackVersion = "";
        }

        return Optional.of(new PackageDependency(depPack, depPackInfoVersion, depPackVersion));
    }
}
