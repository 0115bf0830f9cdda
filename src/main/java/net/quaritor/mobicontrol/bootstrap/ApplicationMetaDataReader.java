/*
 * Looks up one value in this app's own manifest meta-data bundle and returns it as an optional
 * string, so callers never see an exception or a null. A missing bundle, a missing key or a failed
 * package lookup all give absent. A present value of any type is returned as its toString().
 */
package net.quaritor.mobicontrol.bootstrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ApplicationMetaDataReader {

    private final Context context;

    @Inject
    public ApplicationMetaDataReader(@NotNull final Context context) {
        this.context = context;
    }

    @NotNull
    public Optional<String> read(@NotNull final String key) {
        try {
            final PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed here; without it metaData comes back null and every read
            // would be absent.
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return Optional.absent();
            } else {
                Log.d("soti", String.format("[%s][read] - applicationInfo.metaData: %s", tag(), applicationInfo.metaData.get(key)));
                final Object value = applicationInfo.metaData.get(key);
                // A non-string entry, such as an integer 1, is returned as "1".
                return Optional.fromNullable(value == null ? null : value.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("soti", String.format("[%s][read] - failed to read meta-data key '%s' for '%s' application", tag(), key, context.getPackageName()), e);
            return Optional.absent();
        }
    }

    private static Class<?> tag() {
        return ApplicationMetaDataReader.class;
    }
}
